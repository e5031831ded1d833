package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's RegistryAccess, not the class: the registries a level sees, the
 * built-in ones and those its server's data fills (structures).
 */
public interface RegistryAccess extends HolderLookup.Provider {
    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> registryKey) {
        return lookupOrThrow(registryKey);
    }
}
