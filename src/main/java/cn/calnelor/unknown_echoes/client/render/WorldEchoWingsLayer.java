/*
 * Draws a pair of textured wings on a player whose chest slot holds the world echo wings item, and
 * blends between a folded and a spread layout as flight starts and stops. Each frame, render works
 * out whether the player is flying. resolveVisual then eases a per-player open amount and picks
 * the texture, and calculateMotion eases travel and climb and advances a flap phase.
 * renderWingPair draws each half as a curved strip twice: once normally lit, once full-bright with
 * the emissive texture. resolveVisual creates each player's entry in the weak state map, so it
 * must run before calculateMotion for the same player.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.client.ClientWorldEchoFlightCache;
import cn.calnelor.unknown_echoes.registry.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class WorldEchoWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation SPREAD_TEXTURE =
            UnknownEchoes.id("textures/entity/world_echo_wings_spread.png");
    private static final ResourceLocation FOLDED_TEXTURE =
            UnknownEchoes.id("textures/entity/world_echo_wings_folded.png");
    private static final ResourceLocation SPREAD_EMISSIVE_TEXTURE =
            UnknownEchoes.id("textures/entity/world_echo_wings_spread_emissive.png");
    private static final ResourceLocation FOLDED_EMISSIVE_TEXTURE =
            UnknownEchoes.id("textures/entity/world_echo_wings_folded_emissive.png");

    /**
     * Pixel size of the wing textures; each pose divides its painted area by it, e.g. 118/128 ≈
     * 0.92 of the width for the spread art.
     */
    private static final float CANVAS_WIDTH = 128.0F;
    private static final float CANVAS_HEIGHT = 64.0F;
    /**
     * Layout used at openAmount 1; resolveVisual lerps each numeric field between this and FOLDED,
     * keeping only the texture and UV extents of whichever is chosen.
     */
    private static final WingPose SPREAD = new WingPose(
            SPREAD_TEXTURE,
            SPREAD_EMISSIVE_TEXTURE,
            1.55F,
            1.60F,
            0.14F,
            -0.18F,
            0.155F,
            0.110F,
            118.0F / CANVAS_WIDTH,
            61.0F / CANVAS_HEIGHT
    );
    /**
     * Layout used at openAmount 0; its texture stays in use while flying until the open amount
     * reaches 0.75.
     */
    private static final WingPose FOLDED = new WingPose(
            FOLDED_TEXTURE,
            FOLDED_EMISSIVE_TEXTURE,
            0.72F,
            0.80F,
            0.120F,
            0.020F,
            0.165F,
            0.045F,
            88.0F / CANVAS_WIDTH,
            49.0F / CANVAS_HEIGHT
    );

    /**
     * Quads per wing half; the tip curl is approximated by this many flat steps.
     */
    private static final int WING_SEGMENTS = 4;
    private static final float TWO_PI = (float) Math.PI * 2.0F;
    /**
     * Weak keys let a player's animation state drop once that player object is no longer
     * referenced elsewhere.
     */
    private final Map<AbstractClientPlayer, WingVisualState> visualStates = new WeakHashMap<>();

    public WorldEchoWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        ItemStack stack = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!stack.is(ModItems.WORLD_ECHO_WINGS.get())) {
            return;
        }

        // Any of three sources counts as flying: the flight cache, the vanilla abilities flag, or,
        // for the local player only, the client-side echo flight flag.
        boolean flying = ClientWorldEchoFlightCache.isFlying(player)
                || player.getAbilities().flying
                || player.isLocalPlayer() && ClientGameEvents.isWorldEchoFlying();
        WingVisual visual = resolveVisual(player, flying, ageInTicks);
        WingPose pose = visual.pose();
        WingMotion motion = calculateMotion(player, visual.openAmount(), ageInTicks);

        poseStack.pushPose();
        // Moves the shared wing root to the lerped top and depth before either half is drawn.
        poseStack.translate(0.0F, pose.top(), pose.depth());

        // The crouch lean is applied only while the folded texture is chosen; spread wings skip
        // it.
        if (!visual.open() && player.isCrouching()) {
            poseStack.translate(0.0F, 0.160F, 0.015F);
            poseStack.mulPose(Axis.XP.rotationDegrees(10.0F));
        }

        // Cutout no-cull armor type, so both faces show; glint is layered on when the stack has
        // foil.
        VertexConsumer wingConsumer = ItemRenderer.getArmorFoilBuffer(
                bufferSource,
                RenderType.armorCutoutNoCull(pose.texture()),
                stack.hasFoil()
        );
        renderWingPair(poseStack, wingConsumer, packedLight, pose, motion);

        // Redraws the same geometry with the emissive texture at full-bright light 0x00F000F0, so
        // the glowing parts ignore world light and line up with the base pass.
        VertexConsumer wingEmissiveConsumer = bufferSource.getBuffer(RenderType.eyes(pose.emissiveTexture()));
        renderWingPair(poseStack, wingEmissiveConsumer, 0x00F000F0, pose, motion);

        poseStack.popPose();
    }

    /**
     * Left half (side -1) first, then right half (side 1), into one consumer.
     */
    private static void renderWingPair(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            WingPose pose,
            WingMotion motion
    ) {
        renderWingHalf(poseStack, consumer, packedLight, pose, motion, -1.0F);
        renderWingHalf(poseStack, consumer, packedLight, pose, motion, 1.0F);
    }

    /**
     * Reads the state that resolveVisual created for this player this frame.
     */
    private WingMotion calculateMotion(AbstractClientPlayer player, float openAmount, float ageInTicks) {
        WingVisualState state = visualStates.get(player);
        Vec3 movement = player.getDeltaMovement();
        float horizontalSpeed = (float) Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        // Horizontal speed maps to 0..1 travel, e.g. 0.45 blocks per tick gives 0.5; 0.9 or faster
        // saturates at 1.
        float targetTravel = Mth.clamp(horizontalSpeed / 0.9F, 0.0F, 1.0F);
        // Vertical speed becomes a pitch offset in degrees, e.g. rising at 0.2 gives 3.6, capped
        // at ±7 (reached near 0.39).
        float targetClimb = Mth.clamp((float) movement.y * 18.0F, -7.0F, 7.0F);
        // Ticks since the last motion update, capped at 1.5 so a long gap cannot jump the
        // smoothing or phase.
        float delta = Mth.clamp(ageInTicks - state.motionAge(), 0.0F, 1.5F);
        // Frame-rate independent easing: one tick moves 28% toward the target, 1.5 ticks about
        // 39%.
        float smoothing = 1.0F - (float) Math.pow(0.72D, delta);
        state.setTravel(Mth.lerp(smoothing, state.travel(), targetTravel));
        state.setClimb(Mth.lerp(smoothing, state.climb(), targetClimb));
        state.setMotionAge(ageInTicks);

        // Faster travel slows the flap from 0.21 to 0.15 radians per tick.
        float wingFrequency = Mth.lerp(state.travel(), 0.21F, 0.15F);
        // The step scales with openAmount, so fully folded wings stop flapping and half-open ones
        // flap at half speed.
        float phase = state.phase() + delta * wingFrequency * openAmount;
        // One subtraction suffices since a step is at most 1.5 × 0.21 ≈ 0.32 radians.
        if (phase >= TWO_PI) {
            phase -= TWO_PI;
        }
        state.setPhase(phase);

        float wave = Mth.sin(phase);
        // Flattens the sine peaks: at wave 1 the beat is 0.82.
        float beat = wave * (1.0F - 0.18F * Math.abs(wave));
        // Idle sway runs on age plus the per-player offset, so standing players don't move in
        // step.
        float idle = Mth.sin(ageInTicks * 0.090F + state.phaseOffset());
        float idleRoll = 5.0F + idle * 1.5F;
        float idleSweep = 22.0F + idle * 2.0F;
        float idlePitch = 3.0F + idle * 1.0F;

        float flyingRoll = Mth.lerp(state.travel(), 2.0F, -2.0F) + beat * Mth.lerp(state.travel(), 10.0F, 6.5F);
        float flyingSweep = Mth.lerp(state.travel(), 10.0F, 16.0F)
                + Mth.sin(phase + (float) Math.PI * 0.5F) * Mth.lerp(state.travel(), 2.5F, 1.8F);
        // Climb is subtracted, so rising pitches the wings down by up to 7 degrees and falling
        // pitches them up.
        float flyingPitch = 4.5F
                + Mth.sin(phase - 0.7F) * Mth.lerp(state.travel(), 2.2F, 1.2F)
                - state.climb();

        // Smoothstep of openAmount, e.g. 0.5 gives 0.5 and 0.25 about 0.16, so idle motion
        // dominates until the wings are well open.
        float reveal = openAmount * openAmount * (3.0F - 2.0F * openAmount);
        return new WingMotion(
                Mth.lerp(reveal, idleRoll, flyingRoll),
                Mth.lerp(reveal, idleSweep, flyingSweep),
                Mth.lerp(reveal, idlePitch, flyingPitch)
        );
    }

    private WingVisual resolveVisual(AbstractClientPlayer player, boolean flying, float ageInTicks) {
        WingVisualState state = visualStates.get(player);
        if (state == null) {
            // A first sighting starts settled in the current state with no transition; the offset
            // is (id & 15) × 0.37, from 0 to 5.55 radians, e.g. id 5 gives 1.85.
            state = new WingVisualState(flying ? 1.0F : 0.0F, flying, ageInTicks, (player.getId() & 15) * 0.37F);
            visualStates.put(player, state);
        } else {
            float delta = Mth.clamp(ageInTicks - state.lastAge(), 0.0F, 1.5F);
            // Openness moves 22% of the way to its target per tick.
            float opening = 1.0F - (float) Math.pow(0.78D, delta);
            float target = flying ? 1.0F : 0.0F;
            state.setOpenAmount(Mth.lerp(opening, state.openAmount(), target));
            state.setLastAge(ageInTicks);
            // Hysteresis: spread texture only once flying and at least 0.75 open, folded only once
            // grounded and at most 0.25 open, so the texture does not flicker mid-transition.
            if (flying && state.openAmount() >= 0.75F) {
                state.setTextureOpen(true);
            } else if (!flying && state.openAmount() <= 0.25F) {
                state.setTextureOpen(false);
            }
        }

        float openAmount = state.openAmount();
        WingPose texturePose = state.textureOpen() ? SPREAD : FOLDED;
        // Geometry follows openAmount continuously while the UV extents follow the chosen texture,
        // since each texture has its own painted area.
        WingPose pose = new WingPose(
                texturePose.texture(),
                texturePose.emissiveTexture(),
                Mth.lerp(openAmount, FOLDED.wingWidth(), SPREAD.wingWidth()),
                Mth.lerp(openAmount, FOLDED.height(), SPREAD.height()),
                Mth.lerp(openAmount, FOLDED.rootOffset(), SPREAD.rootOffset()),
                Mth.lerp(openAmount, FOLDED.top(), SPREAD.top()),
                Mth.lerp(openAmount, FOLDED.depth(), SPREAD.depth()),
                Mth.lerp(openAmount, FOLDED.tipCurl(), SPREAD.tipCurl()),
                texturePose.uMax(),
                texturePose.vMax()
        );
        return new WingVisual(pose, state.textureOpen(), openAmount);
    }

    private static void renderWingHalf(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            WingPose pose,
            WingMotion motion,
            float side
    ) {
        poseStack.pushPose();
        // Shifts out to this side's root before rotating, so each half pivots at its own root.
        poseStack.translate(side * pose.rootOffset(), 0.0F, 0.0F);

        // side mirrors the yaw and roll so the left and right wings move symmetrically.
        poseStack.mulPose(Axis.YP.rotationDegrees(-side * motion.sweepDegrees()));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-side * motion.rollDegrees()));
        poseStack.mulPose(Axis.XP.rotationDegrees(motion.pitchDegrees()));

        renderHalfPlane(poseStack, consumer, packedLight, pose, side);
        poseStack.popPose();
    }

    private static void renderHalfPlane(
            PoseStack poseStack,
            VertexConsumer consumer,
            int packedLight,
            WingPose pose,
            float side
    ) {
        // Builds the half as WING_SEGMENTS quads from root (x 0) to tip (x = side × wingWidth).
        PoseStack.Pose pose3d = poseStack.last();
        float height = pose.height();
        float tipX = side * pose.wingWidth();
        float rootU = pose.uMax() * 0.5F;
        // One texture holds both wings: the left half samples u from the centre to 0, the right
        // from the centre to uMax, e.g. 0.46 to 0.92 for the spread art.
        float tipU = side < 0.0F ? 0.0F : pose.uMax();

        for (int segment = 0; segment < WING_SEGMENTS; segment++) {
            float startAlpha = segment / (float) WING_SEGMENTS;
            float endAlpha = (segment + 1) / (float) WING_SEGMENTS;
            float x0 = tipX * startAlpha;
            float x1 = tipX * endAlpha;
            // Depth grows with the square of the distance along the wing; with SPREAD's 0.11 the
            // midpoint sits at 0.0275 and the tip at 0.11.
            float z0 = pose.tipCurl() * startAlpha * startAlpha;
            float z1 = pose.tipCurl() * endAlpha * endAlpha;
            float u0 = Mth.lerp(startAlpha, rootU, tipU);
            float u1 = Mth.lerp(endAlpha, rootU, tipU);

            // Root-bottom, root-top, tip-top, tip-bottom make one quad per segment; v 0 is the
            // root edge at y 0.
            addVertex(consumer, pose3d, x0, 0.0F, z0, u0, 0.0F, packedLight);
            addVertex(consumer, pose3d, x0, height, z0, u0, pose.vMax(), packedLight);
            addVertex(consumer, pose3d, x1, height, z1, u1, pose.vMax(), packedLight);
            addVertex(consumer, pose3d, x1, 0.0F, z1, u1, 0.0F, packedLight);
        }
    }

    /**
     * Emits one white opaque vertex with the normal fixed to -Z.
     */
    private static void addVertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int packedLight
    ) {
        consumer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, 0.0F, 0.0F, -1.0F);
    }

    private record WingPose(
            ResourceLocation texture,
            ResourceLocation emissiveTexture,
            float wingWidth,
            float height,
            float rootOffset,
            float top,
            float depth,
            float tipCurl,
            float uMax,
            float vMax
    ) {
    }

    private record WingMotion(float rollDegrees, float sweepDegrees, float pitchDegrees) {
    }

    private record WingVisual(WingPose pose, boolean open, float openAmount) {
    }

    /**
     * Per-player animation state; lastAge is advanced by resolveVisual and motionAge by
     * calculateMotion, so each method measures its own elapsed time.
     */
    private static final class WingVisualState {
        private float openAmount;
        private boolean textureOpen;
        private float lastAge;
        private final float phaseOffset;
        private float phase;
        private float motionAge;
        private float travel;
        private float climb;

        /**
         * The phase starts at the per-player offset; travel and climb start at 0.
         */
        private WingVisualState(float openAmount, boolean textureOpen, float lastAge, float phaseOffset) {
            this.openAmount = openAmount;
            this.textureOpen = textureOpen;
            this.lastAge = lastAge;
            this.phaseOffset = phaseOffset;
            this.phase = phaseOffset;
            this.motionAge = lastAge;
        }

        private float openAmount() {
            return openAmount;
        }

        private void setOpenAmount(float openAmount) {
            this.openAmount = openAmount;
        }

        private boolean textureOpen() {
            return textureOpen;
        }

        private void setTextureOpen(boolean textureOpen) {
            this.textureOpen = textureOpen;
        }

        private float lastAge() {
            return lastAge;
        }

        private void setLastAge(float lastAge) {
            this.lastAge = lastAge;
        }

        private float phaseOffset() {
            return phaseOffset;
        }

        private float phase() {
            return phase;
        }

        private void setPhase(float phase) {
            this.phase = phase;
        }

        private float motionAge() {
            return motionAge;
        }

        private void setMotionAge(float motionAge) {
            this.motionAge = motionAge;
        }

        private float travel() {
            return travel;
        }

        private void setTravel(float travel) {
            this.travel = travel;
        }

        private float climb() {
            return climb;
        }

        private void setClimb(float climb) {
            this.climb = climb;
        }
    }
}
