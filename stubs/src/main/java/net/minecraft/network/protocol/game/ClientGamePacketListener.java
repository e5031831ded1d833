package net.minecraft.network.protocol.game;

/**
 * Stand-in for Minecraft's ClientGamePacketListener, not the class: the client side of the game
 * connection.
 */
public interface ClientGamePacketListener {
}
