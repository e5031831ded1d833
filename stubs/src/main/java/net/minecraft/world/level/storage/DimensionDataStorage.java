package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stand-in for Minecraft's DimensionDataStorage, not the class: a level's saved data by name.
 * Data is read from its saved tag the first time it is asked for, or made new; save() writes the
 * dirty data back to tags, as the game does when it saves the world.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> savedTags;

    public DimensionDataStorage(Map<String, CompoundTag> savedTags) {
        this.savedTags = savedTags;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) this.cache.computeIfAbsent(name, key -> {
            CompoundTag saved = this.savedTags.get(key);
            return saved == null ? factory.constructor().get() : factory.deserializer().apply(saved.copy(), HolderLookup.Provider.builtIn());
        });
    }

    /** Writes each dirty entry to its tag and clears its dirty mark. */
    public void save() {
        this.cache.forEach((name, data) -> {
            if (data.isDirty()) {
                this.savedTags.put(name, data.save(new CompoundTag(), HolderLookup.Provider.builtIn()));
                data.setDirty(false);
            }
        });
    }
}
