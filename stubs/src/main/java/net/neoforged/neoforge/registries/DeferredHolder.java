/*
 * Only DeferredRegister binds the value here; NeoForge looks the key up in its registry, so
 * holders from create() for other entries resolve there, not here.
 */
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for NeoForge's DeferredHolder, not the class: a holder named before its value exists;
 * get() works once the registry event has bound the value.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    void bind(R value) {
        this.value = (T) value;
    }

    @Override
    public T get() {
        if (this.value == null) {
            throw new NullPointerException("Trying to access unbound value: " + this.key);
        }
        return this.value;
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return this.key.location();
    }

    public ResourceKey<R> getKey() {
        return this.key;
    }

    @Override
    public boolean is(ResourceLocation id) {
        return this.key.location().equals(id);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + this.key + "}";
    }
}
