package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's ClientTickEvent, not the class: posted on the game bus around each
 * client tick.
 */
public abstract class ClientTickEvent extends Event {
    /** Before the client ticks, while the local player stands where its last move left it. */
    public static class Pre extends ClientTickEvent {
    }

    /** After the client ticked. */
    public static class Post extends ClientTickEvent {
    }
}
