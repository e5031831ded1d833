package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's MobCategory, not the class: the spawning group of an entity type. The
 * stand-in spawns nothing by itself, so the category only names the kind of mob.
 */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
