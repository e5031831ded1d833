package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stand-in for Minecraft's WorldGenLevel, not the class: the level that world generation builds
 * structures into.
 */
public interface WorldGenLevel extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    /** The height of the column's top, by the heightmap's rule. */
    int getHeight(Heightmap.Types type, int x, int z);
}
