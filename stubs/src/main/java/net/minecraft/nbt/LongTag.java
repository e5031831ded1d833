package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's LongTag, not the class: a long value.
 */
public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Number getAsNumber() {
        return this.value;
    }
}
