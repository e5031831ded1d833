package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/**
 * Stand-in for FML's ModContainer, not the class: the loaded mod's id and the config specs it
 * registered, which the host loads.
 */
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return this.modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        this.configs.add(new ModConfig(type, spec, this));
    }

    public List<ModConfig> getConfigs() {
        return this.configs;
    }
}
