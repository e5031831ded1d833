package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's EntityRenderDispatcher, not the class: the client's renderer of each
 * entity type (made from the providers registered for them) and its two player renderers, and the
 * drawing of one entity at its place relative to the camera. The stand-in's players wear the wide
 * skin.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher() {
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            this.playerRenderers.put(model, new PlayerRenderer(new EntityRendererProvider.Context(), model == PlayerSkin.Model.SLIM));
        }
    }

    /** Makes the renderer of an entity type from its provider (replacing an earlier one). */
    public <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        this.renderers.put(type, provider.create(new EntityRendererProvider.Context()));
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return this.playerRenderers;
    }

    /** The entity's renderer; a type nothing registered has none, which the game does not survive. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> renderer = entity instanceof AbstractClientPlayer
                ? this.playerRenderers.get(PlayerSkin.Model.WIDE)
                : this.renderers.get(entity.getType());
        if (renderer == null) {
            throw new IllegalStateException("No renderer for " + entity.getType().getDescriptionId());
        }
        return (EntityRenderer<? super T>) renderer;
    }

    /** Draws the entity at (x, y, z) from the camera, facing its yaw. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        getRenderer(entity).render(entity, rotationYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
