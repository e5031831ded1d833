/*
 * Text is Java's array text, not the game's SNBT form that begins [L;.
 */
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Stand-in for Minecraft's LongArrayTag, not the class: an array of longs.
 */
public final class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        this.values = values;
    }

    public long[] getAsLongArray() {
        return this.values;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(this.values.clone());
    }

    @Override
    public String getAsString() {
        return Arrays.toString(this.values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LongArrayTag tag && Arrays.equals(tag.values, this.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.values);
    }
}
