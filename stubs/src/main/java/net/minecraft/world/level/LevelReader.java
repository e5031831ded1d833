package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's LevelReader, not the class: a world that blocks can be read from.
 */
public interface LevelReader extends BlockGetter {
}
