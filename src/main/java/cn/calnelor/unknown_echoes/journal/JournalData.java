/*
 * Holds one player's journal in memory and converts it to NBT and back. Clues are written as a
 * list of compounds (structure, dimension, packed position, visited), and research as a compound
 * keyed by ability id. Reading walks the same keys. JournalManager reads and changes the clue list
 * through getClues.
 */
package cn.calnelor.unknown_echoes.journal;

import cn.calnelor.unknown_echoes.ability.EchoAbilityType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * One player's journal: the clues it holds, in the order found, and its research level in each
 * ability (0 when none).
 */
public class JournalData implements INBTSerializable<CompoundTag> {
    /**
     * getClues returns this list as is, so callers such as JournalManager.addClue add to it
     * directly. The order of clues is kept through saving and loading.
     */
    private final List<ExplorationClue> clues = new ArrayList<>();
    /**
     * Only abilities that have a level are stored here; getResearchLevel gives 0 for the rest.
     */
    private final Map<EchoAbilityType, Integer> research = new EnumMap<>(EchoAbilityType.class);

    public List<ExplorationClue> getClues() {
        return this.clues;
    }

    public int getResearchLevel(EchoAbilityType ability) {
        return this.research.getOrDefault(ability, 0);
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        ListTag clueList = new ListTag();
        for (ExplorationClue clue : this.clues) {
            CompoundTag entry = new CompoundTag();
            entry.putString("structure", clue.structureId());
            entry.putString("dimension", clue.dimension());
            entry.putLong("pos", clue.pos().asLong());
            entry.putBoolean("visited", clue.visited());
            clueList.add(entry);
        }
        tag.put("clues", clueList);
        CompoundTag researchTag = new CompoundTag();
        this.research.forEach((ability, level) -> researchTag.putInt(ability.getId(), level));
        tag.put("research", researchTag);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // A missing clues tag gives an empty list, so no clues are read. Each clue that is read is
        // appended to this list.
        ListTag clueList = tag.getList("clues", Tag.TAG_COMPOUND);
        for (int i = 0; i < clueList.size(); i++) {
            CompoundTag entry = clueList.getCompound(i);
            this.clues.add(new ExplorationClue(entry.getString("structure"), entry.getString("dimension"),
                    BlockPos.of(entry.getLong("pos")), entry.getBoolean("visited")));
        }
        CompoundTag researchTag = tag.getCompound("research");
        // Reading goes by the current ability types, so a saved id that matches none of them is
        // skipped. An ability whose id is absent keeps no entry and reads as level 0.
        for (EchoAbilityType ability : EchoAbilityType.values()) {
            if (researchTag.contains(ability.getId())) {
                this.research.put(ability, researchTag.getInt(ability.getId()));
            }
        }
    }
}
