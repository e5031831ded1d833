package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's HolderLookup, not the class: access to registries by key. Saving and
 * loading code and recipes receive a Provider; the stand-in's registries are plain Registry
 * objects.
 */
public interface HolderLookup {
    /** The registries that data and recipes may look entries up in. */
    interface Provider {
        /** The registry a key names, if this provider has it. */
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> registryKey);

        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey.location()));
        }

        /** A provider over the built-in registries (BuiltInRegistries). */
        static Provider builtIn() {
            return new Provider() {
                @Override
                public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> registryKey) {
                    return Optional.ofNullable(BuiltInRegistries.byKey(registryKey));
                }
            };
        }
    }
}
