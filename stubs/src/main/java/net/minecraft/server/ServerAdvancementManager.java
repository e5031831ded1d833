package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's ServerAdvancementManager, not the class: the advancements the data
 * loaded, by id. A file's "criteria" object names the criteria.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Reads one advancement file; one without criteria is refused. */
    public void load(ResourceLocation id, JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("criteria")
                || json.getAsJsonObject().getAsJsonObject("criteria").isEmpty()) {
            throw new IllegalArgumentException("Advancement " + id + " has no criteria");
        }
        this.advancements.put(id, new AdvancementHolder(id,
                new Advancement(new LinkedHashSet<>(json.getAsJsonObject().getAsJsonObject("criteria").keySet()))));
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return this.advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return Collections.unmodifiableCollection(this.advancements.values());
    }
}
