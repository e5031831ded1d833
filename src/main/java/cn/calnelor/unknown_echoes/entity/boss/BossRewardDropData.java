/*
 * Spawns boss reward items and keeps any that fail to spawn in per-level saved data for later.
 * dropOrQueue splits a stack into pieces, and each piece gets a random entity UUID and is spawned
 * at once; a rejected piece is queued with that UUID. On every 20th game tick of a server level,
 * entries whose chunk is loaded are retried, and an entry leaves the queue once its entity exists.
 * load rebuilds the queue and drops entries with a missing or repeated UUID, an out-of-range
 * position or an oversized stack.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "unknown_echoes")
final class BossRewardDropData extends SavedData {
    private static final String DATA_NAME = "unknown_echoes_pending_boss_drops";
    private static final Factory<BossRewardDropData> FACTORY = new Factory<>(BossRewardDropData::new, BossRewardDropData::load);
    private static final int RETRY_INTERVAL_TICKS = 20;
    private static final int MAX_PERSISTED_STACK_COUNT = 99;
    private static final double MAX_HORIZONTAL_COORDINATE = 3.0E7;
    private static final double MIN_SAVED_Y = -2048.0;
    private static final double MAX_SAVED_Y = 2047.0;

    private final List<PendingDrop> pendingDrops = new ArrayList<>();

    static void dropOrQueue(ServerLevel level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Pieces are capped at the smaller of the item's max stack size and 99, never below 1: 150
        // items with a max of 64 drop as 64, 64 and 22.
        int maxPieceSize = Math.max(1, Math.min(stack.getMaxStackSize(), MAX_PERSISTED_STACK_COUNT));
        int remaining = stack.getCount();
        while (remaining > 0) {
            int stackCount = Math.min(remaining, maxPieceSize);
            dropSingleOrQueue(level, x, y, z, stack.copyWithCount(stackCount));
            remaining -= stackCount;
        }
    }

    private static void dropSingleOrQueue(ServerLevel level, double x, double y, double z, ItemStack stack) {
        // The UUID is chosen before spawning so a queued piece keeps the same identity on every
        // retry.
        ItemEntity entity = createItem(level, UUID.randomUUID(), x, y, z, stack);
        if (level.addFreshEntity(entity)) return;
        entity.discard();
        BossRewardDropData data = get(level);
        // The queued stack is the piece passed in; createItem copies it for each attempt, so each
        // spawned entity gets its own stack.
        data.pendingDrops.add(new PendingDrop(entity.getUUID(), x, y, z, stack));
        data.setDirty();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // floorMod keeps the modulus non-negative even for a negative game time, so the retry runs
        // once every 20 ticks.
        if (!(event.getLevel() instanceof ServerLevel level) || Math.floorMod(level.getGameTime(), RETRY_INTERVAL_TICKS) != 0L) {
            return;
        }
        retryLoadedDrops(level);
    }

    private static void retryLoadedDrops(ServerLevel level) {
        BossRewardDropData data = get(level);
        boolean changed = false;
        Iterator<PendingDrop> iterator = data.pendingDrops.iterator();
        while (iterator.hasNext()) {
            PendingDrop pending = iterator.next();
            BlockPos pos = BlockPos.containing(pending.x, pending.y, pending.z);
            // Entries in unloaded chunks are left for a later pass rather than spawned into them.
            if (!level.hasChunkAt(pos)) continue;
            // An entity with the queued UUID already in the level means an earlier attempt got in,
            // so the entry is dropped instead of spawning a second copy.
            if (level.getEntity(pending.entityUuid) != null) {
                iterator.remove();
                changed = true;
                continue;
            }
            ItemEntity entity = createItem(level, pending.entityUuid, pending.x, pending.y, pending.z, pending.stack);
            if (level.addFreshEntity(entity)) {
                iterator.remove();
                changed = true;
            } else {
                // The failed entity is discarded and the entry stays queued for the next pass.
                entity.discard();
            }
        }
        if (changed) data.setDirty();
    }

    private static ItemEntity createItem(ServerLevel level, UUID uuid, double x, double y, double z, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, x, y, z, stack.copy());
        entity.setUUID(uuid);
        entity.setDefaultPickUpDelay();
        return entity;
    }

    private static BossRewardDropData get(ServerLevel level) {
        // Each ServerLevel has its own data storage, so each dimension holds a separate queue.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    private static BossRewardDropData load(CompoundTag tag, HolderLookup.Provider registries) {
        BossRewardDropData data = new BossRewardDropData();
        ListTag drops = tag.getList("Drops", Tag.TAG_COMPOUND);
        Set<UUID> loadedUuids = new HashSet<>();
        for (int i = 0; i < drops.size(); i++) {
            CompoundTag drop = drops.getCompound(i);
            if (!drop.hasUUID("EntityUuid")) {
                continue;
            }
            UUID entityUuid = drop.getUUID("EntityUuid");
            // Only the first entry for a UUID is kept, so two queued drops can never share an
            // entity ID.
            if (!loadedUuids.add(entityUuid)) {
                continue;
            }
            double x = drop.getDouble("X");
            double y = drop.getDouble("Y");
            double z = drop.getDouble("Z");
            if (!isValidPosition(x, y, z)) {
                continue;
            }
            ItemStack stack = ItemStack.parseOptional(registries, drop.getCompound("Stack"));
            int maxPieceSize = stack.isEmpty()
                ? 0
                : Math.max(1, Math.min(stack.getMaxStackSize(), MAX_PERSISTED_STACK_COUNT));
            // A stack larger than one piece is discarded whole rather than split.
            if (!stack.isEmpty() && stack.getCount() <= maxPieceSize) {
                data.pendingDrops.add(new PendingDrop(entityUuid, x, y, z, stack));
            }
        }
        return data;
    }

    private static boolean isValidPosition(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
            && Math.abs(x) <= MAX_HORIZONTAL_COORDINATE
            && Math.abs(z) <= MAX_HORIZONTAL_COORDINATE
            && y >= MIN_SAVED_Y && y <= MAX_SAVED_Y;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag drops = new ListTag();
        for (PendingDrop pending : pendingDrops) {
            CompoundTag drop = new CompoundTag();
            drop.putUUID("EntityUuid", pending.entityUuid);
            drop.putDouble("X", pending.x);
            drop.putDouble("Y", pending.y);
            drop.putDouble("Z", pending.z);
            drop.put("Stack", pending.stack.save(registries));
            drops.add(drop);
        }
        tag.put("Drops", drops);
        return tag;
    }

    private record PendingDrop(UUID entityUuid, double x, double y, double z, ItemStack stack) {
    }
}
