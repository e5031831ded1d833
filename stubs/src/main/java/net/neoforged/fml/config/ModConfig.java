package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

/**
 * Stand-in for FML's ModConfig, not the class: one registered spec of a mod, with its type.
 */
public record ModConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container) {
    /** Where a config applies: both sides, the client alone, or the server's world. */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    public Type getType() {
        return this.type;
    }

    public IConfigSpec getSpec() {
        return this.spec;
    }
}
