/*
 * Keeps a patch's set and removed entries in the order they were added, builds patches through
 * Builder, and reads and writes them through CODEC for data and STREAM_CODEC for the network.
 */
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Stand-in for Minecraft's DataComponentPatch, not the class: the changes a stack makes to its
 * item's default components. Each entry either sets a value or (as an empty Optional) removes the
 * default. In data it is a map from component id to value, a removal written as "!id": {}; on
 * the wire it is the count of set and of removed entries, then each set entry (id and value)
 * and each removed id.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private static final String REMOVED_PREFIX = "!";

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> entries = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                DataResult<String> id = DataComponentType.CODEC.encodeStart(ops, type).flatMap(ops::getStringValue);
                if (id.isError()) {
                    return DataResult.error(id.error().get().messageSupplier());
                }
                if (type.isTransient()) {
                    return DataResult.error(() -> "Encountered transient component " + type);
                }
                if (entry.getValue().isEmpty()) {
                    entries.put(REMOVED_PREFIX + id.getOrThrow(), ops.createMap(Map.of()));
                } else {
                    DataResult<T> value = encodeValue(ops, type, entry.getValue().get());
                    if (value.isError()) {
                        return DataResult.error(() -> id.getOrThrow() + ": " + value.error().get().message());
                    }
                    entries.put(id.getOrThrow(), value.getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(entries));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Builder builder = builder();
                List<String> errors = new ArrayList<>();
                for (Map.Entry<String, T> entry : entries.entrySet()) {
                    boolean removed = entry.getKey().startsWith(REMOVED_PREFIX);
                    String id = removed ? entry.getKey().substring(REMOVED_PREFIX.length()) : entry.getKey();
                    DataResult<DataComponentType<?>> type = DataComponentType.CODEC.parse(ops, ops.createString(id));
                    if (type.isError()) {
                        errors.add(type.error().get().message());
                        continue;
                    }
                    DataComponentType<?> componentType = type.getOrThrow();
                    if (componentType.isTransient()) {
                        errors.add("Encountered transient component " + id);
                    } else if (removed) {
                        builder.map.put(componentType, Optional.empty());
                    } else {
                        DataResult<?> value = componentType.codecOrThrow().parse(ops, entry.getValue());
                        value.result().ifPresent(present -> builder.map.put(componentType, Optional.of(present)));
                        value.error().ifPresent(error -> errors.add(id + ": " + error.message()));
                    }
                }
                DataComponentPatch patch = builder.build();
                return errors.isEmpty() ? DataResult.success(patch) : DataResult.error(() -> String.join("; ", errors), patch);
            });
        }

        @SuppressWarnings("unchecked")
        private <T, V> DataResult<T> encodeValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
            return type.codecOrThrow().encodeStart(ops, (V) value);
        }

        @Override
        public String toString() {
            return "DataComponentPatch";
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentPatch decode(RegistryFriendlyByteBuf buffer) {
            int added = buffer.readVarInt();
            int removed = buffer.readVarInt();
            if (added < 0 || removed < 0) {
                throw new IllegalArgumentException("Invalid component patch counts " + added + ", " + removed);
            }
            Builder builder = builder();
            for (int i = 0; i < added; i++) {
                // Each type is read as its text id, because this stub's
                // DataComponentType.STREAM_CODEC writes ids as UTF-8 strings, unlike Minecraft,
                // which sends a component type as its numeric registry id, so bytes written by one
                // do not decode in the other.
                DataComponentType<?> type = DataComponentType.STREAM_CODEC.decode(buffer);
                builder.map.put(type, Optional.of(type.streamCodec().decode(buffer)));
            }
            for (int i = 0; i < removed; i++) {
                builder.map.put(DataComponentType.STREAM_CODEC.decode(buffer), Optional.empty());
            }
            return builder.build();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, DataComponentPatch patch) {
            List<Map.Entry<DataComponentType<?>, Optional<?>>> added = new ArrayList<>();
            List<DataComponentType<?>> removed = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.map.entrySet()) {
                if (entry.getValue().isPresent()) {
                    added.add(entry);
                } else {
                    removed.add(entry.getKey());
                }
            }
            buffer.writeVarInt(added.size());
            buffer.writeVarInt(removed.size());
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : added) {
                DataComponentType.STREAM_CODEC.encode(buffer, entry.getKey());
                encodeValue(buffer, entry.getKey(), entry.getValue().get());
            }
            for (DataComponentType<?> type : removed) {
                DataComponentType.STREAM_CODEC.encode(buffer, type);
            }
        }

        @SuppressWarnings("unchecked")
        private <V> void encodeValue(RegistryFriendlyByteBuf buffer, DataComponentType<V> type, Object value) {
            type.streamCodec().encode(buffer, (V) value);
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The change for a type: null when the patch leaves it alone, an empty Optional when it
     * removes it, else the value it sets.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) this.map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return this.map.entrySet();
    }

    public int size() {
        return this.map.size();
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && this.map.equals(patch.map);
    }

    @Override
    public int hashCode() {
        return this.map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : this.map.entrySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            entry.getValue().ifPresentOrElse(value -> text.append(entry.getKey()).append(" => ").append(value),
                    () -> text.append('!').append(entry.getKey()));
        }
        return text.append('}').toString();
    }

    /** Collects set and removed entries. */
    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            this.map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            this.map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return this.map.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(this.map)));
        }
    }
}
