/*
 * Draws three standalone baked models above the ending record table one after another, timed by
 * the block entity's animation age at the current partial tick. render picks the stages by
 * overlapping age windows: writing from 0 to 96, sealing from 70 to 158 and archived from 128
 * until 220, and nothing is drawn outside 0 to 220. Each stage pushes a pose, scales and turns
 * around a pivot above the block centre, eases in or out with smooth or backOut, draws its model
 * at full brightness and pops the pose, so stages never disturb each other's transforms.
 */
package cn.calnelor.unknown_echoes.client.render;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.deep.EndingRecordTableBlockEntity;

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

public class EndingRecordTableRenderer implements BlockEntityRenderer<EndingRecordTableBlockEntity> {
    /**
     * Index order matters: writing uses 0, sealing 1 and archived 2.
     */
    public static final ModelResourceLocation[] KINETIC_MODELS = {
        model("writing"), model("sealing"), model("archived")
    };

    public EndingRecordTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(EndingRecordTableBlockEntity table, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float age = table.animationAge(partialTick);
        if (age < 0.0F || age >= 220.0F) {
            return;
        }
        // The windows overlap so one stage fades while the next appears; at age 80 both writing
        // and sealing draw, and at age 140 both sealing and archived draw.
        if (age < 96.0F) {
            renderWriting(table, age, poseStack, bufferSource);
        }
        if (age >= 70.0F && age < 158.0F) {
            renderSealing(table, age, poseStack, bufferSource);
        }
        if (age >= 128.0F) {
            renderArchived(table, age, poseStack, bufferSource);
        }
    }

    private static void renderWriting(EndingRecordTableBlockEntity table, float age, PoseStack poseStack, MultiBufferSource bufferSource) {
        float deploy = smooth(Mth.clamp(age / 18.0F, 0.0F, 1.0F));
        // Visibility is the lower of fade-in and fade-out; at age 9 deploy is smooth(0.5) = 0.5
        // and retire is 1, giving 0.5, while at age 88 retire is smooth(0.5) = 0.5.
        float retire = smooth(Mth.clamp((96.0F - age) / 16.0F, 0.0F, 1.0F));
        float visibility = Math.min(deploy, retire);
        float bob = Mth.sin(age * 0.16F) * 0.035F;
        float scale = 0.62F + visibility * 0.38F;
        poseStack.pushPose();
        poseStack.translate(0.5F, 0.92F, 0.5F);
        // A hidden model sits up to 0.42 lower, so it rises into place as visibility grows.
        poseStack.translate(0.0F, bob - (1.0F - visibility) * 0.42F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.sin(age * 0.055F) * 5.5F));
        poseStack.scale(scale, 0.45F + visibility * 0.55F, scale);
        // Translating back makes the rotation and scale pivot on the point (0.5, 0.92, 0.5) rather
        // than the block corner.
        poseStack.translate(-0.5F, -0.92F, -0.5F);
        renderModel(KINETIC_MODELS[0], table, poseStack, bufferSource);
        poseStack.popPose();
    }

    private static void renderSealing(EndingRecordTableBlockEntity table, float age, PoseStack poseStack, MultiBufferSource bufferSource) {
        float local = age - 70.0F;
        float deploy = smooth(Mth.clamp(local / 20.0F, 0.0F, 1.0F));
        float retireStart = 140.0F;
        // The fade-out runs from age 140 to 158, ending exactly where render stops calling this
        // stage.
        float retire = smooth(Mth.clamp((retireStart + 18.0F - age) / 18.0F, 0.0F, 1.0F));
        float visibility = Math.min(deploy, retire);
        // Width along X starts at 1.42 when deploy is 0 and closes to 1.0 when deploy reaches 1.
        float close = 1.42F - deploy * 0.42F;
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.02F, 0.5F);
        poseStack.translate(0.0F, (1.0F - visibility) * 0.30F, 0.0F);
        poseStack.scale(close, 0.55F + visibility * 0.45F, 0.88F + visibility * 0.12F);
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.sin(local * 0.11F) * 2.0F));
        poseStack.translate(-0.5F, -1.02F, -0.5F);
        renderModel(KINETIC_MODELS[1], table, poseStack, bufferSource);
        poseStack.popPose();
    }

    private static void renderArchived(EndingRecordTableBlockEntity table, float age, PoseStack poseStack, MultiBufferSource bufferSource) {
        float start = 128.0F;
        float local = age - start;
        // This stage has no fade-out; it eases in with an overshoot over 28 ticks and simply stops
        // drawing at age 220.
        float deploy = backOut(Mth.clamp(local / 28.0F, 0.0F, 1.0F));
        float pulse = 1.0F + Mth.sin(local * 0.13F) * 0.018F * deploy;
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.20F, 0.5F);
        poseStack.translate(0.0F, -(1.0F - deploy) * 0.85F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees((1.0F - deploy) * 35.0F + Mth.sin(local * 0.04F) * 2.5F));
        poseStack.scale((0.55F + deploy * 0.45F) * pulse, 0.38F + deploy * 0.62F, (0.55F + deploy * 0.45F) * pulse);
        poseStack.translate(-0.5F, -1.20F, -0.5F);
        renderModel(KINETIC_MODELS[2], table, poseStack, bufferSource);
        poseStack.popPose();
    }

    private static float smooth(float value) {
        // Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends so motion
        // starts and stops gently.
        return value * value * (3.0F - 2.0F * value);
    }

    private static float backOut(float value) {
        float shifted = value - 1.0F;
        float overshoot = 1.28F;
        // At 0 this gives 1 - 2.28 + 1.28 = 0 and at 1 it gives 1, but it rises above 1 in
        // between, making the archived model briefly overshoot its full size.
        return 1.0F + (overshoot + 1.0F) * shifted * shifted * shifted + overshoot * shifted * shifted;
    }

    private static void renderModel(ModelResourceLocation location, EndingRecordTableBlockEntity table, PoseStack poseStack, MultiBufferSource bufferSource) {
        Minecraft minecraft = Minecraft.getInstance();
        BakedModel model = minecraft.getModelManager().getModel(location);
        // An unloaded model resolves to the shared missing model, so comparing by identity skips
        // drawing instead of rendering a placeholder.
        if (model == minecraft.getModelManager().getMissingModel()) return;
        minecraft.getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(), bufferSource.getBuffer(Sheets.cutoutBlockSheet()),
                table.getBlockState(), model, 1.0F, 1.0F, 1.0F, 0xF000F0, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public AABB getRenderBoundingBox(EndingRecordTableBlockEntity table) {
        // The box reaches 1.5 blocks above the block and 0.75 beyond each side, covering models
        // drawn above the table so culling does not hide them.
        return new AABB(table.getBlockPos()).expandTowards(0.0, 1.5, 0.0).inflate(0.75, 0.0, 0.75);
    }

    public int getViewDistance() {
        return 80;
    }

    private static ModelResourceLocation model(String suffix) {
        return ModelResourceLocation.standalone(UnknownEchoes.id("block/ending_record_table_kinetic_" + suffix));
    }
}
