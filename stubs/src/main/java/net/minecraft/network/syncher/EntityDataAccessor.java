package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataAccessor, not the class: the key of one synced value of an
 * entity class, with its id and serializer.
 */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
