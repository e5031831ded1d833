package net.neoforged.fml.config;

/**
 * Stand-in for FML's IConfigSpec, not the class: a config spec the host loads once the mod is
 * constructed.
 */
public interface IConfigSpec {
    /** Loads the spec's values; reading a value before this throws. */
    void load();

    boolean isLoaded();
}
