package net.minecraft.world.level.pathfinder;

/**
 * Stand-in for Minecraft's PathType, not the class: a kind of ground a path may cross. The
 * stand-in's navigation goes straight, so a mob's malus for it is kept but not weighed.
 */
public enum PathType {
    WATER,
    DANGER_FIRE
}
