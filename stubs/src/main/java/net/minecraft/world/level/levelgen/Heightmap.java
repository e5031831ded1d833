package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's Heightmap, not the class: the kinds of height a column of a level is
 * measured by.
 */
public final class Heightmap {
    private Heightmap() {
    }

    /** A kind of height: the top of the highest block that counts for it. */
    public enum Types {
        /** Blocks that stop movement, leaves left out. */
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() && !(state.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether a state counts for this height. */
        public Predicate<BlockState> isOpaque() {
            return this.isOpaque;
        }
    }
}
