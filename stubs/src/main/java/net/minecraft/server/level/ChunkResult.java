package net.minecraft.server.level;

import javax.annotation.Nullable;

/**
 * Stand-in for Minecraft's ChunkResult, not the class: a chunk that was asked for, or the reason
 * it could not be had.
 */
public record ChunkResult<T>(@Nullable T value, @Nullable String error) {
    public static <T> ChunkResult<T> of(T value) {
        return new ChunkResult<>(value, null);
    }

    public static <T> ChunkResult<T> error(String error) {
        return new ChunkResult<>(null, error);
    }

    public T orElse(T other) {
        return this.value != null ? this.value : other;
    }
}
