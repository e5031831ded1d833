package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's IntTag, not the class: a int value.
 */
public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Number getAsNumber() {
        return this.value;
    }
}
