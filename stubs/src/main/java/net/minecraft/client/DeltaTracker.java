package net.minecraft.client;

/**
 * Stand-in for Minecraft's DeltaTracker, not the class: the frame's timing handed to GUI layers.
 */
public interface DeltaTracker {
}
