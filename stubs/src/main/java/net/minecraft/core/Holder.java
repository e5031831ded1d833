package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's Holder, not the class: a value, with its registry key and tags when it
 * is a registered reference.
 */
public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(ResourceLocation id) {
        return false;
    }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A registered entry: its key, its value and the tags the data bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return this.key;
        }

        @Override
        public T value() {
            return this.value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return this.tags.contains(tag);
        }

        @Override
        public boolean is(ResourceLocation id) {
            return this.key.location().equals(id);
        }

        /** Called by the data loader when a tag file lists this entry. */
        public void bindTag(TagKey<T> tag) {
            this.tags.add(tag);
        }

        @Override
        public String toString() {
            return this.key.location().toString();
        }
    }
}
