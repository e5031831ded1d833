package cn.calnelor.unknown_echoes.journal;

import net.minecraft.core.BlockPos;

/**
 * A structure the journal knows of: its structure id and dimension (as strings), where it is,
 * and whether the player has been there.
 */
public record ExplorationClue(String structureId, String dimension, BlockPos pos, boolean visited) {
    /** Whether both name the same structure at the same place. */
    public boolean sameSite(ExplorationClue other) {
        return this.structureId.equals(other.structureId) && this.dimension.equals(other.dimension) && this.pos.equals(other.pos);
    }
}
