/*
 * Declares three creative inventory tabs in the unknown_echoes namespace and fills each one with a
 * fixed, hand-ordered list of the mod's items. All three go through one deferred register, so no
 * tab object is built until that register is attached to the mod event bus and the creative tab
 * registry is populated. Each builder supplier, icon supplier and display callback reads item
 * holders from ModItems lazily, so those items must already be registered when a tab is built,
 * drawn or opened. The equipment and spawn egg tabs take ordering constraints from the keys of the
 * tabs declared above them.
 */
package cn.calnelor.unknown_echoes.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration state and is never instantiated. Its work happens when the static
 * fields are initialized: the register is created first, then all three tab suppliers are queued
 * on it. The tabs themselves are created later by the registry event, not at class load.
 */
public class ModCreativeTabs {
    /**
     * This is the register for Registries.CREATIVE_MODE_TAB under the namespace "unknown_echoes".
     * Each name passed to register below becomes a path in that namespace, so
     * "unknown_echoes_equipment" becomes unknown_echoes:unknown_echoes_equipment. The register has
     * to be handed to the mod event bus while the mod is being constructed; until then none of the
     * suppliers run, and calling get() on any holder below fails. The register rejects the same
     * name used twice, so each tab needs its own path.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "unknown_echoes");

    /**
     * Main tab, with id unknown_echoes:unknown_echoes. The whole builder chain sits inside a
     * supplier, so nothing here touches ModItems until the registry event runs it. The title is a
     * translatable key, itemGroup.unknown_echoes, which the client resolves from its language
     * files and shows raw if the key is absent. The icon is a second, nested supplier, so the
     * ECHO_SHARD stack is created only when the tab icon is first needed. getKey() works on this
     * holder as soon as register returns, which lets the later tabs name this tab without building
     * it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> UNKNOWN_ECHOES_TAB = CREATIVE_MODE_TABS.register(
            "unknown_echoes",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.unknown_echoes"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.ECHO_SHARD.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The display callback runs each time the tab contents are rebuilt, not
                        // just once. Each accept adds a one-item stack that appears both in this
                        // tab and in the search tab. Grid order follows call order exactly, so
                        // moving a call moves the item. The parameters argument is ignored, so the
                        // list does not change with the operator or feature flag settings it
                        // carries, although the output still leaves out items whose feature is
                        // disabled. Accepting the same item twice in one tab throws while the
                        // contents are built.
                        output.accept(ModItems.ECHO_SHARD.get());
                        output.accept(ModItems.ECHO_CORE.get());
                        output.accept(ModItems.ECHO_DUST.get());
                        output.accept(ModItems.ECHO_FIBER.get());
                        output.accept(ModItems.ECHO_CLOTH.get());
                        output.accept(ModItems.ECHO_METAL_INGOT.get());
                        output.accept(ModItems.BLANK_ECHO_PAGE.get());
                        output.accept(ModItems.ECHO_INK_PAGE.get());
                        output.accept(ModItems.ECHO_MARK.get());
                        // With every entry enabled, the nine entries from ECHO_SHARD through
                        // ECHO_MARK fill the first row of the nine-wide grid, and TRAVELER_BADGE
                        // starts the second row. Any earlier entry that the output drops because
                        // of a disabled feature shifts this one and every later entry back by one
                        // slot.
                        output.accept(ModItems.TRAVELER_BADGE.get());
                        output.accept(ModItems.ECHO_BANDAGE.get());
                        output.accept(ModItems.WIND_CHIME_BOTTLE.get());
                        output.accept(ModItems.TIDE_BREATH_BOTTLE.get());
                        output.accept(ModItems.REVEALING_POWDER.get());
                        output.accept(ModItems.MEMORY_ECHO_STONE.get());
                        // The four candy holders sit next to each other in the order FAINT, plain,
                        // CONDENSED, PURE. Nothing sorts the list, so this adjacency is the only
                        // thing that keeps them together in the grid; a new candy entry has to be
                        // placed inside this run to stay with them.
                        output.accept(ModItems.FAINT_ECHO_CANDY.get());
                        output.accept(ModItems.ECHO_CANDY.get());
                        output.accept(ModItems.CONDENSED_ECHO_CANDY.get());
                        output.accept(ModItems.PURE_ECHO_CANDY.get());
                        output.accept(ModItems.ARCHIVE_SPORE_ROLL.get());
                        output.accept(ModItems.WEIGHTLESS_BLOOM_TEA.get());
                        output.accept(ModItems.VOIDCAP_STEW.get());
                        output.accept(ModItems.FOLDED_SPORE_CRISP.get());
                        output.accept(ModItems.GRAVITY_BELL_JELLY.get());
                        output.accept(ModItems.HUSH_THORN_CANDY.get());
                        output.accept(ModItems.FAR_BELL_TRAIL_LOAF.get());
                        output.accept(ModItems.PRISMATIC_CANOPY_TART.get());
                        output.accept(ModItems.INTERLAYER_PROVISION_PIE.get());
                        output.accept(ModItems.DEEP_PROVISION_BRAZIER.get());
                        output.accept(ModItems.COMMUNAL_ECHO_TABLE.get());
                        output.accept(ModItems.REALM_SERVICE_PLINTH.get());
                        output.accept(ModItems.REALM_HABITAT_CHIME.get());
                        output.accept(ModItems.PROJECTION_RESONANCE_PLATE.get());
                        output.accept(ModItems.ECHO_KEY.get());
                        output.accept(ModItems.ECHO_PROJECTOR.get());
                        output.accept(ModItems.ANCIENT_PAGE.get());
                        // Building sets follow one pattern: base block, then stairs, slab and
                        // wall, sometimes with cracked or chiseled variants right after. The same
                        // base, stairs, slab, wall order repeats for the mirror stone, wind
                        // etched, mirror dust, echo strata, songstone, ashen bellstone, reef
                        // limestone, silent mudstone, folded slate, gravity shale and abyssal
                        // stone sets further down. A new variant belongs beside its base entry to
                        // keep that shape.
                        output.accept(ModItems.ECHO_STONE_BRICKS.get());
                        output.accept(ModItems.ECHO_STONE_BRICK_STAIRS.get());
                        output.accept(ModItems.ECHO_STONE_BRICK_SLAB.get());
                        output.accept(ModItems.ECHO_STONE_BRICK_WALL.get());
                        output.accept(ModItems.CRACKED_ECHO_STONE_BRICKS.get());
                        output.accept(ModItems.ECHO_RUNE_BRICKS.get());
                        output.accept(ModItems.RESONANCE_BEACON.get());
                        output.accept(ModItems.ABYSS_BEACON.get());
                        output.accept(ModItems.DEEP_ROUTE_NODE.get());
                        output.accept(ModItems.DEEP_CALIBRATION_NODE.get());
                        output.accept(ModItems.GRAVITY_CORE_ALTAR.get());
                        output.accept(ModItems.GRAVITY_FOLD_DOOR.get());
                        output.accept(ModItems.GRAVITY_FIELD_CORE.get());
                        output.accept(ModItems.SPACE_ANCHOR.get());
                        output.accept(ModItems.VOID_STABILIZER.get());
                        output.accept(ModItems.VOID_CORE_ALTAR.get());
                        output.accept(ModItems.WORLD_RESONANCE_ALTAR.get());
                        output.accept(ModItems.ENDING_RECORD_TABLE.get());
                        output.accept(ModItems.WIND_DOOR.get());
                        output.accept(ModItems.MEMORY_PILLAR.get());
                        output.accept(ModItems.REWARD_ALTAR.get());
                        output.accept(ModItems.HIDDEN_RUNE_BRICKS.get());
                        output.accept(ModItems.SEQUENCE_RUNE.get());
                        output.accept(ModItems.PUZZLE_CORE.get());
                        output.accept(ModItems.CHIME_ECHO_CORE.get());
                        output.accept(ModItems.FOLDPAGE_PAIR_CORE.get());
                        output.accept(ModItems.FOLDPAGE_TILE.get());
                        output.accept(ModItems.STEP_RUNE.get());
                        output.accept(ModItems.SEALED_STONE.get());
                        output.accept(ModItems.ANCHORED_SEALED_STONE.get());
                        // The wood families are listed log first, then planks, then leaves, with
                        // the whispering set placing its lattice, timber frame, stairs, slab and
                        // wall between planks and leaves. Each entry is the block's item holder
                        // from ModItems, not the block itself, so a block registered without an
                        // item has nothing to pass here.
                        output.accept(ModItems.ECHO_LOG.get());
                        output.accept(ModItems.ECHO_PLANKS.get());
                        output.accept(ModItems.ECHO_LEAVES.get());
                        output.accept(ModItems.WHISPERING_LOG.get());
                        output.accept(ModItems.WHISPERING_PLANKS.get());
                        output.accept(ModItems.WHISPERING_LATTICE.get());
                        output.accept(ModItems.WHISPERING_TIMBER_FRAME.get());
                        output.accept(ModItems.WHISPERING_TIMBER_STAIRS.get());
                        output.accept(ModItems.WHISPERING_TIMBER_SLAB.get());
                        output.accept(ModItems.WHISPERING_TIMBER_WALL.get());
                        output.accept(ModItems.WHISPERING_LEAVES.get());
                        output.accept(ModItems.TIDEWOOD_LOG.get());
                        output.accept(ModItems.TIDEWOOD_PLANKS.get());
                        output.accept(ModItems.TIDEWOOD_LEAVES.get());
                        output.accept(ModItems.GLOW_GRASS.get());
                        output.accept(ModItems.ECHO_FLOWER.get());
                        output.accept(ModItems.GLOW_FERN.get());
                        output.accept(ModItems.MIRROR_LAKE_SHARD.get());
                        output.accept(ModItems.TIDE_PEARL.get());
                        output.accept(ModItems.MIRROR_SCALE.get());
                        output.accept(ModItems.TIDE_CORE.get());
                        output.accept(ModItems.MIRROR_STONE.get());
                        output.accept(ModItems.MIRROR_STONE_BRICKS.get());
                        output.accept(ModItems.MIRROR_STONE_BRICK_STAIRS.get());
                        output.accept(ModItems.MIRROR_STONE_BRICK_SLAB.get());
                        output.accept(ModItems.MIRROR_STONE_BRICK_WALL.get());
                        output.accept(ModItems.TIDE_RUNE.get());
                        output.accept(ModItems.TIDE_PILLAR.get());
                        output.accept(ModItems.TIDE_CORE_ALTAR.get());
                        output.accept(ModItems.TRUE_SIGHT_CORE.get());
                        output.accept(ModItems.WATCHER_EYE_SHARD.get());
                        output.accept(ModItems.MIRROR_SIGIL.get());
                        output.accept(ModItems.TRUE_SIGHT_ALTAR.get());
                        // Each of these entries goes through get() on its holder at build time. If
                        // any of them failed to register, the whole callback stops at that call,
                        // and every later entry in this tab would be missing from the grid, not
                        // only the one that failed.
                        output.accept(ModItems.SILENT_POD.get());
                        output.accept(ModItems.SILENCE_MOSS.get());
                        output.accept(ModItems.MOSS_SHELL_PLATE.get());
                        output.accept(ModItems.MUFFLE_MOSS.get());
                        output.accept(ModItems.SILENT_POD_BUSH.get());
                        output.accept(ModItems.CRYSTAL_FEATHER.get());
                        output.accept(ModItems.WIND_ETCHED_STONE.get());
                        output.accept(ModItems.WIND_ETCHED_BRICKS.get());
                        output.accept(ModItems.WIND_ETCHED_BRICK_STAIRS.get());
                        output.accept(ModItems.WIND_ETCHED_BRICK_SLAB.get());
                        output.accept(ModItems.WIND_ETCHED_BRICK_WALL.get());
                        output.accept(ModItems.OBSERVATORY_CORE.get());
                        output.accept(ModItems.WIND_RUNE_SHARD.get());
                        output.accept(ModItems.TIDE_RUNE_FRAGMENT.get());
                        output.accept(ModItems.ECHO_STRING.get());
                        output.accept(ModItems.ILLUSION_DUST.get());
                        output.accept(ModItems.POLISHED_MIRROR_DUST.get());
                        output.accept(ModItems.DECOY_SHARD.get());
                        // Three runs repeat the same five-name order WIND, TIDE, TRUE_SIGHT,
                        // GRAVITY, VOID: the research rubbings, the fragment pages and, further
                        // down, the resonance tokens. The blueprint run holds three entries and
                        // uses only the first three of those prefixes. Keeping new entries in that
                        // order keeps each set readable as a block.
                        output.accept(ModItems.WIND_SPEAR_BLUEPRINT.get());
                        output.accept(ModItems.TIDE_CROSSBOW_BLUEPRINT.get());
                        output.accept(ModItems.TRUE_SIGHT_BLADE_BLUEPRINT.get());
                        output.accept(ModItems.WIND_RESEARCH_RUBBING.get());
                        output.accept(ModItems.TIDE_RESEARCH_RUBBING.get());
                        output.accept(ModItems.TRUE_SIGHT_RESEARCH_RUBBING.get());
                        output.accept(ModItems.GRAVITY_RESEARCH_RUBBING.get());
                        output.accept(ModItems.VOID_RESEARCH_RUBBING.get());
                        output.accept(ModItems.WIND_FRAGMENT_PAGE.get());
                        output.accept(ModItems.TIDE_FRAGMENT_PAGE.get());
                        output.accept(ModItems.TRUE_SIGHT_FRAGMENT_PAGE.get());
                        output.accept(ModItems.GRAVITY_FRAGMENT_PAGE.get());
                        output.accept(ModItems.VOID_FRAGMENT_PAGE.get());
                        output.accept(ModItems.INSCRIPTION_RUBBING_PAPER.get());
                        output.accept(ModItems.ECHO_INDEX.get());
                        output.accept(ModItems.STORM_COMPASS_PART.get());
                        output.accept(ModItems.CLUE_MAP.get());
                        output.accept(ModItems.RECORD_TRACING_PAPER.get());
                        // Six upgrade cores sit together here: WIND uses the name ENHANCE_CORE,
                        // while the other five use UPGRADE_CORE. The name difference has no effect
                        // on the tab, because each entry is just the item that the holder resolves
                        // to.
                        output.accept(ModItems.WIND_ENHANCE_CORE.get());
                        output.accept(ModItems.TIDE_UPGRADE_CORE.get());
                        output.accept(ModItems.TRUE_SIGHT_UPGRADE_CORE.get());
                        output.accept(ModItems.SILENCE_UPGRADE_CORE.get());
                        output.accept(ModItems.CRYSTAL_SONG_UPGRADE_CORE.get());
                        output.accept(ModItems.BROKEN_BELL_UPGRADE_CORE.get());
                        output.accept(ModItems.ECHO_REALM_INGOT.get());
                        output.accept(ModItems.ECHO_REALM_CORE.get());
                        output.accept(ModItems.COLOSSUS_MEMORY_CORE.get());
                        output.accept(ModItems.MEMORY_STONE_SLAB.get());
                        output.accept(ModItems.BLACK_TIDE_THREAD.get());
                        output.accept(ModItems.BROKEN_REFLECTION.get());
                        output.accept(ModItems.MIRROR_GUARDIAN_CORE.get());
                        output.accept(ModItems.STORM_SPINDLE.get());
                        output.accept(ModItems.BROKEN_LANTERN_LENS.get());
                        output.accept(ModItems.MIRROR_STAFF_CORE.get());
                        output.accept(ModItems.SILENT_CANDLE_WICK.get());
                        output.accept(ModItems.SONGKEEPER_FORK.get());
                        output.accept(ModItems.BELL_CLAPPER.get());
                        output.accept(ModItems.ARCHIVE_BINDING.get());
                        // These placeable entries sit in the middle of loose materials, not in a
                        // block section. The tab has no sub-sections, and position is decided only
                        // by where the accept call falls in this callback.
                        output.accept(ModItems.RESONANCE_CANDLE.get());
                        output.accept(ModItems.TIDE_BUOY.get());
                        output.accept(ModItems.TIDE_RUNE_SEAT.get());
                        output.accept(ModItems.CRACKED_MIRROR_BRICKS.get());
                        output.accept(ModItems.ARTIFACT_RECORD_TABLE.get());
                        output.accept(ModItems.ARTIFACT_TUNING_TABLE.get());
                        output.accept(ModItems.WIND_RESONANCE_TOKEN.get());
                        output.accept(ModItems.TIDE_RESONANCE_TOKEN.get());
                        output.accept(ModItems.TRUE_SIGHT_RESONANCE_TOKEN.get());
                        output.accept(ModItems.GRAVITY_RESONANCE_TOKEN.get());
                        output.accept(ModItems.VOID_RESONANCE_TOKEN.get());
                        output.accept(ModItems.WIND_CURRENT_PLATFORM.get());
                        output.accept(ModItems.TIDE_SENSOR_DOOR.get());
                        output.accept(ModItems.TRUE_SIGHT_STELE.get());
                        output.accept(ModItems.TRUE_SIGHT_CHEST.get());
                        output.accept(ModItems.GLOW_HIDE.get());
                        output.accept(ModItems.FOLDED_CARAPACE.get());
                        output.accept(ModItems.SPACE_ANCHOR_SHARD.get());
                        output.accept(ModItems.DEEP_ORE_SCRAP.get());
                        output.accept(ModItems.ASHBACK_MOSS_MEAT.get());
                        output.accept(ModItems.HUSHLIGHT_GEL.get());
                        output.accept(ModItems.VOID_RIFT_SHARD.get());
                        output.accept(ModItems.DEEP_ALLOY_INGOT.get());
                        output.accept(ModItems.INVERTED_BOW_LIMB.get());
                        output.accept(ModItems.ASH_SCRIPT_MECHANISM.get());
                        output.accept(ModItems.PALIMPSEST_LEAF.get());
                        output.accept(ModItems.ORRERY_PRISM_CORE.get());
                        output.accept(ModItems.GRAVITY_CORE_FRAGMENT.get());
                        output.accept(ModItems.SPACE_ANCHOR_ROD.get());
                        output.accept(ModItems.WORLD_ECHO_RESIDUE.get());
                        output.accept(ModItems.RESONANCE_ALLOY_INGOT.get());
                        output.accept(ModItems.LAST_RECORD_FRAGMENT.get());
                        output.accept(ModItems.CRYSTAL_SONG_SHARD.get());
                        output.accept(ModItems.RESONANT_CRYSTAL_NOTE.get());
                        output.accept(ModItems.SKY_QUARTZ.get());
                        output.accept(ModItems.BROKEN_BELL_GEAR.get());
                        output.accept(ModItems.RUSTED_TIME_GEAR.get());
                        output.accept(ModItems.DREAM_NECTAR.get());
                        output.accept(ModItems.STAR_MIST_PETAL.get());
                        output.accept(ModItems.MIRROR_LOTUS_ROOT.get());
                        output.accept(ModItems.ECHO_AMBER.get());
                        output.accept(ModItems.TIDE_SALT.get());
                        output.accept(ModItems.WIND_SAC_MEMBRANE.get());
                        output.accept(ModItems.WINDWOVEN_THREAD.get());
                        output.accept(ModItems.MIRROR_TIDE_ALLOY_PLATE.get());
                        output.accept(ModItems.ILLUSION_PRISM.get());
                        output.accept(ModItems.SILENT_RESIN.get());
                        output.accept(ModItems.CRYSTAL_RESONANCE_ROD.get());
                        output.accept(ModItems.BROKEN_CLOCKWORK_PLATE.get());
                        // Refined materials
                        output.accept(ModItems.ATTUNED_ECHO_GEM.get());
                        output.accept(ModItems.ECHO_WEAPON_FRAME.get());
                        output.accept(ModItems.ECHO_ARMOR_PLATE.get());
                        output.accept(ModItems.OATHBOUND_ALLOY.get());
                        output.accept(ModItems.ECHO_BERRY.get());
                        output.accept(ModItems.GLOW_FRUIT.get());
                        output.accept(ModItems.WORLDTREE_FRUIT.get());
                        output.accept(ModItems.WIND_CRISP.get());
                        output.accept(ModItems.MOSS_HONEY_STEW.get());
                        output.accept(ModItems.TIDE_SALTED_FISH.get());
                        output.accept(ModItems.DREAM_NECTAR_TART.get());
                        output.accept(ModItems.GLOW_FRUIT_JAM.get());
                        output.accept(ModItems.TIDE_GLASS_EEL.get());
                        output.accept(ModItems.PEARL_CLAM.get());
                        output.accept(ModItems.TIDE_KELP_WRAP.get());
                        output.accept(ModItems.MIRROR_TAIL_FISH.get());
                        // Bucket items appear next to their fish. As with every entry, the tab
                        // shows one stack of each, and which item it is depends only on how
                        // ModItems registered the holder.
                        output.accept(ModItems.MIRROR_TAIL_FISH_BUCKET.get());
                        output.accept(ModItems.ECHO_CUTTLEFISH_STRIP.get());
                        output.accept(ModItems.PEARLBACK_FILLET.get());
                        output.accept(ModItems.ECHO_CUTTLEFISH_BUCKET.get());
                        output.accept(ModItems.PEARLBACK_RAY_BUCKET.get());
                        output.accept(ModItems.WIND_ERODED_RUBBLE.get());
                        output.accept(ModItems.MIRROR_REED.get());
                        output.accept(ModItems.CRYSTAL_SONG_CLUSTER.get());
                        output.accept(ModItems.RESONANT_MUSHROOM.get());
                        output.accept(ModItems.DREAM_FLOWER.get());
                        // Ore entries are mixed in with plants, not gathered into one group.
                        // Search tab results come from the same accept calls, so regrouping them
                        // here changes only their grid positions, not whether the search finds
                        // them.
                        output.accept(ModItems.ECHO_AMBER_ORE.get());
                        output.accept(ModItems.DREAM_MIST_VINE.get());
                        output.accept(ModItems.BROKEN_BELL_ORE.get());
                        output.accept(ModItems.TIDE_SALT_ORE.get());
                        output.accept(ModItems.BROKEN_BELL_THORN.get());
                        output.accept(ModItems.SKY_QUARTZ_ORE.get());
                        output.accept(ModItems.ECHO_CLIFF_STONE.get());
                        output.accept(ModItems.ECHO_ARCHIVE_TERMINAL.get());
                        output.accept(ModItems.TIDE_GRASS.get());
                        output.accept(ModItems.PEARL_ANEMONE.get());
                        output.accept(ModItems.STAR_MIST_BLOOM.get());
                        output.accept(ModItems.MIRROR_LOTUS.get());
                        output.accept(ModItems.ASH_CHIME_GRASS.get());
                        output.accept(ModItems.FOLDED_SPOREBLOOM.get());
                        output.accept(ModItems.GRAVITY_BELL.get());
                        output.accept(ModItems.HUSH_THORN.get());
                        output.accept(ModItems.MIRROR_DUST_STONE.get());
                        output.accept(ModItems.MIRROR_DUST_BRICKS.get());
                        output.accept(ModItems.MIRROR_DUST_BRICK_STAIRS.get());
                        output.accept(ModItems.MIRROR_DUST_BRICK_SLAB.get());
                        output.accept(ModItems.MIRROR_DUST_BRICK_WALL.get());
                        output.accept(ModItems.FRACTURED_MIRROR_TILE.get());
                        output.accept(ModItems.PRISM_DUST_CLUSTER.get());
                        output.accept(ModItems.GLASSVEIL_GRASS.get());
                        output.accept(ModItems.REFLECTION_ORCHID.get());
                        output.accept(ModItems.ECHO_STRATA.get());
                        output.accept(ModItems.ECHO_STRATA_BRICKS.get());
                        output.accept(ModItems.ECHO_STRATA_BRICK_STAIRS.get());
                        output.accept(ModItems.ECHO_STRATA_BRICK_SLAB.get());
                        output.accept(ModItems.ECHO_STRATA_BRICK_WALL.get());
                        output.accept(ModItems.CHISELED_ECHO_STRATA.get());
                        output.accept(ModItems.ARCHIVE_MOSAIC.get());
                        output.accept(ModItems.RESONANT_CLIFF_CRYSTAL.get());
                        output.accept(ModItems.CLIFF_HEATHER.get());
                        output.accept(ModItems.ARCHIVE_LICHEN.get());
                        // The songstone set has eight entries: base, bricks, stairs, slab, wall,
                        // chiseled, tiles and cracked bricks. That is wider than the base, stairs,
                        // slab, wall core used elsewhere, so the set covers most of a nine-slot
                        // row when it happens to start near the left edge.
                        output.accept(ModItems.SONGSTONE.get());
                        output.accept(ModItems.SONGSTONE_BRICKS.get());
                        output.accept(ModItems.SONGSTONE_BRICK_STAIRS.get());
                        output.accept(ModItems.SONGSTONE_BRICK_SLAB.get());
                        output.accept(ModItems.SONGSTONE_BRICK_WALL.get());
                        output.accept(ModItems.CHISELED_SONGSTONE.get());
                        output.accept(ModItems.SONGSTONE_TILES.get());
                        output.accept(ModItems.CRACKED_SONGSTONE_BRICKS.get());
                        output.accept(ModItems.RESONANT_GEODE.get());
                        output.accept(ModItems.TUNING_GRASS.get());
                        output.accept(ModItems.CRYSTAL_BELLFLOWER.get());
                        output.accept(ModItems.ASHEN_BELLSTONE.get());
                        output.accept(ModItems.ASHEN_BELLSTONE_BRICKS.get());
                        output.accept(ModItems.ASHEN_BELLSTONE_BRICK_STAIRS.get());
                        output.accept(ModItems.ASHEN_BELLSTONE_BRICK_SLAB.get());
                        output.accept(ModItems.ASHEN_BELLSTONE_BRICK_WALL.get());
                        output.accept(ModItems.RUSTED_BELLSTONE.get());
                        output.accept(ModItems.CLOCKWORK_SCRAP_BLOCK.get());
                        output.accept(ModItems.CINDER_REED.get());
                        output.accept(ModItems.CLOCKWORK_THISTLE.get());
                        output.accept(ModItems.REEF_LIMESTONE.get());
                        output.accept(ModItems.REEF_LIMESTONE_BRICKS.get());
                        output.accept(ModItems.REEF_LIMESTONE_BRICK_STAIRS.get());
                        output.accept(ModItems.REEF_LIMESTONE_BRICK_SLAB.get());
                        output.accept(ModItems.REEF_LIMESTONE_BRICK_WALL.get());
                        output.accept(ModItems.TIDEWORN_REEFSTONE.get());
                        output.accept(ModItems.TIDELIGHT_CORAL_BLOCK.get());
                        output.accept(ModItems.LANTERN_SEAFAN.get());
                        output.accept(ModItems.SHELL_BLOOM.get());
                        output.accept(ModItems.SILENT_MUDSTONE.get());
                        output.accept(ModItems.SILENT_MUDSTONE_BRICKS.get());
                        output.accept(ModItems.SILENT_MUDSTONE_BRICK_STAIRS.get());
                        output.accept(ModItems.SILENT_MUDSTONE_BRICK_SLAB.get());
                        output.accept(ModItems.SILENT_MUDSTONE_BRICK_WALL.get());
                        output.accept(ModItems.ROOTBOUND_MUDSTONE.get());
                        output.accept(ModItems.BOGLIGHT_STONE.get());
                        output.accept(ModItems.MUTE_REED.get());
                        output.accept(ModItems.MIRE_BELL.get());
                        output.accept(ModItems.FOLDED_SLATE.get());
                        output.accept(ModItems.FOLDED_SLATE_BRICKS.get());
                        output.accept(ModItems.FOLDED_SLATE_BRICK_STAIRS.get());
                        output.accept(ModItems.FOLDED_SLATE_BRICK_SLAB.get());
                        output.accept(ModItems.FOLDED_SLATE_BRICK_WALL.get());
                        output.accept(ModItems.CHISELED_FOLDED_SLATE.get());
                        output.accept(ModItems.RESONANT_FOLDED_SLATE.get());
                        output.accept(ModItems.SEAM_GRASS.get());
                        output.accept(ModItems.ARCHIVE_FUNGUS.get());
                        output.accept(ModItems.GRAVITY_SHALE.get());
                        output.accept(ModItems.GRAVITY_SHALE_BRICKS.get());
                        output.accept(ModItems.GRAVITY_SHALE_BRICK_STAIRS.get());
                        output.accept(ModItems.GRAVITY_SHALE_BRICK_SLAB.get());
                        output.accept(ModItems.GRAVITY_SHALE_BRICK_WALL.get());
                        output.accept(ModItems.BANDED_GRAVITY_SHALE.get());
                        output.accept(ModItems.SUSPENDED_CRYSTAL.get());
                        output.accept(ModItems.INVERSION_REED.get());
                        output.accept(ModItems.WEIGHTLESS_BLOOM.get());
                        output.accept(ModItems.ABYSSAL_STONE.get());
                        output.accept(ModItems.ABYSSAL_STONE_BRICKS.get());
                        output.accept(ModItems.ABYSSAL_STONE_BRICK_STAIRS.get());
                        output.accept(ModItems.ABYSSAL_STONE_BRICK_SLAB.get());
                        output.accept(ModItems.ABYSSAL_STONE_BRICK_WALL.get());
                        output.accept(ModItems.VEINED_ABYSSAL_STONE.get());
                        output.accept(ModItems.MUTE_CRYSTAL.get());
                        output.accept(ModItems.RESONANCE_ALLOY_BLOCK.get());
                        output.accept(ModItems.PALIMPSEST_BLOCK.get());
                        output.accept(ModItems.ORRERY_PRISM_BLOCK.get());
                        output.accept(ModItems.HUSH_GRASS.get());
                        output.accept(ModItems.VOIDCAP.get());
                        output.accept(ModItems.ECHO_MOSSY_STONE.get());
                        output.accept(ModItems.WIND_CHISELED_STONE.get());
                        // Seven lantern glass holders sit together, one per prefix: SKY, REEF,
                        // BELL, HUSH, FOLD, SONG and ARCHIVE. A new lantern glass entry added
                        // elsewhere in the callback would still work, but it would split this
                        // group in the grid.
                        output.accept(ModItems.SKY_LAMP_GLASS.get());
                        output.accept(ModItems.REEF_LANTERN_GLASS.get());
                        output.accept(ModItems.BELL_LANTERN_GLASS.get());
                        output.accept(ModItems.HUSH_LANTERN_GLASS.get());
                        output.accept(ModItems.FOLD_LANTERN_GLASS.get());
                        output.accept(ModItems.SONG_LANTERN_GLASS.get());
                        output.accept(ModItems.ARCHIVE_LANTERN_GLASS.get());
                        output.accept(ModItems.TIDE_SMOOTH_STONE.get());
                        output.accept(ModItems.MIRROR_SAND.get());
                        // The main tab accepts 345 entries: 204 before the label and 141 after it.
                        // With all of them enabled, nine per row gives 38 full rows plus a last
                        // row holding 3 stacks, the last being this one.
                        output.accept(ModItems.PEARL_CORAL_BLOCK.get());
                    })
                    .build()
    );

    /**
     * Equipment tab, with id unknown_echoes:unknown_echoes_equipment and title key
     * itemGroup.unknown_echoes.equipment. The builder passes two ordering constraints to the tab
     * sorter: COMBAT as a tab that comes before this one, and the main tab's key as one that comes
     * after it. The getKey() call runs inside the supplier, after UNKNOWN_ECHOES_TAB has been
     * assigned, so it never sees a null field. The icon uses ECHO_OATHBLADE, which this tab also
     * lists.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EQUIPMENT_TAB = CREATIVE_MODE_TABS.register(
            "unknown_echoes_equipment",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.unknown_echoes.equipment"))
                    .withTabsAfter(UNKNOWN_ECHOES_TAB.getKey())
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.ECHO_OATHBLADE.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The weapons come first, then tools, then armour, then the single
                        // WORLD_ECHO_WINGS entry. All the rules of the main tab's callback apply
                        // here too, including the error on duplicates, but only within this tab,
                        // so an item may also be accepted by another tab.
                        output.accept(ModItems.ECHO_BROADSWORD.get());
                        output.accept(ModItems.ECHO_BATTLEAXE.get());
                        output.accept(ModItems.ECHO_LONGBOW.get());
                        output.accept(ModItems.WIND_SPEAR.get());
                        output.accept(ModItems.TIDE_CROSSBOW.get());
                        output.accept(ModItems.TRUE_SIGHT_BLADE.get());
                        output.accept(ModItems.SILENCE_SCYTHE.get());
                        output.accept(ModItems.CRYSTAL_SONG_STAFF.get());
                        output.accept(ModItems.BROKEN_BELL_HAMMER.get());
                        output.accept(ModItems.DREAM_BLOOM_BOW.get());
                        output.accept(ModItems.GRAVITY_INVERSION_BOW.get());
                        output.accept(ModItems.ASH_SCRIPT_CROSSBOW.get());
                        output.accept(ModItems.ECHO_OATHBLADE.get());
                        output.accept(ModItems.GRAVITY_HAMMER.get());
                        output.accept(ModItems.RIFT_DAGGER.get());
                        output.accept(ModItems.ANCHOR_BLADE.get());
                        output.accept(ModItems.FOLDED_GLAIVE.get());
                        output.accept(ModItems.PALIMPSEST_SABER.get());
                        output.accept(ModItems.ORRERY_LANCE.get());
                        output.accept(ModItems.WORLD_RIFT_GREATSWORD.get());
                        output.accept(ModItems.FIVEFOLD_STAR_SPEAR.get());
                        // The tool block starts here at entry 22 of the tab, so with every entry
                        // enabled ECHO_PICKAXE sits in the fourth slot of the third row. Any entry
                        // inserted above it shifts the whole tool block and everything after it.
                        output.accept(ModItems.ECHO_PICKAXE.get());
                        output.accept(ModItems.ECHO_SHOVEL.get());
                        output.accept(ModItems.ECHO_HATCHET.get());
                        output.accept(ModItems.ECHO_HOE.get());
                        output.accept(ModItems.ECHO_SHEARS.get());
                        output.accept(ModItems.ECHO_FISHING_ROD.get());
                        output.accept(ModItems.ECHO_BRUSH.get());
                        output.accept(ModItems.ECHO_IGNITER.get());
                        output.accept(ModItems.DEEP_ALLOY_PICKAXE.get());
                        output.accept(ModItems.DEEP_ALLOY_SHOVEL.get());
                        output.accept(ModItems.DEEP_ALLOY_AXE.get());
                        output.accept(ModItems.DEEP_ALLOY_HOE.get());
                        output.accept(ModItems.ARCHIVE_CHISEL.get());
                        output.accept(ModItems.ORRERY_CALIBRATOR.get());
                        output.accept(ModItems.HUSHED_PILGRIMAGE_BELL.get());
                        output.accept(ModItems.FRACTURE_SURVEYOR.get());
                        output.accept(ModItems.REALM_FIELD_LENS.get());
                        output.accept(ModItems.STORM_COMPASS.get());
                        output.accept(ModItems.TIDE_LANTERN.get());
                        output.accept(ModItems.ECHO_LENS.get());
                        output.accept(ModItems.TIME_HOURGLASS.get());
                        output.accept(ModItems.DIMENSION_ANCHOR.get());
                        output.accept(ModItems.RIFT_ANCHOR.get());
                        output.accept(ModItems.RIFTWING_RELAY.get());
                        output.accept(ModItems.PERPETUAL_ECHO_CORE.get());
                        // Armour comes in ten sets of four, always listed helmet, chestplate,
                        // leggings, boots. The block starts at entry 47, the second slot of the
                        // sixth row when every entry is enabled. Four does not divide nine, so
                        // most sets wrap across two rows.
                        output.accept(ModItems.EXPLORER_HELMET.get());
                        output.accept(ModItems.EXPLORER_CHESTPLATE.get());
                        output.accept(ModItems.EXPLORER_LEGGINGS.get());
                        output.accept(ModItems.EXPLORER_BOOTS.get());
                        output.accept(ModItems.LISTENER_HELMET.get());
                        output.accept(ModItems.LISTENER_CHESTPLATE.get());
                        output.accept(ModItems.LISTENER_LEGGINGS.get());
                        output.accept(ModItems.LISTENER_BOOTS.get());
                        output.accept(ModItems.ECHO_TRAVELER_HELMET.get());
                        output.accept(ModItems.ECHO_TRAVELER_CHESTPLATE.get());
                        output.accept(ModItems.ECHO_TRAVELER_LEGGINGS.get());
                        output.accept(ModItems.ECHO_TRAVELER_BOOTS.get());
                        output.accept(ModItems.WIND_WALKER_HELMET.get());
                        output.accept(ModItems.WIND_WALKER_CHESTPLATE.get());
                        output.accept(ModItems.WIND_WALKER_LEGGINGS.get());
                        output.accept(ModItems.WIND_WALKER_BOOTS.get());
                        output.accept(ModItems.TIDE_STALKER_HELMET.get());
                        output.accept(ModItems.TIDE_STALKER_CHESTPLATE.get());
                        output.accept(ModItems.TIDE_STALKER_LEGGINGS.get());
                        output.accept(ModItems.TIDE_STALKER_BOOTS.get());
                        output.accept(ModItems.TRUE_SIGHT_SHADOW_HELMET.get());
                        output.accept(ModItems.TRUE_SIGHT_SHADOW_CHESTPLATE.get());
                        output.accept(ModItems.TRUE_SIGHT_SHADOW_LEGGINGS.get());
                        output.accept(ModItems.TRUE_SIGHT_SHADOW_BOOTS.get());
                        output.accept(ModItems.SILENT_WATCH_HELMET.get());
                        output.accept(ModItems.SILENT_WATCH_CHESTPLATE.get());
                        output.accept(ModItems.SILENT_WATCH_LEGGINGS.get());
                        output.accept(ModItems.SILENT_WATCH_BOOTS.get());
                        output.accept(ModItems.ECHO_OATH_HELMET.get());
                        output.accept(ModItems.ECHO_OATH_CHESTPLATE.get());
                        output.accept(ModItems.ECHO_OATH_LEGGINGS.get());
                        output.accept(ModItems.ECHO_OATH_BOOTS.get());
                        output.accept(ModItems.ABYSS_WALKER_HELMET.get());
                        output.accept(ModItems.ABYSS_WALKER_CHESTPLATE.get());
                        output.accept(ModItems.ABYSS_WALKER_LEGGINGS.get());
                        output.accept(ModItems.ABYSS_WALKER_BOOTS.get());
                        output.accept(ModItems.RESONATOR_HELMET.get());
                        output.accept(ModItems.RESONATOR_CHESTPLATE.get());
                        output.accept(ModItems.RESONATOR_LEGGINGS.get());
                        output.accept(ModItems.RESONATOR_BOOTS.get());
                        // This is the 87th and last equipment entry. With every entry enabled, the
                        // tab fills nine full rows and places this stack in the sixth slot of the
                        // tenth row.
                        output.accept(ModItems.WORLD_ECHO_WINGS.get());
                    })
                    .build()
    );

    /**
     * Spawn egg tab, with id unknown_echoes:unknown_echoes_spawn_eggs and title key
     * itemGroup.unknown_echoes.spawn_eggs. It declares COMBAT as coming before it and passes the
     * equipment tab's key to withTabsAfter, reading that key inside the supplier just as the
     * equipment tab does with the main tab. The icon is ECHO_WANDERER_SPAWN_EGG, which is also the
     * first entry.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SPAWN_EGGS_TAB = CREATIVE_MODE_TABS.register(
            "unknown_echoes_spawn_eggs",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.unknown_echoes.spawn_eggs"))
                    .withTabsAfter(EQUIPMENT_TAB.getKey())
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> ModItems.ECHO_WANDERER_SPAWN_EGG.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Each holder here resolves to a spawn egg item from ModItems. An egg that
                        // is registered but not accepted here does not appear in this tab, and the
                        // search tab does not pick it up through this tab either, because search
                        // entries come from these same calls.
                        output.accept(ModItems.ECHO_WANDERER_SPAWN_EGG.get());
                        output.accept(ModItems.FORGOTTEN_COLOSSUS_SPAWN_EGG.get());
                        output.accept(ModItems.ABYSS_WATCHER_SPAWN_EGG.get());
                        output.accept(ModItems.VOID_PROPHET_SPAWN_EGG.get());
                        output.accept(ModItems.RIFT_WARDEN_SPAWN_EGG.get());
                        output.accept(ModItems.WORLD_ECHO_SPAWN_EGG.get());
                        output.accept(ModItems.MIRROR_GUARDIAN_SPAWN_EGG.get());
                        output.accept(ModItems.SILENT_WALKER_SPAWN_EGG.get());
                        output.accept(ModItems.CRYSTAL_FEATHER_BIRD_SPAWN_EGG.get());
                        output.accept(ModItems.STORM_WEAVER_SPAWN_EGG.get());
                        output.accept(ModItems.SILENT_PRIEST_SPAWN_EGG.get());
                        output.accept(ModItems.TIDE_LANTERN_KEEPER_SPAWN_EGG.get());
                        output.accept(ModItems.TIDE_WATER_SHADE_SPAWN_EGG.get());
                        output.accept(ModItems.MIRROR_DUST_BUTLER_SPAWN_EGG.get());
                        output.accept(ModItems.LOST_TRAVELER_SPAWN_EGG.get());
                        output.accept(ModItems.ECHO_DEER_SPAWN_EGG.get());
                        output.accept(ModItems.GLOW_RABBIT_SPAWN_EGG.get());
                        output.accept(ModItems.MIRROR_TAIL_FISH_SPAWN_EGG.get());
                        output.accept(ModItems.ECHO_CUTTLEFISH_SPAWN_EGG.get());
                        output.accept(ModItems.PEARLBACK_RAY_SPAWN_EGG.get());
                        output.accept(ModItems.MOSS_BACK_TURTLE_SPAWN_EGG.get());
                        output.accept(ModItems.DREAMING_DEER_SPAWN_EGG.get());
                        output.accept(ModItems.CRYSTAL_CHIME_SPIRIT_SPAWN_EGG.get());
                        output.accept(ModItems.BROKEN_BELL_GUARD_SPAWN_EGG.get());
                        output.accept(ModItems.CRYSTAL_NOISE_WISP_SPAWN_EGG.get());
                        output.accept(ModItems.BROKEN_BELL_CROW_SPAWN_EGG.get());
                        output.accept(ModItems.LOST_RECORDER_SPAWN_EGG.get());
                        output.accept(ModItems.WIND_SAC_MOTH_SPAWN_EGG.get());
                        output.accept(ModItems.WIND_ERODED_SENTINEL_SPAWN_EGG.get());
                        // The order here has no grouping rule that the code enforces; creatures,
                        // guardians and fauna interleave in whatever sequence the calls take. Only
                        // call order decides slot positions.
                        output.accept(ModItems.ECHO_REMNANT_SPAWN_EGG.get());
                        output.accept(ModItems.WATER_SHADOW_SPAWN_EGG.get());
                        output.accept(ModItems.MIRROR_DUST_DECOY_SPAWN_EGG.get());
                        output.accept(ModItems.CRYSTAL_SONGKEEPER_SPAWN_EGG.get());
                        output.accept(ModItems.BROKEN_BELL_KEEPER_SPAWN_EGG.get());
                        output.accept(ModItems.DREAM_BLOOM_KEEPER_SPAWN_EGG.get());
                        output.accept(ModItems.LOST_RECORDER_CHIEF_SPAWN_EGG.get());
                        output.accept(ModItems.INVERTED_GATEKEEPER_SPAWN_EGG.get());
                        output.accept(ModItems.ASH_SCRIBE_SPAWN_EGG.get());
                        output.accept(ModItems.FOLDPAGE_BUG_SPAWN_EGG.get());
                        output.accept(ModItems.ANCHOR_SHELL_BEAST_SPAWN_EGG.get());
                        output.accept(ModItems.ABYSS_LURKER_SPAWN_EGG.get());
                        output.accept(ModItems.VOID_WANDERER_SPAWN_EGG.get());
                        output.accept(ModItems.RIFT_GLIDER_SPAWN_EGG.get());
                        output.accept(ModItems.ASHBACK_GRAZER_SPAWN_EGG.get());
                        output.accept(ModItems.HUSHLIGHT_JELLY_SPAWN_EGG.get());
                        output.accept(ModItems.FOLDED_MANTIS_SPAWN_EGG.get());
                        output.accept(ModItems.GRAVITY_RAM_SPAWN_EGG.get());
                        // This is the 48th and last egg. With every entry enabled, five full rows
                        // of nine hold 45 eggs, and this one fills the third slot of the sixth
                        // row.
                        output.accept(ModItems.ASHVEIL_STALKER_SPAWN_EGG.get());
                    })
                    .build()
    );
}
