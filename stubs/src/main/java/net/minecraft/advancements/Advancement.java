package net.minecraft.advancements;

import java.util.Set;

/**
 * Stand-in for Minecraft's Advancement, not the class: an advancement, done once each of its
 * criteria (by name) is granted.
 */
public record Advancement(Set<String> criteria) {
}
