/*
 * Tracks, per altar position, which single boss currently owns that altar's arena and when the
 * altar may be used again, stored as level saved data. Players summon through trySummon, and the
 * first boss comes from ensureInitialBossForPlayer. Both locate the structure piece, compute the
 * altar and spawn anchor with transform, reconcile existing bosses in the piece bounds with
 * findActiveBoss, and record ownership before adding the entity. Entity hooks (onBossAdded,
 * onBossDestroyed, onBossDefeated) keep the stored UUID in step with the world, and a defeat
 * starts a cooldown measured in game ticks. Each entry's ownershipInitialized flag separates
 * altars that never had an owner, where a bound living boss may be adopted or a first boss
 * spawned, from altars whose owner is gone.
 */
package cn.calnelor.unknown_echoes.world;

import cn.calnelor.unknown_echoes.block.RewardAltarBlock;
import cn.calnelor.unknown_echoes.block.tide.TideCoreAltarBlock;
import cn.calnelor.unknown_echoes.block.truesight.TrueSightAltarBlock;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.boss.AbyssWatcher;
import cn.calnelor.unknown_echoes.entity.boss.ForgottenColossus;
import cn.calnelor.unknown_echoes.entity.boss.MirrorGuardian;
import cn.calnelor.unknown_echoes.entity.boss.RechallengeBoundBoss;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModStructures;
import cn.calnelor.unknown_echoes.world.structure.LoadedStructureLookup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class MainBossRechallengeData extends SavedData {
	private static final String DATA_NAME = "unknown_echoes_main_boss_rechallenge";
	/**
	 * Creates an empty instance when the level has no stored data, and otherwise rebuilds it
	 * through load.
	 */
	private static final SavedData.Factory<MainBossRechallengeData> FACTORY = new SavedData.Factory<>(
		MainBossRechallengeData::new,
		MainBossRechallengeData::load
	);

	/**
	 * Keyed by BlockPos.asLong of the altar, so there is at most one entry per position; entry()
	 * replaces an entry whose kind differs.
	 */
	private final Map<Long, Entry> entries = new HashMap<>();

	/**
	 * Checks run in a fixed order: arena found and loaded, no living owner, cooldown expired, then
	 * boss creation and placement. Each failure plays the reject sound, shows a status message and
	 * returns without spawning.
	 */
	public static void trySummon(ServerPlayer player, BlockPos altarPos, BossKind kind) {
		ServerLevel level = player.serverLevel();
		ArenaContext arena = findArena(level, altarPos, kind);
		if (arena == null || !isAreaLoaded(level, arena.bounds())) {
			reject(player, altarPos, kind, "failed");
			return;
		}

		MainBossRechallengeData data = get(level);
		Entry entry = data.entry(altarPos, kind);
		// Adopting a living boss bound to this altar without a stored UUID is allowed only while
		// the altar has never recorded an owner.
		Mob activeBoss = findActiveBoss(level, arena, altarPos, kind, entry.activeBossUuid, !entry.ownershipInitialized);
		if (activeBoss != null) {
			if (activeBoss instanceof RechallengeBoundBoss boundBoss) {
				boundBoss.bindRechallengeArena(altarPos, arena.spawnAnchor());
			}
			data.setActive(entry, activeBoss.getUUID());
			reject(player, altarPos, kind, "active");
			return;
		}
		if (entry.activeBossUuid != null) {
			// 记录的 Boss 已不存在：只清除存储指针，允许本次重新召唤。
			data.clearStaleActiveForRetry(entry);
		}

		long remaining = data.remainingCooldown(level, entry);
		if (remaining > 0L) {
			// Ticks are rounded up to whole seconds, e.g. 21 remaining ticks give (21 + 19) / 20 =
			// 2.
			reject(player, altarPos, kind, "cooldown", (remaining + 19L) / 20L);
			return;
		}

		Mob boss = createBoss(level, kind);
		if (boss == null) {
			reject(player, altarPos, kind, "failed");
			return;
		}
		// findSpawnPos moves the boss while probing, so the moveTo below sets its real position
		// and facing.
		BlockPos spawnPos = findSpawnPos(level, boss, arena.spawnAnchor(), arena.bounds());
		if (spawnPos == null) {
			boss.discard();
			reject(player, altarPos, kind, "failed");
			return;
		}
		// Yaw is the player's yaw plus 180 degrees, so the boss faces back toward the summoner.
		boss.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, player.getYRot() + 180.0F, 0.0F);
		boss.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
		boss.setPersistenceRequired();
		((RechallengeBoundBoss)boss).bindRechallengeArena(altarPos, arena.spawnAnchor());
		// The altar binding is already set here, so it is in place before the entity joins the
		// world.
		if (!EntitySpawnSafety.isLoadedAndCollisionFree(level, boss)) {
			boss.discard();
			reject(player, altarPos, kind, "failed");
			return;
		}

		// 先记录所有权再加入世界；加入失败时删除实体并释放所有权。
		data.setActive(entry, boss.getUUID());
		// If the world refuses the entity, only an ownership this boss still holds is released;
		// that also marks ownershipInitialized, so no automatic first boss follows.
		if (!level.addFreshEntity(boss)) {
			boss.discard();
			data.clearActiveIfOwned(entry, boss.getUUID());
			reject(player, altarPos, kind, "failed");
			return;
		}
		// Particles are centred at half the boss height, with a vertical spread of 35 percent of
		// its height but never below one block.
		level.sendParticles(
			ParticleTypes.REVERSE_PORTAL,
			boss.getX(),
			boss.getY() + boss.getBbHeight() * 0.5D,
			boss.getZ(),
			120,
			1.5D,
			Math.max(1.0D, boss.getBbHeight() * 0.35D),
			1.5D,
			0.25D
		);
		level.playSound(null, spawnPos, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.8F, 0.75F);
	}

	/**
	 * Only a structure piece whose bounds contain the player is used, and it must still have the
	 * expected altar block at its transformed local altar position; the first such piece is
	 * handled and the search stops.
	 */
	public static void ensureInitialBossForPlayer(ServerPlayer player, BossKind kind) {
		// 旁观模式的玩家不触发首只 Boss 生成。
		if (player.isSpectator()) return;
		ServerLevel level = player.serverLevel();
		// 只查询已加载的结构。
		StructureStart start = LoadedStructureLookup.loadedStructureStartAt(level, player.blockPosition(), kind::matchesStructure);
		if (start == null) return;
		for (StructurePiece piece : start.getPieces()) {
			if (!piece.getBoundingBox().isInside(player.blockPosition())) continue;
			BlockPos altarPos = transform(piece, kind.altarX, kind.altarY, kind.altarZ);
			if (!kind.isAltar(level.getBlockState(altarPos))) continue;
			ensureInitialBoss(
				level,
				start,
				altarPos,
				kind,
				transform(piece, kind.bossX, kind.bossY, kind.bossZ),
				piece.getBoundingBox()
			);
			return;
		}
	}

	/**
	 * Spawns a first boss only when the altar has no stored owner and ownership was never
	 * initialized; a recorded owner that has since vanished is left for a player-driven
	 * rechallenge.
	 */
	private static void ensureInitialBoss(ServerLevel level, StructureStart start, BlockPos altarPos, BossKind kind, BlockPos spawnAnchor, BoundingBox structureBounds) {
		// 整个结构范围必须已加载，否则无法得到完整的候选集。
		if (!isAreaLoaded(level, structureBounds)) return;

		MainBossRechallengeData data = get(level);
		// An existing entry is used even if its kind differs; entry() runs only when none exists,
		// so this path never replaces a record.
		Entry entry = data.entries.get(altarPos.asLong());
		if (entry == null) entry = data.entry(altarPos, kind);

		ArenaContext arena = new ArenaContext(start, spawnAnchor, structureBounds);
		Mob activeBoss = findActiveBoss(level, arena, altarPos, kind, entry.activeBossUuid, !entry.ownershipInitialized);
		if (activeBoss != null) {
			data.setActive(entry, activeBoss.getUUID());
			return;
		}
		// 曾经建立过所有权但现已无活体：不自动补一只，留给重挑战流程。
		if (entry.activeBossUuid != null || entry.ownershipInitialized) return;
		Mob boss = createBoss(level, kind);
		if (boss == null) return;
		BlockPos spawnPos = findSpawnPos(level, boss, spawnAnchor, arena.bounds());
		if (spawnPos == null) {
			boss.discard();
			return;
		}
		boss.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, 0.0F, 0.0F);
		boss.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
		boss.setPersistenceRequired();
		// Only bound boss types are spawned; any other mob created here is discarded at the end.
		if (boss instanceof RechallengeBoundBoss boundBoss) {
			boundBoss.bindRechallengeArena(altarPos, spawnAnchor);
			if (!EntitySpawnSafety.isLoadedAndCollisionFree(level, boss)) {
				boss.discard();
				return;
			}
			// spawn 前持久化所有权；addFreshEntity 返回 false 时删除实体并释放所有权。
			data.setActive(entry, boss.getUUID());
			if (!level.addFreshEntity(boss)) {
				boss.discard();
				data.clearActiveIfOwned(entry, boss.getUUID());
			}
			return;
		}
		boss.discard();
	}

	public static void onBossDefeated(ServerLevel level, BlockPos altarPos, BossKind kind, UUID defeatedBossUuid) {
		MainBossRechallengeData data = get(level);
		// entry() here replaces an entry of a different kind with a fresh one, whose null owner
		// then fails the UUID check below.
		Entry entry = data.entry(altarPos, kind);
		// 只有当前 active owner 被击败时才释放绑定并开始冷却。
		if (!defeatedBossUuid.equals(entry.activeBossUuid)) return;
		entry.activeBossUuid = null;
		entry.ownershipInitialized = true;
		// A negative config value counts as zero, and a zero duration stores 0, meaning no
		// cooldown; otherwise the deadline is game time plus duration, capped at Long.MAX_VALUE.
		long duration = Math.max(0L, ServerConfig.BOSS_RECHALLENGE_COOLDOWN_TICKS.get());
		entry.cooldownUntil = duration == 0L ? 0L : safeDeadline(level.getGameTime(), duration);
		data.setDirty();
	}

	/**
	 * 判断该 Boss 是否为此祭坛当前记录的 active owner。
	 */
	public static boolean hasActiveBinding(ServerLevel level, BlockPos altarPos, BossKind kind, UUID bossUuid) {
		// A missing entry, or one recorded for another kind, yields false.
		Entry entry = get(level).entries.get(altarPos.asLong());
		return entry != null && entry.kind == kind && bossUuid.equals(entry.activeBossUuid);
	}

	/**
	 * 实体进入世界时校验所有权；返回 false 表示该实体无权占用此祭坛的 active slot。
	 */
	public static boolean onBossAdded(ServerLevel level, Entity boss) {
		// Entities that are not bound bosses, have no altar binding, or are clones or illusions
		// are always allowed.
		if (!(boss instanceof RechallengeBoundBoss boundBoss)) return true;
		BlockPos altarPos = boundBoss.rechallengeAltar();
		BossKind kind = boundBoss.rechallengeKind();
		if (altarPos == null || !kind.isRealBoss(boss)) return true;

		MainBossRechallengeData data = get(level);
		Entry entry = data.entries.get(altarPos.asLong());
		if (entry == null) {
			// 第一个进入世界的精确绑定 Boss 直接取得 active slot。
			entry = data.entry(altarPos, kind);
			data.setActive(entry, boss.getUUID());
			return true;
		}
		// An entry recorded for another kind rejects the boss.
		if (entry.kind != kind) return false;
		// A never-owned altar lets the first exact arrival claim it, as with a missing entry.
		if (entry.activeBossUuid == null && !entry.ownershipInitialized) {
			data.setActive(entry, boss.getUUID());
			return true;
		}
		// Once ownership exists, only the recorded owner is accepted.
		return boss.getUUID().equals(entry.activeBossUuid);
	}

	/**
	 * 只有当前 active owner 被移除时才释放所有权。
	 */
	public static void onBossDestroyed(ServerLevel level, Entity boss) {
		if (!(boss instanceof RechallengeBoundBoss boundBoss)) return;
		BlockPos altarPos = boundBoss.rechallengeAltar();
		BossKind kind = boundBoss.rechallengeKind();
		if (altarPos == null || !kind.isRealBoss(boss)) return;
		MainBossRechallengeData data = get(level);
		Entry entry = data.entries.get(altarPos.asLong());
		if (entry == null || entry.kind != kind || !boss.getUUID().equals(entry.activeBossUuid)) return;
		// Marking ownershipInitialized keeps ensureInitialBoss from spawning a replacement; unlike
		// onBossDefeated, no cooldown is started.
		entry.activeBossUuid = null;
		entry.ownershipInitialized = true;
		data.setDirty();
	}

	/**
	 * One instance per level's data storage, shared by all altars in that level.
	 */
	private static MainBossRechallengeData get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
	}

	/**
	 * Returns the altar's entry, creating one when absent or replacing one of another kind, which
	 * drops that record's owner and cooldown.
	 */
	private Entry entry(BlockPos altarPos, BossKind kind) {
		long key = altarPos.asLong();
		Entry entry = entries.get(key);
		if (entry == null || entry.kind != kind) {
			entry = new Entry(kind);
			entries.put(key, entry);
			setDirty();
		}
		return entry;
	}

	/**
	 * Marks dirty only when the owner changes or the flag was still false, so repeated
	 * confirmations of the same boss write nothing.
	 */
	private void setActive(Entry entry, UUID uuid) {
		if (!uuid.equals(entry.activeBossUuid) || !entry.ownershipInitialized) {
			entry.activeBossUuid = uuid;
			entry.ownershipInitialized = true;
			setDirty();
		}
	}

	/**
	 * Releases ownership only if the given UUID still holds it, so a later owner is never cleared
	 * by an earlier failed spawn.
	 */
	private void clearActiveIfOwned(Entry entry, UUID uuid) {
		if (uuid.equals(entry.activeBossUuid)) {
			entry.activeBossUuid = null;
			entry.ownershipInitialized = true;
			setDirty();
		}
	}

	/**
	 * Leaves ownershipInitialized unchanged, so the altar is not treated as never owned.
	 */
	private void clearStaleActiveForRetry(Entry entry) {
		if (entry.activeBossUuid == null) return;
		entry.activeBossUuid = null;
		setDirty();
	}

	/**
	 * Clamps the stored deadline to now plus the current configured duration, so lowering the
	 * config shortens running cooldowns: with now 1000, config 600 and stored 5000, the deadline
	 * becomes 1600 and 600 is returned. An expired deadline is reset to 0.
	 */
	private long remainingCooldown(ServerLevel level, Entry entry) {
		long now = level.getGameTime();
		long maximum = safeDeadline(now, Math.max(0L, ServerConfig.BOSS_RECHALLENGE_COOLDOWN_TICKS.get()));
		if (entry.cooldownUntil > maximum) {
			entry.cooldownUntil = maximum;
			setDirty();
		}
		if (now < entry.cooldownUntil) return entry.cooldownUntil - now;
		if (entry.cooldownUntil != 0L) {
			entry.cooldownUntil = 0L;
			setDirty();
		}
		return 0L;
	}

	@Nullable
	private static ArenaContext findArena(ServerLevel level, BlockPos altarPos, BossKind kind) {
		if (!kind.isAltar(level.getBlockState(altarPos))) return null;
		StructureStart start = LoadedStructureLookup.loadedStructureStartAt(level, altarPos, kind::matchesStructure);
		if (start == null) return null;
		for (StructurePiece piece : start.getPieces()) {
			if (!piece.getBoundingBox().isInside(altarPos)) continue;
			BlockPos expectedAltar = transform(piece, kind.altarX, kind.altarY, kind.altarZ);
			if (!expectedAltar.equals(altarPos)) continue;
			return new ArenaContext(start, transform(piece, kind.bossX, kind.bossY, kind.bossZ), piece.getBoundingBox());
		}
		return null;
	}

	@Nullable
	private static Mob findActiveBoss(
		ServerLevel level,
		ArenaContext arena,
		BlockPos altarPos,
		BossKind kind,
		@Nullable UUID activeUuid,
		boolean allowUnownedAdoption
	) {
		// 选出唯一存活的绑定 Boss 作为 owner，并删除区域内其余精确绑定到本祭坛的真实 Boss。
		Mob owner = null;
		// The stored UUID is checked first and wins even if that boss stands outside the arena
		// bounds, provided it is alive, real and bound to this exact altar.
		if (activeUuid != null
			&& level.getEntity(activeUuid) instanceof Mob knownBoss
			&& knownBoss.isAlive()
			&& kind.isRealBoss(knownBoss)
			&& hasExactBinding(knownBoss, altarPos)) {
			owner = knownBoss;
		}
		BoundingBox box = arena.bounds();
		// BoundingBox maxima are inclusive block coordinates, so 1 is added to cover the whole
		// last block.
		AABB bounds = new AABB(
			box.minX(), box.minY(), box.minZ(),
			box.maxX() + 1.0D, box.maxY() + 1.0D, box.maxZ() + 1.0D
		);
		List<Entity> candidates = level.getEntities((Entity)null, bounds, entity -> kind.isRealBoss(entity) && hasExactBinding(entity, altarPos));
		for (Entity entity : candidates) {
			// Takes the first living candidate matching the stored UUID, or, with no stored UUID
			// and adoption allowed, the first living candidate; with no stored UUID and adoption
			// disallowed none is chosen and every candidate is discarded below.
			if (!(entity instanceof Mob boss) || !boss.isAlive() || owner != null) continue;
			if ((activeUuid != null && activeUuid.equals(boss.getUUID())) || (activeUuid == null && allowUnownedAdoption)) owner = boss;
		}
		// Every other living real boss bound to this altar inside the bounds is removed, leaving
		// at most one.
		for (Entity entity : candidates) {
			if (!(entity instanceof Mob boss) || !boss.isAlive() || boss == owner) continue;
			boss.discard();
		}
		return owner;
	}

	private static boolean hasExactBinding(Entity entity, BlockPos altarPos) {
		return entity instanceof RechallengeBoundBoss boundBoss && altarPos.equals(boundBoss.rechallengeAltar());
	}

	@Nullable
	private static BlockPos findSpawnPos(ServerLevel level, Mob boss, BlockPos anchor, BoundingBox arena) {
		int[][] offsets = {
			{0, 0}, {0, 4}, {4, 0}, {0, -4}, {-4, 0},
			{4, 4}, {4, -4}, {-4, 4}, {-4, -4},
			{0, 7}, {7, 0}, {0, -7}, {-7, 0}
		};
		int[] verticalOffsets = {0, 1, 2, -1};
		for (int[] offset : offsets) {
			for (int dy : verticalOffsets) {
				BlockPos candidate = anchor.offset(offset[0], dy, offset[1]);
				if (!arena.isInside(candidate)) continue;
				boss.moveTo(candidate.getX() + 0.5D, candidate.getY(), candidate.getZ() + 0.5D, 0.0F, 0.0F);
				if (EntitySpawnSafety.isLoadedAndCollisionFree(level, boss)) return candidate;
			}
		}
		return null;
	}

	private static boolean isAreaLoaded(ServerLevel level, BoundingBox box) {
		return LoadedAreaCheck.boundsLoaded(level, box);
	}

	/**
	 * Maps piece-local coordinates to world coordinates from the piece's bounds and facing. For
	 * NORTH with minX 100, maxZ 250 and minY 60, local (36, 2, 28) becomes (136, 62, 222). Without
	 * an orientation the local values are returned unchanged, and UP or DOWN keep raw local X and
	 * Z.
	 */
	private static BlockPos transform(StructurePiece piece, int localX, int localY, int localZ) {
		BoundingBox box = piece.getBoundingBox();
		Direction direction = piece.getOrientation();
		if (direction == null) return new BlockPos(localX, localY, localZ);
		int worldX = switch (direction) {
			case NORTH, SOUTH -> box.minX() + localX;
			case WEST -> box.maxX() - localZ;
			case EAST -> box.minX() + localZ;
			default -> localX;
		};
		int worldZ = switch (direction) {
			case NORTH -> box.maxZ() - localZ;
			case SOUTH -> box.minZ() + localZ;
			case WEST, EAST -> box.minZ() + localX;
			default -> localZ;
		};
		return new BlockPos(worldX, box.minY() + localY, worldZ);
	}

	@Nullable
	private static Mob createBoss(ServerLevel level, BossKind kind) {
		return switch (kind) {
			case FORGOTTEN_COLOSSUS -> ModEntities.FORGOTTEN_COLOSSUS.get().create(level);
			case ABYSS_WATCHER -> ModEntities.ABYSS_WATCHER.get().create(level);
			case MIRROR_GUARDIAN -> ModEntities.MIRROR_GUARDIAN.get().create(level);
		};
	}

	/**
	 * Plays a resonance sound at the altar, with pitch 0.7 for a cooldown and 0.5 otherwise, and
	 * shows on the action bar the translation key formed from the kind's prefix plus the suffix,
	 * with args as its parameters.
	 */
	private static void reject(ServerPlayer player, BlockPos altarPos, BossKind kind, String suffix, Object... args) {
		player.serverLevel().playSound(
			null,
			altarPos,
			SoundEvents.AMETHYST_BLOCK_RESONATE,
			SoundSource.BLOCKS,
			0.8F,
			suffix.equals("cooldown") ? 0.7F : 0.5F
		);
		player.displayClientMessage(Component.translatable(kind.messagePrefix + suffix, args), true);
	}

	/**
	 * Saturates instead of overflowing for a non-negative duration, as both callers ensure: with
	 * now = Long.MAX_VALUE - 10 and duration 20 the result is Long.MAX_VALUE.
	 */
	private static long safeDeadline(long now, long duration) {
		return now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
	}

	/**
	 * Records with an unknown kind or without a long Altar tag are skipped, and negative cooldowns
	 * are read as 0.
	 */
	private static MainBossRechallengeData load(CompoundTag tag, HolderLookup.Provider registries) {
		MainBossRechallengeData data = new MainBossRechallengeData();
		ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entryTag = list.getCompound(i);
			BossKind kind = BossKind.byName(entryTag.getString("Kind"));
			if (kind == null || !entryTag.contains("Altar", Tag.TAG_LONG)) continue;
			Entry entry = new Entry(kind);
			if (entryTag.hasUUID("ActiveBoss")) entry.activeBossUuid = entryTag.getUUID("ActiveBoss");
			entry.cooldownUntil = Math.max(0L, entryTag.getLong("CooldownUntil"));
			// 缺少该标记的旧记录，或已有 active / 冷却状态的记录，均视为已建立所有权。
			entry.ownershipInitialized = entryTag.getBoolean("OwnershipInitialized")
				|| entry.activeBossUuid != null
				|| entry.cooldownUntil > 0L
				|| !entryTag.contains("OwnershipInitialized", Tag.TAG_BYTE);
			data.entries.put(entryTag.getLong("Altar"), entry);
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		for (Map.Entry<Long, Entry> mapEntry : entries.entrySet()) {
			CompoundTag entryTag = new CompoundTag();
			entryTag.putLong("Altar", mapEntry.getKey());
			entryTag.putString("Kind", mapEntry.getValue().kind.serializedName);
			if (mapEntry.getValue().activeBossUuid != null) entryTag.putUUID("ActiveBoss", mapEntry.getValue().activeBossUuid);
			entryTag.putLong("CooldownUntil", mapEntry.getValue().cooldownUntil);
			entryTag.putBoolean("OwnershipInitialized", mapEntry.getValue().ownershipInitialized);
			list.add(entryTag);
		}
		tag.put("Entries", list);
		return tag;
	}

	/**
	 * Each constant carries its save name, message key prefix, then the altar's local x, y, z and
	 * the boss anchor's local x, y, z inside its structure piece, as read by transform.
	 */
	public enum BossKind {
		FORGOTTEN_COLOSSUS("forgotten_colossus", "message.unknown_echoes.colossus_rechallenge.",
			36, 2, 28, 36, 2, 36),
		ABYSS_WATCHER("abyss_watcher", "message.unknown_echoes.watcher_rechallenge.",
			32, 2, 32, 32, 4, 48),
		MIRROR_GUARDIAN("mirror_guardian", "message.unknown_echoes.guardian_rechallenge.",
			24, 2, 45, 24, 3, 30);

		private final String serializedName;
		private final String messagePrefix;
		private final int altarX, altarY, altarZ;
		private final int bossX, bossY, bossZ;

		BossKind(
			String serializedName,
			String messagePrefix,
			int altarX,
			int altarY,
			int altarZ,
			int bossX,
			int bossY,
			int bossZ
		) {
			this.serializedName = serializedName;
			this.messagePrefix = messagePrefix;
			this.altarX = altarX;
			this.altarY = altarY;
			this.altarZ = altarZ;
			this.bossX = bossX;
			this.bossY = bossY;
			this.bossZ = bossZ;
		}

		/**
		 * Compares the structure's type against this kind's registered structure type.
		 */
		private boolean matchesStructure(Structure structure) {
			return switch (this) {
				case FORGOTTEN_COLOSSUS -> structure.type() == ModStructures.MEMORY_PILLAR_COURTYARD.get();
				case ABYSS_WATCHER -> structure.type() == ModStructures.SUNKEN_TEMPLE.get();
				case MIRROR_GUARDIAN -> structure.type() == ModStructures.MIRROR_TEMPLE.get();
			};
		}

		private boolean isAltar(BlockState state) {
			return switch (this) {
				case FORGOTTEN_COLOSSUS -> state.getBlock() instanceof RewardAltarBlock;
				case ABYSS_WATCHER -> state.getBlock() instanceof TideCoreAltarBlock;
				case MIRROR_GUARDIAN -> state.getBlock() instanceof TrueSightAltarBlock;
			};
		}

		/** 对外公开的祭坛方块判定。 */
		public boolean isAltarState(BlockState state) {
			return isAltar(state);
		}

		/** 对外公开的真实 Boss 判定（排除克隆与幻象）。 */
		public boolean isRealBossEntity(Entity entity) {
			return isRealBoss(entity);
		}

		/**
		 * Watcher clones and guardian illusions never count, so they neither take nor block an
		 * altar's owner slot.
		 */
		private boolean isRealBoss(Entity entity) {
			return switch (this) {
				case FORGOTTEN_COLOSSUS -> entity instanceof ForgottenColossus;
				case ABYSS_WATCHER -> entity instanceof AbyssWatcher watcher && !watcher.isClone();
				case MIRROR_GUARDIAN -> entity instanceof MirrorGuardian guardian && !guardian.isIllusion();
			};
		}

		@Nullable
		private static BossKind byName(String name) {
			for (BossKind kind : values()) if (kind.serializedName.equals(name)) return kind;
			return null;
		}
	}

	/**
	 * Mutable per-altar record whose kind is fixed; a kind change goes through entry(), which
	 * creates a new record.
	 */
	private static final class Entry {
		private final BossKind kind;
		@Nullable
		private UUID activeBossUuid;
		/**
		 * Absolute game-time tick at which summoning reopens; 0 means no cooldown.
		 */
		private long cooldownUntil;
		// 为 false 时允许认领未绑定的现存 Boss，或生成首只 Boss。
		private boolean ownershipInitialized;

		private Entry(BossKind kind) {
			this.kind = kind;
		}
	}

	/**
	 * Arena for one altar: the structure start, the boss spawn anchor in world coordinates, and
	 * the piece bounds that limit entity searches and spawn positions.
	 */
	private record ArenaContext(StructureStart start, BlockPos spawnAnchor, BoundingBox bounds) {
	}
}
