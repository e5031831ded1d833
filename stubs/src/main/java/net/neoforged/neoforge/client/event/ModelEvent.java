package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stand-in for NeoForge's ModelEvent, not the class: posted on a client's mod bus while models are
 * loaded.
 */
public abstract class ModelEvent extends Event {
    /** Mods name the models to load on their own, outside any block state or item. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final ModelManager models;

        public RegisterAdditional(ModelManager models) {
            this.models = models;
        }

        public void register(ModelResourceLocation model) {
            this.models.bake(model);
        }
    }
}
