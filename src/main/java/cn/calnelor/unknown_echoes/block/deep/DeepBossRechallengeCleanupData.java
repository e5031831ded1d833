/*
 * Keeps a per-level record, keyed by altar position, of boss cleanup work that is waiting to be
 * applied to an altar. Callers queue a boss UUID as defeated or destroyed. A later apply call for
 * that altar drains both queues: it starts cooldowns for defeated bosses and clears destroyed
 * ones. The record lives in the level's data storage under one fixed name. It is written as a list
 * of per-altar entries, and on reading, a legacy key is folded into the destroyed set.
 */
package cn.calnelor.unknown_echoes.block.deep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class DeepBossRechallengeCleanupData extends SavedData {
    private static final String DATA_NAME = "unknown_echoes_deep_boss_cleanup";
    private static final Factory<DeepBossRechallengeCleanupData> FACTORY =
            new Factory<>(DeepBossRechallengeCleanupData::new, DeepBossRechallengeCleanupData::load);

    /**
     * Keys are BlockPos.asLong() values and each set holds boss UUIDs, so queuing the same boss
     * twice for one altar stores it once.
     */
    private final Map<Long, Set<UUID>> defeated = new HashMap<>();
    private final Map<Long, Set<UUID>> destroyed = new HashMap<>();

    static void queueDefeated(ServerLevel level, BlockPos altarPos, UUID bossUuid) {
        DeepBossRechallengeCleanupData data = get(level);
        data.queue(data.defeated, altarPos, bossUuid);
    }

    static void queueDestroyed(ServerLevel level, BlockPos altarPos, UUID bossUuid) {
        DeepBossRechallengeCleanupData data = get(level);
        data.queue(data.destroyed, altarPos, bossUuid);
    }

    private void queue(Map<Long, Set<UUID>> pending, BlockPos altarPos, UUID bossUuid) {
        // The data is marked dirty only when add returns true, so a duplicate queue leaves the
        // saved state untouched.
        if (pending.computeIfAbsent(altarPos.asLong(), ignored -> new HashSet<>()).add(bossUuid)) {
            setDirty();
        }
    }

    static void apply(ServerLevel level, BlockPos altarPos, BossRechallengeAltarBlockEntity altar) {
        DeepBossRechallengeCleanupData data = get(level);
        long key = altarPos.asLong();
        // Both sets are removed from the maps before any loop runs, so a second apply for the same
        // altar finds nothing and repeats no work.
        Set<UUID> waitingDefeated = data.defeated.remove(key);
        Set<UUID> waitingDestroyed = data.destroyed.remove(key);
        if (waitingDefeated != null) {
            for (UUID bossUuid : waitingDefeated) {
                // Every defeated boss in this batch gets the same current game time as its
                // cooldown start.
                altar.startCooldown(level.getGameTime(), bossUuid);
            }
        }
        if (waitingDestroyed != null) {
            for (UUID bossUuid : waitingDestroyed) {
                altar.clearBossIfOwned(bossUuid);
            }
        }
        // The data is marked dirty only if at least one queue existed, because only then did the
        // maps change.
        if (waitingDefeated != null || waitingDestroyed != null) {
            data.setDirty();
        }
    }

    private static DeepBossRechallengeCleanupData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    private static DeepBossRechallengeCleanupData load(CompoundTag tag, HolderLookup.Provider registries) {
        DeepBossRechallengeCleanupData data = new DeepBossRechallengeCleanupData();
        ListTag entries = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            // An entry without a long Altar tag has no usable key, so it is skipped entirely.
            if (!entry.contains("Altar", Tag.TAG_LONG)) {
                continue;
            }
            long altarPos = entry.getLong("Altar");
            loadBosses(entry, "DefeatedBosses", altarPos, data.defeated);
            loadBosses(entry, "DestroyedBosses", altarPos, data.destroyed);
            // This call shares the destroyed map with the previous one, so it adds to the set
            // already built for this altar instead of replacing it.
            loadBosses(entry, "Bosses", altarPos, data.destroyed); // Legacy key, read as destroyed bosses.
        }
        return data;
    }

    private static void loadBosses(CompoundTag entry, String key, long altarPos, Map<Long, Set<UUID>> destination) {
        ListTag bosses = entry.getList(key, Tag.TAG_INT_ARRAY);
        // The set is created before reading and removed if it stays empty, so a missing, empty or
        // fully unreadable list leaves no empty key behind.
        Set<UUID> uuids = destination.computeIfAbsent(altarPos, ignored -> new HashSet<>());
        for (int i = 0; i < bosses.size(); i++) {
            try {
                // A list element that loadUUID rejects is dropped, and the rest of the list is
                // still read.
                uuids.add(NbtUtils.loadUUID(bosses.get(i)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (uuids.isEmpty()) {
            destination.remove(altarPos);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // The union of both key sets gives each altar one entry even if it has only one kind of
        // boss queued.
        Set<Long> positions = new HashSet<>(defeated.keySet());
        positions.addAll(destroyed.keySet());
        for (long altarPos : positions) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Altar", altarPos);
            entry.put("DefeatedBosses", saveBosses(defeated.get(altarPos)));
            entry.put("DestroyedBosses", saveBosses(destroyed.get(altarPos)));
            entries.add(entry);
        }
        tag.put("Entries", entries);
        return tag;
    }

    private static ListTag saveBosses(Set<UUID> uuids) {
        ListTag bosses = new ListTag();
        if (uuids == null) {
            // A null set, meaning that kind is absent for this altar, is written as an empty list.
            return bosses;
        }
        for (UUID bossUuid : uuids) {
            bosses.add(NbtUtils.createUUID(bossUuid));
        }
        return bosses;
    }
}
