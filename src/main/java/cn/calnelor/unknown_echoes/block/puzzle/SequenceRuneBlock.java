/*
 * A rune keeps its number (ORDER, 0 to 7) and LIT in its block state. On the server, using it
 * searches a box around itself for the nearest PuzzleCoreBlockEntity that accepts this rune's
 * state. It then hands that core its ORDER and position through tryActivate. The core alone judges
 * the play and sets or clears LIT.
 */
package cn.calnelor.unknown_echoes.block.puzzle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A rune of a sequence puzzle, numbered by ORDER. Using it plays that number into the nearest
 * puzzle core that takes it as input; LIT shows it was played.
 */
public class SequenceRuneBlock extends Block {
    public static final MapCodec<SequenceRuneBlock> CODEC = simpleCodec(SequenceRuneBlock::new);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /**
     * The sequence core shown only draws numbers 0 to 3, so a rune numbered 4 to 7 never matches a
     * step there and counts as a wrong play.
     */
    public static final IntegerProperty ORDER = IntegerProperty.create("order", 0, 7);
    /** How far a core may be, sideways; it listens from 4 below to 2 above itself. */
    private static final int CORE_RADIUS = 10;

    public SequenceRuneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(ORDER, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, ORDER);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success; the search and the play run on the server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        PuzzleCoreBlockEntity core = findCore(level, pos, state);
        if (core != null) {
            // A player that is not a ServerPlayer is passed as null.
            core.tryActivate(state.getValue(ORDER), pos, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
        }
        // The use is consumed even when no core is in reach.
        return InteractionResult.CONSUME;
    }

    private static PuzzleCoreBlockEntity findCore(Level level, BlockPos runePos, BlockState runeState) {
        PuzzleCoreBlockEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Spans 2 below to 4 above the rune, the mirror of a core listening from 4 below to 2
        // above itself. That is 21 by 7 by 21, or 3087 positions.
        for (BlockPos pos : BlockPos.betweenClosed(runePos.offset(-CORE_RADIUS, -2, -CORE_RADIUS), runePos.offset(CORE_RADIUS, 4, CORE_RADIUS))) {
            // Each core is asked whether it takes this rune, so a core type can accept other
            // inputs.
            if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof PuzzleCoreBlockEntity core && core.isSequenceInput(runeState)) {
                double distance = pos.distSqr(runePos);
                // The strict comparison keeps the first core found when two are equally near.
                if (distance < nearestDistance) {
                    nearest = core;
                    nearestDistance = distance;
                }
            }
        }
        // Null when no accepting core is loaded in the box.
        return nearest;
    }
}
