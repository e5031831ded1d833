package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's ClientPlayerNetworkEvent, not the class: the client's player joining
 * or leaving a server.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client is leaving the server; its player and level are still there. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
