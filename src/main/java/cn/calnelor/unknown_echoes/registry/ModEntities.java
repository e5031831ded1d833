/*
 * Registers every entity type of the mod in one DeferredRegister and pairs each mob type with a
 * deferred attribute builder. The helpers register, monster and creature file a holder with
 * ENTITY_TYPES and put that holder and its attribute supplier into ATTRIBUTES, in the order the
 * fields are declared; monster and creature only fix the category and the attribute factory. When
 * the mod bus posts EntityAttributeCreationEvent, registerAttributes resolves each holder and only
 * then builds its attributes. ENTITY_TYPES and ATTRIBUTES must stay above the holder fields, since
 * every holder initializer reaches both.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.entity.boss.AbyssWatcher;
import cn.calnelor.unknown_echoes.entity.boss.AshScribe;
import cn.calnelor.unknown_echoes.entity.boss.ForgottenColossus;
import cn.calnelor.unknown_echoes.entity.boss.InvertedGatekeeper;
import cn.calnelor.unknown_echoes.entity.boss.MirrorGuardian;
import cn.calnelor.unknown_echoes.entity.boss.RiftWarden;
import cn.calnelor.unknown_echoes.entity.boss.VoidProphet;
import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;
import cn.calnelor.unknown_echoes.entity.mob.AbyssLurker;
import cn.calnelor.unknown_echoes.entity.mob.AnchorShellBeast;
import cn.calnelor.unknown_echoes.entity.mob.BrokenBellGuard;
import cn.calnelor.unknown_echoes.entity.mob.EchoCreature;
import cn.calnelor.unknown_echoes.entity.mob.EchoMonster;
import cn.calnelor.unknown_echoes.entity.mob.FoldpageBug;
import cn.calnelor.unknown_echoes.entity.mob.LostTraveler;
import cn.calnelor.unknown_echoes.entity.mob.MossBackTurtle;
import cn.calnelor.unknown_echoes.entity.mob.SilentWalker;
import cn.calnelor.unknown_echoes.entity.mob.TideWaterShade;
import cn.calnelor.unknown_echoes.entity.projection.EchoProjectionEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's entity types, the mobs each with its attributes, which it gives the game when
 * the game asks for them.
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class ModEntities {
    /**
     * Every type in this class, the projection included, goes through this one register. Its
     * holders stay unbound until the entity type registry is filled, which is why the attribute
     * suppliers are only read inside registerAttributes.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, UnknownEchoes.MODID);
    /**
     * Maps each mob holder to the supplier of its attribute builder. A LinkedHashMap keeps
     * insertion order, so attributes are handed to the game in field declaration order. Only
     * register writes to it, once per holder; a name registered twice is refused by ENTITY_TYPES
     * before it could reach this map.
     */
    private static final Map<DeferredHolder<EntityType<?>, ? extends EntityType<? extends Mob>>, Supplier<AttributeSupplier.Builder>> ATTRIBUTES =
            new LinkedHashMap<>();

    // Bosses and mini-bosses.
    public static final DeferredHolder<EntityType<?>, EntityType<ForgottenColossus>> FORGOTTEN_COLOSSUS =
            monster("forgotten_colossus", ForgottenColossus::new, 3.15F, 4.5F, 600.0D, 20.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<AbyssWatcher>> ABYSS_WATCHER =
            monster("abyss_watcher", AbyssWatcher::new, 2.0F, 3.0F, 500.0D, 16.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<MirrorGuardian>> MIRROR_GUARDIAN =
            monster("mirror_guardian", MirrorGuardian::new, 2.35F, 3.2F, 550.0D, 18.0D);
    /**
     * The five types from INVERTED_GATEKEEPER to ASH_SCRIBE bring their own createAttributes and
     * call register directly. The types above and the eight below use monster, so they share
     * EchoMonster's attribute recipe built from only health and damage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InvertedGatekeeper>> INVERTED_GATEKEEPER = register(
            "inverted_gatekeeper", InvertedGatekeeper::new, MobCategory.MONSTER, 3.1F, 3.6F, InvertedGatekeeper::createAttributes);
    public static final DeferredHolder<EntityType<?>, EntityType<VoidProphet>> VOID_PROPHET = register(
            "void_prophet", VoidProphet::new, MobCategory.MONSTER, 1.7F, 4.2F, VoidProphet::createAttributes);
    public static final DeferredHolder<EntityType<?>, EntityType<RiftWarden>> RIFT_WARDEN = register(
            "rift_warden", RiftWarden::new, MobCategory.MONSTER, 2.05F, 3.8F, RiftWarden::createAttributes);
    public static final DeferredHolder<EntityType<?>, EntityType<WorldEcho>> WORLD_ECHO = register(
            "world_echo", WorldEcho::new, MobCategory.MONSTER, 3.25F, 5.0F, WorldEcho::createAttributes);
    public static final DeferredHolder<EntityType<?>, EntityType<AshScribe>> ASH_SCRIBE = register(
            "ash_scribe", AshScribe::new, MobCategory.MONSTER, 1.35F, 2.6F, AshScribe::createAttributes);
    /**
     * From here to LOST_RECORDER_CHIEF, eight types share the plain EchoMonster class and differ
     * in this registry only by id, hitbox and the two stats. For example, STORM_WEAVER is 1.55
     * wide and 2.5 tall, with 280 health and 12 attack damage.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> STORM_WEAVER =
            monster("storm_weaver", EchoMonster::new, 1.55F, 2.5F, 280.0D, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> SILENT_PRIEST =
            monster("silent_priest", EchoMonster::new, 1.35F, 2.4F, 260.0D, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> TIDE_LANTERN_KEEPER =
            monster("tide_lantern_keeper", EchoMonster::new, 1.6F, 2.6F, 280.0D, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> MIRROR_DUST_BUTLER =
            monster("mirror_dust_butler", EchoMonster::new, 2.1F, 2.6F, 280.0D, 13.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> CRYSTAL_SONGKEEPER =
            monster("crystal_songkeeper", EchoMonster::new, 2.1F, 2.4F, 280.0D, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> BROKEN_BELL_KEEPER =
            monster("broken_bell_keeper", EchoMonster::new, 1.65F, 2.6F, 300.0D, 13.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> DREAM_BLOOM_KEEPER =
            monster("dream_bloom_keeper", EchoMonster::new, 2.2F, 2.4F, 280.0D, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> LOST_RECORDER_CHIEF =
            monster("lost_recorder_chief", EchoMonster::new, 1.2F, 2.2F, 260.0D, 12.0D);

    // Hostile creatures.
    public static final DeferredHolder<EntityType<?>, EntityType<AbyssLurker>> ABYSS_LURKER = register(
            "abyss_lurker", AbyssLurker::new, MobCategory.MONSTER, 1.2F, 1.3F, AbyssLurker::createAttributes);
    /**
     * Among the hostile creatures, only ABYSS_LURKER has its own attribute method. The rest use
     * monster with much smaller stats than the bosses; ECHO_WANDERER, for instance, gets 24 health
     * and 4 damage on a 0.6 by 1.9 hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> ECHO_WANDERER =
            monster("echo_wanderer", EchoMonster::new, 0.6F, 1.95F, 24.0D, 4.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<SilentWalker>> SILENT_WALKER =
            monster("silent_walker", SilentWalker::new, 0.7F, 2.2F, 30.0D, 5.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<TideWaterShade>> TIDE_WATER_SHADE =
            monster("tide_water_shade", TideWaterShade::new, 0.8F, 1.9F, 26.0D, 5.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<BrokenBellGuard>> BROKEN_BELL_GUARD =
            monster("broken_bell_guard", BrokenBellGuard::new, 0.9F, 2.2F, 32.0D, 6.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> CRYSTAL_NOISE_WISP =
            monster("crystal_noise_wisp", EchoMonster::new, 0.6F, 0.8F, 14.0D, 3.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> LOST_RECORDER =
            monster("lost_recorder", EchoMonster::new, 0.7F, 1.9F, 22.0D, 4.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> WIND_ERODED_SENTINEL =
            monster("wind_eroded_sentinel", EchoMonster::new, 1.0F, 2.4F, 40.0D, 7.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> ECHO_REMNANT =
            monster("echo_remnant", EchoMonster::new, 0.7F, 1.9F, 26.0D, 5.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> WATER_SHADOW =
            monster("water_shadow", EchoMonster::new, 0.8F, 1.9F, 26.0D, 5.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> MIRROR_DUST_DECOY =
            monster("mirror_dust_decoy", EchoMonster::new, 0.6F, 1.9F, 16.0D, 3.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> VOID_WANDERER =
            monster("void_wanderer", EchoMonster::new, 0.7F, 2.0F, 30.0D, 6.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> ASHVEIL_STALKER =
            monster("ashveil_stalker", EchoMonster::new, 0.9F, 1.8F, 30.0D, 6.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoMonster>> FOLDED_MANTIS =
            monster("folded_mantis", EchoMonster::new, 1.0F, 1.6F, 28.0D, 6.0D);

    // Neutral and peaceful creatures.
    public static final DeferredHolder<EntityType<?>, EntityType<AnchorShellBeast>> ANCHOR_SHELL_BEAST = register(
            "anchor_shell_beast", AnchorShellBeast::new, MobCategory.CREATURE, 1.6F, 1.2F, AnchorShellBeast::createAttributes);
    /**
     * creature takes a single health value and no attack damage. LOST_TRAVELER therefore reads as
     * a 0.6 by 1.9 hitbox with 20 health. ANCHOR_SHELL_BEAST above is the only CREATURE with its
     * own attribute method.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LostTraveler>> LOST_TRAVELER =
            creature("lost_traveler", LostTraveler::new, 0.6F, 1.9F, 20.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<MossBackTurtle>> MOSS_BACK_TURTLE =
            creature("moss_back_turtle", MossBackTurtle::new, 1.2F, 0.6F, 30.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<FoldpageBug>> FOLDPAGE_BUG =
            creature("foldpage_bug", FoldpageBug::new, 0.5F, 0.4F, 6.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> CRYSTAL_FEATHER_BIRD =
            creature("crystal_feather_bird", EchoCreature::new, 0.5F, 0.8F, 8.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> ECHO_DEER =
            creature("echo_deer", EchoCreature::new, 0.9F, 1.6F, 18.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> GLOW_RABBIT =
            creature("glow_rabbit", EchoCreature::new, 0.4F, 0.5F, 6.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> MIRROR_TAIL_FISH =
            creature("mirror_tail_fish", EchoCreature::new, 0.5F, 0.4F, 6.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> ECHO_CUTTLEFISH =
            creature("echo_cuttlefish", EchoCreature::new, 0.8F, 0.8F, 10.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> PEARLBACK_RAY =
            creature("pearlback_ray", EchoCreature::new, 1.4F, 0.5F, 14.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> DREAMING_DEER =
            creature("dreaming_deer", EchoCreature::new, 0.9F, 1.6F, 18.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> CRYSTAL_CHIME_SPIRIT =
            creature("crystal_chime_spirit", EchoCreature::new, 0.6F, 1.0F, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> BROKEN_BELL_CROW =
            creature("broken_bell_crow", EchoCreature::new, 0.5F, 0.6F, 8.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> WIND_SAC_MOTH =
            creature("wind_sac_moth", EchoCreature::new, 0.7F, 0.7F, 8.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> RIFT_GLIDER =
            creature("rift_glider", EchoCreature::new, 0.9F, 0.6F, 12.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> ASHBACK_GRAZER =
            creature("ashback_grazer", EchoCreature::new, 1.3F, 1.5F, 26.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> HUSHLIGHT_JELLY =
            creature("hushlight_jelly", EchoCreature::new, 0.8F, 1.0F, 10.0D);
    public static final DeferredHolder<EntityType<?>, EntityType<EchoCreature>> GRAVITY_RAM =
            creature("gravity_ram", EchoCreature::new, 1.0F, 1.3F, 24.0D);


    // The puzzle plates' projection.
    public static final DeferredHolder<EntityType<?>, EntityType<EchoProjectionEntity>> ECHO_PROJECTION =
            ENTITY_TYPES.register("echo_projection", () -> EntityType.Builder.<EchoProjectionEntity>of(EchoProjectionEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F).build("echo_projection"));

    private ModEntities() {
    }

    /** Gives each type its attributes. */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Runs on the mod bus once the entity types exist. For each entry it resolves the holder
        // with get() and only now calls the supplier and builds the AttributeSupplier, so no
        // attribute factory runs while the class loads. A type missing from ATTRIBUTES, such as
        // ECHO_PROJECTION, gets nothing here.
        ATTRIBUTES.forEach((type, attributes) -> event.put(type.get(), attributes.get().build()));
    }

    /**
     * Common path for every mob. The builder lambda captures name, factory, category and size, and
     * runs only when the registry asks for the type. The same name serves both as the registry
     * path and as the builder's id string.
     */
    private static <T extends Mob> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.EntityFactory<T> factory,
            MobCategory category, float width, float height, Supplier<AttributeSupplier.Builder> attributes) {
        DeferredHolder<EntityType<?>, EntityType<T>> holder = ENTITY_TYPES.register(name,
                () -> EntityType.Builder.of(factory, category).sized(width, height).build(name));
        // Filing the holder here, before the type exists, is what lets registerAttributes find it
        // later. A holder made by calling ENTITY_TYPES.register directly, as ECHO_PROJECTION is,
        // never receives attributes.
        ATTRIBUTES.put(holder, attributes);
        return holder;
    }

    private static <T extends EchoMonster> DeferredHolder<EntityType<?>, EntityType<T>> monster(String name, EntityType.EntityFactory<T> factory,
            float width, float height, double maxHealth, double attackDamage) {
        // Fixes the category to MONSTER and wraps maxHealth and attackDamage in a supplier. For
        // FORGOTTEN_COLOSSUS, the call EchoMonster.createAttributes(600.0, 20.0) therefore happens
        // at event time. The bound T extends EchoMonster admits only EchoMonster subclasses, such
        // as SilentWalker or MirrorGuardian.
        return register(name, factory, MobCategory.MONSTER, width, height, () -> EchoMonster.createAttributes(maxHealth, attackDamage));
    }

    private static <T extends EchoCreature> DeferredHolder<EntityType<?>, EntityType<T>> creature(String name, EntityType.EntityFactory<T> factory,
            float width, float height, double maxHealth) {
        // Works like monster, but with MobCategory.CREATURE and a health value only. For
        // FOLDPAGE_BUG, the supplier calls EchoCreature.createAttributes(6.0). The bound T extends
        // EchoCreature limits it to that family.
        return register(name, factory, MobCategory.CREATURE, width, height, () -> EchoCreature.createAttributes(maxHealth));
    }
}
