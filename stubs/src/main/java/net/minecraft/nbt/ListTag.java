/*
 * Only add(Tag) is overridden, so inserting at an index or calling set throws
 * UnsupportedOperationException, though the game's list supports both.
 */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's ListTag, not the class: a list of tags of one type.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();
    private byte elementType = TAG_END;

    @Override
    public boolean add(Tag tag) {
        if (this.elementType != TAG_END && tag.getId() != this.elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + this.elementType);
        }
        this.elementType = tag.getId();
        return this.values.add(tag);
    }

    @Override
    public Tag get(int index) {
        return this.values.get(index);
    }

    @Override
    public Tag remove(int index) {
        return this.values.remove(index);
    }

    @Override
    public int size() {
        return this.values.size();
    }

    public byte getElementType() {
        return this.elementType;
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() ? get(index).getAsString() : "";
    }

    public int[] getIntArray(int index) {
        return index >= 0 && index < size() && get(index) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this.values) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String getAsString() {
        return this.values.toString();
    }
}
