/*
 * Keeps one player's progress as sets that callers change directly through the getters, plus one
 * recorded failure. serializeNBT writes each set as a list of strings under a fixed key, and
 * deserializeNBT reads those keys back. Abilities are stored by their getId() value, and the other
 * ids by ResourceLocation text. deserializeNBT adds to whatever the sets already hold; it never
 * clears them first.
 */
package cn.calnelor.unknown_echoes.ability;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * One player's progress record: unlocked abilities, activated mechanism keys, activated beacons,
 * unlocked dimensions, defeated bosses and the last failure. It is attached to the player, saved
 * with it and carried over a respawn.
 */
public class EchoAbilityData implements INBTSerializable<CompoundTag> {
    /**
     * An EnumSet iterates in declaration order, so the saved ability list follows the enum's
     * order, not the order of unlocking.
     */
    private final Set<EchoAbilityType> abilities = EnumSet.noneOf(EchoAbilityType.class);
    /**
     * LinkedHashSet keeps insertion order, so the saved lists and the sets rebuilt on load keep
     * the order in which entries were first added.
     */
    private final Set<String> activatedMechanisms = new LinkedHashSet<>();
    private final Set<ResourceLocation> activatedBeacons = new LinkedHashSet<>();
    private final Set<ResourceLocation> unlockedDimensions = new LinkedHashSet<>();
    private final Set<ResourceLocation> defeatedBosses = new LinkedHashSet<>();
    /**
     * Null means no failure is recorded, and serializeNBT then writes none of the three failure
     * keys.
     */
    private EchoAbilityType lastFailureAbility;
    private String lastFailureReason = "";
    private long lastFailureTime;

    /**
     * The live set is returned, so adding to it or removing from it changes what is saved.
     */
    public Set<EchoAbilityType> getAbilities() {
        return this.abilities;
    }

    /** The live set of activated mechanism keys; callers may remove keys from it. */
    public Set<String> getActivatedMechanisms() {
        return this.activatedMechanisms;
    }

    public Set<ResourceLocation> getActivatedBeacons() {
        return this.activatedBeacons;
    }

    public Set<ResourceLocation> getUnlockedDimensions() {
        return this.unlockedDimensions;
    }

    public Set<ResourceLocation> getDefeatedBosses() {
        return this.defeatedBosses;
    }

    public String getLastFailureReason() {
        return this.lastFailureReason;
    }

    /**
     * This method is package-private, so only the ability package can record a failure.
     */
    void setLastFailure(EchoAbilityType ability, String reason, long gameTime) {
        this.lastFailureAbility = ability;
        this.lastFailureReason = reason;
        this.lastFailureTime = gameTime;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        ListTag abilityList = new ListTag();
        // Abilities are saved by getId(), not by enum name. A saved id that no longer matches any
        // ability is dropped on load.
        this.abilities.forEach(ability -> abilityList.add(StringTag.valueOf(ability.getId())));
        tag.put("abilities", abilityList);
        tag.put("mechanisms", strings(this.activatedMechanisms));
        tag.put("beacons", strings(this.activatedBeacons));
        tag.put("dimensions", strings(this.unlockedDimensions));
        tag.put("bosses", strings(this.defeatedBosses));
        // When no ability is set, the reason and time are not saved either, even if they hold
        // values.
        if (this.lastFailureAbility != null) {
            tag.putString("failure_ability", this.lastFailureAbility.getId());
            tag.putString("failure_reason", this.lastFailureReason);
            tag.putLong("failure_time", this.lastFailureTime);
        }
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // A missing key reads as an empty list, so older or partial tags load without error. Each
        // entry is matched against every ability id, and an entry that matches none adds nothing.
        for (Tag entry : tag.getList("abilities", Tag.TAG_STRING)) {
            for (EchoAbilityType ability : EchoAbilityType.values()) {
                if (ability.getId().equals(entry.getAsString())) {
                    this.abilities.add(ability);
                }
            }
        }
        tag.getList("mechanisms", Tag.TAG_STRING).forEach(entry -> this.activatedMechanisms.add(entry.getAsString()));
        readIds(tag.getList("beacons", Tag.TAG_STRING), this.activatedBeacons);
        readIds(tag.getList("dimensions", Tag.TAG_STRING), this.unlockedDimensions);
        readIds(tag.getList("bosses", Tag.TAG_STRING), this.defeatedBosses);
        // A failure is restored only when the stored failure_ability equals some ability's id.
        // Otherwise the three failure fields keep their current values.
        for (EchoAbilityType ability : EchoAbilityType.values()) {
            if (ability.getId().equals(tag.getString("failure_ability"))) {
                setLastFailure(ability, tag.getString("failure_reason"), tag.getLong("failure_time"));
            }
        }
    }

    private static ListTag strings(Set<?> values) {
        ListTag list = new ListTag();
        // ResourceLocation's toString gives "namespace:path", which readIds parses back with
        // tryParse.
        values.forEach(value -> list.add(StringTag.valueOf(value.toString())));
        return list;
    }

    private static void readIds(ListTag list, Set<ResourceLocation> into) {
        for (Tag entry : list) {
            // tryParse yields null for text that is not a valid id, so a bad entry is skipped
            // instead of failing the whole load.
            ResourceLocation id = ResourceLocation.tryParse(entry.getAsString());
            if (id != null) {
                into.add(id);
            }
        }
    }
}
