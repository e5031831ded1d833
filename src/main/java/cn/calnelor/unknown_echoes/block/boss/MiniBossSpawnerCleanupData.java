/*
 * Keeps two maps from a packed spawner position to a set of boss UUIDs, one for defeats and one
 * for removals, stored in the level's saved data. queueDefeated and queueDestroyed add to these
 * maps. apply drains both sets for one position and replays them onto the spawner block entity.
 * load and save convert the maps to and from an "Entries" list with one compound per position. get
 * finds the level's single instance or creates it through FACTORY.
 */
package cn.calnelor.unknown_echoes.block.boss;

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

/// Persistent queue of miniboss defeat and removal outcomes, keyed by spawner
/// position, applied to the spawner once it is available.
final class MiniBossSpawnerCleanupData extends SavedData {
    /**
     * Name under which the level's data storage files this data; a different name would not find
     * queues saved under this one.
     */
    private static final String DATA_NAME = "unknown_echoes_miniboss_spawner_cleanup";

    private static final Factory<MiniBossSpawnerCleanupData> FACTORY =
            new Factory<>(MiniBossSpawnerCleanupData::new, MiniBossSpawnerCleanupData::load);

    /**
     * Keys are BlockPos.asLong values. Each value is a set, so queueing the same boss twice for
     * one spawner stores it once.
     */
    private final Map<Long, Set<UUID>> defeated = new HashMap<>();
    private final Map<Long, Set<UUID>> destroyed = new HashMap<>();

    static void queueDefeated(ServerLevel level, BlockPos spawnerPos, UUID bossUuid) {
        MiniBossSpawnerCleanupData data = get(level);
        data.queue(data.defeated, spawnerPos, bossUuid);
    }

    static void queueDestroyed(ServerLevel level, BlockPos spawnerPos, UUID bossUuid) {
        MiniBossSpawnerCleanupData data = get(level);
        data.queue(data.destroyed, spawnerPos, bossUuid);
    }

    private void queue(Map<Long, Set<UUID>> pending, BlockPos spawnerPos, UUID bossUuid) {
        // setDirty runs only when add reports a new UUID, so a duplicate queue does not force a
        // save.
        if (pending.computeIfAbsent(spawnerPos.asLong(), ignored -> new HashSet<>()).add(bossUuid)) {
            setDirty();
        }
    }

    static void apply(ServerLevel level, BlockPos spawnerPos, MiniBossSpawnerBlockEntity spawner) {
        MiniBossSpawnerCleanupData data = get(level);
        long key = spawnerPos.asLong();
        // Both sets are removed before replay, so each queued outcome is applied at most once per
        // spawner.
        Set<UUID> defeatedBosses = data.defeated.remove(key);
        Set<UUID> destroyedBosses = data.destroyed.remove(key);

        if (defeatedBosses != null) {
            for (UUID bossUuid : defeatedBosses) {
                spawner.onBossDefeated(bossUuid);
            }
        }
        // For the same spawner, defeats are replayed before removals.
        if (destroyedBosses != null) {
            for (UUID bossUuid : destroyedBosses) {
                spawner.onBossDestroyed(bossUuid);
            }
        }

        // A spawner with nothing queued leaves the data unchanged and not dirty.
        if (defeatedBosses != null || destroyedBosses != null) {
            data.setDirty();
        }
    }

    private static MiniBossSpawnerCleanupData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    private static MiniBossSpawnerCleanupData load(CompoundTag tag, HolderLookup.Provider registries) {
        MiniBossSpawnerCleanupData data = new MiniBossSpawnerCleanupData();
        ListTag entries = tag.getList("Entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            // An entry without a long "Spawner" value cannot be keyed, so it is skipped whole.
            if (!entry.contains("Spawner", Tag.TAG_LONG)) {
                continue;
            }
            long spawnerPos = entry.getLong("Spawner");
            loadBosses(entry, "DefeatedBosses", spawnerPos, data.defeated);
            loadBosses(entry, "DestroyedBosses", spawnerPos, data.destroyed);
        }
        return data;
    }

    private static void loadBosses(
            CompoundTag entry,
            String key,
            long spawnerPos,
            Map<Long, Set<UUID>> destination
    ) {
        // UUIDs are read as int arrays, the same form saveBosses writes with NbtUtils.createUUID.
        ListTag bosses = entry.getList(key, Tag.TAG_INT_ARRAY);
        Set<UUID> uuids = destination.computeIfAbsent(spawnerPos, ignored -> new HashSet<>());
        for (int i = 0; i < bosses.size(); i++) {
            try {
                uuids.add(NbtUtils.loadUUID(bosses.get(i)));
            } catch (IllegalArgumentException ignored) {
                // Ignore damaged entries rather than rejecting the whole queue.
            }
        }
        // Drops the set created just above if nothing loaded. For example, an entry with only
        // destroyed bosses leaves no empty defeated set behind.
        if (uuids.isEmpty()) {
            destination.remove(spawnerPos);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // Uses the union of both key sets, so a spawner queued in only one map still gets an
        // entry; its other list is written empty.
        Set<Long> positions = new HashSet<>(defeated.keySet());
        positions.addAll(destroyed.keySet());
        for (long spawnerPos : positions) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Spawner", spawnerPos);
            entry.put("DefeatedBosses", saveBosses(defeated.get(spawnerPos)));
            entry.put("DestroyedBosses", saveBosses(destroyed.get(spawnerPos)));
            entries.add(entry);
        }
        tag.put("Entries", entries);
        return tag;
    }

    private static ListTag saveBosses(Set<UUID> uuids) {
        ListTag bosses = new ListTag();
        // Null occurs when a position has outcomes of only the other kind.
        if (uuids == null) {
            return bosses;
        }
        for (UUID bossUuid : uuids) {
            bosses.add(NbtUtils.createUUID(bossUuid));
        }
        return bosses;
    }
}
