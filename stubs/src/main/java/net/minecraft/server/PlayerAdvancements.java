package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

/**
 * Stand-in for Minecraft's PlayerAdvancements, not the class: one player's progress on each
 * advancement. The server keeps it by player, so it outlasts respawns.
 */
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return this.progress.computeIfAbsent(advancement, holder -> new AdvancementProgress(holder.value()));
    }

    /** Grants one criterion; true when it was new. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).grantProgress(criterion);
    }
}
