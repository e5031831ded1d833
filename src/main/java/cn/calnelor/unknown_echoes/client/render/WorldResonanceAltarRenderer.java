/*
 * Draws the animated parts of a resonance altar: one standalone baked model per ability the altar
 * resonates with, plus a central core once the altar is fully resonant. Each part is raised,
 * turned and scaled about its own pivot. The part matching the most recent resonance replays an
 * overshooting deploy animation, timed from the altar's stored resonance time. Models are drawn
 * full-bright on the solid block sheet and skipped if their baked model is the missing model.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceAltarBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WorldResonanceAltarRenderer
        implements BlockEntityRenderer<WorldResonanceAltarBlockEntity> {

    /**
     * Entries 0–4 pair with EchoAbilityType values by enum index and entry 5 is the core.
     */
    public static final ModelResourceLocation[] KINETIC_MODELS = {
            model("wind"),
            model("tide"),
            model("true_sight"),
            model("gravity"),
            model("void"),
            model("core")
    };

    private static final float DEPLOY_TICKS = 18.0F;
    private static final float CORE_DEPLOY_TICKS = 28.0F;
    private static final EchoAbilityType[] ABILITIES = EchoAbilityType.values();

    public WorldResonanceAltarRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            WorldResonanceAltarBlockEntity altar,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        if (altar.getLevel() == null) {
            return;
        }

        // Game time plus partialTick keeps the animation smooth between ticks.
        float time = altar.getLevel().getGameTime() + partialTick;
        // The loop index picks both the model and the animation case for each ability.
        for (int index = 0; index < ABILITIES.length; index++) {
            EchoAbilityType ability = ABILITIES[index];
            if (altar.hasResonance(ability)) {
                renderResonator(altar, ability, index, time, poseStack, bufferSource);
            }
        }

        if (altar.isFullyResonant()) {
            renderCore(altar, time, poseStack, bufferSource);
        }
    }

    private static void renderResonator(
            WorldResonanceAltarBlockEntity altar,
            EchoAbilityType ability,
            int index,
            float time,
            PoseStack poseStack,
            MultiBufferSource bufferSource
    ) {
        // 1 unless this ability was the last to resonate, in which case it eases in over 18 ticks.
        float activation = activationProgress(altar, index, time, DEPLOY_TICKS);
        Vec3 anchor = WorldResonanceAltarBlockEntity.localResonatorOffset(ability);
        float wave = Mth.sin(time * (0.075F + index * 0.006F) + index * 1.7F);
        // At activation 0 the part sits 0.34 lower at 0.68 width and 0.42 height, growing to full
        // size by activation 1.
        float vertical = -0.34F * (1.0F - activation);
        float foundationScale = 0.68F + activation * 0.32F;
        float verticalScale = 0.42F + activation * 0.58F;

        // Each index gets its own twist. The (1 − activation) term unwinds a starting angle, e.g.
        // 45 degrees for index 2. Index 3 spins continuously at 0.85 degrees per tick instead of
        // swaying.
        float gameplayRotation = switch (index) {
            case 0 -> wave * 3.5F + (1.0F - activation) * 28.0F;
            case 1 -> wave * 2.0F - (1.0F - activation) * 22.5F;
            case 2 -> wave * 2.8F + (1.0F - activation) * 45.0F;
            case 3 -> time * 0.85F + (1.0F - activation) * 35.0F;
            default -> wave * 4.5F - (1.0F - activation) * 45.0F;
        };

        float bob = switch (index) {
            case 0 -> wave * 0.018F;
            case 1 -> wave * 0.030F;
            case 2 -> wave * 0.012F;
            // Only ever dips down, twice per wave cycle.
            case 3 -> -Math.abs(wave) * 0.018F;
            default -> wave * 0.022F;
        };

        poseStack.pushPose();
        // Translate to the anchor, transform, translate back, so rotation and scale happen about
        // the resonator's anchor rather than the block origin.
        poseStack.translate(anchor.x, anchor.y, anchor.z);
        poseStack.translate(0.0F, vertical + bob, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(gameplayRotation));
        poseStack.scale(foundationScale, verticalScale, foundationScale);
        poseStack.translate(-anchor.x, -anchor.y, -anchor.z);
        renderModel(KINETIC_MODELS[index], altar, poseStack, bufferSource);
        poseStack.popPose();
    }

    private static void renderCore(
            WorldResonanceAltarBlockEntity altar,
            float time,
            PoseStack poseStack,
            MultiBufferSource bufferSource
    ) {
        // Uses the last resonance index with 28 ticks, so the core grows alongside the most recent
        // resonator; with no recorded index it is full size.
        float activation = activationProgress(
                altar,
                altar.getLastResonanceIndex(),
                time,
                CORE_DEPLOY_TICKS
        );
        // During a ritual it pulses ±4.5% at 0.22 rad per tick, measured from the state change;
        // otherwise it breathes slower at ±1.8%.
        float pulse = altar.isRitualInProgress()
                ? 1.0F + Mth.sin((time - altar.getStateChangedAt()) * 0.22F) * 0.045F
                : 1.0F + Mth.sin(time * 0.07F) * 0.018F;
        float scale = (0.58F + activation * 0.42F) * pulse;

        poseStack.pushPose();
        // Pivot at the block centre, 1.12 up; at activation 0 the core sits 0.72 lower at 58%
        // width and 45% height.
        poseStack.translate(0.5F, 1.12F, 0.5F);
        poseStack.translate(0.0F, -0.72F * (1.0F - activation), 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 1.15F));
        poseStack.scale(scale, 0.45F + activation * 0.55F, scale);
        poseStack.translate(-0.5F, -1.12F, -0.5F);
        renderModel(KINETIC_MODELS[5], altar, poseStack, bufferSource);
        poseStack.popPose();
    }

    private static float activationProgress(
            WorldResonanceAltarBlockEntity altar,
            int index,
            float time,
            float duration
    ) {
        // Any part other than the last resonated one, or no recorded resonance, counts as fully
        // deployed.
        if (index < 0
                || index != altar.getLastResonanceIndex()
                || altar.getLastResonanceAt() < 0) {
            return 1.0F;
        }

        // Ease-out-back over duration: 0 at the start, about 1.04 halfway (overshoot), settling at
        // 1.
        float linear = Mth.clamp((time - altar.getLastResonanceAt()) / duration, 0.0F, 1.0F);
        float inverse = linear - 1.0F;
        float overshoot = 1.35F;
        return 1.0F
                + (overshoot + 1.0F) * inverse * inverse * inverse
                + overshoot * inverse * inverse;
    }

    private static void renderModel(
            ModelResourceLocation location,
            WorldResonanceAltarBlockEntity altar,
            PoseStack poseStack,
            MultiBufferSource bufferSource
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        BakedModel model = minecraft.getModelManager().getModel(location);
        // An unloaded model draws nothing instead of the missing-model cube.
        if (model == minecraft.getModelManager().getMissingModel()) {
            return;
        }

        // Light 15728880 is full block and sky light, so parts glow regardless of surroundings;
        // colour 1,1,1 leaves the texture untinted.
        minecraft.getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(),
                bufferSource.getBuffer(Sheets.solidBlockSheet()),
                altar.getBlockState(),
                model,
                1.0F,
                1.0F,
                1.0F,
                15728880,
                OverlayTexture.NO_OVERLAY
        );
    }

    @Override
    public AABB getRenderBoundingBox(WorldResonanceAltarBlockEntity altar) {
        // The block plus 1.5 above and 0.75 each side horizontally, so raised or spread parts are
        // not culled.
        return new AABB(altar.getBlockPos())
                .expandTowards(0.0D, 1.5D, 0.0D)
                .inflate(0.75D, 0.0D, 0.75D);
    }

    @Override
    public int getViewDistance() {
        return 96;
    }

    private static ModelResourceLocation model(String suffix) {
        return ModelResourceLocation.standalone(
                UnknownEchoes.id("block/world_resonance_altar_kinetic_" + suffix)
        );
    }
}
