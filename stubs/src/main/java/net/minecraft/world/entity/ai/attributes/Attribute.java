package net.minecraft.world.entity.ai.attributes;

/**
 * Stand-in for Minecraft's Attribute (a RangedAttribute), not the class: a number an entity has,
 * with its default and the range its value is kept in.
 */
public class Attribute {
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(double defaultValue, double minValue, double maxValue) {
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return this.defaultValue;
    }

    /** The value clamped to the attribute's range. */
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? this.minValue : Math.clamp(value, this.minValue, this.maxValue);
    }
}
