package net.minecraft.network.protocol;

/**
 * Stand-in for Minecraft's Packet, not the class: a packet handled by a listener of type T.
 */
public interface Packet<T> {
}
