package net.minecraft.stats;

/**
 * Stand-in for Minecraft's Stat, not the class: one statistic, a kind and the value it counts.
 */
public record Stat<T>(StatType<T> type, T value) {
}
