/*
 * Connects the mod's client rendering to NeoForge's mod event bus, on the client side only. Each
 * subscribed method answers one registration event: the extra block models its two block entity
 * renderers draw, the entity and block entity renderers, a wings layer on each player renderer,
 * one GUI layer and per-item armor models. Entity types named one by one get their own renderer
 * class, and the others go through geoModel, which builds a plain GeckoLib renderer from the
 * type's registry id. Armor models come from ThemedArmor, one instance per item, which builds and
 * caches one model per equipment slot on first use.
 */
package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.client.gui.EchoStatusHudOverlay;
import cn.calnelor.unknown_echoes.client.model.ThemedEchoArmorModel;
import cn.calnelor.unknown_echoes.client.render.AnchorShellBeastRenderer;
import cn.calnelor.unknown_echoes.client.render.AshScribeRenderer;
import cn.calnelor.unknown_echoes.client.render.BrokenBellGuardRenderer;
import cn.calnelor.unknown_echoes.client.render.EndingRecordTableRenderer;
import cn.calnelor.unknown_echoes.client.render.FoldpageBugRenderer;
import cn.calnelor.unknown_echoes.client.render.LostTravelerRenderer;
import cn.calnelor.unknown_echoes.client.render.MossBackTurtleRenderer;
import cn.calnelor.unknown_echoes.client.render.RiftWardenRenderer;
import cn.calnelor.unknown_echoes.client.render.SilentWalkerRenderer;
import cn.calnelor.unknown_echoes.client.render.TideWaterShadeRenderer;
import cn.calnelor.unknown_echoes.client.render.VoidProphetRenderer;
import cn.calnelor.unknown_echoes.client.render.WorldEchoRenderer;
import cn.calnelor.unknown_echoes.client.render.WorldEchoWingsLayer;
import cn.calnelor.unknown_echoes.client.render.WorldResonanceAltarRenderer;
import cn.calnelor.unknown_echoes.item.WorldEchoWingsItem;
import cn.calnelor.unknown_echoes.registry.ModArmorMaterials;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The client's setup: a renderer for every entity type of the mod (its own renderer where it has
 * one, else its GeckoLib model as it is), the block entity renderers and the models they move, the
 * World Echo wings on both player renderers, the echo status HUD and the themed model of each
 * armor set that has a style.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    /**
     * Registering the KINETIC_MODELS of both renderers as standalone models makes the model
     * manager bake them even though no block state or item points to them, so the renderers can
     * fetch them at draw time.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        for (ModelResourceLocation model : EndingRecordTableRenderer.KINETIC_MODELS) {
            event.register(model);
        }
        for (ModelResourceLocation model : WorldResonanceAltarRenderer.KINETIC_MODELS) {
            event.register(model);
        }
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Block entity renderers are registered as factories that take the renderer context, and
        // each constructor reference fits that shape.
        event.registerBlockEntityRenderer(ModBlockEntities.ENDING_RECORD_TABLE.get(), EndingRecordTableRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WORLD_RESONANCE_ALTAR.get(), WorldResonanceAltarRenderer::new);
        event.registerEntityRenderer(ModEntities.WORLD_ECHO.get(), WorldEchoRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_PROPHET.get(), VoidProphetRenderer::new);
        event.registerEntityRenderer(ModEntities.RIFT_WARDEN.get(), RiftWardenRenderer::new);
        event.registerEntityRenderer(ModEntities.ASH_SCRIBE.get(), AshScribeRenderer::new);
        event.registerEntityRenderer(ModEntities.SILENT_WALKER.get(), SilentWalkerRenderer::new);
        event.registerEntityRenderer(ModEntities.TIDE_WATER_SHADE.get(), TideWaterShadeRenderer::new);
        event.registerEntityRenderer(ModEntities.BROKEN_BELL_GUARD.get(), BrokenBellGuardRenderer::new);
        event.registerEntityRenderer(ModEntities.ANCHOR_SHELL_BEAST.get(), AnchorShellBeastRenderer::new);
        event.registerEntityRenderer(ModEntities.LOST_TRAVELER.get(), LostTravelerRenderer::new);
        event.registerEntityRenderer(ModEntities.MOSS_BACK_TURTLE.get(), MossBackTurtleRenderer::new);
        event.registerEntityRenderer(ModEntities.FOLDPAGE_BUG.get(), FoldpageBugRenderer::new);
        // ECHO_PROJECTION still needs a renderer registered like any other entity type, so it gets
        // NoopRenderer, which draws nothing.
        event.registerEntityRenderer(ModEntities.ECHO_PROJECTION.get(), NoopRenderer::new);
        // The rest have no renderer of their own: their GeckoLib model as it is.
        geoModel(event, ModEntities.FORGOTTEN_COLOSSUS);
        geoModel(event, ModEntities.ABYSS_WATCHER);
        geoModel(event, ModEntities.MIRROR_GUARDIAN);
        geoModel(event, ModEntities.INVERTED_GATEKEEPER);
        geoModel(event, ModEntities.STORM_WEAVER);
        geoModel(event, ModEntities.SILENT_PRIEST);
        geoModel(event, ModEntities.TIDE_LANTERN_KEEPER);
        geoModel(event, ModEntities.MIRROR_DUST_BUTLER);
        geoModel(event, ModEntities.CRYSTAL_SONGKEEPER);
        geoModel(event, ModEntities.BROKEN_BELL_KEEPER);
        geoModel(event, ModEntities.DREAM_BLOOM_KEEPER);
        geoModel(event, ModEntities.LOST_RECORDER_CHIEF);
        geoModel(event, ModEntities.ABYSS_LURKER);
        geoModel(event, ModEntities.ECHO_WANDERER);
        geoModel(event, ModEntities.CRYSTAL_NOISE_WISP);
        geoModel(event, ModEntities.LOST_RECORDER);
        geoModel(event, ModEntities.WIND_ERODED_SENTINEL);
        geoModel(event, ModEntities.ECHO_REMNANT);
        geoModel(event, ModEntities.WATER_SHADOW);
        geoModel(event, ModEntities.MIRROR_DUST_DECOY);
        geoModel(event, ModEntities.VOID_WANDERER);
        geoModel(event, ModEntities.ASHVEIL_STALKER);
        geoModel(event, ModEntities.FOLDED_MANTIS);
        geoModel(event, ModEntities.CRYSTAL_FEATHER_BIRD);
        geoModel(event, ModEntities.ECHO_DEER);
        geoModel(event, ModEntities.GLOW_RABBIT);
        geoModel(event, ModEntities.MIRROR_TAIL_FISH);
        geoModel(event, ModEntities.ECHO_CUTTLEFISH);
        geoModel(event, ModEntities.PEARLBACK_RAY);
        geoModel(event, ModEntities.DREAMING_DEER);
        geoModel(event, ModEntities.CRYSTAL_CHIME_SPIRIT);
        geoModel(event, ModEntities.BROKEN_BELL_CROW);
        geoModel(event, ModEntities.WIND_SAC_MOTH);
        geoModel(event, ModEntities.RIFT_GLIDER);
        geoModel(event, ModEntities.ASHBACK_GRAZER);
        geoModel(event, ModEntities.HUSHLIGHT_JELLY);
        geoModel(event, ModEntities.GRAVITY_RAM);
    }

    /** Both player renderers carry the World Echo wings. */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins lists the player model variants, each with its own renderer, so the loop adds
        // the layer once per variant. The pattern match skips any variant whose renderer is not a
        // PlayerRenderer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                // Each renderer gets its own layer instance, built around that renderer.
                renderer.addLayer(new WorldEchoWingsLayer(renderer));
            }
        }
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll puts the echo status HUD on top of the other GUI layers.
        // EchoStatusHudOverlay::render matches the layer's draw signature and is called whenever
        // the HUD is drawn.
        event.registerAboveAll(UnknownEchoes.id("echo_status"), EchoStatusHudOverlay::render);
    }

    /**
     * Each armor piece of a set with a style is drawn with that style's themed model. The World Echo
     * wings, resonator armor too, are drawn by their own layer.
     */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Map.of throws on a duplicate key, so each material can be listed only once. An armor
        // item whose material is missing here gets no client extension and keeps the default armor
        // model.
        Map<Holder<ArmorMaterial>, ThemedEchoArmorModel.Style> styles = Map.of(
                ModArmorMaterials.EXPLORER, ThemedEchoArmorModel.Style.EXPLORER,
                ModArmorMaterials.ECHO_TRAVELER, ThemedEchoArmorModel.Style.ECHO_TRAVELER,
                ModArmorMaterials.LISTENER, ThemedEchoArmorModel.Style.LISTENER,
                ModArmorMaterials.WIND_WALKER, ThemedEchoArmorModel.Style.WIND_WALKER,
                ModArmorMaterials.TIDE_STALKER, ThemedEchoArmorModel.Style.TIDE_STALKER,
                ModArmorMaterials.TRUE_SIGHT_SHADOW, ThemedEchoArmorModel.Style.TRUE_SIGHT_SHADOW,
                ModArmorMaterials.SILENT_WATCH, ThemedEchoArmorModel.Style.SILENT_WATCH,
                ModArmorMaterials.ECHO_OATH, ThemedEchoArmorModel.Style.ECHO_OATH,
                ModArmorMaterials.RESONATOR, ThemedEchoArmorModel.Style.RESONATOR);
        // This walks each item registered through ModItems.ITEMS, so a new armor item needs no
        // change here as long as its material has an entry in the map.
        for (DeferredHolder<Item, ? extends Item> entry : ModItems.ITEMS.getEntries()) {
            // WorldEchoWingsItem is excluded before the material lookup, so the wings never get a
            // themed model even when their material has a style.
            if (entry.get() instanceof ArmorItem armor && !(armor instanceof WorldEchoWingsItem)
                    && styles.containsKey(armor.getMaterial())) {
                // Each item gets a new ThemedArmor, so its model cache is its own. A helmet and a
                // chestplate of the same set build separate model instances.
                event.registerItem(new ThemedArmor(styles.get(armor.getMaterial())), armor);
            }
        }
    }

    /**
     * The bound Entity & GeckoLib animatable is what GeoEntityRenderer needs.
     * DefaultedEntityGeoModel derives the model, texture and animation paths from the type's id,
     * and true makes the model turn its head bone toward where the entity looks.
     */
    private static <T extends Entity & GeoAnimatable> void geoModel(EntityRenderersEvent.RegisterRenderers event,
            DeferredHolder<EntityType<?>, EntityType<T>> type) {
        // The lambda is the renderer factory and builds a fresh DefaultedEntityGeoModel each time
        // it is called.
        event.registerEntityRenderer(type.get(), context -> new GeoEntityRenderer<>(context,
                new DefaultedEntityGeoModel<>(type.getId(), true)));
    }

    /** The themed model of one style, built once per slot. */
    private static final class ThemedArmor implements IClientItemExtensions {
        /**
         * This is the style passed to ThemedEchoArmorModel.create for every slot this instance
         * builds.
         */
        private final ThemedEchoArmorModel.Style style;
        /**
         * Holds at most one model per EquipmentSlot. A slot's entry is filled on its first request
         * and then reused for every wearer.
         */
        private final Map<EquipmentSlot, HumanoidModel<?>> models = new EnumMap<>(EquipmentSlot.class);

        private ThemedArmor(ThemedEchoArmorModel.Style style) {
            this.style = style;
        }

        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                      EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
            // The original vanilla model is ignored. computeIfAbsent calls
            // ThemedEchoArmorModel.create only when the slot has no entry yet, so the first
            // chestplate draw builds the CHEST model and every later chestplate draw of this item,
            // on any entity, returns that same object.
            return this.models.computeIfAbsent(equipmentSlot, slot -> ThemedEchoArmorModel.create(this.style, slot));
        }
    }
}
