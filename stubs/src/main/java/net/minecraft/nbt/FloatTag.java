package net.minecraft.nbt;

/**
 * Stand-in for Minecraft's FloatTag, not the class: a float value.
 */
public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Number getAsNumber() {
        return this.value;
    }
}
