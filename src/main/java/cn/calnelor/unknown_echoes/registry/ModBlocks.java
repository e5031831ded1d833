/*
 * Declares the mod's blocks in one deferred register, as static DeferredBlock holders that other
 * code reads through get() once registration has run. An entry takes one of a few shapes: a plain
 * Block from Properties, a vanilla shape class built by a method reference, a stair, slab or wall
 * that copies a base block inside a supplier, or a mod class given extra constructor arguments.
 * Copying shapes resolve their base only when their supplier runs, so that base must come earlier
 * in the same register. Three private helpers fix the properties of repeated kinds of block, and
 * because they call BLOCKS from static initializers, BLOCKS is declared first.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.artifact.ArtifactStationBlock;
import cn.calnelor.unknown_echoes.block.RewardAltarBlock;
import cn.calnelor.unknown_echoes.block.boss.MiniBossSpawnerBlock;
import cn.calnelor.unknown_echoes.block.deep.GravityCoreAltarBlock;
import cn.calnelor.unknown_echoes.block.deep.GravityFieldCoreBlock;
import cn.calnelor.unknown_echoes.block.puzzle.ChimeEchoCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.FoldpagePairCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.FoldpageTileBlock;
import cn.calnelor.unknown_echoes.block.puzzle.ProjectionResonanceDoorBlock;
import cn.calnelor.unknown_echoes.block.puzzle.ProjectionResonancePlateBlock;
import cn.calnelor.unknown_echoes.block.puzzle.PuzzleCoreBlock;
import cn.calnelor.unknown_echoes.block.puzzle.PuzzleCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.SequenceRuneBlock;
import cn.calnelor.unknown_echoes.block.CommunalEchoTableBlock;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.block.RealmServicePlinthBlock;
import cn.calnelor.unknown_echoes.block.beacon.AbyssBeaconBlock;
import cn.calnelor.unknown_echoes.block.beacon.EchoBeaconBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepBiomePlantBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepCalibrationNodeBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepProvisionBrazierBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepRouteNodeBlock;
import cn.calnelor.unknown_echoes.block.deep.SpaceAnchorBlock;
import cn.calnelor.unknown_echoes.block.tide.TideCoreAltarBlock;
import cn.calnelor.unknown_echoes.block.truesight.TrueSightAltarBlock;
import cn.calnelor.unknown_echoes.block.deep.VoidCoreAltarBlock;
import cn.calnelor.unknown_echoes.block.deep.VoidStabilizerBlock;
import cn.calnelor.unknown_echoes.block.deep.EndingRecordTableBlock;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceAltarBlock;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's blocks. Each block that players place also has a BlockItem in ModItems.
 */
public final class ModBlocks {
    /**
     * Must stay the first field. Static initializers run top to bottom, and every field below,
     * including those filled by the stone, plant and landmarkPlant helpers, calls BLOCKS while the
     * class loads, so a BLOCKS declared further down would still be null at those points. Each
     * name is joined to the mod id as the registry key, so names must be unique within this
     * register.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(UnknownEchoes.MODID);

    /**
     * The stone profile shared by many blocks here: hardness 1.5 and blast resistance 6.0, the
     * same pair vanilla stone uses. requiresCorrectToolForDrops makes the block drop nothing when
     * it is broken without the correct tool, and block tags, not these properties, decide which
     * tool counts.
     */
    public static final DeferredBlock<Block> ECHO_STONE_BRICKS = BLOCKS.registerSimpleBlock("echo_stone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * StairBlock takes the base block's default state as well as its properties, and both come
     * from ECHO_STONE_BRICKS.get(). The calls sit inside the supplier because get() only works
     * once the bricks are registered, and the bricks' entry is declared above. ofFullCopy copies
     * the bricks' properties, so the stairs get hardness 1.5, resistance 6.0 and the tool rule
     * without restating them.
     */
    public static final DeferredBlock<StairBlock> ECHO_STONE_BRICK_STAIRS = BLOCKS.register("echo_stone_brick_stairs",
            () -> new StairBlock(ECHO_STONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(ECHO_STONE_BRICKS.get())));
    /**
     * The slab and wall copy the same base properties. Changing the strength of ECHO_STONE_BRICKS
     * therefore changes all four blocks of the set at once, with no edit to these lines.
     */
    public static final DeferredBlock<SlabBlock> ECHO_STONE_BRICK_SLAB = BLOCKS.register("echo_stone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ECHO_STONE_BRICKS.get())));
    /**
     * Walls take only properties; unlike stairs they need no base state.
     */
    public static final DeferredBlock<WallBlock> ECHO_STONE_BRICK_WALL = BLOCKS.register("echo_stone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(ECHO_STONE_BRICKS.get())));
    /**
     * Cracked bricks and rune bricks write out the stone profile themselves instead of copying it,
     * so they stay at 1.5 and 6.0 even if the base bricks change.
     */
    public static final DeferredBlock<Block> CRACKED_ECHO_STONE_BRICKS = BLOCKS.registerSimpleBlock("cracked_echo_stone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ECHO_RUNE_BRICKS = BLOCKS.registerSimpleBlock("echo_rune_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * registerBlock passes the Properties given here to the RotatedPillarBlock::new factory, so
     * the log gets that vanilla class's axis-based placement. strength(2.0F) sets both hardness
     * and resistance to 2.0, and with no tool rule its drops are not gated on a tool.
     */
    public static final DeferredBlock<RotatedPillarBlock> ECHO_LOG = BLOCKS.registerBlock("echo_log",
            RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    /**
     * The planks are a plain Block with the same 2.0 strength as the log, so the two take the same
     * time to break.
     */
    public static final DeferredBlock<Block> ECHO_PLANKS = BLOCKS.registerSimpleBlock("echo_planks",
            BlockBehaviour.Properties.of().strength(2.0F));
    /**
     * The leaves break quickly at 0.2. noOcclusion marks the block as not hiding its neighbours'
     * faces, so blocks behind its gaps still render.
     */
    public static final DeferredBlock<LeavesBlock> ECHO_LEAVES = BLOCKS.registerBlock("echo_leaves",
            LeavesBlock::new, BlockBehaviour.Properties.of().strength(0.2F).noOcclusion());
    public static final DeferredBlock<RotatedPillarBlock> WHISPERING_LOG = BLOCKS.registerBlock("whispering_log",
            RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final DeferredBlock<Block> WHISPERING_PLANKS = BLOCKS.registerSimpleBlock("whispering_planks",
            BlockBehaviour.Properties.of().strength(2.0F));
    /**
     * Unlike echo stone, the whispering set takes its stairs, slab and wall from this timber
     * frame, not from the planks above. The three shapes therefore copy the frame's 2.0 strength
     * and carry no tool rule.
     */
    public static final DeferredBlock<Block> WHISPERING_TIMBER_FRAME = BLOCKS.registerSimpleBlock("whispering_timber_frame",
            BlockBehaviour.Properties.of().strength(2.0F));
    /**
     * As with echo stone, the stairs resolve both the base state and the properties from the frame
     * inside the supplier, so the frame's entry has to stay ahead of this one in BLOCKS.
     */
    public static final DeferredBlock<StairBlock> WHISPERING_TIMBER_STAIRS = BLOCKS.register("whispering_timber_stairs",
            () -> new StairBlock(WHISPERING_TIMBER_FRAME.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(WHISPERING_TIMBER_FRAME.get())));
    public static final DeferredBlock<SlabBlock> WHISPERING_TIMBER_SLAB = BLOCKS.register("whispering_timber_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(WHISPERING_TIMBER_FRAME.get())));
    public static final DeferredBlock<WallBlock> WHISPERING_TIMBER_WALL = BLOCKS.register("whispering_timber_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(WHISPERING_TIMBER_FRAME.get())));
    public static final DeferredBlock<LeavesBlock> WHISPERING_LEAVES = BLOCKS.registerBlock("whispering_leaves",
            LeavesBlock::new, BlockBehaviour.Properties.of().strength(0.2F).noOcclusion());
    /**
     * The tidewood set stops at log, planks and leaves, with no stair, slab or wall shapes in this
     * register.
     */
    public static final DeferredBlock<RotatedPillarBlock> TIDEWOOD_LOG = BLOCKS.registerBlock("tidewood_log",
            RotatedPillarBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final DeferredBlock<Block> TIDEWOOD_PLANKS = BLOCKS.registerSimpleBlock("tidewood_planks",
            BlockBehaviour.Properties.of().strength(2.0F));
    public static final DeferredBlock<LeavesBlock> TIDEWOOD_LEAVES = BLOCKS.registerBlock("tidewood_leaves",
            LeavesBlock::new, BlockBehaviour.Properties.of().strength(0.2F).noOcclusion());
    /**
     * Mirror stone is the raw block and has no shapes of its own; MIRROR_STONE_BRICKS below is the
     * base that the mirror shapes copy.
     */
    public static final DeferredBlock<Block> MIRROR_STONE = BLOCKS.registerSimpleBlock("mirror_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * The mirror stairs, slab and wall resolve this holder in their suppliers, so renaming or
     * removing it breaks those three entries.
     */
    public static final DeferredBlock<Block> MIRROR_STONE_BRICKS = BLOCKS.registerSimpleBlock("mirror_stone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> MIRROR_STONE_BRICK_STAIRS = BLOCKS.register("mirror_stone_brick_stairs",
            () -> new StairBlock(MIRROR_STONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(MIRROR_STONE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> MIRROR_STONE_BRICK_SLAB = BLOCKS.register("mirror_stone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(MIRROR_STONE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> MIRROR_STONE_BRICK_WALL = BLOCKS.register("mirror_stone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(MIRROR_STONE_BRICKS.get())));
    public static final DeferredBlock<Block> WIND_ETCHED_STONE = BLOCKS.registerSimpleBlock("wind_etched_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * Wind-etched bricks are the base of the next three shapes; the raw wind-etched stone above
     * has no shapes.
     */
    public static final DeferredBlock<Block> WIND_ETCHED_BRICKS = BLOCKS.registerSimpleBlock("wind_etched_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> WIND_ETCHED_BRICK_STAIRS = BLOCKS.register("wind_etched_brick_stairs",
            () -> new StairBlock(WIND_ETCHED_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(WIND_ETCHED_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> WIND_ETCHED_BRICK_SLAB = BLOCKS.register("wind_etched_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(WIND_ETCHED_BRICKS.get())));
    public static final DeferredBlock<WallBlock> WIND_ETCHED_BRICK_WALL = BLOCKS.register("wind_etched_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(WIND_ETCHED_BRICKS.get())));
    /**
     * Cracked mirror bricks stand apart from the mirror stone set and copy nothing, so their stone
     * profile is written out again.
     */
    public static final DeferredBlock<Block> CRACKED_MIRROR_BRICKS = BLOCKS.registerSimpleBlock("cracked_mirror_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * The ores use strength(3.0F), which sets hardness and resistance alike. That gives twice the
     * hardness of the stone bricks (3.0 against 1.5) but half their blast resistance (3.0 against
     * 6.0), and the tool rule means a wrong tool yields no drop.
     */
    public static final DeferredBlock<Block> ECHO_AMBER_ORE = BLOCKS.registerSimpleBlock("echo_amber_ore",
            BlockBehaviour.Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> BROKEN_BELL_ORE = BLOCKS.registerSimpleBlock("broken_bell_ore",
            BlockBehaviour.Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> TIDE_SALT_ORE = BLOCKS.registerSimpleBlock("tide_salt_ore",
            BlockBehaviour.Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SKY_QUARTZ_ORE = BLOCKS.registerSimpleBlock("sky_quartz_ore",
            BlockBehaviour.Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    /**
     * Echo cliff stone has no bricks or shapes; it is a lone stone-profile cube.
     */
    public static final DeferredBlock<Block> ECHO_CLIFF_STONE = BLOCKS.registerSimpleBlock("echo_cliff_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> MIRROR_DUST_STONE = BLOCKS.registerSimpleBlock("mirror_dust_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> MIRROR_DUST_BRICKS = BLOCKS.registerSimpleBlock("mirror_dust_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> MIRROR_DUST_BRICK_STAIRS = BLOCKS.register("mirror_dust_brick_stairs",
            () -> new StairBlock(MIRROR_DUST_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(MIRROR_DUST_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> MIRROR_DUST_BRICK_SLAB = BLOCKS.register("mirror_dust_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(MIRROR_DUST_BRICKS.get())));
    public static final DeferredBlock<WallBlock> MIRROR_DUST_BRICK_WALL = BLOCKS.register("mirror_dust_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(MIRROR_DUST_BRICKS.get())));
    public static final DeferredBlock<Block> FRACTURED_MIRROR_TILE = BLOCKS.registerSimpleBlock("fractured_mirror_tile",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * The echo strata run follows the usual layout: raw stone, then bricks, then stairs, slab and
     * wall copied from the bricks, then decorative variants with the stone profile written out.
     */
    public static final DeferredBlock<Block> ECHO_STRATA = BLOCKS.registerSimpleBlock("echo_strata",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ECHO_STRATA_BRICKS = BLOCKS.registerSimpleBlock("echo_strata_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> ECHO_STRATA_BRICK_STAIRS = BLOCKS.register("echo_strata_brick_stairs",
            () -> new StairBlock(ECHO_STRATA_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(ECHO_STRATA_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> ECHO_STRATA_BRICK_SLAB = BLOCKS.register("echo_strata_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ECHO_STRATA_BRICKS.get())));
    public static final DeferredBlock<WallBlock> ECHO_STRATA_BRICK_WALL = BLOCKS.register("echo_strata_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(ECHO_STRATA_BRICKS.get())));
    public static final DeferredBlock<Block> CHISELED_ECHO_STRATA = BLOCKS.registerSimpleBlock("chiseled_echo_strata",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ARCHIVE_MOSAIC = BLOCKS.registerSimpleBlock("archive_mosaic",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RESONANT_CLIFF_CRYSTAL = BLOCKS.registerSimpleBlock("resonant_cliff_crystal",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SONGSTONE = BLOCKS.registerSimpleBlock("songstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * Songstone bricks are the base of the songstone shapes; the chiseled, tile and cracked
     * variants after them are separate cubes.
     */
    public static final DeferredBlock<Block> SONGSTONE_BRICKS = BLOCKS.registerSimpleBlock("songstone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> SONGSTONE_BRICK_STAIRS = BLOCKS.register("songstone_brick_stairs",
            () -> new StairBlock(SONGSTONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(SONGSTONE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> SONGSTONE_BRICK_SLAB = BLOCKS.register("songstone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(SONGSTONE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> SONGSTONE_BRICK_WALL = BLOCKS.register("songstone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(SONGSTONE_BRICKS.get())));
    public static final DeferredBlock<Block> CHISELED_SONGSTONE = BLOCKS.registerSimpleBlock("chiseled_songstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SONGSTONE_TILES = BLOCKS.registerSimpleBlock("songstone_tiles",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> CRACKED_SONGSTONE_BRICKS = BLOCKS.registerSimpleBlock("cracked_songstone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RESONANT_GEODE = BLOCKS.registerSimpleBlock("resonant_geode",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ASHEN_BELLSTONE = BLOCKS.registerSimpleBlock("ashen_bellstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ASHEN_BELLSTONE_BRICKS = BLOCKS.registerSimpleBlock("ashen_bellstone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> ASHEN_BELLSTONE_BRICK_STAIRS = BLOCKS.register("ashen_bellstone_brick_stairs",
            () -> new StairBlock(ASHEN_BELLSTONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(ASHEN_BELLSTONE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> ASHEN_BELLSTONE_BRICK_SLAB = BLOCKS.register("ashen_bellstone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ASHEN_BELLSTONE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> ASHEN_BELLSTONE_BRICK_WALL = BLOCKS.register("ashen_bellstone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(ASHEN_BELLSTONE_BRICKS.get())));
    public static final DeferredBlock<Block> RUSTED_BELLSTONE = BLOCKS.registerSimpleBlock("rusted_bellstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> CLOCKWORK_SCRAP_BLOCK = BLOCKS.registerSimpleBlock("clockwork_scrap_block",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> REEF_LIMESTONE = BLOCKS.registerSimpleBlock("reef_limestone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> REEF_LIMESTONE_BRICKS = BLOCKS.registerSimpleBlock("reef_limestone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> REEF_LIMESTONE_BRICK_STAIRS = BLOCKS.register("reef_limestone_brick_stairs",
            () -> new StairBlock(REEF_LIMESTONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(REEF_LIMESTONE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> REEF_LIMESTONE_BRICK_SLAB = BLOCKS.register("reef_limestone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(REEF_LIMESTONE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> REEF_LIMESTONE_BRICK_WALL = BLOCKS.register("reef_limestone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(REEF_LIMESTONE_BRICKS.get())));
    public static final DeferredBlock<Block> TIDEWORN_REEFSTONE = BLOCKS.registerSimpleBlock("tideworn_reefstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * A plain Block, so this coral block has none of vanilla coral's behaviour, such as dying out
     * of water; it is a stone-profile cube.
     */
    public static final DeferredBlock<Block> TIDELIGHT_CORAL_BLOCK = BLOCKS.registerSimpleBlock("tidelight_coral_block",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * The silent mudstone set uses the raw, then bricks, then shapes layout; ROOTBOUND_MUDSTONE
     * and BOGLIGHT_STONE after it are lone cubes.
     */
    public static final DeferredBlock<Block> SILENT_MUDSTONE = BLOCKS.registerSimpleBlock("silent_mudstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SILENT_MUDSTONE_BRICKS = BLOCKS.registerSimpleBlock("silent_mudstone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> SILENT_MUDSTONE_BRICK_STAIRS = BLOCKS.register("silent_mudstone_brick_stairs",
            () -> new StairBlock(SILENT_MUDSTONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(SILENT_MUDSTONE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> SILENT_MUDSTONE_BRICK_SLAB = BLOCKS.register("silent_mudstone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(SILENT_MUDSTONE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> SILENT_MUDSTONE_BRICK_WALL = BLOCKS.register("silent_mudstone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(SILENT_MUDSTONE_BRICKS.get())));
    public static final DeferredBlock<Block> ROOTBOUND_MUDSTONE = BLOCKS.registerSimpleBlock("rootbound_mudstone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * Nothing here sets a light level, and without lightLevel in its properties the block emits no
     * light.
     */
    public static final DeferredBlock<Block> BOGLIGHT_STONE = BLOCKS.registerSimpleBlock("boglight_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * FOLDED_SLATE is the native ground handed to FOLDED_SPOREBLOOM below, which receives this
     * holder itself.
     */
    public static final DeferredBlock<Block> FOLDED_SLATE = BLOCKS.registerSimpleBlock("folded_slate",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> FOLDED_SLATE_BRICKS = BLOCKS.registerSimpleBlock("folded_slate_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> FOLDED_SLATE_BRICK_STAIRS = BLOCKS.register("folded_slate_brick_stairs",
            () -> new StairBlock(FOLDED_SLATE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(FOLDED_SLATE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> FOLDED_SLATE_BRICK_SLAB = BLOCKS.register("folded_slate_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(FOLDED_SLATE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> FOLDED_SLATE_BRICK_WALL = BLOCKS.register("folded_slate_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(FOLDED_SLATE_BRICKS.get())));
    public static final DeferredBlock<Block> CHISELED_FOLDED_SLATE = BLOCKS.registerSimpleBlock("chiseled_folded_slate",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RESONANT_FOLDED_SLATE = BLOCKS.registerSimpleBlock("resonant_folded_slate",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * GRAVITY_SHALE is the native ground of two plants below, GRAVITY_BELL and WEIGHTLESS_BLOOM.
     */
    public static final DeferredBlock<Block> GRAVITY_SHALE = BLOCKS.registerSimpleBlock("gravity_shale",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> GRAVITY_SHALE_BRICKS = BLOCKS.registerSimpleBlock("gravity_shale_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> GRAVITY_SHALE_BRICK_STAIRS = BLOCKS.register("gravity_shale_brick_stairs",
            () -> new StairBlock(GRAVITY_SHALE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(GRAVITY_SHALE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> GRAVITY_SHALE_BRICK_SLAB = BLOCKS.register("gravity_shale_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(GRAVITY_SHALE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> GRAVITY_SHALE_BRICK_WALL = BLOCKS.register("gravity_shale_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(GRAVITY_SHALE_BRICKS.get())));
    public static final DeferredBlock<Block> BANDED_GRAVITY_SHALE = BLOCKS.registerSimpleBlock("banded_gravity_shale",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SUSPENDED_CRYSTAL = BLOCKS.registerSimpleBlock("suspended_crystal",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * ABYSSAL_STONE is the native ground of HUSH_THORN and VOIDCAP below.
     */
    public static final DeferredBlock<Block> ABYSSAL_STONE = BLOCKS.registerSimpleBlock("abyssal_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ABYSSAL_STONE_BRICKS = BLOCKS.registerSimpleBlock("abyssal_stone_bricks",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<StairBlock> ABYSSAL_STONE_BRICK_STAIRS = BLOCKS.register("abyssal_stone_brick_stairs",
            () -> new StairBlock(ABYSSAL_STONE_BRICKS.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(ABYSSAL_STONE_BRICKS.get())));
    public static final DeferredBlock<SlabBlock> ABYSSAL_STONE_BRICK_SLAB = BLOCKS.register("abyssal_stone_brick_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ABYSSAL_STONE_BRICKS.get())));
    public static final DeferredBlock<WallBlock> ABYSSAL_STONE_BRICK_WALL = BLOCKS.register("abyssal_stone_brick_wall",
            () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(ABYSSAL_STONE_BRICKS.get())));
    public static final DeferredBlock<Block> VEINED_ABYSSAL_STONE = BLOCKS.registerSimpleBlock("veined_abyssal_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> MUTE_CRYSTAL = BLOCKS.registerSimpleBlock("mute_crystal",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * Built exactly as the stone blocks are, with the same 1.5 and 6.0 profile and the same tool
     * rule.
     */
    public static final DeferredBlock<Block> RESONANCE_ALLOY_BLOCK = BLOCKS.registerSimpleBlock("resonance_alloy_block",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> PALIMPSEST_BLOCK = BLOCKS.registerSimpleBlock("palimpsest_block",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ORRERY_PRISM_BLOCK = BLOCKS.registerSimpleBlock("orrery_prism_block",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> ECHO_MOSSY_STONE = BLOCKS.registerSimpleBlock("echo_mossy_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> WIND_CHISELED_STONE = BLOCKS.registerSimpleBlock("wind_chiseled_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * The lantern glass blocks break at 0.3, as vanilla glass does, and use noOcclusion so that
     * faces behind them still render. Like BOGLIGHT_STONE they set no light level, so these
     * properties alone make them give off no light.
     */
    public static final DeferredBlock<Block> SKY_LAMP_GLASS = BLOCKS.registerSimpleBlock("sky_lamp_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> REEF_LANTERN_GLASS = BLOCKS.registerSimpleBlock("reef_lantern_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> BELL_LANTERN_GLASS = BLOCKS.registerSimpleBlock("bell_lantern_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> HUSH_LANTERN_GLASS = BLOCKS.registerSimpleBlock("hush_lantern_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> FOLD_LANTERN_GLASS = BLOCKS.registerSimpleBlock("fold_lantern_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> SONG_LANTERN_GLASS = BLOCKS.registerSimpleBlock("song_lantern_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> ARCHIVE_LANTERN_GLASS = BLOCKS.registerSimpleBlock("archive_lantern_glass",
            BlockBehaviour.Properties.of().strength(0.3F).noOcclusion());
    public static final DeferredBlock<Block> TIDE_SMOOTH_STONE = BLOCKS.registerSimpleBlock("tide_smooth_stone",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * Made with registerSimpleBlock, so it is a plain Block and does not fall the way vanilla sand
     * does. Its strength is 0.5 with no tool rule.
     */
    public static final DeferredBlock<Block> MIRROR_SAND = BLOCKS.registerSimpleBlock("mirror_sand",
            BlockBehaviour.Properties.of().strength(0.5F));
    public static final DeferredBlock<Block> PEARL_CORAL_BLOCK = BLOCKS.registerSimpleBlock("pearl_coral_block",
            BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());

    /**
     * The lattice keeps the 2.0 wood strength but adds noOcclusion, so blocks seen through its
     * gaps still render.
     */
    public static final DeferredBlock<Block> WHISPERING_LATTICE = BLOCKS.registerSimpleBlock("whispering_lattice",
            BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    /**
     * strength(1.5F) sets resistance to 1.5 as well, well below the 6.0 of the stone profile;
     * noOcclusion keeps faces behind the cluster visible.
     */
    public static final DeferredBlock<Block> PRISM_DUST_CLUSTER = BLOCKS.registerSimpleBlock("prism_dust_cluster",
            BlockBehaviour.Properties.of().strength(1.5F).noOcclusion());

    // Deep mechanisms, the trial altars and the mini-boss spawner.
    public static final DeferredBlock<GravityFieldCoreBlock> GRAVITY_FIELD_CORE = BLOCKS.registerBlock("gravity_field_core",
            GravityFieldCoreBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    /**
     * The deep mechanisms pair hardness 3.0 with resistance 1200, the resistance vanilla obsidian
     * has, so they can be mined but hold up against explosions. noOcclusion lets the space around
     * their models render.
     */
    public static final DeferredBlock<VoidStabilizerBlock> VOID_STABILIZER = BLOCKS.registerBlock("void_stabilizer",
            VoidStabilizerBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    public static final DeferredBlock<DeepCalibrationNodeBlock> DEEP_CALIBRATION_NODE = BLOCKS.registerBlock("deep_calibration_node",
            DeepCalibrationNodeBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    /**
     * This altar and VOID_CORE_ALTAR share one block entity type, BOSS_RECHALLENGE_ALTAR in
     * ModBlockEntities, whose valid-block list names both. Adding another altar to that record
     * means adding it to that list as well.
     */
    public static final DeferredBlock<GravityCoreAltarBlock> GRAVITY_CORE_ALTAR = BLOCKS.registerBlock("gravity_core_altar",
            GravityCoreAltarBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    public static final DeferredBlock<VoidCoreAltarBlock> VOID_CORE_ALTAR = BLOCKS.registerBlock("void_core_altar",
            VoidCoreAltarBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    /**
     * The world resonance altar and the ending record table each have their own block entity type
     * in ModBlockEntities, built from the holders here.
     */
    public static final DeferredBlock<WorldResonanceAltarBlock> WORLD_RESONANCE_ALTAR = BLOCKS.registerBlock("world_resonance_altar",
            WorldResonanceAltarBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    /**
     * Same 3.0 and 1200 profile as the other deep mechanisms; its block entity type in
     * ModBlockEntities lists only this block.
     */
    public static final DeferredBlock<EndingRecordTableBlock> ENDING_RECORD_TABLE = BLOCKS.registerBlock("ending_record_table",
            EndingRecordTableBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 1200.0F).noOcclusion());
    /**
     * Hardness -1 makes the spawner unbreakable by players in survival, as bedrock is, and 3600000
     * is bedrock's blast resistance, so explosions leave it standing too. It keeps noOcclusion,
     * unlike the puzzle cores below, which use the same strength without it.
     */
    public static final DeferredBlock<MiniBossSpawnerBlock> MINIBOSS_SPAWNER = BLOCKS.registerBlock("miniboss_spawner",
            MiniBossSpawnerBlock::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noOcclusion());

    // Puzzle blocks: the cores, their inputs, the projection plate and door, and the stone a solved puzzle clears.
    public static final DeferredBlock<PuzzleCoreBlock> PUZZLE_CORE = BLOCKS.register("puzzle_core",
            () -> new PuzzleCoreBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F), PuzzleCoreBlockEntity::new));
    /**
     * All three puzzle cores are the same PuzzleCoreBlock class, and only the block entity
     * constructor passed as the second argument differs. That is why they use a supplier with
     * BLOCKS.register instead of registerBlock, whose factory receives only the properties. Each
     * core's constructor matches the block entity type that ModBlockEntities ties to the same
     * block.
     */
    public static final DeferredBlock<PuzzleCoreBlock> CHIME_ECHO_CORE = BLOCKS.register("chime_echo_core",
            () -> new PuzzleCoreBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F), ChimeEchoCoreBlockEntity::new));
    public static final DeferredBlock<PuzzleCoreBlock> FOLDPAGE_PAIR_CORE = BLOCKS.register("foldpage_pair_core",
            () -> new PuzzleCoreBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F), FoldpagePairCoreBlockEntity::new));
    /**
     * The sequence runes and foldpage tiles are unbreakable in survival (hardness -1, resistance
     * 3600000), so players cannot dig out the puzzle's inputs.
     */
    public static final DeferredBlock<SequenceRuneBlock> SEQUENCE_RUNE = BLOCKS.registerBlock("sequence_rune",
            SequenceRuneBlock::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final DeferredBlock<FoldpageTileBlock> FOLDPAGE_TILE = BLOCKS.registerBlock("foldpage_tile",
            FoldpageTileBlock::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    /**
     * The plate is the one breakable puzzle piece, at 1.5 for both values, and noCollission lets
     * entities pass through it instead of standing on it.
     */
    public static final DeferredBlock<ProjectionResonancePlateBlock> PROJECTION_RESONANCE_PLATE = BLOCKS.registerBlock(
            "projection_resonance_plate", ProjectionResonancePlateBlock::new, BlockBehaviour.Properties.of().strength(1.5F).noCollission());
    /**
     * Unlike the plain GRAVITY_FOLD_DOOR, WIND_DOOR and TIDE_SENSOR_DOOR further down, which break
     * like stone, this door cannot be broken in survival.
     */
    public static final DeferredBlock<ProjectionResonanceDoorBlock> PROJECTION_RESONANCE_DOOR = BLOCKS.registerBlock(
            "projection_resonance_door", ProjectionResonanceDoorBlock::new, BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    /**
     * A plain unbreakable Block with no logic of its own, so whatever clears it acts from outside
     * this block.
     */
    public static final DeferredBlock<Block> SEALED_STONE = BLOCKS.registerSimpleBlock("sealed_stone",
            BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    // The realm facilities.
    public static final DeferredBlock<CommunalEchoTableBlock> COMMUNAL_ECHO_TABLE = BLOCKS.registerBlock("communal_echo_table",
            CommunalEchoTableBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    /**
     * The facilities break at 2.0 for both values, with no tool rule and no occlusion; the habitat
     * chime below is lighter at 1.5.
     */
    public static final DeferredBlock<RealmServicePlinthBlock> REALM_SERVICE_PLINTH = BLOCKS.registerBlock("realm_service_plinth",
            RealmServicePlinthBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    public static final DeferredBlock<RealmHabitatChimeBlock> REALM_HABITAT_CHIME = BLOCKS.registerBlock("realm_habitat_chime",
            RealmHabitatChimeBlock::new, BlockBehaviour.Properties.of().strength(1.5F).noOcclusion());

    // The Echo Realm's flowers (its field-lens flora).
    public static final DeferredBlock<Block> ECHO_FLOWER = BLOCKS.registerSimpleBlock("echo_flower",
            BlockBehaviour.Properties.of().noCollission().noOcclusion());
    /**
     * The flowers call no strength method, so hardness and resistance keep the Properties
     * defaults. As plain Blocks with noCollission they can be walked through, but they lack a
     * vanilla flower's checks, so nothing here removes them when the block under them goes.
     */
    public static final DeferredBlock<Block> DREAM_FLOWER = BLOCKS.registerSimpleBlock("dream_flower",
            BlockBehaviour.Properties.of().noCollission().noOcclusion());
    public static final DeferredBlock<Block> STAR_MIST_BLOOM = BLOCKS.registerSimpleBlock("star_mist_bloom",
            BlockBehaviour.Properties.of().noCollission().noOcclusion());
    public static final DeferredBlock<Block> CRYSTAL_BELLFLOWER = BLOCKS.registerSimpleBlock("crystal_bellflower",
            BlockBehaviour.Properties.of().noCollission().noOcclusion());

    // The beacons and the Deep Echoes route, anchor and provision blocks.
    public static final DeferredBlock<EchoBeaconBlock> RESONANCE_BEACON = BLOCKS.registerBlock("resonance_beacon",
            EchoBeaconBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());
    /**
     * The beacons, route node and anchor use hardness 3.0 with the stone resistance of 6.0, far
     * below the 1200 of the deep mechanisms, so they withstand explosions only about as well as
     * stone.
     */
    public static final DeferredBlock<AbyssBeaconBlock> ABYSS_BEACON = BLOCKS.registerBlock("abyss_beacon",
            AbyssBeaconBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<DeepRouteNodeBlock> DEEP_ROUTE_NODE = BLOCKS.registerBlock("deep_route_node",
            DeepRouteNodeBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<SpaceAnchorBlock> SPACE_ANCHOR = BLOCKS.registerBlock("space_anchor",
            SpaceAnchorBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());
    /**
     * The brazier drops to strength 2.0 for both values, below the 3.0 and 6.0 of the beacons and
     * nodes above it.
     */
    public static final DeferredBlock<DeepProvisionBrazierBlock> DEEP_PROVISION_BRAZIER = BLOCKS.registerBlock("deep_provision_brazier",
            DeepProvisionBrazierBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());

    // The altars of the main bosses' arenas, where each boss is summoned again.
    public static final DeferredBlock<RewardAltarBlock> REWARD_ALTAR = BLOCKS.registerBlock("reward_altar",
            RewardAltarBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());
    /**
     * The tide core and true sight altars share the reward altar's 3.0 and 6.0 profile, and none
     * of these three has a block entity type in ModBlockEntities.
     */
    public static final DeferredBlock<TideCoreAltarBlock> TIDE_CORE_ALTAR = BLOCKS.registerBlock("tide_core_altar",
            TideCoreAltarBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<TrueSightAltarBlock> TRUE_SIGHT_ALTAR = BLOCKS.registerBlock("true_sight_altar",
            TrueSightAltarBlock::new, BlockBehaviour.Properties.of().strength(3.0F, 6.0F).noOcclusion());

    // The artifact stations.
    public static final DeferredBlock<ArtifactStationBlock> ARTIFACT_RECORD_TABLE = BLOCKS.register("artifact_record_table",
            () -> new ArtifactStationBlock(ArtifactStationBlock.Mode.RECORD, BlockBehaviour.Properties.of().strength(2.5F)));
    /**
     * Both tables are one ArtifactStationBlock class, told apart by their Mode value. The mode has
     * to reach the constructor together with the properties, hence the supplier form. Strength is
     * 2.5 with no tool rule and, unlike most facility blocks, no noOcclusion.
     */
    public static final DeferredBlock<ArtifactStationBlock> ARTIFACT_TUNING_TABLE = BLOCKS.register("artifact_tuning_table",
            () -> new ArtifactStationBlock(ArtifactStationBlock.Mode.TUNING, BlockBehaviour.Properties.of().strength(2.5F)));

    // Deep Echoes plants, each growing on its own ground as well as on soil.
    public static final DeferredBlock<DeepBiomePlantBlock> FOLDED_SPOREBLOOM = plant("folded_sporebloom", MobEffects.MOVEMENT_SPEED, FOLDED_SLATE);
    /**
     * plant() receives the ground field's value while the class initializes, so each ground block
     * has to be declared above these lines; a ground declared below would be passed as null. The
     * ground goes in as the DeferredBlock itself, not its get(), so nothing is resolved at class
     * load, and one ground may serve several plants, as GRAVITY_SHALE does here.
     */
    public static final DeferredBlock<DeepBiomePlantBlock> GRAVITY_BELL = plant("gravity_bell", MobEffects.SLOW_FALLING, GRAVITY_SHALE);
    public static final DeferredBlock<DeepBiomePlantBlock> WEIGHTLESS_BLOOM = plant("weightless_bloom", MobEffects.JUMP, GRAVITY_SHALE);
    public static final DeferredBlock<DeepBiomePlantBlock> HUSH_THORN = plant("hush_thorn", MobEffects.INVISIBILITY, ABYSSAL_STONE);
    /**
     * VOIDCAP and HUSH_THORN both take ABYSSAL_STONE as native ground and differ only in name and
     * effect.
     */
    public static final DeferredBlock<DeepBiomePlantBlock> VOIDCAP = plant("voidcap", MobEffects.NIGHT_VISION, ABYSSAL_STONE);

    // What the realm landmarks place that has no class of its own yet: plain blocks.
    public static final DeferredBlock<Block> RESONANCE_CANDLE = BLOCKS.registerSimpleBlock("resonance_candle",
            BlockBehaviour.Properties.of().strength(0.1F).noOcclusion());
    /**
     * landmarkPlant gives plain walk-through blocks, and GLOW_FERN and the six after it share that
     * one profile, differing only by name.
     */
    public static final DeferredBlock<Block> GLOW_FERN = landmarkPlant("glow_fern");
    public static final DeferredBlock<Block> ARCHIVE_FUNGUS = landmarkPlant("archive_fungus");
    public static final DeferredBlock<Block> SEAM_GRASS = landmarkPlant("seam_grass");
    public static final DeferredBlock<Block> INVERSION_REED = landmarkPlant("inversion_reed");
    public static final DeferredBlock<Block> HUSH_GRASS = landmarkPlant("hush_grass");
    public static final DeferredBlock<Block> MIRE_BELL = landmarkPlant("mire_bell");
    public static final DeferredBlock<Block> MUTE_REED = landmarkPlant("mute_reed");

    // Puzzle, shrine and landmark pieces and the realms' small plants, plain blocks until their own
    // classes come in.
    public static final DeferredBlock<Block> ANCHORED_SEALED_STONE = BLOCKS.registerSimpleBlock("anchored_sealed_stone",
            BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    /**
     * Built by registerBlock with SlabBlock::new, so it has standalone stone-profile properties;
     * there is no full memory stone block in this register for it to copy.
     */
    public static final DeferredBlock<SlabBlock> MEMORY_STONE_SLAB = BLOCKS.registerBlock("memory_stone_slab",
            SlabBlock::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * stone() makes these plain Blocks with the stone profile, so the three door blocks here are
     * ordinary breakable cubes with no open or closed state, unlike PROJECTION_RESONANCE_DOOR,
     * which has its own class and cannot be broken.
     */
    public static final DeferredBlock<Block> GRAVITY_FOLD_DOOR = stone("gravity_fold_door");
    public static final DeferredBlock<Block> WIND_DOOR = stone("wind_door");
    public static final DeferredBlock<Block> TIDE_SENSOR_DOOR = stone("tide_sensor_door");
    public static final DeferredBlock<Block> MEMORY_PILLAR = stone("memory_pillar");
    public static final DeferredBlock<Block> HIDDEN_RUNE_BRICKS = stone("hidden_rune_bricks");
    public static final DeferredBlock<Block> STEP_RUNE = stone("step_rune");
    public static final DeferredBlock<Block> TIDE_RUNE = stone("tide_rune");
    /**
     * TIDE_PILLAR, TIDE_BUOY and the other stone() pieces have identical properties; only their
     * registry names set them apart.
     */
    public static final DeferredBlock<Block> TIDE_PILLAR = stone("tide_pillar");
    public static final DeferredBlock<Block> TIDE_BUOY = stone("tide_buoy");
    public static final DeferredBlock<Block> TIDE_RUNE_SEAT = stone("tide_rune_seat");
    public static final DeferredBlock<Block> WIND_CURRENT_PLATFORM = stone("wind_current_platform");
    public static final DeferredBlock<Block> TRUE_SIGHT_STELE = stone("true_sight_stele");
    /**
     * A plain Block like the rest, so this chest holds no items and has no block entity.
     */
    public static final DeferredBlock<Block> TRUE_SIGHT_CHEST = stone("true_sight_chest");
    public static final DeferredBlock<Block> WIND_ERODED_RUBBLE = stone("wind_eroded_rubble");
    public static final DeferredBlock<Block> CRYSTAL_SONG_CLUSTER = stone("crystal_song_cluster");
    public static final DeferredBlock<Block> ECHO_ARCHIVE_TERMINAL = stone("echo_archive_terminal");
    /**
     * The second run of landmark plants; together with the first run, all 26 landmarkPlant entries
     * share one profile.
     */
    public static final DeferredBlock<Block> GLOW_GRASS = landmarkPlant("glow_grass");
    public static final DeferredBlock<Block> SILENT_POD_BUSH = landmarkPlant("silent_pod_bush");
    public static final DeferredBlock<Block> MIRROR_REED = landmarkPlant("mirror_reed");
    public static final DeferredBlock<Block> RESONANT_MUSHROOM = landmarkPlant("resonant_mushroom");
    public static final DeferredBlock<Block> DREAM_MIST_VINE = landmarkPlant("dream_mist_vine");
    public static final DeferredBlock<Block> BROKEN_BELL_THORN = landmarkPlant("broken_bell_thorn");
    public static final DeferredBlock<Block> TIDE_GRASS = landmarkPlant("tide_grass");
    public static final DeferredBlock<Block> PEARL_ANEMONE = landmarkPlant("pearl_anemone");
    public static final DeferredBlock<Block> MIRROR_LOTUS = landmarkPlant("mirror_lotus");
    public static final DeferredBlock<Block> ASH_CHIME_GRASS = landmarkPlant("ash_chime_grass");
    public static final DeferredBlock<Block> GLASSVEIL_GRASS = landmarkPlant("glassveil_grass");
    public static final DeferredBlock<Block> REFLECTION_ORCHID = landmarkPlant("reflection_orchid");
    public static final DeferredBlock<Block> CLIFF_HEATHER = landmarkPlant("cliff_heather");
    public static final DeferredBlock<Block> ARCHIVE_LICHEN = landmarkPlant("archive_lichen");
    public static final DeferredBlock<Block> TUNING_GRASS = landmarkPlant("tuning_grass");
    public static final DeferredBlock<Block> CINDER_REED = landmarkPlant("cinder_reed");
    public static final DeferredBlock<Block> CLOCKWORK_THISTLE = landmarkPlant("clockwork_thistle");
    public static final DeferredBlock<Block> LANTERN_SEAFAN = landmarkPlant("lantern_seafan");
    public static final DeferredBlock<Block> SHELL_BLOOM = landmarkPlant("shell_bloom");

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModBlocks() {
    }

    /**
     * The shared profile for plain stone pieces: hardness 1.5, resistance 6.0 and the tool rule.
     * These are the same values the stone blocks above write out, but they are kept separately
     * here, so changing one does not change the other.
     */
    private static DeferredBlock<Block> stone(String name) {
        return BLOCKS.registerSimpleBlock(name, BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    }

    /**
     * Each call registers a supplier, so the DeepBiomePlantBlock is built at registration time,
     * with the effect and ground captured from the arguments. All five plants get the same 5.0F
     * argument and the same properties: noCollission lets entities walk through them, and strength
     * 0.0 makes them break instantly. Unlike landmarkPlant, these set no noOcclusion.
     */
    private static DeferredBlock<DeepBiomePlantBlock> plant(String name, Holder<MobEffect> effect, DeferredBlock<Block> nativeGround) {
        return BLOCKS.register(name, () -> new DeepBiomePlantBlock(effect, 5.0F,
                BlockBehaviour.Properties.of().noCollission().strength(0.0F), nativeGround));
    }

    /**
     * A plain Block with noCollission, noOcclusion and no strength call, the same properties as
     * the Echo Realm flowers. These are not DeepBiomePlantBlocks and take no effect or native
     * ground.
     */
    private static DeferredBlock<Block> landmarkPlant(String name) {
        return BLOCKS.registerSimpleBlock(name, BlockBehaviour.Properties.of().noCollission().noOcclusion());
    }
}
