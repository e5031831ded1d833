package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's StringTag, not the class: a string value.
 */
public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return this.value;
    }
}
