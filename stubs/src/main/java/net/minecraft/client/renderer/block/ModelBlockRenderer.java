package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's ModelBlockRenderer, not the class: draws baked block models. It draws
 * nothing; each model goes into the buffer's list of submitted models.
 */
public class ModelBlockRenderer {
    /** Submits the model tinted by the colour (each channel 0..1) at this pose and light. */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int packedLight, int packedOverlay) {
        int color = 0xFF000000
                | Mth.clamp((int) (red * 255.0F), 0, 255) << 16
                | Mth.clamp((int) (green * 255.0F), 0, 255) << 8
                | Mth.clamp((int) (blue * 255.0F), 0, 255);
        consumer.submitModel(model, pose, packedLight, packedOverlay, color);
    }
}
