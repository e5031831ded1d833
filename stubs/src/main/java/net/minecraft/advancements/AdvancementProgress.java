package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Minecraft's AdvancementProgress, not the class: which criteria of one advancement
 * a player has been granted.
 */
public class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(Advancement advancement) {
        this.remaining = new LinkedHashSet<>(advancement.criteria());
    }

    public boolean isDone() {
        return this.remaining.isEmpty();
    }

    /** True when the criterion was still to be granted. */
    public boolean grantProgress(String criterion) {
        return this.remaining.remove(criterion);
    }

    public Iterable<String> getRemainingCriteria() {
        return Set.copyOf(this.remaining);
    }
}
