package net.neoforged.fml.event;

/**
 * Stand-in for FML's IModBusEvent, not the class: marks the events that belong on a mod's bus.
 */
public interface IModBusEvent {
}
