package cn.calnelor.unknown_echoes.block.puzzle;

import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sequence puzzle: the sequence runes around the core (up to 10 blocks away sideways, 4 below
 * and 2 above) must be played in the order of its sequence. Each right rune lights and advances
 * the progress, a wrong one puts every rune out and starts over, and the last one solves it.
 * The sequence is the four rune numbers 0 to 3 in an order drawn from the core's position.
 */
public class PuzzleCoreBlockEntity extends BlockEntity {
    private static final int SEQUENCE_LENGTH = 4;
    private static final int RUNE_RADIUS = 10;

    /** How many runes of the sequence have been played right. */
    protected int progress;
    protected int[] sequence;

    public PuzzleCoreBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.PUZZLE_CORE.get(), pos, state);
    }

    protected PuzzleCoreBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.sequence = new int[SEQUENCE_LENGTH];
        for (int i = 0; i < SEQUENCE_LENGTH; i++) {
            this.sequence[i] = i;
        }
        RandomSource random = RandomSource.create(pos.asLong());
        for (int i = SEQUENCE_LENGTH - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int value = this.sequence[i];
            this.sequence[i] = this.sequence[j];
            this.sequence[j] = value;
        }
    }

    /** Whether a block is an input of this puzzle. */
    public boolean isSequenceInput(BlockState state) {
        return state.is(ModBlocks.SEQUENCE_RUNE.get());
    }

    /** Plays the rune numbered order, at runePos; a solved core ignores it. */
    public void tryActivate(int order, BlockPos runePos, ServerPlayer player) {
        Level level = this.level;
        if (level == null || level.isClientSide || getBlockState().getValue(PuzzleCoreBlock.ACTIVE)) {
            return;
        }
        if (progress < sequence.length && sequence[progress] == order) {
            progress++;
            setChanged();
            BlockState runeState = level.getBlockState(runePos);
            if (isSequenceInput(runeState)) {
                level.setBlock(runePos, runeState.setValue(SequenceRuneBlock.LIT, true), Block.UPDATE_ALL);
            }
            level.playSound(null, runePos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 0.55F + 0.14F * order);
            if (progress >= sequence.length) {
                PuzzleSolveEffects.settle(level, worldPosition, getBlockState().setValue(PuzzleCoreBlock.ACTIVE, true));
            }
            return;
        }
        progress = 0;
        setChanged();
        resetRunes(level);
        level.playSound(null, runePos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.9F, 0.5F);
    }

    /** Puts out every lit rune of this puzzle. */
    protected void resetRunes(Level level) {
        for (BlockPos pos : BlockPos.betweenClosed(worldPosition.offset(-RUNE_RADIUS, -4, -RUNE_RADIUS), worldPosition.offset(RUNE_RADIUS, 2, RUNE_RADIUS))) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (isSequenceInput(state) && state.getValue(SequenceRuneBlock.LIT)) {
                level.setBlock(pos, state.setValue(SequenceRuneBlock.LIT, false), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Progress", progress);
        tag.putIntArray("Sequence", sequence);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        int[] saved = tag.getIntArray("Sequence");
        if (saved.length > 0) {
            sequence = saved;
        }
        progress = Math.clamp(tag.getInt("Progress"), 0, sequence.length);
    }
}
