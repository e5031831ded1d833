package net.minecraft.world.level.block;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/**
 * Stand-in for Minecraft's Spawner, not the class: a block entity that summons entities of a
 * type, which a spawn egg used on its block sets.
 */
public interface Spawner {
    void setEntityId(EntityType<?> type, RandomSource random);
}
