/*
 * Text is Java's array text, not the game's SNBT form that begins [I;.
 */
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Stand-in for Minecraft's IntArrayTag, not the class: an array of ints.
 */
public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public int[] getAsIntArray() {
        return this.values;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(this.values.clone());
    }

    @Override
    public String getAsString() {
        return Arrays.toString(this.values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(tag.values, this.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.values);
    }
}
