/*
 * Reads a type from the patch first and the prototype second; set and remove keep the patch to
 * real changes, and copy() copies the whole patch at once.
 */
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Stand-in for Minecraft's PatchedDataComponentMap, not the class: an item's default components
 * (the prototype) with a stack's changes on top. Setting a type back to its default value, or
 * removing a type the prototype lacks, drops the change, so asPatch() holds only real changes.
 */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    /** The prototype with the patch applied. */
    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        map.applyPatch(patch);
        return map;
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> change = this.patch.get(type);
        if (change != null) {
            return (T) change.orElse(null);
        }
        return this.prototype.get(type);
    }

    /** Sets a value (null removes it) and answers the previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        Object defaultValue = this.prototype.get(type);
        if (Objects.equals(value, defaultValue)) {
            this.patch.remove(type);
        } else {
            this.patch.put(type, Optional.ofNullable(value));
        }
        // This is get(type) from before the change, so a type the patch had removed gives null
        // here, whereas Minecraft's set answers the prototype's default value in that case.
        return previous;
    }

    /** Removes a value and answers it. */
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (this.prototype.has(type)) {
            this.patch.put(type, Optional.empty());
        } else {
            this.patch.remove(type);
        }
        return previous;
    }

    public void applyPatch(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : changes.entrySet()) {
            applyChange(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void applyChange(DataComponentType<T> type, Optional<?> change) {
        if (change.isPresent()) {
            set(type, (T) change.get());
        } else {
            remove(type);
        }
    }

    /** Sets every value of the given map. */
    public void setAll(DataComponentMap components) {
        for (DataComponentType<?> type : components.keySet()) {
            setUnchecked(type, components.get(type));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void setUnchecked(DataComponentType<T> type, Object value) {
        set(type, (T) value);
    }

    /** The changes from the prototype. */
    public DataComponentPatch asPatch() {
        return this.patch.isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(this.patch)));
    }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(this.prototype, new LinkedHashMap<>(this.patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(this.prototype.keySet());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : this.patch.entrySet()) {
            if (entry.getValue().isPresent()) {
                keys.add(entry.getKey());
            } else {
                keys.remove(entry.getKey());
            }
        }
        return keys;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PatchedDataComponentMap map && this.prototype.equals(map.prototype) && this.patch.equals(map.patch);
    }

    @Override
    public int hashCode() {
        return 31 * this.prototype.hashCode() + this.patch.hashCode();
    }

    @Override
    public String toString() {
        return "{" + this.prototype + " + " + asPatch() + "}";
    }
}
