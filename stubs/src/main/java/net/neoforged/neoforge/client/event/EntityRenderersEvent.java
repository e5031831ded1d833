package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stand-in for NeoForge's EntityRenderersEvent, not the class: posted on a client's mod bus while
 * its entity renderers are made.
 */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Mods give each of their entity and block entity types its renderer. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;
        private final BlockEntityRenderDispatcher blockEntityDispatcher;

        public RegisterRenderers(EntityRenderDispatcher dispatcher, BlockEntityRenderDispatcher blockEntityDispatcher) {
            this.dispatcher = dispatcher;
            this.blockEntityDispatcher = blockEntityDispatcher;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                              EntityRendererProvider<T> provider) {
            // This stub hands the provider straight to its dispatcher, while NeoForge's event
            // records it in the game's static renderer table for later use.
            this.dispatcher.register(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType,
                                                                        BlockEntityRendererProvider<T> provider) {
            this.blockEntityDispatcher.register(blockEntityType, provider);
        }
    }

    /** Mods add render layers to the renderers once they are made; here those of the players. */
    public static class AddLayers extends EntityRenderersEvent {
        /**
         * This stub keeps only the player renderers by skin model, unlike NeoForge's event, which
         * also gives renderers by entity type.
         */
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skinMap) {
            this.skinMap = skinMap;
        }

        public Set<PlayerSkin.Model> getSkins() {
            return this.skinMap.keySet();
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) {
            return (R) this.skinMap.get(skinModel);
        }
    }
}
