/*
 * Keeps component values by type, in the order the builder set them; EMPTY here is a SimpleMap
 * over an empty map, so it equals any other empty SimpleMap, whereas Minecraft's EMPTY is a
 * separate map of its own.
 */
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Stand-in for Minecraft's DataComponentMap, not the class: a set of typed component values, for
 * example an item's default components.
 */
public interface DataComponentMap {
    DataComponentMap EMPTY = new SimpleMap(Map.of());

    static Builder builder() {
        return new Builder();
    }

    @Nullable
    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    default int size() {
        return keySet().size();
    }

    default boolean isEmpty() {
        return size() == 0;
    }

    /** Collects component values into an immutable map. */
    final class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        Builder() {
        }

        /** Sets a value; a null value removes the type. */
        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) {
                this.map.remove(type);
            } else {
                this.map.put(type, value);
            }
            return this;
        }

        public Builder addAll(DataComponentMap components) {
            for (DataComponentType<?> type : components.keySet()) {
                this.map.put(type, components.get(type));
            }
            return this;
        }

        public DataComponentMap build() {
            return this.map.isEmpty() ? EMPTY : new SimpleMap(Collections.unmodifiableMap(new LinkedHashMap<>(this.map)));
        }
    }

    /** An immutable map of component values. */
    record SimpleMap(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @Override
        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T get(DataComponentType<? extends T> type) {
            return (T) this.map.get(type);
        }

        @Override
        public Set<DataComponentType<?>> keySet() {
            return this.map.keySet();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof SimpleMap simple && Objects.equals(this.map, simple.map);
        }

        @Override
        public int hashCode() {
            return this.map.hashCode();
        }

        @Override
        public String toString() {
            return this.map.toString();
        }
    }
}
