/*
 * Registers every item of the mod through one DeferredRegister.Items, whose fields are set in
 * declaration order when the class loads. Most entries call registerSimpleItem or
 * registerSimpleBlockItem directly. The rest go through small helpers that pair a constructor
 * lambda with Item.Properties built from food, durability or attribute values. The helpers food,
 * effect and durabilityFactor turn plain numbers into game values such as ticks, saturation and
 * per-slot durability. Meanwhile, spawnEgg, artifact and the block items take their names from
 * holders in ModEntities, ArtifactType and ModBlocks.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.artifact.ArtifactType;
import cn.calnelor.unknown_echoes.item.ArtifactItem;
import cn.calnelor.unknown_echoes.item.ClueMapItem;
import cn.calnelor.unknown_echoes.item.DeepEchoFoodItem;
import cn.calnelor.unknown_echoes.item.EchoEnergyConsumableItem;
import cn.calnelor.unknown_echoes.item.EchoProjectorItem;
import cn.calnelor.unknown_echoes.item.EchoRealmCoreItem;
import cn.calnelor.unknown_echoes.item.FractureSurveyorItem;
import cn.calnelor.unknown_echoes.item.HushedPilgrimageBellItem;
import cn.calnelor.unknown_echoes.item.RealmCuisineItem;
import cn.calnelor.unknown_echoes.item.RealmFieldLensItem;
import cn.calnelor.unknown_echoes.item.RiftwingRelayItem;
import cn.calnelor.unknown_echoes.item.SimpleEchoFoodItem;
import cn.calnelor.unknown_echoes.item.WorldEchoWingsItem;
import cn.calnelor.unknown_echoes.item.WorldtreeFruitItem;
import cn.calnelor.unknown_echoes.item.tool.DeepAlloyTier;
import cn.calnelor.unknown_echoes.item.tool.DeepAxeItem;
import cn.calnelor.unknown_echoes.item.tool.DeepHoeItem;
import cn.calnelor.unknown_echoes.item.tool.DeepPickaxeItem;
import cn.calnelor.unknown_echoes.item.tool.DeepShovelItem;
import cn.calnelor.unknown_echoes.item.tool.EchoHatchetItem;
import cn.calnelor.unknown_echoes.item.tool.EchoHoeItem;
import cn.calnelor.unknown_echoes.item.tool.EchoIgniterItem;
import cn.calnelor.unknown_echoes.item.tool.EchoPickaxeItem;
import cn.calnelor.unknown_echoes.item.tool.EchoShearsItem;
import cn.calnelor.unknown_echoes.item.tool.EchoShovelItem;
import cn.calnelor.unknown_echoes.item.tool.LandmarkPickaxeItem;
import cn.calnelor.unknown_echoes.item.weapon.AshScriptCrossbowItem;
import cn.calnelor.unknown_echoes.item.weapon.DeepMeleeWeaponItem;
import cn.calnelor.unknown_echoes.item.weapon.EchoMeleeWeaponItem;
import cn.calnelor.unknown_echoes.item.weapon.EchoOathbladeItem;
import cn.calnelor.unknown_echoes.item.weapon.InvertedBowItem;
import cn.calnelor.unknown_echoes.item.weapon.LandmarkWeaponItem;
import cn.calnelor.unknown_echoes.item.weapon.WorldEchoWeaponItem;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's items: materials, block items, foods, tools, weapons, armor, artifacts and
 * spawn eggs.
 */
public final class ModItems {
    /**
     * Has to stay the first field, since each initializer below uses ITEMS and Java runs static
     * initializers in the order they are written. Every name given to it becomes a path under
     * UnknownEchoes.MODID, so ECHO_SHARD gets the path echo_shard. A name used twice is refused as
     * a duplicate registration.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(UnknownEchoes.MODID);

    // Materials and ingredients.
    public static final DeferredItem<Item> ECHO_SHARD = ITEMS.registerSimpleItem("echo_shard");
    /**
     * registerSimpleItem amounts to registerItem with Item::new and default properties. Every
     * material in this group is therefore a bare Item that stacks to 64 and does nothing when
     * used. Giving one a behaviour means switching it to registerItem with a constructor of its
     * own.
     */
    public static final DeferredItem<Item> ECHO_CORE = ITEMS.registerSimpleItem("echo_core");
    public static final DeferredItem<Item> ECHO_DUST = ITEMS.registerSimpleItem("echo_dust");
    public static final DeferredItem<Item> ECHO_FIBER = ITEMS.registerSimpleItem("echo_fiber");
    public static final DeferredItem<Item> ECHO_CLOTH = ITEMS.registerSimpleItem("echo_cloth");
    public static final DeferredItem<Item> ECHO_METAL_INGOT = ITEMS.registerSimpleItem("echo_metal_ingot");
    public static final DeferredItem<Item> BLANK_ECHO_PAGE = ITEMS.registerSimpleItem("blank_echo_page");
    public static final DeferredItem<Item> ECHO_INK_PAGE = ITEMS.registerSimpleItem("echo_ink_page");
    public static final DeferredItem<Item> ECHO_MARK = ITEMS.registerSimpleItem("echo_mark");
    public static final DeferredItem<Item> TRAVELER_BADGE = ITEMS.registerSimpleItem("traveler_badge");
    public static final DeferredItem<Item> ANCIENT_PAGE = ITEMS.registerSimpleItem("ancient_page");
    public static final DeferredItem<Item> MIRROR_LAKE_SHARD = ITEMS.registerSimpleItem("mirror_lake_shard");
    public static final DeferredItem<Item> TIDE_PEARL = ITEMS.registerSimpleItem("tide_pearl");
    public static final DeferredItem<Item> MIRROR_SCALE = ITEMS.registerSimpleItem("mirror_scale");
    public static final DeferredItem<Item> TIDE_CORE = ITEMS.registerSimpleItem("tide_core");
    public static final DeferredItem<Item> TRUE_SIGHT_CORE = ITEMS.registerSimpleItem("true_sight_core");
    public static final DeferredItem<Item> WATCHER_EYE_SHARD = ITEMS.registerSimpleItem("watcher_eye_shard");
    public static final DeferredItem<Item> MIRROR_SIGIL = ITEMS.registerSimpleItem("mirror_sigil");
    public static final DeferredItem<Item> SILENCE_MOSS = ITEMS.registerSimpleItem("silence_moss");
    public static final DeferredItem<Item> MOSS_SHELL_PLATE = ITEMS.registerSimpleItem("moss_shell_plate");
    public static final DeferredItem<Item> MUFFLE_MOSS = ITEMS.registerSimpleItem("muffle_moss");
    public static final DeferredItem<Item> CRYSTAL_FEATHER = ITEMS.registerSimpleItem("crystal_feather");
    public static final DeferredItem<Item> OBSERVATORY_CORE = ITEMS.registerSimpleItem("observatory_core");
    public static final DeferredItem<Item> WIND_RUNE_SHARD = ITEMS.registerSimpleItem("wind_rune_shard");
    public static final DeferredItem<Item> TIDE_RUNE_FRAGMENT = ITEMS.registerSimpleItem("tide_rune_fragment");
    public static final DeferredItem<Item> ECHO_STRING = ITEMS.registerSimpleItem("echo_string");
    public static final DeferredItem<Item> ILLUSION_DUST = ITEMS.registerSimpleItem("illusion_dust");
    public static final DeferredItem<Item> POLISHED_MIRROR_DUST = ITEMS.registerSimpleItem("polished_mirror_dust");
    public static final DeferredItem<Item> DECOY_SHARD = ITEMS.registerSimpleItem("decoy_shard");
    public static final DeferredItem<Item> WIND_SPEAR_BLUEPRINT = ITEMS.registerSimpleItem("wind_spear_blueprint");
    public static final DeferredItem<Item> TIDE_CROSSBOW_BLUEPRINT = ITEMS.registerSimpleItem("tide_crossbow_blueprint");
    public static final DeferredItem<Item> TRUE_SIGHT_BLADE_BLUEPRINT = ITEMS.registerSimpleItem("true_sight_blade_blueprint");
    public static final DeferredItem<Item> WIND_FRAGMENT_PAGE = ITEMS.registerSimpleItem("wind_fragment_page");
    public static final DeferredItem<Item> TIDE_FRAGMENT_PAGE = ITEMS.registerSimpleItem("tide_fragment_page");
    public static final DeferredItem<Item> TRUE_SIGHT_FRAGMENT_PAGE = ITEMS.registerSimpleItem("true_sight_fragment_page");
    public static final DeferredItem<Item> GRAVITY_FRAGMENT_PAGE = ITEMS.registerSimpleItem("gravity_fragment_page");
    public static final DeferredItem<Item> VOID_FRAGMENT_PAGE = ITEMS.registerSimpleItem("void_fragment_page");
    public static final DeferredItem<Item> INSCRIPTION_RUBBING_PAPER = ITEMS.registerSimpleItem("inscription_rubbing_paper");
    public static final DeferredItem<Item> STORM_COMPASS_PART = ITEMS.registerSimpleItem("storm_compass_part");
    public static final DeferredItem<Item> RECORD_TRACING_PAPER = ITEMS.registerSimpleItem("record_tracing_paper");
    public static final DeferredItem<Item> WIND_ENHANCE_CORE = ITEMS.registerSimpleItem("wind_enhance_core");
    public static final DeferredItem<Item> TIDE_UPGRADE_CORE = ITEMS.registerSimpleItem("tide_upgrade_core");
    public static final DeferredItem<Item> TRUE_SIGHT_UPGRADE_CORE = ITEMS.registerSimpleItem("true_sight_upgrade_core");
    public static final DeferredItem<Item> SILENCE_UPGRADE_CORE = ITEMS.registerSimpleItem("silence_upgrade_core");
    public static final DeferredItem<Item> CRYSTAL_SONG_UPGRADE_CORE = ITEMS.registerSimpleItem("crystal_song_upgrade_core");
    public static final DeferredItem<Item> BROKEN_BELL_UPGRADE_CORE = ITEMS.registerSimpleItem("broken_bell_upgrade_core");
    public static final DeferredItem<Item> ECHO_REALM_INGOT = ITEMS.registerSimpleItem("echo_realm_ingot");
    public static final DeferredItem<Item> COLOSSUS_MEMORY_CORE = ITEMS.registerSimpleItem("colossus_memory_core");
    public static final DeferredItem<Item> BLACK_TIDE_THREAD = ITEMS.registerSimpleItem("black_tide_thread");
    public static final DeferredItem<Item> BROKEN_REFLECTION = ITEMS.registerSimpleItem("broken_reflection");
    public static final DeferredItem<Item> MIRROR_GUARDIAN_CORE = ITEMS.registerSimpleItem("mirror_guardian_core");
    public static final DeferredItem<Item> STORM_SPINDLE = ITEMS.registerSimpleItem("storm_spindle");
    public static final DeferredItem<Item> BROKEN_LANTERN_LENS = ITEMS.registerSimpleItem("broken_lantern_lens");
    public static final DeferredItem<Item> MIRROR_STAFF_CORE = ITEMS.registerSimpleItem("mirror_staff_core");
    public static final DeferredItem<Item> SILENT_CANDLE_WICK = ITEMS.registerSimpleItem("silent_candle_wick");
    public static final DeferredItem<Item> SONGKEEPER_FORK = ITEMS.registerSimpleItem("songkeeper_fork");
    public static final DeferredItem<Item> BELL_CLAPPER = ITEMS.registerSimpleItem("bell_clapper");
    public static final DeferredItem<Item> ARCHIVE_BINDING = ITEMS.registerSimpleItem("archive_binding");
    public static final DeferredItem<Item> GLOW_HIDE = ITEMS.registerSimpleItem("glow_hide");
    public static final DeferredItem<Item> FOLDED_CARAPACE = ITEMS.registerSimpleItem("folded_carapace");
    public static final DeferredItem<Item> SPACE_ANCHOR_SHARD = ITEMS.registerSimpleItem("space_anchor_shard");
    public static final DeferredItem<Item> DEEP_ORE_SCRAP = ITEMS.registerSimpleItem("deep_ore_scrap");
    public static final DeferredItem<Item> HUSHLIGHT_GEL = ITEMS.registerSimpleItem("hushlight_gel");
    public static final DeferredItem<Item> VOID_RIFT_SHARD = ITEMS.registerSimpleItem("void_rift_shard");
    public static final DeferredItem<Item> DEEP_ALLOY_INGOT = ITEMS.registerSimpleItem("deep_alloy_ingot");
    public static final DeferredItem<Item> INVERTED_BOW_LIMB = ITEMS.registerSimpleItem("inverted_bow_limb");
    public static final DeferredItem<Item> ASH_SCRIPT_MECHANISM = ITEMS.registerSimpleItem("ash_script_mechanism");
    public static final DeferredItem<Item> PALIMPSEST_LEAF = ITEMS.registerSimpleItem("palimpsest_leaf");
    public static final DeferredItem<Item> ORRERY_PRISM_CORE = ITEMS.registerSimpleItem("orrery_prism_core");
    public static final DeferredItem<Item> GRAVITY_CORE_FRAGMENT = ITEMS.registerSimpleItem("gravity_core_fragment");
    public static final DeferredItem<Item> SPACE_ANCHOR_ROD = ITEMS.registerSimpleItem("space_anchor_rod");
    public static final DeferredItem<Item> WORLD_ECHO_RESIDUE = ITEMS.registerSimpleItem("world_echo_residue");
    public static final DeferredItem<Item> RESONANCE_ALLOY_INGOT = ITEMS.registerSimpleItem("resonance_alloy_ingot");
    public static final DeferredItem<Item> LAST_RECORD_FRAGMENT = ITEMS.registerSimpleItem("last_record_fragment");
    public static final DeferredItem<Item> CRYSTAL_SONG_SHARD = ITEMS.registerSimpleItem("crystal_song_shard");
    public static final DeferredItem<Item> RESONANT_CRYSTAL_NOTE = ITEMS.registerSimpleItem("resonant_crystal_note");
    public static final DeferredItem<Item> SKY_QUARTZ = ITEMS.registerSimpleItem("sky_quartz");
    public static final DeferredItem<Item> BROKEN_BELL_GEAR = ITEMS.registerSimpleItem("broken_bell_gear");
    public static final DeferredItem<Item> RUSTED_TIME_GEAR = ITEMS.registerSimpleItem("rusted_time_gear");
    public static final DeferredItem<Item> ECHO_AMBER = ITEMS.registerSimpleItem("echo_amber");
    public static final DeferredItem<Item> TIDE_SALT = ITEMS.registerSimpleItem("tide_salt");
    public static final DeferredItem<Item> WIND_SAC_MEMBRANE = ITEMS.registerSimpleItem("wind_sac_membrane");
    public static final DeferredItem<Item> WINDWOVEN_THREAD = ITEMS.registerSimpleItem("windwoven_thread");
    public static final DeferredItem<Item> MIRROR_TIDE_ALLOY_PLATE = ITEMS.registerSimpleItem("mirror_tide_alloy_plate");
    public static final DeferredItem<Item> ILLUSION_PRISM = ITEMS.registerSimpleItem("illusion_prism");
    public static final DeferredItem<Item> SILENT_RESIN = ITEMS.registerSimpleItem("silent_resin");
    public static final DeferredItem<Item> CRYSTAL_RESONANCE_ROD = ITEMS.registerSimpleItem("crystal_resonance_rod");
    public static final DeferredItem<Item> BROKEN_CLOCKWORK_PLATE = ITEMS.registerSimpleItem("broken_clockwork_plate");
    public static final DeferredItem<Item> ATTUNED_ECHO_GEM = ITEMS.registerSimpleItem("attuned_echo_gem");
    public static final DeferredItem<Item> ECHO_WEAPON_FRAME = ITEMS.registerSimpleItem("echo_weapon_frame");
    public static final DeferredItem<Item> ECHO_ARMOR_PLATE = ITEMS.registerSimpleItem("echo_armor_plate");
    public static final DeferredItem<Item> OATHBOUND_ALLOY = ITEMS.registerSimpleItem("oathbound_alloy");

    // Research rubbings, the resonance tokens of the core altars and lesser items the recipes use.
    public static final DeferredItem<Item> WIND_RESEARCH_RUBBING = ITEMS.registerSimpleItem("wind_research_rubbing");
    public static final DeferredItem<Item> TIDE_RESEARCH_RUBBING = ITEMS.registerSimpleItem("tide_research_rubbing");
    public static final DeferredItem<Item> TRUE_SIGHT_RESEARCH_RUBBING = ITEMS.registerSimpleItem("true_sight_research_rubbing");
    public static final DeferredItem<Item> GRAVITY_RESEARCH_RUBBING = ITEMS.registerSimpleItem("gravity_research_rubbing");
    public static final DeferredItem<Item> VOID_RESEARCH_RUBBING = ITEMS.registerSimpleItem("void_research_rubbing");
    /**
     * Each resonance token is a bare Item capped at a stack of one. Unlike the rubbings beside
     * them, several tokens of one kind take one slot each. Nothing else in their registration sets
     * them apart.
     */
    public static final DeferredItem<Item> WIND_RESONANCE_TOKEN = ITEMS.registerItem("wind_resonance_token", Item::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> TIDE_RESONANCE_TOKEN = ITEMS.registerItem("tide_resonance_token", Item::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> TRUE_SIGHT_RESONANCE_TOKEN = ITEMS.registerItem("true_sight_resonance_token", Item::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> GRAVITY_RESONANCE_TOKEN = ITEMS.registerItem("gravity_resonance_token", Item::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> VOID_RESONANCE_TOKEN = ITEMS.registerItem("void_resonance_token", Item::new, new Item.Properties().stacksTo(1));
    /**
     * Bare stackable items again, like the rubbings. In this group only CLUE_MAP is built by a
     * class of its own.
     */
    public static final DeferredItem<Item> TIDE_BREATH_BOTTLE = ITEMS.registerSimpleItem("tide_breath_bottle");
    public static final DeferredItem<Item> REVEALING_POWDER = ITEMS.registerSimpleItem("revealing_powder");
    /**
     * ClueMapItem's constructor receives fresh default properties. This line sets no stack size,
     * durability or food, so any such limits come from the class alone.
     */
    public static final DeferredItem<ClueMapItem> CLUE_MAP = ITEMS.registerItem("clue_map", ClueMapItem::new, new Item.Properties());

    // Supplies, keys, the projector and the index, plain items until their own classes come in.
    public static final DeferredItem<Item> ECHO_BANDAGE = ITEMS.registerSimpleItem("echo_bandage");
    public static final DeferredItem<Item> WIND_CHIME_BOTTLE = ITEMS.registerSimpleItem("wind_chime_bottle");
    public static final DeferredItem<Item> MEMORY_ECHO_STONE = ITEMS.registerSimpleItem("memory_echo_stone");
    public static final DeferredItem<Item> ECHO_KEY = ITEMS.registerSimpleItem("echo_key");
    /**
     * The only item in this group with its own class. As with CLUE_MAP, the registration passes
     * default properties and leaves every limit to EchoProjectorItem.
     */
    public static final DeferredItem<EchoProjectorItem> ECHO_PROJECTOR = ITEMS.registerItem("echo_projector", EchoProjectorItem::new, new Item.Properties());
    public static final DeferredItem<Item> ECHO_INDEX = ITEMS.registerSimpleItem("echo_index");
    /**
     * single gives the fishing rod, the brush and the three fish buckets a bare Item that does not
     * stack. The bucket names echo fish creatures of ModEntities, but nothing in their
     * registration refers to those types.
     */
    public static final DeferredItem<Item> ECHO_FISHING_ROD = single("echo_fishing_rod");
    public static final DeferredItem<Item> ECHO_BRUSH = single("echo_brush");
    public static final DeferredItem<Item> MIRROR_TAIL_FISH_BUCKET = single("mirror_tail_fish_bucket");
    public static final DeferredItem<Item> ECHO_CUTTLEFISH_BUCKET = single("echo_cuttlefish_bucket");
    public static final DeferredItem<Item> PEARLBACK_RAY_BUCKET = single("pearlback_ray_bucket");

    // The field lens: it traces world events, observes flora and leads residents.
    public static final DeferredItem<RealmFieldLensItem> REALM_FIELD_LENS = ITEMS.registerItem("realm_field_lens",
            RealmFieldLensItem::new, new Item.Properties().durability(128));

    // The archive fungus, whose own class comes with the landmark cuisine: a plain item until then.
    public static final DeferredItem<Item> ARCHIVE_FUNGUS = ITEMS.registerSimpleItem("archive_fungus");
    public static final DeferredItem<Item> PERPETUAL_ECHO_CORE = ITEMS.registerSimpleItem("perpetual_echo_core");

    // Foods. Each may be eaten at full hunger; the item decides whether it would do anything.
    public static final DeferredItem<SimpleEchoFoodItem> ECHO_BERRY = simpleFood("echo_berry", 16, food(2, 0.3F));
    /**
     * food turns the two numbers into game values by the rule saturation = nutrition × modifier ×
     * 2. Here 3 and 0.4 give 2.4 saturation, and 24 goes to SimpleEchoFoodItem as its useTicks.
     */
    public static final DeferredItem<SimpleEchoFoodItem> GLOW_FRUIT = simpleFood("glow_fruit", 24, food(3, 0.4F));
    /**
     * Same food numbers as ECHO_BERRY, 2 nutrition and 1.2 saturation, but with 24 instead of 16
     * as its useTicks.
     */
    public static final DeferredItem<SimpleEchoFoodItem> DREAM_NECTAR = simpleFood("dream_nectar", 24, food(2, 0.3F));
    public static final DeferredItem<SimpleEchoFoodItem> PEARL_CLAM = simpleFood("pearl_clam", 24, food(3, 0.5F));
    public static final DeferredItem<SimpleEchoFoodItem> SILENT_POD = simpleFood("silent_pod", 24, food(2, 0.3F));
    /**
     * The richest of the effect-free foods: 5 nutrition at 0.6 gives 6.0 saturation. It also has
     * the group's largest useTicks, 32.
     */
    public static final DeferredItem<SimpleEchoFoodItem> ASHBACK_MOSS_MEAT = simpleFood("ashback_moss_meat", 32, food(5, 0.6F));
    /**
     * effect(MobEffects.SLOW_FALLING, 12) becomes a supplier of 240 ticks of Slow Falling at the
     * lowest level. The chance of 1.0F means the effect is applied every time the food is eaten,
     * not at random. The petal itself adds only 1 nutrition and 0.4 saturation.
     */
    public static final DeferredItem<SimpleEchoFoodItem> STAR_MIST_PETAL = simpleFood("star_mist_petal", 16,
            food(1, 0.2F).effect(effect(MobEffects.SLOW_FALLING, 12), 1.0F));
    /**
     * The same effect as STAR_MIST_PETAL but for 30 seconds, so the supplier makes 600 ticks of
     * Slow Falling. 4 nutrition at 0.4 gives 3.2 saturation.
     */
    public static final DeferredItem<SimpleEchoFoodItem> WIND_CRISP = simpleFood("wind_crisp", 24,
            food(4, 0.4F).effect(effect(MobEffects.SLOW_FALLING, 30), 1.0F));
    /**
     * 45 seconds becomes 900 ticks of Water Breathing, and 6 nutrition at 0.6 gives 7.2
     * saturation.
     */
    public static final DeferredItem<SimpleEchoFoodItem> TIDE_SALTED_FISH = simpleFood("tide_salted_fish", 32,
            food(6, 0.6F).effect(effect(MobEffects.WATER_BREATHING, 45), 1.0F));
    /**
     * 90 seconds of Night Vision is 1800 ticks. That ties with TIDE_KELP_WRAP's Water Breathing as
     * the longest single effect among these foods.
     */
    public static final DeferredItem<SimpleEchoFoodItem> GLOW_FRUIT_JAM = simpleFood("glow_fruit_jam", 32,
            food(5, 0.6F).effect(effect(MobEffects.NIGHT_VISION, 90), 1.0F));
    /**
     * Each chained effect call adds its own entry, so this root grants Water Breathing and Night
     * Vision together. Each lasts 600 ticks, and both are always applied.
     */
    public static final DeferredItem<SimpleEchoFoodItem> MIRROR_LOTUS_ROOT = simpleFood("mirror_lotus_root", 24,
            food(3, 0.4F).effect(effect(MobEffects.WATER_BREATHING, 30), 1.0F).effect(effect(MobEffects.NIGHT_VISION, 30), 1.0F));
    /**
     * Registered inline rather than through simpleFood, because it calls a longer
     * SimpleEchoFoodItem constructor that also takes Items.BOWL and UseAnim.EAT. Its properties
     * cap the stack at one. The food is built inline: 7 nutrition at 0.7 gives 9.8 saturation,
     * plus 300 ticks of Regeneration.
     */
    public static final DeferredItem<SimpleEchoFoodItem> MOSS_HONEY_STEW = ITEMS.registerItem("moss_honey_stew",
            properties -> new SimpleEchoFoodItem("moss_honey_stew", Items.BOWL, 32, UseAnim.EAT, properties),
            new Item.Properties().stacksTo(1).food(food(7, 0.7F).effect(effect(MobEffects.REGENERATION, 15), 1.0F).build()));
    public static final DeferredItem<SimpleEchoFoodItem> TIDE_GLASS_EEL = simpleFood("tide_glass_eel", 24,
            food(4, 0.5F).effect(effect(MobEffects.WATER_BREATHING, 20), 1.0F));
    /**
     * The item path mirror_tail_fish is also the path of a ModEntities creature. Items and entity
     * types live in separate registries, so the two ids do not clash. The creature's egg and
     * bucket carry other names.
     */
    public static final DeferredItem<SimpleEchoFoodItem> MIRROR_TAIL_FISH = simpleFood("mirror_tail_fish", 24,
            food(3, 0.4F).effect(effect(MobEffects.NIGHT_VISION, 30), 1.0F));
    public static final DeferredItem<SimpleEchoFoodItem> DREAM_NECTAR_TART = simpleFood("dream_nectar_tart", 32,
            food(7, 0.7F).effect(effect(MobEffects.REGENERATION, 12), 1.0F));
    /**
     * One food, two effects of different length: 1800 ticks of Water Breathing and 300 ticks of
     * Dolphin's Grace, each always applied. On top of that come 6 nutrition and 7.2 saturation.
     */
    public static final DeferredItem<SimpleEchoFoodItem> TIDE_KELP_WRAP = simpleFood("tide_kelp_wrap", 32,
            food(6, 0.6F).effect(effect(MobEffects.WATER_BREATHING, 90), 1.0F).effect(effect(MobEffects.DOLPHINS_GRACE, 15), 1.0F));
    public static final DeferredItem<SimpleEchoFoodItem> ECHO_CUTTLEFISH_STRIP = simpleFood("echo_cuttlefish_strip", 24,
            food(4, 0.5F).effect(effect(MobEffects.WATER_BREATHING, 30), 1.0F));
    /**
     * A modifier of 0.7 on 6 nutrition gives 8.4 saturation. Its Dolphin's Grace lasts 15 seconds,
     * or 300 ticks.
     */
    public static final DeferredItem<SimpleEchoFoodItem> PEARLBACK_FILLET = simpleFood("pearlback_fillet", 32,
            food(6, 0.7F).effect(effect(MobEffects.DOLPHINS_GRACE, 15), 1.0F));
    /**
     * deepFood fixes the modifier at 0.6 and passes a Kind and the name to DeepEchoFoodItem, so
     * only nutrition varies here: 6 gives 7.2 saturation. No useTicks is passed, unlike
     * simpleFood.
     */
    public static final DeferredItem<DeepEchoFoodItem> ARCHIVE_SPORE_ROLL = deepFood("archive_spore_roll", DeepEchoFoodItem.Kind.ARCHIVE_SPORE_ROLL, 6);
    public static final DeferredItem<DeepEchoFoodItem> WEIGHTLESS_BLOOM_TEA = deepFood("weightless_bloom_tea", DeepEchoFoodItem.Kind.WEIGHTLESS_BLOOM_TEA, 3);
    /**
     * The largest deep food: 7 nutrition at the shared 0.6 gives 8.4 saturation. It goes through
     * deepFood, so unlike MOSS_HONEY_STEW nothing here limits its stack or names a bowl.
     */
    public static final DeferredItem<DeepEchoFoodItem> VOIDCAP_STEW = deepFood("voidcap_stew", DeepEchoFoodItem.Kind.VOIDCAP_STEW, 7);
    public static final DeferredItem<DeepEchoFoodItem> FOLDED_SPORE_CRISP = deepFood("folded_spore_crisp", DeepEchoFoodItem.Kind.FOLDED_SPORE_CRISP, 4);
    public static final DeferredItem<DeepEchoFoodItem> GRAVITY_BELL_JELLY = deepFood("gravity_bell_jelly", DeepEchoFoodItem.Kind.GRAVITY_BELL_JELLY, 4);
    public static final DeferredItem<DeepEchoFoodItem> HUSH_THORN_CANDY = deepFood("hush_thorn_candy", DeepEchoFoodItem.Kind.HUSH_THORN_CANDY, 2);
    /**
     * cuisine uses 0.8 as its modifier. FAR_BELL_TRAIL_LOAF's 8 nutrition gives 12.8 saturation,
     * and INTERLAYER_PROVISION_PIE's 10 gives 16, the highest saturation of any food here.
     */
    public static final DeferredItem<RealmCuisineItem> FAR_BELL_TRAIL_LOAF = cuisine("far_bell_trail_loaf", RealmCuisineItem.Kind.FAR_BELL_TRAIL_LOAF, 8);
    public static final DeferredItem<RealmCuisineItem> PRISMATIC_CANOPY_TART = cuisine("prismatic_canopy_tart", RealmCuisineItem.Kind.PRISMATIC_CANOPY_TART, 7);
    public static final DeferredItem<RealmCuisineItem> INTERLAYER_PROVISION_PIE = cuisine("interlayer_provision_pie", RealmCuisineItem.Kind.INTERLAYER_PROVISION_PIE, 10);
    /**
     * The only food in this class with a modifier above 1: 4 nutrition at 1.2 gives 9.6
     * saturation, more than twice its nutrition. It stacks to 16 and, through food, can be eaten
     * at full hunger.
     */
    public static final DeferredItem<WorldtreeFruitItem> WORLDTREE_FRUIT = ITEMS.registerItem("worldtree_fruit", WorldtreeFruitItem::new,
            new Item.Properties().stacksTo(16).food(food(4, 1.2F).build()));

    // Echo energy candies, by the energy they restore.
    public static final DeferredItem<EchoEnergyConsumableItem> FAINT_ECHO_CANDY = candy("faint_echo_candy", 10, 16);
    /**
     * candy takes the energy first and the use time second, so ECHO_CANDY passes 25 energy and 20
     * ticks. Every candy is also a minimal food marked always edible, so it can be consumed at any
     * hunger level.
     */
    public static final DeferredItem<EchoEnergyConsumableItem> ECHO_CANDY = candy("echo_candy", 25, 20);
    public static final DeferredItem<EchoEnergyConsumableItem> CONDENSED_ECHO_CANDY = candy("condensed_echo_candy", 50, 24);
    /**
     * Ten times the energy of FAINT_ECHO_CANDY, 100 against 10, with the longest useTicks among
     * the candies, 32.
     */
    public static final DeferredItem<EchoEnergyConsumableItem> PURE_ECHO_CANDY = candy("pure_echo_candy", 100, 32);

    // Items with an active skill.
    public static final DeferredItem<EchoRealmCoreItem> ECHO_REALM_CORE = ITEMS.registerItem("echo_realm_core", EchoRealmCoreItem::new, new Item.Properties().stacksTo(1));
    /**
     * Like ECHO_REALM_CORE, each of these is built by its class's constructor, with properties
     * that do nothing but cap the stack at one.
     */
    public static final DeferredItem<HushedPilgrimageBellItem> HUSHED_PILGRIMAGE_BELL = ITEMS.registerItem("hushed_pilgrimage_bell", HushedPilgrimageBellItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<FractureSurveyorItem> FRACTURE_SURVEYOR = ITEMS.registerItem("fracture_surveyor", FractureSurveyorItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<RiftwingRelayItem> RIFTWING_RELAY = ITEMS.registerItem("riftwing_relay", RiftwingRelayItem::new, new Item.Properties().stacksTo(1));

    // Tools: the echo tools are iron-tier, the deep ones deep alloy; their attack damage and speed
    // are those of the game's pickaxes, shovels, axes and hoes (iron, or netherite for deep alloy).
    public static final DeferredItem<EchoPickaxeItem> ECHO_PICKAXE = ITEMS.registerItem("echo_pickaxe", properties -> new EchoPickaxeItem(Tiers.IRON, properties),
            new Item.Properties().attributes(EchoPickaxeItem.createAttributes(Tiers.IRON, 1.0F, -2.8F)));
    /**
     * As a change to the player's base attack speed of 4, the shovel's −3.0 leaves 1.0 attacks a
     * second. Shovel, hatchet and hoe follow the pickaxe's pattern and pass Tiers.IRON twice, once
     * to the constructor and once to createAttributes.
     */
    public static final DeferredItem<EchoShovelItem> ECHO_SHOVEL = ITEMS.registerItem("echo_shovel", properties -> new EchoShovelItem(Tiers.IRON, properties),
            new Item.Properties().attributes(EchoShovelItem.createAttributes(Tiers.IRON, 1.5F, -3.0F)));
    /**
     * The hatchet has the highest damage value of the echo tools. Its −3.1 leaves 0.9 attacks a
     * second.
     */
    public static final DeferredItem<EchoHatchetItem> ECHO_HATCHET = ITEMS.registerItem("echo_hatchet", properties -> new EchoHatchetItem(Tiers.IRON, properties),
            new Item.Properties().attributes(EchoHatchetItem.createAttributes(Tiers.IRON, 6.0F, -3.1F)));
    /**
     * The negative damage value matches the game's iron hoe. Its speed change of −1.0 leaves 3.0
     * attacks a second, the fastest echo tool.
     */
    public static final DeferredItem<EchoHoeItem> ECHO_HOE = ITEMS.registerItem("echo_hoe", properties -> new EchoHoeItem(Tiers.IRON, properties),
            new Item.Properties().attributes(EchoHoeItem.createAttributes(Tiers.IRON, -2.0F, -1.0F)));
    /**
     * Shears and igniter have no tier and no attribute set. They receive only a durability, 476
     * and 128 uses respectively.
     */
    public static final DeferredItem<EchoShearsItem> ECHO_SHEARS = ITEMS.registerItem("echo_shears", EchoShearsItem::new, new Item.Properties().durability(476));
    public static final DeferredItem<EchoIgniterItem> ECHO_IGNITER = ITEMS.registerItem("echo_igniter", EchoIgniterItem::new, new Item.Properties().durability(128));
    /**
     * The deep tools pass DeepAlloyTier.INSTANCE both to the constructor and to createAttributes,
     * so the item and its attribute modifiers are built from the same tier object.
     */
    public static final DeferredItem<DeepPickaxeItem> DEEP_ALLOY_PICKAXE = ITEMS.registerItem("deep_alloy_pickaxe", properties -> new DeepPickaxeItem(DeepAlloyTier.INSTANCE, properties),
            new Item.Properties().attributes(DeepPickaxeItem.createAttributes(DeepAlloyTier.INSTANCE, 1.0F, -2.8F)));
    public static final DeferredItem<DeepShovelItem> DEEP_ALLOY_SHOVEL = ITEMS.registerItem("deep_alloy_shovel", properties -> new DeepShovelItem(DeepAlloyTier.INSTANCE, properties),
            new Item.Properties().attributes(DeepShovelItem.createAttributes(DeepAlloyTier.INSTANCE, 1.5F, -3.0F)));
    /**
     * The axe pair 5.0 and −3.0 differs from the hatchet's 6.0 and −3.1 above. It matches the
     * game's netherite axe rather than its iron one.
     */
    public static final DeferredItem<DeepAxeItem> DEEP_ALLOY_AXE = ITEMS.registerItem("deep_alloy_axe", properties -> new DeepAxeItem(DeepAlloyTier.INSTANCE, properties),
            new Item.Properties().attributes(DeepAxeItem.createAttributes(DeepAlloyTier.INSTANCE, 5.0F, -3.0F)));
    /**
     * With a speed change of 0.0, this hoe keeps the player's full 4 attacks a second, and its
     * damage value is the most negative of the tools.
     */
    public static final DeferredItem<DeepHoeItem> DEEP_ALLOY_HOE = ITEMS.registerItem("deep_alloy_hoe", properties -> new DeepHoeItem(DeepAlloyTier.INSTANCE, properties),
            new Item.Properties().attributes(DeepHoeItem.createAttributes(DeepAlloyTier.INSTANCE, -4.0F, 0.0F)));
    /**
     * The landmark pickaxes reuse the deep alloy tier and the pickaxe's 1.0 and −2.8. They differ
     * only by the Kind and by the name string passed to LandmarkPickaxeItem, which repeats the
     * registry name.
     */
    public static final DeferredItem<LandmarkPickaxeItem> ARCHIVE_CHISEL = ITEMS.registerItem("archive_chisel",
            properties -> new LandmarkPickaxeItem(LandmarkPickaxeItem.Kind.ARCHIVE_CHISEL, "archive_chisel", DeepAlloyTier.INSTANCE, properties),
            new Item.Properties().attributes(LandmarkPickaxeItem.createAttributes(DeepAlloyTier.INSTANCE, 1.0F, -2.8F)));
    /**
     * Identical to ARCHIVE_CHISEL except for its Kind and name.
     */
    public static final DeferredItem<LandmarkPickaxeItem> ORRERY_CALIBRATOR = ITEMS.registerItem("orrery_calibrator",
            properties -> new LandmarkPickaxeItem(LandmarkPickaxeItem.Kind.ORRERY_CALIBRATOR, "orrery_calibrator", DeepAlloyTier.INSTANCE, properties),
            new Item.Properties().attributes(LandmarkPickaxeItem.createAttributes(DeepAlloyTier.INSTANCE, 1.0F, -2.8F)));

    // Weapons: attack damage (the tier's bonus comes on top) and attack speed (a change to the player's 4).
    public static final DeferredItem<EchoOathbladeItem> ECHO_OATHBLADE = ITEMS.registerItem("echo_oathblade",
            properties -> new EchoOathbladeItem(5.0D, -2.4D, properties), new Item.Properties());
    /**
     * deepWeapon passes damage, then speed. The gravity hammer's −3.2 leaves 0.8 attacks a second,
     * the slowest weapon here, while RIFT_DAGGER's −1.6 leaves 2.4, the fastest.
     */
    public static final DeferredItem<DeepMeleeWeaponItem> GRAVITY_HAMMER = deepWeapon("gravity_hammer", DeepMeleeWeaponItem.Kind.GRAVITY_HAMMER, 6.0D, -3.2D);
    public static final DeferredItem<DeepMeleeWeaponItem> RIFT_DAGGER = deepWeapon("rift_dagger", DeepMeleeWeaponItem.Kind.RIFT_DAGGER, 1.0D, -1.6D);
    /**
     * 3.0 and −2.4 are the same pair melee gives the plain swords, so the anchor blade differs
     * from them only in its class and its Kind.
     */
    public static final DeferredItem<DeepMeleeWeaponItem> ANCHOR_BLADE = deepWeapon("anchor_blade", DeepMeleeWeaponItem.Kind.ANCHOR_BLADE, 3.0D, -2.4D);
    public static final DeferredItem<DeepMeleeWeaponItem> FOLDED_GLAIVE = deepWeapon("folded_glaive", DeepMeleeWeaponItem.Kind.FOLDED_GLAIVE, 4.0D, -2.8D);
    /**
     * Landmark and World Echo weapons are registered inline; their constructors take Kind, damage
     * and speed before the name. The saber's −2.2 leaves 1.8 attacks a second.
     */
    public static final DeferredItem<LandmarkWeaponItem> PALIMPSEST_SABER = ITEMS.registerItem("palimpsest_saber",
            properties -> new LandmarkWeaponItem(LandmarkWeaponItem.Kind.PALIMPSEST_SABER, 3.0D, -2.2D, "palimpsest_saber", properties), new Item.Properties());
    public static final DeferredItem<LandmarkWeaponItem> ORRERY_LANCE = ITEMS.registerItem("orrery_lance",
            properties -> new LandmarkWeaponItem(LandmarkWeaponItem.Kind.ORRERY_LANCE, 4.0D, -2.8D, "orrery_lance", properties), new Item.Properties());
    /**
     * 7.0 is the largest damage value among this class's weapons, before the tier's bonus. Its
     * −3.0 leaves 1.0 attack a second.
     */
    public static final DeferredItem<WorldEchoWeaponItem> WORLD_RIFT_GREATSWORD = ITEMS.registerItem("world_rift_greatsword",
            properties -> new WorldEchoWeaponItem(WorldEchoWeaponItem.Kind.WORLD_RIFT_GREATSWORD, 7.0D, -3.0D, "world_rift_greatsword", properties), new Item.Properties());
    /**
     * The spear trades two damage for speed against the greatsword: 5.0 at −2.6, leaving 1.4
     * attacks a second.
     */
    public static final DeferredItem<WorldEchoWeaponItem> FIVEFOLD_STAR_SPEAR = ITEMS.registerItem("fivefold_star_spear",
            properties -> new WorldEchoWeaponItem(WorldEchoWeaponItem.Kind.FIVEFOLD_STAR_SPEAR, 5.0D, -2.6D, "fivefold_star_spear", properties), new Item.Properties());
    /**
     * Both this bow and ASH_SCRIPT_CROSSBOW get 900 uses. The plain bows below get the game's bow
     * durability of 384, and the plain crossbow gets 465.
     */
    public static final DeferredItem<InvertedBowItem> GRAVITY_INVERSION_BOW = ITEMS.registerItem("gravity_inversion_bow", InvertedBowItem::new, new Item.Properties().durability(900));
    // The workshop's and the regions' weapons: plain swords (as an iron sword), bows and a crossbow
    // until their own classes come in.
    public static final DeferredItem<EchoMeleeWeaponItem> ECHO_BROADSWORD = melee("echo_broadsword");
    /**
     * melee gives every weapon in this group the same 3.0 and −2.4. ECHO_BATTLEAXE and
     * BROKEN_BELL_HAMMER thus hit with exactly the numbers of ECHO_BROADSWORD.
     */
    public static final DeferredItem<EchoMeleeWeaponItem> ECHO_BATTLEAXE = melee("echo_battleaxe");
    /**
     * The game's own BowItem under a new name, so it shoots, draws and wears exactly like a
     * vanilla bow.
     */
    public static final DeferredItem<BowItem> ECHO_LONGBOW = ITEMS.registerItem("echo_longbow", BowItem::new, new Item.Properties().durability(384));
    public static final DeferredItem<EchoMeleeWeaponItem> WIND_SPEAR = melee("wind_spear");
    /**
     * Likewise a plain CrossbowItem with 465 uses, behaving as the game's crossbow.
     */
    public static final DeferredItem<CrossbowItem> TIDE_CROSSBOW = ITEMS.registerItem("tide_crossbow", CrossbowItem::new, new Item.Properties().durability(465));
    public static final DeferredItem<EchoMeleeWeaponItem> TRUE_SIGHT_BLADE = melee("true_sight_blade");
    public static final DeferredItem<EchoMeleeWeaponItem> SILENCE_SCYTHE = melee("silence_scythe");
    public static final DeferredItem<EchoMeleeWeaponItem> CRYSTAL_SONG_STAFF = melee("crystal_song_staff");
    public static final DeferredItem<EchoMeleeWeaponItem> BROKEN_BELL_HAMMER = melee("broken_bell_hammer");
    public static final DeferredItem<BowItem> DREAM_BLOOM_BOW = ITEMS.registerItem("dream_bloom_bow", BowItem::new, new Item.Properties().durability(384));
    /**
     * Has its own class and shares the inverted bow's 900 uses.
     */
    public static final DeferredItem<AshScriptCrossbowItem> ASH_SCRIPT_CROSSBOW = ITEMS.registerItem("ash_script_crossbow", AshScriptCrossbowItem::new, new Item.Properties().durability(900));

    // Armor, by set; the World Echo wings are resonator armor.
    public static final DeferredItem<ArmorItem> ECHO_TRAVELER_HELMET = armor("echo_traveler_helmet", ModArmorMaterials.ECHO_TRAVELER, ArmorItem.Type.HELMET);
    /**
     * armor sets durability as the slot's base times the set's factor. ECHO_TRAVELER falls to
     * factor 15, so this chestplate gets 16 × 15 = 240 uses, as an iron chestplate does.
     */
    public static final DeferredItem<ArmorItem> ECHO_TRAVELER_CHESTPLATE = armor("echo_traveler_chestplate", ModArmorMaterials.ECHO_TRAVELER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> ECHO_TRAVELER_LEGGINGS = armor("echo_traveler_leggings", ModArmorMaterials.ECHO_TRAVELER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> ECHO_TRAVELER_BOOTS = armor("echo_traveler_boots", ModArmorMaterials.ECHO_TRAVELER, ArmorItem.Type.BOOTS);
    /**
     * ECHO_OATH is one of the two materials durabilityFactor maps to 33, so this helmet gets 11 ×
     * 33 = 363 uses, as a diamond helmet does.
     */
    public static final DeferredItem<ArmorItem> ECHO_OATH_HELMET = armor("echo_oath_helmet", ModArmorMaterials.ECHO_OATH, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> ECHO_OATH_CHESTPLATE = armor("echo_oath_chestplate", ModArmorMaterials.ECHO_OATH, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> ECHO_OATH_LEGGINGS = armor("echo_oath_leggings", ModArmorMaterials.ECHO_OATH, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> ECHO_OATH_BOOTS = armor("echo_oath_boots", ModArmorMaterials.ECHO_OATH, ArmorItem.Type.BOOTS);
    /**
     * The explorer set gets factor 5, so its boots last 13 × 5 = 65 uses, like leather boots.
     */
    public static final DeferredItem<ArmorItem> EXPLORER_HELMET = armor("explorer_helmet", ModArmorMaterials.EXPLORER, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> EXPLORER_CHESTPLATE = armor("explorer_chestplate", ModArmorMaterials.EXPLORER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> EXPLORER_LEGGINGS = armor("explorer_leggings", ModArmorMaterials.EXPLORER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> EXPLORER_BOOTS = armor("explorer_boots", ModArmorMaterials.EXPLORER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<ArmorItem> LISTENER_HELMET = armor("listener_helmet", ModArmorMaterials.LISTENER, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> LISTENER_CHESTPLATE = armor("listener_chestplate", ModArmorMaterials.LISTENER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> LISTENER_LEGGINGS = armor("listener_leggings", ModArmorMaterials.LISTENER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> LISTENER_BOOTS = armor("listener_boots", ModArmorMaterials.LISTENER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<ArmorItem> WIND_WALKER_HELMET = armor("wind_walker_helmet", ModArmorMaterials.WIND_WALKER, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> WIND_WALKER_CHESTPLATE = armor("wind_walker_chestplate", ModArmorMaterials.WIND_WALKER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> WIND_WALKER_LEGGINGS = armor("wind_walker_leggings", ModArmorMaterials.WIND_WALKER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> WIND_WALKER_BOOTS = armor("wind_walker_boots", ModArmorMaterials.WIND_WALKER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<ArmorItem> TIDE_STALKER_HELMET = armor("tide_stalker_helmet", ModArmorMaterials.TIDE_STALKER, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> TIDE_STALKER_CHESTPLATE = armor("tide_stalker_chestplate", ModArmorMaterials.TIDE_STALKER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> TIDE_STALKER_LEGGINGS = armor("tide_stalker_leggings", ModArmorMaterials.TIDE_STALKER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> TIDE_STALKER_BOOTS = armor("tide_stalker_boots", ModArmorMaterials.TIDE_STALKER, ArmorItem.Type.BOOTS);
    public static final DeferredItem<ArmorItem> TRUE_SIGHT_SHADOW_HELMET = armor("true_sight_shadow_helmet", ModArmorMaterials.TRUE_SIGHT_SHADOW, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> TRUE_SIGHT_SHADOW_CHESTPLATE = armor("true_sight_shadow_chestplate", ModArmorMaterials.TRUE_SIGHT_SHADOW, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> TRUE_SIGHT_SHADOW_LEGGINGS = armor("true_sight_shadow_leggings", ModArmorMaterials.TRUE_SIGHT_SHADOW, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> TRUE_SIGHT_SHADOW_BOOTS = armor("true_sight_shadow_boots", ModArmorMaterials.TRUE_SIGHT_SHADOW, ArmorItem.Type.BOOTS);
    public static final DeferredItem<ArmorItem> SILENT_WATCH_HELMET = armor("silent_watch_helmet", ModArmorMaterials.SILENT_WATCH, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> SILENT_WATCH_CHESTPLATE = armor("silent_watch_chestplate", ModArmorMaterials.SILENT_WATCH, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> SILENT_WATCH_LEGGINGS = armor("silent_watch_leggings", ModArmorMaterials.SILENT_WATCH, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> SILENT_WATCH_BOOTS = armor("silent_watch_boots", ModArmorMaterials.SILENT_WATCH, ArmorItem.Type.BOOTS);
    /**
     * ABYSS_WALKER shares ECHO_OATH's factor of 33, giving this helmet 363 uses and the set's
     * leggings 495.
     */
    public static final DeferredItem<ArmorItem> ABYSS_WALKER_HELMET = armor("abyss_walker_helmet", ModArmorMaterials.ABYSS_WALKER, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> ABYSS_WALKER_CHESTPLATE = armor("abyss_walker_chestplate", ModArmorMaterials.ABYSS_WALKER, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> ABYSS_WALKER_LEGGINGS = armor("abyss_walker_leggings", ModArmorMaterials.ABYSS_WALKER, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> ABYSS_WALKER_BOOTS = armor("abyss_walker_boots", ModArmorMaterials.ABYSS_WALKER, ArmorItem.Type.BOOTS);
    /**
     * Resonator pieces take factor 37: the helmet gets 407 uses, the chestplate 592, the leggings
     * 555 and the boots 481.
     */
    public static final DeferredItem<ArmorItem> RESONATOR_HELMET = armor("resonator_helmet", ModArmorMaterials.RESONATOR, ArmorItem.Type.HELMET);
    public static final DeferredItem<ArmorItem> RESONATOR_CHESTPLATE = armor("resonator_chestplate", ModArmorMaterials.RESONATOR, ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ArmorItem> RESONATOR_LEGGINGS = armor("resonator_leggings", ModArmorMaterials.RESONATOR, ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ArmorItem> RESONATOR_BOOTS = armor("resonator_boots", ModArmorMaterials.RESONATOR, ArmorItem.Type.BOOTS);
    /**
     * The wings are not made by armor, but their durability follows the same rule for the
     * chestplate slot with the resonator factor: 16 × 37 = 592. They therefore wear out at the
     * same pace as RESONATOR_CHESTPLATE, and their attribute modifiers come from
     * WorldEchoWingsItem.createAttributes.
     */
    public static final DeferredItem<WorldEchoWingsItem> WORLD_ECHO_WINGS = ITEMS.registerItem("world_echo_wings", WorldEchoWingsItem::new,
            new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(durabilityFactor(ModArmorMaterials.RESONATOR)))
                    .attributes(WorldEchoWingsItem.createAttributes()));

    // Block items, one for each placeable block of ModBlocks.
    public static final DeferredItem<BlockItem> ECHO_STONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STONE_BRICKS);
    /**
     * registerSimpleBlockItem names each item after its block's registry path and gives it default
     * properties. It takes the block holder unresolved and reads it only when the item is built,
     * after blocks are registered.
     */
    public static final DeferredItem<BlockItem> ECHO_STONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> ECHO_STONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> ECHO_STONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> CRACKED_ECHO_STONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.CRACKED_ECHO_STONE_BRICKS);
    public static final DeferredItem<BlockItem> ECHO_RUNE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_RUNE_BRICKS);
    public static final DeferredItem<BlockItem> ECHO_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_LOG);
    public static final DeferredItem<BlockItem> ECHO_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_PLANKS);
    public static final DeferredItem<BlockItem> ECHO_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_LEAVES);
    public static final DeferredItem<BlockItem> WHISPERING_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_LOG);
    public static final DeferredItem<BlockItem> WHISPERING_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_PLANKS);
    public static final DeferredItem<BlockItem> WHISPERING_TIMBER_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_TIMBER_FRAME);
    public static final DeferredItem<BlockItem> WHISPERING_TIMBER_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_TIMBER_STAIRS);
    public static final DeferredItem<BlockItem> WHISPERING_TIMBER_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_TIMBER_SLAB);
    public static final DeferredItem<BlockItem> WHISPERING_TIMBER_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_TIMBER_WALL);
    public static final DeferredItem<BlockItem> WHISPERING_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_LEAVES);
    public static final DeferredItem<BlockItem> TIDEWOOD_LOG = ITEMS.registerSimpleBlockItem(ModBlocks.TIDEWOOD_LOG);
    public static final DeferredItem<BlockItem> TIDEWOOD_PLANKS = ITEMS.registerSimpleBlockItem(ModBlocks.TIDEWOOD_PLANKS);
    public static final DeferredItem<BlockItem> TIDEWOOD_LEAVES = ITEMS.registerSimpleBlockItem(ModBlocks.TIDEWOOD_LEAVES);
    public static final DeferredItem<BlockItem> MIRROR_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_STONE);
    public static final DeferredItem<BlockItem> MIRROR_STONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_STONE_BRICKS);
    public static final DeferredItem<BlockItem> MIRROR_STONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_STONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> MIRROR_STONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_STONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> MIRROR_STONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_STONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> WIND_ETCHED_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_ETCHED_STONE);
    public static final DeferredItem<BlockItem> WIND_ETCHED_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_ETCHED_BRICKS);
    public static final DeferredItem<BlockItem> WIND_ETCHED_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_ETCHED_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> WIND_ETCHED_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_ETCHED_BRICK_SLAB);
    public static final DeferredItem<BlockItem> WIND_ETCHED_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_ETCHED_BRICK_WALL);
    public static final DeferredItem<BlockItem> CRACKED_MIRROR_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.CRACKED_MIRROR_BRICKS);
    public static final DeferredItem<BlockItem> ECHO_AMBER_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_AMBER_ORE);
    public static final DeferredItem<BlockItem> BROKEN_BELL_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.BROKEN_BELL_ORE);
    public static final DeferredItem<BlockItem> TIDE_SALT_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_SALT_ORE);
    public static final DeferredItem<BlockItem> SKY_QUARTZ_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.SKY_QUARTZ_ORE);
    public static final DeferredItem<BlockItem> ECHO_CLIFF_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_CLIFF_STONE);
    public static final DeferredItem<BlockItem> MIRROR_DUST_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_DUST_STONE);
    public static final DeferredItem<BlockItem> MIRROR_DUST_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_DUST_BRICKS);
    public static final DeferredItem<BlockItem> MIRROR_DUST_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_DUST_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> MIRROR_DUST_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_DUST_BRICK_SLAB);
    public static final DeferredItem<BlockItem> MIRROR_DUST_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_DUST_BRICK_WALL);
    public static final DeferredItem<BlockItem> FRACTURED_MIRROR_TILE = ITEMS.registerSimpleBlockItem(ModBlocks.FRACTURED_MIRROR_TILE);
    public static final DeferredItem<BlockItem> ECHO_STRATA = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STRATA);
    public static final DeferredItem<BlockItem> ECHO_STRATA_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STRATA_BRICKS);
    public static final DeferredItem<BlockItem> ECHO_STRATA_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STRATA_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> ECHO_STRATA_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STRATA_BRICK_SLAB);
    public static final DeferredItem<BlockItem> ECHO_STRATA_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_STRATA_BRICK_WALL);
    public static final DeferredItem<BlockItem> CHISELED_ECHO_STRATA = ITEMS.registerSimpleBlockItem(ModBlocks.CHISELED_ECHO_STRATA);
    public static final DeferredItem<BlockItem> ARCHIVE_MOSAIC = ITEMS.registerSimpleBlockItem(ModBlocks.ARCHIVE_MOSAIC);
    public static final DeferredItem<BlockItem> RESONANT_CLIFF_CRYSTAL = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANT_CLIFF_CRYSTAL);
    public static final DeferredItem<BlockItem> SONGSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.SONGSTONE);
    public static final DeferredItem<BlockItem> SONGSTONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.SONGSTONE_BRICKS);
    public static final DeferredItem<BlockItem> SONGSTONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.SONGSTONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> SONGSTONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.SONGSTONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> SONGSTONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.SONGSTONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> CHISELED_SONGSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.CHISELED_SONGSTONE);
    public static final DeferredItem<BlockItem> SONGSTONE_TILES = ITEMS.registerSimpleBlockItem(ModBlocks.SONGSTONE_TILES);
    public static final DeferredItem<BlockItem> CRACKED_SONGSTONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.CRACKED_SONGSTONE_BRICKS);
    public static final DeferredItem<BlockItem> RESONANT_GEODE = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANT_GEODE);
    public static final DeferredItem<BlockItem> ASHEN_BELLSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BELLSTONE);
    public static final DeferredItem<BlockItem> ASHEN_BELLSTONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BELLSTONE_BRICKS);
    public static final DeferredItem<BlockItem> ASHEN_BELLSTONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BELLSTONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> ASHEN_BELLSTONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BELLSTONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> ASHEN_BELLSTONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.ASHEN_BELLSTONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> RUSTED_BELLSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.RUSTED_BELLSTONE);
    public static final DeferredItem<BlockItem> CLOCKWORK_SCRAP_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.CLOCKWORK_SCRAP_BLOCK);
    public static final DeferredItem<BlockItem> REEF_LIMESTONE = ITEMS.registerSimpleBlockItem(ModBlocks.REEF_LIMESTONE);
    public static final DeferredItem<BlockItem> REEF_LIMESTONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.REEF_LIMESTONE_BRICKS);
    public static final DeferredItem<BlockItem> REEF_LIMESTONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.REEF_LIMESTONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> REEF_LIMESTONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.REEF_LIMESTONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> REEF_LIMESTONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.REEF_LIMESTONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> TIDEWORN_REEFSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.TIDEWORN_REEFSTONE);
    public static final DeferredItem<BlockItem> TIDELIGHT_CORAL_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.TIDELIGHT_CORAL_BLOCK);
    public static final DeferredItem<BlockItem> SILENT_MUDSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.SILENT_MUDSTONE);
    public static final DeferredItem<BlockItem> SILENT_MUDSTONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.SILENT_MUDSTONE_BRICKS);
    public static final DeferredItem<BlockItem> SILENT_MUDSTONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.SILENT_MUDSTONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> SILENT_MUDSTONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.SILENT_MUDSTONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> SILENT_MUDSTONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.SILENT_MUDSTONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> ROOTBOUND_MUDSTONE = ITEMS.registerSimpleBlockItem(ModBlocks.ROOTBOUND_MUDSTONE);
    public static final DeferredItem<BlockItem> BOGLIGHT_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.BOGLIGHT_STONE);
    public static final DeferredItem<BlockItem> FOLDED_SLATE = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDED_SLATE);
    public static final DeferredItem<BlockItem> FOLDED_SLATE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDED_SLATE_BRICKS);
    public static final DeferredItem<BlockItem> FOLDED_SLATE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDED_SLATE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> FOLDED_SLATE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDED_SLATE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> FOLDED_SLATE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDED_SLATE_BRICK_WALL);
    public static final DeferredItem<BlockItem> CHISELED_FOLDED_SLATE = ITEMS.registerSimpleBlockItem(ModBlocks.CHISELED_FOLDED_SLATE);
    public static final DeferredItem<BlockItem> RESONANT_FOLDED_SLATE = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANT_FOLDED_SLATE);
    public static final DeferredItem<BlockItem> GRAVITY_SHALE = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_SHALE);
    public static final DeferredItem<BlockItem> GRAVITY_SHALE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_SHALE_BRICKS);
    public static final DeferredItem<BlockItem> GRAVITY_SHALE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_SHALE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> GRAVITY_SHALE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_SHALE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> GRAVITY_SHALE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_SHALE_BRICK_WALL);
    public static final DeferredItem<BlockItem> BANDED_GRAVITY_SHALE = ITEMS.registerSimpleBlockItem(ModBlocks.BANDED_GRAVITY_SHALE);
    public static final DeferredItem<BlockItem> SUSPENDED_CRYSTAL = ITEMS.registerSimpleBlockItem(ModBlocks.SUSPENDED_CRYSTAL);
    public static final DeferredItem<BlockItem> ABYSSAL_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.ABYSSAL_STONE);
    public static final DeferredItem<BlockItem> ABYSSAL_STONE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.ABYSSAL_STONE_BRICKS);
    public static final DeferredItem<BlockItem> ABYSSAL_STONE_BRICK_STAIRS = ITEMS.registerSimpleBlockItem(ModBlocks.ABYSSAL_STONE_BRICK_STAIRS);
    public static final DeferredItem<BlockItem> ABYSSAL_STONE_BRICK_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.ABYSSAL_STONE_BRICK_SLAB);
    public static final DeferredItem<BlockItem> ABYSSAL_STONE_BRICK_WALL = ITEMS.registerSimpleBlockItem(ModBlocks.ABYSSAL_STONE_BRICK_WALL);
    public static final DeferredItem<BlockItem> VEINED_ABYSSAL_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.VEINED_ABYSSAL_STONE);
    public static final DeferredItem<BlockItem> MUTE_CRYSTAL = ITEMS.registerSimpleBlockItem(ModBlocks.MUTE_CRYSTAL);
    public static final DeferredItem<BlockItem> RESONANCE_ALLOY_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANCE_ALLOY_BLOCK);
    public static final DeferredItem<BlockItem> PALIMPSEST_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.PALIMPSEST_BLOCK);
    public static final DeferredItem<BlockItem> ORRERY_PRISM_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.ORRERY_PRISM_BLOCK);
    public static final DeferredItem<BlockItem> ECHO_MOSSY_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_MOSSY_STONE);
    public static final DeferredItem<BlockItem> WIND_CHISELED_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_CHISELED_STONE);
    public static final DeferredItem<BlockItem> SKY_LAMP_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.SKY_LAMP_GLASS);
    public static final DeferredItem<BlockItem> REEF_LANTERN_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.REEF_LANTERN_GLASS);
    public static final DeferredItem<BlockItem> BELL_LANTERN_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.BELL_LANTERN_GLASS);
    public static final DeferredItem<BlockItem> HUSH_LANTERN_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.HUSH_LANTERN_GLASS);
    public static final DeferredItem<BlockItem> FOLD_LANTERN_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.FOLD_LANTERN_GLASS);
    public static final DeferredItem<BlockItem> SONG_LANTERN_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.SONG_LANTERN_GLASS);
    public static final DeferredItem<BlockItem> ARCHIVE_LANTERN_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.ARCHIVE_LANTERN_GLASS);
    public static final DeferredItem<BlockItem> TIDE_SMOOTH_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_SMOOTH_STONE);
    public static final DeferredItem<BlockItem> MIRROR_SAND = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_SAND);
    public static final DeferredItem<BlockItem> PEARL_CORAL_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.PEARL_CORAL_BLOCK);
    public static final DeferredItem<BlockItem> WHISPERING_LATTICE = ITEMS.registerSimpleBlockItem(ModBlocks.WHISPERING_LATTICE);
    public static final DeferredItem<BlockItem> PRISM_DUST_CLUSTER = ITEMS.registerSimpleBlockItem(ModBlocks.PRISM_DUST_CLUSTER);
    public static final DeferredItem<BlockItem> RESONANCE_BEACON = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANCE_BEACON);
    public static final DeferredItem<BlockItem> ABYSS_BEACON = ITEMS.registerSimpleBlockItem(ModBlocks.ABYSS_BEACON);
    public static final DeferredItem<BlockItem> DEEP_ROUTE_NODE = ITEMS.registerSimpleBlockItem(ModBlocks.DEEP_ROUTE_NODE);
    public static final DeferredItem<BlockItem> SPACE_ANCHOR = ITEMS.registerSimpleBlockItem(ModBlocks.SPACE_ANCHOR);
    public static final DeferredItem<BlockItem> DEEP_PROVISION_BRAZIER = ITEMS.registerSimpleBlockItem(ModBlocks.DEEP_PROVISION_BRAZIER);
    public static final DeferredItem<BlockItem> REWARD_ALTAR = ITEMS.registerSimpleBlockItem(ModBlocks.REWARD_ALTAR);
    public static final DeferredItem<BlockItem> TIDE_CORE_ALTAR = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_CORE_ALTAR);
    public static final DeferredItem<BlockItem> TRUE_SIGHT_ALTAR = ITEMS.registerSimpleBlockItem(ModBlocks.TRUE_SIGHT_ALTAR);
    public static final DeferredItem<BlockItem> FOLDED_SPOREBLOOM = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDED_SPOREBLOOM);
    public static final DeferredItem<BlockItem> GRAVITY_BELL = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_BELL);
    public static final DeferredItem<BlockItem> WEIGHTLESS_BLOOM = ITEMS.registerSimpleBlockItem(ModBlocks.WEIGHTLESS_BLOOM);
    public static final DeferredItem<BlockItem> HUSH_THORN = ITEMS.registerSimpleBlockItem(ModBlocks.HUSH_THORN);
    public static final DeferredItem<BlockItem> VOIDCAP = ITEMS.registerSimpleBlockItem(ModBlocks.VOIDCAP);

    /**
     * The puzzle cores, tiles and service blocks are default BlockItems like the stone above, so
     * none gets a stack size or other property of its own here.
     */
    public static final DeferredItem<BlockItem> PUZZLE_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.PUZZLE_CORE);
    public static final DeferredItem<BlockItem> CHIME_ECHO_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.CHIME_ECHO_CORE);
    public static final DeferredItem<BlockItem> FOLDPAGE_PAIR_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDPAGE_PAIR_CORE);
    public static final DeferredItem<BlockItem> SEQUENCE_RUNE = ITEMS.registerSimpleBlockItem(ModBlocks.SEQUENCE_RUNE);
    public static final DeferredItem<BlockItem> FOLDPAGE_TILE = ITEMS.registerSimpleBlockItem(ModBlocks.FOLDPAGE_TILE);
    public static final DeferredItem<BlockItem> PROJECTION_RESONANCE_PLATE = ITEMS.registerSimpleBlockItem(ModBlocks.PROJECTION_RESONANCE_PLATE);
    public static final DeferredItem<BlockItem> SEALED_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.SEALED_STONE);
    public static final DeferredItem<BlockItem> COMMUNAL_ECHO_TABLE = ITEMS.registerSimpleBlockItem(ModBlocks.COMMUNAL_ECHO_TABLE);
    public static final DeferredItem<BlockItem> REALM_SERVICE_PLINTH = ITEMS.registerSimpleBlockItem(ModBlocks.REALM_SERVICE_PLINTH);
    public static final DeferredItem<BlockItem> REALM_HABITAT_CHIME = ITEMS.registerSimpleBlockItem(ModBlocks.REALM_HABITAT_CHIME);
    public static final DeferredItem<BlockItem> ECHO_FLOWER = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_FLOWER);
    public static final DeferredItem<BlockItem> DREAM_FLOWER = ITEMS.registerSimpleBlockItem(ModBlocks.DREAM_FLOWER);
    public static final DeferredItem<BlockItem> STAR_MIST_BLOOM = ITEMS.registerSimpleBlockItem(ModBlocks.STAR_MIST_BLOOM);
    public static final DeferredItem<BlockItem> CRYSTAL_BELLFLOWER = ITEMS.registerSimpleBlockItem(ModBlocks.CRYSTAL_BELLFLOWER);

    // The plain puzzle, shrine and landmark blocks and the realms' small plants.
    public static final DeferredItem<BlockItem> ANCHORED_SEALED_STONE = ITEMS.registerSimpleBlockItem(ModBlocks.ANCHORED_SEALED_STONE);
    /**
     * Doors, runes, pillars and the small plants are all default block items too. Each id equals
     * its block's id, so a renamed block renames its item.
     */
    public static final DeferredItem<BlockItem> MEMORY_STONE_SLAB = ITEMS.registerSimpleBlockItem(ModBlocks.MEMORY_STONE_SLAB);
    public static final DeferredItem<BlockItem> GRAVITY_FOLD_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_FOLD_DOOR);
    public static final DeferredItem<BlockItem> WIND_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_DOOR);
    public static final DeferredItem<BlockItem> TIDE_SENSOR_DOOR = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_SENSOR_DOOR);
    public static final DeferredItem<BlockItem> MEMORY_PILLAR = ITEMS.registerSimpleBlockItem(ModBlocks.MEMORY_PILLAR);
    public static final DeferredItem<BlockItem> HIDDEN_RUNE_BRICKS = ITEMS.registerSimpleBlockItem(ModBlocks.HIDDEN_RUNE_BRICKS);
    public static final DeferredItem<BlockItem> STEP_RUNE = ITEMS.registerSimpleBlockItem(ModBlocks.STEP_RUNE);
    public static final DeferredItem<BlockItem> TIDE_RUNE = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_RUNE);
    public static final DeferredItem<BlockItem> TIDE_PILLAR = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_PILLAR);
    public static final DeferredItem<BlockItem> RESONANCE_CANDLE = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANCE_CANDLE);
    public static final DeferredItem<BlockItem> TIDE_BUOY = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_BUOY);
    public static final DeferredItem<BlockItem> TIDE_RUNE_SEAT = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_RUNE_SEAT);
    public static final DeferredItem<BlockItem> WIND_CURRENT_PLATFORM = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_CURRENT_PLATFORM);
    public static final DeferredItem<BlockItem> TRUE_SIGHT_STELE = ITEMS.registerSimpleBlockItem(ModBlocks.TRUE_SIGHT_STELE);
    public static final DeferredItem<BlockItem> TRUE_SIGHT_CHEST = ITEMS.registerSimpleBlockItem(ModBlocks.TRUE_SIGHT_CHEST);
    public static final DeferredItem<BlockItem> WIND_ERODED_RUBBLE = ITEMS.registerSimpleBlockItem(ModBlocks.WIND_ERODED_RUBBLE);
    public static final DeferredItem<BlockItem> CRYSTAL_SONG_CLUSTER = ITEMS.registerSimpleBlockItem(ModBlocks.CRYSTAL_SONG_CLUSTER);
    public static final DeferredItem<BlockItem> ECHO_ARCHIVE_TERMINAL = ITEMS.registerSimpleBlockItem(ModBlocks.ECHO_ARCHIVE_TERMINAL);
    public static final DeferredItem<BlockItem> GLOW_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.GLOW_GRASS);
    public static final DeferredItem<BlockItem> GLOW_FERN = ITEMS.registerSimpleBlockItem(ModBlocks.GLOW_FERN);
    public static final DeferredItem<BlockItem> SILENT_POD_BUSH = ITEMS.registerSimpleBlockItem(ModBlocks.SILENT_POD_BUSH);
    public static final DeferredItem<BlockItem> MIRROR_REED = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_REED);
    public static final DeferredItem<BlockItem> RESONANT_MUSHROOM = ITEMS.registerSimpleBlockItem(ModBlocks.RESONANT_MUSHROOM);
    public static final DeferredItem<BlockItem> DREAM_MIST_VINE = ITEMS.registerSimpleBlockItem(ModBlocks.DREAM_MIST_VINE);
    public static final DeferredItem<BlockItem> BROKEN_BELL_THORN = ITEMS.registerSimpleBlockItem(ModBlocks.BROKEN_BELL_THORN);
    public static final DeferredItem<BlockItem> TIDE_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.TIDE_GRASS);
    public static final DeferredItem<BlockItem> PEARL_ANEMONE = ITEMS.registerSimpleBlockItem(ModBlocks.PEARL_ANEMONE);
    public static final DeferredItem<BlockItem> MIRROR_LOTUS = ITEMS.registerSimpleBlockItem(ModBlocks.MIRROR_LOTUS);
    public static final DeferredItem<BlockItem> ASH_CHIME_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.ASH_CHIME_GRASS);
    public static final DeferredItem<BlockItem> GLASSVEIL_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.GLASSVEIL_GRASS);
    public static final DeferredItem<BlockItem> REFLECTION_ORCHID = ITEMS.registerSimpleBlockItem(ModBlocks.REFLECTION_ORCHID);
    public static final DeferredItem<BlockItem> CLIFF_HEATHER = ITEMS.registerSimpleBlockItem(ModBlocks.CLIFF_HEATHER);
    public static final DeferredItem<BlockItem> ARCHIVE_LICHEN = ITEMS.registerSimpleBlockItem(ModBlocks.ARCHIVE_LICHEN);
    public static final DeferredItem<BlockItem> TUNING_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.TUNING_GRASS);
    public static final DeferredItem<BlockItem> CINDER_REED = ITEMS.registerSimpleBlockItem(ModBlocks.CINDER_REED);
    public static final DeferredItem<BlockItem> CLOCKWORK_THISTLE = ITEMS.registerSimpleBlockItem(ModBlocks.CLOCKWORK_THISTLE);
    public static final DeferredItem<BlockItem> LANTERN_SEAFAN = ITEMS.registerSimpleBlockItem(ModBlocks.LANTERN_SEAFAN);
    public static final DeferredItem<BlockItem> SHELL_BLOOM = ITEMS.registerSimpleBlockItem(ModBlocks.SHELL_BLOOM);
    public static final DeferredItem<BlockItem> MUTE_REED = ITEMS.registerSimpleBlockItem(ModBlocks.MUTE_REED);
    public static final DeferredItem<BlockItem> MIRE_BELL = ITEMS.registerSimpleBlockItem(ModBlocks.MIRE_BELL);
    public static final DeferredItem<BlockItem> SEAM_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.SEAM_GRASS);
    public static final DeferredItem<BlockItem> INVERSION_REED = ITEMS.registerSimpleBlockItem(ModBlocks.INVERSION_REED);
    public static final DeferredItem<BlockItem> HUSH_GRASS = ITEMS.registerSimpleBlockItem(ModBlocks.HUSH_GRASS);

    // Deep mechanisms.
    public static final DeferredItem<BlockItem> GRAVITY_FIELD_CORE = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_FIELD_CORE);
    /**
     * The deep mechanisms and altars follow the same pattern, and share its one rule: each item
     * takes its block's id.
     */
    public static final DeferredItem<BlockItem> VOID_STABILIZER = ITEMS.registerSimpleBlockItem(ModBlocks.VOID_STABILIZER);
    public static final DeferredItem<BlockItem> DEEP_CALIBRATION_NODE = ITEMS.registerSimpleBlockItem(ModBlocks.DEEP_CALIBRATION_NODE);
    public static final DeferredItem<BlockItem> GRAVITY_CORE_ALTAR = ITEMS.registerSimpleBlockItem(ModBlocks.GRAVITY_CORE_ALTAR);
    public static final DeferredItem<BlockItem> VOID_CORE_ALTAR = ITEMS.registerSimpleBlockItem(ModBlocks.VOID_CORE_ALTAR);
    public static final DeferredItem<BlockItem> WORLD_RESONANCE_ALTAR = ITEMS.registerSimpleBlockItem(ModBlocks.WORLD_RESONANCE_ALTAR);
    public static final DeferredItem<BlockItem> ENDING_RECORD_TABLE = ITEMS.registerSimpleBlockItem(ModBlocks.ENDING_RECORD_TABLE);

    // Spawn eggs: dark with violet spots for hostile mobs, green with pale spots for the others.
    public static final DeferredItem<DeferredSpawnEggItem> ECHO_WANDERER_SPAWN_EGG = spawnEgg(ModEntities.ECHO_WANDERER, 0x2B1F3A, 0x9E7AFF);
    /**
     * spawnEgg builds each id from the entity holder, so FORGOTTEN_COLOSSUS yields
     * forgotten_colossus_spawn_egg. Every hostile egg repeats the same background and highlight
     * pair, and each of the 30 MONSTER mobs in ModEntities has one egg.
     */
    public static final DeferredItem<DeferredSpawnEggItem> FORGOTTEN_COLOSSUS_SPAWN_EGG = spawnEgg(ModEntities.FORGOTTEN_COLOSSUS, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> ABYSS_WATCHER_SPAWN_EGG = spawnEgg(ModEntities.ABYSS_WATCHER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> MIRROR_GUARDIAN_SPAWN_EGG = spawnEgg(ModEntities.MIRROR_GUARDIAN, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> SILENT_WALKER_SPAWN_EGG = spawnEgg(ModEntities.SILENT_WALKER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> STORM_WEAVER_SPAWN_EGG = spawnEgg(ModEntities.STORM_WEAVER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> SILENT_PRIEST_SPAWN_EGG = spawnEgg(ModEntities.SILENT_PRIEST, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> TIDE_LANTERN_KEEPER_SPAWN_EGG = spawnEgg(ModEntities.TIDE_LANTERN_KEEPER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> TIDE_WATER_SHADE_SPAWN_EGG = spawnEgg(ModEntities.TIDE_WATER_SHADE, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> MIRROR_DUST_BUTLER_SPAWN_EGG = spawnEgg(ModEntities.MIRROR_DUST_BUTLER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> BROKEN_BELL_GUARD_SPAWN_EGG = spawnEgg(ModEntities.BROKEN_BELL_GUARD, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> CRYSTAL_NOISE_WISP_SPAWN_EGG = spawnEgg(ModEntities.CRYSTAL_NOISE_WISP, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> LOST_RECORDER_SPAWN_EGG = spawnEgg(ModEntities.LOST_RECORDER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> WIND_ERODED_SENTINEL_SPAWN_EGG = spawnEgg(ModEntities.WIND_ERODED_SENTINEL, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> ECHO_REMNANT_SPAWN_EGG = spawnEgg(ModEntities.ECHO_REMNANT, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> WATER_SHADOW_SPAWN_EGG = spawnEgg(ModEntities.WATER_SHADOW, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> MIRROR_DUST_DECOY_SPAWN_EGG = spawnEgg(ModEntities.MIRROR_DUST_DECOY, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> CRYSTAL_SONGKEEPER_SPAWN_EGG = spawnEgg(ModEntities.CRYSTAL_SONGKEEPER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> BROKEN_BELL_KEEPER_SPAWN_EGG = spawnEgg(ModEntities.BROKEN_BELL_KEEPER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> DREAM_BLOOM_KEEPER_SPAWN_EGG = spawnEgg(ModEntities.DREAM_BLOOM_KEEPER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> LOST_RECORDER_CHIEF_SPAWN_EGG = spawnEgg(ModEntities.LOST_RECORDER_CHIEF, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> VOID_PROPHET_SPAWN_EGG = spawnEgg(ModEntities.VOID_PROPHET, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> RIFT_WARDEN_SPAWN_EGG = spawnEgg(ModEntities.RIFT_WARDEN, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> WORLD_ECHO_SPAWN_EGG = spawnEgg(ModEntities.WORLD_ECHO, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> ASH_SCRIBE_SPAWN_EGG = spawnEgg(ModEntities.ASH_SCRIBE, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> INVERTED_GATEKEEPER_SPAWN_EGG = spawnEgg(ModEntities.INVERTED_GATEKEEPER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> ABYSS_LURKER_SPAWN_EGG = spawnEgg(ModEntities.ABYSS_LURKER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> VOID_WANDERER_SPAWN_EGG = spawnEgg(ModEntities.VOID_WANDERER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> ASHVEIL_STALKER_SPAWN_EGG = spawnEgg(ModEntities.ASHVEIL_STALKER, 0x2B1F3A, 0x9E7AFF);
    public static final DeferredItem<DeferredSpawnEggItem> FOLDED_MANTIS_SPAWN_EGG = spawnEgg(ModEntities.FOLDED_MANTIS, 0x2B1F3A, 0x9E7AFF);
    /**
     * From here on, the 18 CREATURE mobs share the second colour pair, ANCHOR_SHELL_BEAST included
     * even though it has its own attribute method. ECHO_PROJECTION, the one type of ModEntities
     * registered without the mob helpers, has no egg.
     */
    public static final DeferredItem<DeferredSpawnEggItem> ANCHOR_SHELL_BEAST_SPAWN_EGG = spawnEgg(ModEntities.ANCHOR_SHELL_BEAST, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> LOST_TRAVELER_SPAWN_EGG = spawnEgg(ModEntities.LOST_TRAVELER, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> MOSS_BACK_TURTLE_SPAWN_EGG = spawnEgg(ModEntities.MOSS_BACK_TURTLE, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> FOLDPAGE_BUG_SPAWN_EGG = spawnEgg(ModEntities.FOLDPAGE_BUG, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> CRYSTAL_FEATHER_BIRD_SPAWN_EGG = spawnEgg(ModEntities.CRYSTAL_FEATHER_BIRD, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> ECHO_DEER_SPAWN_EGG = spawnEgg(ModEntities.ECHO_DEER, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> GLOW_RABBIT_SPAWN_EGG = spawnEgg(ModEntities.GLOW_RABBIT, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> MIRROR_TAIL_FISH_SPAWN_EGG = spawnEgg(ModEntities.MIRROR_TAIL_FISH, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> ECHO_CUTTLEFISH_SPAWN_EGG = spawnEgg(ModEntities.ECHO_CUTTLEFISH, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> PEARLBACK_RAY_SPAWN_EGG = spawnEgg(ModEntities.PEARLBACK_RAY, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> DREAMING_DEER_SPAWN_EGG = spawnEgg(ModEntities.DREAMING_DEER, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> CRYSTAL_CHIME_SPIRIT_SPAWN_EGG = spawnEgg(ModEntities.CRYSTAL_CHIME_SPIRIT, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> BROKEN_BELL_CROW_SPAWN_EGG = spawnEgg(ModEntities.BROKEN_BELL_CROW, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> WIND_SAC_MOTH_SPAWN_EGG = spawnEgg(ModEntities.WIND_SAC_MOTH, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> RIFT_GLIDER_SPAWN_EGG = spawnEgg(ModEntities.RIFT_GLIDER, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> ASHBACK_GRAZER_SPAWN_EGG = spawnEgg(ModEntities.ASHBACK_GRAZER, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> HUSHLIGHT_JELLY_SPAWN_EGG = spawnEgg(ModEntities.HUSHLIGHT_JELLY, 0x2E5E4E, 0xC8F0DC);
    public static final DeferredItem<DeferredSpawnEggItem> GRAVITY_RAM_SPAWN_EGG = spawnEgg(ModEntities.GRAVITY_RAM, 0x2E5E4E, 0xC8F0DC);

    // Artifacts and their stations.
    public static final DeferredItem<ArtifactItem> STORM_COMPASS = artifact(ArtifactType.STORM_COMPASS);
    /**
     * artifact takes each item's name from its ArtifactType's getId(), so the item id and the type
     * id are the same string. Two types sharing an id would make a duplicate registration.
     */
    public static final DeferredItem<ArtifactItem> TIDE_LANTERN = artifact(ArtifactType.TIDE_LANTERN);
    public static final DeferredItem<ArtifactItem> ECHO_LENS = artifact(ArtifactType.ECHO_LENS);
    public static final DeferredItem<ArtifactItem> TIME_HOURGLASS = artifact(ArtifactType.TIME_HOURGLASS);
    public static final DeferredItem<ArtifactItem> DIMENSION_ANCHOR = artifact(ArtifactType.DIMENSION_ANCHOR);
    public static final DeferredItem<ArtifactItem> RIFT_ANCHOR = artifact(ArtifactType.RIFT_ANCHOR);
    /**
     * Default block items, like those above.
     */
    public static final DeferredItem<BlockItem> ARTIFACT_RECORD_TABLE = ITEMS.registerSimpleBlockItem(ModBlocks.ARTIFACT_RECORD_TABLE);
    public static final DeferredItem<BlockItem> ARTIFACT_TUNING_TABLE = ITEMS.registerSimpleBlockItem(ModBlocks.ARTIFACT_TUNING_TABLE);

    private ModItems() {
    }

    /**
     * The lambda captures the ArtifactType, so each ArtifactItem is built knowing its type. No
     * property beyond the defaults is set here.
     */
    private static DeferredItem<ArtifactItem> artifact(ArtifactType type) {
        return ITEMS.registerItem(type.getId(), properties -> new ArtifactItem(type, properties), new Item.Properties());
    }

    /** Food that may be eaten at full hunger. */
    private static FoodProperties.Builder food(int nutrition, float saturationModifier) {
        // Puts nutrition and the saturation modifier into a builder. Callers may chain effects
        // before build(), which turns the modifier into saturation as nutrition × modifier × 2.
        // For example, food(2, 0.3F) ends as 2 nutrition and 1.2 saturation.
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).alwaysEdible();
    }

    /**
     * Converts seconds to game ticks at 20 per second and defers creating the instance. Each run
     * of the supplier makes a new MobEffectInstance at amplifier 0, so 45 seconds of Water
     * Breathing becomes 900 ticks of level I.
     */
    private static Supplier<MobEffectInstance> effect(Holder<MobEffect> effect, int seconds) {
        return () -> new MobEffectInstance(effect, seconds * 20);
    }

    /** A food whose tooltip and refresh rules are named by its id. */
    private static DeferredItem<SimpleEchoFoodItem> simpleFood(String name, int useTicks, FoodProperties.Builder food) {
        // Passes the registry name on to the item, together with useTicks, and builds the caller's
        // food builder into fresh properties. Each field line thus produces its own
        // FoodProperties.
        return ITEMS.registerItem(name, properties -> new SimpleEchoFoodItem(name, useTicks, properties), new Item.Properties().food(food.build()));
    }

    private static DeferredItem<DeepEchoFoodItem> deepFood(String name, DeepEchoFoodItem.Kind kind, int nutrition) {
        // Every deep food shares the 0.6 modifier. Only nutrition and Kind vary between them, and
        // the name goes to the item alongside the registry.
        return ITEMS.registerItem(name, properties -> new DeepEchoFoodItem(kind, name, properties),
                new Item.Properties().food(food(nutrition, 0.6F).build()));
    }

    private static DeferredItem<RealmCuisineItem> cuisine(String name, RealmCuisineItem.Kind kind, int nutrition) {
        // Same shape as deepFood, but with a 0.8 modifier and RealmCuisineItem: Kind and name go
        // to the item, nutrition to the food.
        return ITEMS.registerItem(name, properties -> new RealmCuisineItem(kind, name, properties),
                new Item.Properties().food(food(nutrition, 0.8F).build()));
    }

    private static DeferredItem<EchoEnergyConsumableItem> candy(String name, int energy, int useTicks) {
        // energy and useTicks go to EchoEnergyConsumableItem in that order. The food part is fixed
        // for every candy at 1 nutrition and modifier 0.1, which is 0.2 saturation.
        // FAINT_ECHO_CANDY thus passes 10 energy and 16 ticks.
        return ITEMS.registerItem(name, properties -> new EchoEnergyConsumableItem(energy, useTicks, properties),
                new Item.Properties().food(food(1, 0.1F).build()));
    }

    private static DeferredItem<DeepMeleeWeaponItem> deepWeapon(String name, DeepMeleeWeaponItem.Kind kind, double attackDamage, double attackSpeed) {
        // Damage and speed go straight to DeepMeleeWeaponItem along with the Kind and name. The
        // properties stay default, so no durability is set here.
        return ITEMS.registerItem(name, properties -> new DeepMeleeWeaponItem(kind, attackDamage, attackSpeed, name, properties), new Item.Properties());
    }

    private static DeferredItem<DeferredSpawnEggItem> spawnEgg(DeferredHolder<EntityType<?>, ? extends EntityType<? extends Mob>> type,
            int backgroundColor, int highlightColor) {
        // getId() on a DeferredHolder is known before the entity type is registered, so the name
        // can be formed while the class loads. The egg keeps the holder itself, since
        // DeferredSpawnEggItem takes it unresolved. The wildcard bound accepts any Mob type
        // holder.
        return ITEMS.registerItem(type.getId().getPath() + "_spawn_egg",
                properties -> new DeferredSpawnEggItem(type, backgroundColor, highlightColor, properties), new Item.Properties());
    }

    /** A plain item that does not stack. */
    private static DeferredItem<Item> single(String name) {
        // Only stacksTo(1) separates these from registerSimpleItem's bare items.
        return ITEMS.registerItem(name, Item::new, new Item.Properties().stacksTo(1));
    }

    /** A melee weapon with an iron sword's damage and speed, named by its id. */
    private static DeferredItem<EchoMeleeWeaponItem> melee(String name) {
        // Every melee item gets 3.0 damage and −2.4 speed, which leaves 1.6 attacks a second, and
        // the name is passed on as in the other weapon helpers. Changing these two numbers changes
        // all seven melee weapons at once.
        return ITEMS.registerItem(name, properties -> new EchoMeleeWeaponItem(3.0D, -2.4D, name, properties), new Item.Properties());
    }

    private static DeferredItem<ArmorItem> armor(String name, Holder<ArmorMaterial> material, ArmorItem.Type type) {
        // The material holder goes to ArmorItem for the set's stats. The same holder picks the
        // durability factor, so a material that durabilityFactor does not name falls back to 15.
        return ITEMS.registerItem(name, properties -> new ArmorItem(material, type, properties),
                new Item.Properties().durability(type.getDurability(durabilityFactor(material))));
    }

    /**
     * Each set wears as the game's set whose defense it has: the explorer set as leather, the
     * resonator set as netherite, the other sets of diamond defense as diamond, the rest as iron.
     */
    private static int durabilityFactor(Holder<ArmorMaterial> material) {
        // Holders are compared by reference against the ModArmorMaterials constants, so only those
        // exact holders match.
        if (material == ModArmorMaterials.EXPLORER) {
            // Factor 5 gives the explorer set 55, 80, 75 and 65 uses from helmet to boots.
            return 5;
        }
        // Factor 37 gives the resonator pieces and, through the same call, the World Echo wings
        // their durability.
        if (material == ModArmorMaterials.RESONATOR) {
            return 37;
        }
        // ECHO_OATH and ABYSS_WALKER get 33 (528 uses for a chestplate). ECHO_TRAVELER, LISTENER,
        // WIND_WALKER, TIDE_STALKER, TRUE_SIGHT_SHADOW and SILENT_WATCH fall through to 15, which
        // gives 240 uses for a chestplate.
        return material == ModArmorMaterials.ECHO_OATH || material == ModArmorMaterials.ABYSS_WALKER ? 33 : 15;
    }
}
