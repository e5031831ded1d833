package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's RegistryAccess, not the class: a server's registries, the built-in ones
 * and those its data filled (structures, structure sets).
 */
public interface RegistryAccess extends HolderLookup.Provider {
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) {
        return lookupOrThrow(key);
    }

    /** The built-in registries and the given data registries. */
    static RegistryAccess of(Registry<?>... dataRegistries) {
        Map<ResourceLocation, Registry<?>> data = new HashMap<>();
        for (Registry<?> registry : dataRegistries) {
            data.put(registry.key().location(), registry);
        }
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> registryKey) {
                Registry<T> registry = (Registry<T>) data.get(registryKey.location());
                return Optional.ofNullable(registry != null ? registry : BuiltInRegistries.byKey(registryKey));
            }
        };
    }
}
