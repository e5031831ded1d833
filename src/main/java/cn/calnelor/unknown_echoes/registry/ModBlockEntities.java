/*
 * Declares the mod's block entity types in one deferred register, and ties each type to the block
 * or blocks it may live on. Nothing is built when the class loads: each supplier runs only when
 * BLOCK_ENTITY_TYPES fires, and it then calls get() on holders in ModBlocks, so those blocks have
 * to be registered before these types. The three puzzle types pair with the three PuzzleCoreBlock
 * entries in ModBlocks, which differ only in the block entity constructor they pass.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.boss.MiniBossSpawnerBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.BossRechallengeAltarBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.EndingRecordTableBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceAltarBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.GravityFieldCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.ChimeEchoCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.FoldpagePairCoreBlockEntity;
import cn.calnelor.unknown_echoes.block.puzzle.PuzzleCoreBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's block entity types.
 */
public final class ModBlockEntities {
    /**
     * Keyed to the mod id, so each name below becomes modid:name. No holder here resolves until
     * this register has been hooked to the mod event bus and has fired.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, UnknownEchoes.MODID);

    /**
     * build(null) passes no data-fixer type, and the valid-block set named here is just the
     * gravity field core block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GravityFieldCoreBlockEntity>> GRAVITY_FIELD_CORE =
            BLOCK_ENTITY_TYPES.register("gravity_field_core", () -> BlockEntityType.Builder.of(
                    GravityFieldCoreBlockEntity::new, ModBlocks.GRAVITY_FIELD_CORE.get()).build(null));
    /** The rechallenge record of both trial altars, the gravity core's and the void core's. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BossRechallengeAltarBlockEntity>> BOSS_RECHALLENGE_ALTAR =
            BLOCK_ENTITY_TYPES.register("boss_rechallenge_altar", () -> BlockEntityType.Builder.of(
                    BossRechallengeAltarBlockEntity::new, ModBlocks.GRAVITY_CORE_ALTAR.get(), ModBlocks.VOID_CORE_ALTAR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorldResonanceAltarBlockEntity>> WORLD_RESONANCE_ALTAR =
            BLOCK_ENTITY_TYPES.register("world_resonance_altar", () -> BlockEntityType.Builder.of(
                    WorldResonanceAltarBlockEntity::new, ModBlocks.WORLD_RESONANCE_ALTAR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EndingRecordTableBlockEntity>> ENDING_RECORD_TABLE =
            BLOCK_ENTITY_TYPES.register("ending_record_table", () -> BlockEntityType.Builder.of(
                    EndingRecordTableBlockEntity::new, ModBlocks.ENDING_RECORD_TABLE.get()).build(null));
    /**
     * The spawner's block entity type lists only the spawner block, so a block entity of this type
     * belongs on that block alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MiniBossSpawnerBlockEntity>> MINIBOSS_SPAWNER =
            BLOCK_ENTITY_TYPES.register("miniboss_spawner", () -> BlockEntityType.Builder.of(
                    MiniBossSpawnerBlockEntity::new, ModBlocks.MINIBOSS_SPAWNER.get()).build(null));

    /**
     * The three puzzle cores share the PuzzleCoreBlock class, so it is this type, not the block
     * class, that decides which block entity a core carries. Keep each type's listed block in step
     * with the constructor that ModBlocks hands to that same block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PuzzleCoreBlockEntity>> PUZZLE_CORE =
            BLOCK_ENTITY_TYPES.register("puzzle_core", () -> BlockEntityType.Builder.of(PuzzleCoreBlockEntity::new,
                    ModBlocks.PUZZLE_CORE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChimeEchoCoreBlockEntity>> CHIME_ECHO_CORE =
            BLOCK_ENTITY_TYPES.register("chime_echo_core", () -> BlockEntityType.Builder.of(ChimeEchoCoreBlockEntity::new,
                    ModBlocks.CHIME_ECHO_CORE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FoldpagePairCoreBlockEntity>> FOLDPAGE_PAIR_CORE =
            BLOCK_ENTITY_TYPES.register("foldpage_pair_core", () -> BlockEntityType.Builder.of(FoldpagePairCoreBlockEntity::new,
                    ModBlocks.FOLDPAGE_PAIR_CORE.get()).build(null));

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModBlockEntities() {
    }
}
