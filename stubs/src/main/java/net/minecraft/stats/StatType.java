package net.minecraft.stats;

/**
 * Stand-in for Minecraft's StatType, not the class: a kind of statistic kept per value (per item
 * for "used").
 */
public final class StatType<T> {
    private final String name;

    public StatType(String name) {
        this.name = name;
    }

    /** The statistic of this kind for one value. */
    public Stat<T> get(T value) {
        return new Stat<>(this, value);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
