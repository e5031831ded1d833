package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stand-in for NeoForge's RegisterGuiLayersEvent, not the class: posted on a client's mod bus so
 * mods add layers to the HUD.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LayeredDraw layers;

    public RegisterGuiLayersEvent(LayeredDraw layers) {
        this.layers = layers;
    }

    /** Adds a layer drawn over all those before it; the id names it (the stand-in keeps no names). */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        this.layers.add(layer);
    }
}
