package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataSerializer, not the class: the kind of a synced value. The
 * stand-in keeps one copy of each entity for both sides, so nothing goes over a wire and the
 * serializer only names the value's type.
 */
public interface EntityDataSerializer<T> {
}
