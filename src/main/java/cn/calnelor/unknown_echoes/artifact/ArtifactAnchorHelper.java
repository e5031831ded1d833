/*
 * Binds, stores and resolves each player's two anchor artifacts. The dimension anchor points at a
 * beacon that is active for the player, and the rift anchor points at the player's own standing
 * spot with an expiry tick. Bindings live in the player's artifact data as one ';'-joined string.
 * Every entry point decodes that string into Anchor records, trims and expires them, and
 * re-encodes and syncs to the client when anything changed. Resolving tries the anchors in stored
 * order, loads nearby chunks, and checks dimension access, bosses and a safe landing spot. The
 * Destination it returns keeps the anchor's dimension, position and expiry so isDestinationCurrent
 * and commitUse can match it back to the stored list.
 */
package cn.calnelor.unknown_echoes.artifact;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.AbyssBeaconBlock;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

// 维度锚点与裂隙锚点的绑定、解析与安全落点判定
final class ArtifactAnchorHelper {
    /**
     * Binding search radius: it is used as the half-width of the scanned box and also as a
     * spherical distance limit.
     */
    private static final int BIND_RANGE = 6;
    /**
     * Largest ring radius that findSafeNear searches, and the block radius that prepareChunks
     * loads around an anchor.
     */
    private static final int SAFE_SEARCH_RADIUS = 5;
    /**
     * Used both to inflate the entity query box and as the squared-distance limit in
     * hasBossNearby.
     */
    private static final double BOSS_LOCK_RANGE = 48.0D;
    /**
     * Slot cap that applies only when the "dual_anchor" or "twin_spike" tuning is active.
     * Otherwise a single slot is kept.
     */
    private static final int MAX_BOUND_ANCHORS = 2;
    /**
     * decode drops any stored entry whose x or z lies outside ±30,000,000 or whose y lies outside
     * -2048..2047.
     */
    private static final int MAX_HORIZONTAL_COORDINATE = 30_000_000;
    private static final int MIN_PACKED_Y = -2048;
    private static final int MAX_PACKED_Y = 2047;

    private ArtifactAnchorHelper() {
    }

    /**
     * Scans a 13×7×13 box around the player's block and skips unloaded chunks. It keeps the
     * nearest beacon that is active for this player, and on equal distances the first one found
     * wins because the comparison is strict. The boss check runs on the chosen beacon, not on the
     * player.
     */
    static BindResult bindDimensionAnchor(ServerPlayer player) {
        if (!isSupportedDimension(player.level().dimension())) return new BindResult(Failure.UNSUPPORTED_DIMENSION);

        BlockPos origin = player.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos position : BlockPos.betweenClosed(origin.offset(-BIND_RANGE, -3, -BIND_RANGE),
                origin.offset(BIND_RANGE, 3, BIND_RANGE))) {
            // Skipping unloaded positions stops binding from loading chunks.
            if (!player.level().hasChunkAt(position)) continue;

            BlockState state = player.level().getBlockState(position);
            // The box corners reach a squared distance of 81, so this sphere test trims them. For
            // example, an offset of (6,0,0) gives 36 and is kept, while (5,0,4) gives 41 and is
            // skipped.
            boolean withinBindRange = position.distSqr(origin) <= BIND_RANGE * BIND_RANGE;
            if (!withinBindRange || !isActivatedForPlayer(player, player.serverLevel(), position, state)) continue;

            double candidateDistance = position.distSqr(origin);
            if (candidateDistance < bestDistance) {
                // betweenClosed yields a reused mutable position, so the best one must be copied.
                best = position.immutable();
                bestDistance = candidateDistance;
            }
        }
        if (best == null) return new BindResult(Failure.NO_ANCHOR);
        if (hasBossNearby(player.serverLevel(), best)) return new BindResult(Failure.BOSS_NEARBY);

        ArtifactType type = ArtifactType.DIMENSION_ANCHOR;
        List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type), false);
        boolean allowTwo = ArtifactManager.getData(player).getLevel(type) >= 2
                && "dual_anchor".equals(ArtifactManager.getData(player).getTuning(type));
        // Dimension anchors carry expiry 0, which makes encodeBoundAnchors write them in the "v2|"
        // form.
        anchors = mergeAnchor(anchors, new Anchor(player.level().dimension(), best, 0L), allowTwo);
        ArtifactManager.getData(player).setBinding(type, encodeBoundAnchors(anchors));
        ArtifactManager.syncToClient(player);
        return new BindResult(Failure.NONE);
    }

    /**
     * Binds the block at the player's feet. It refuses if a boss is within range or if the
     * player's current box would not fit there on solid support.
     */
    static BindResult bindRiftAnchor(ServerPlayer player) {
        BlockPos position = player.blockPosition();
        if (!isSupportedDimension(player.level().dimension())) return new BindResult(Failure.UNSUPPORTED_DIMENSION);
        if (hasBossNearby(player.serverLevel(), position)) return new BindResult(Failure.BOSS_NEARBY);
        if (safePosition(player.serverLevel(), player, player.getBoundingBox(), position) == null) {
            return new BindResult(Failure.UNSAFE_POSITION);
        }

        ArtifactType type = ArtifactType.RIFT_ANCHOR;
        List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type), true);
        long now = ArtifactManager.gameTime(player);
        // Expired anchors are removed first so that they do not occupy a slot when mergeAnchor
        // applies the cap.
        normalizeRiftAnchors(player, anchors, now);
        boolean allowTwo = ArtifactManager.getData(player).getLevel(type) >= 2
                && "twin_spike".equals(ArtifactManager.getData(player).getTuning(type));
        // A new rift anchor always gets the full lifetime that the current level and tuning allow.
        Anchor anchor = new Anchor(player.level().dimension(), position.immutable(), maximumRiftExpiry(player, now));
        anchors = mergeAnchor(anchors, anchor, allowTwo);
        ArtifactManager.getData(player).setBinding(type, encodeBoundAnchors(anchors));
        ArtifactManager.syncToClient(player);
        return new BindResult(Failure.NONE);
    }

    /**
     * Besides answering the question, this prunes expired or surplus anchors and saves the result.
     */
    static boolean hasRiftBinding(ServerPlayer player) {
        ArtifactType type = ArtifactType.RIFT_ANCHOR;
        List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type), true);
        long now = ArtifactManager.gameTime(player);
        boolean changed = normalizeRiftAnchors(player, anchors, now);
        changed |= normalizeAnchorCount(player, type, anchors);
        if (changed) persistBinding(player, type, anchors);
        return !anchors.isEmpty();
    }

    /**
     * Uses the data object passed in. It also rewrites the binding when re-encoding differs from
     * the raw string, for example when a "v2|" entry that rift decoding rejects gets dropped.
     */
    static void tickRiftAnchor(ServerPlayer player, ArtifactData data) {
        ArtifactType type = ArtifactType.RIFT_ANCHOR;
        String raw = data.getBinding(type);
        if (raw == null || raw.isBlank()) return;

        List<Anchor> anchors = boundAnchors(raw, true);
        long now = ArtifactManager.gameTime(player);
        boolean changed = normalizeRiftAnchors(player, anchors, now);
        changed |= normalizeAnchorCount(player, type, anchors);
        if (changed || !raw.equals(encodeBoundAnchors(anchors))) persistBinding(player, type, anchors, data);
    }

    /**
     * Tries each anchor in order and returns the first that yields a destination. An anchor in a
     * locked dimension is kept, but an anchor whose level is missing or whose beacon is no longer
     * active is removed. The failure reported is the one from the last anchor examined, and
     * INVALID_ANCHOR is reported when the list is empty.
     */
    static ResolveResult resolveDimensionAnchor(ServerPlayer player) {
        ArtifactType type = ArtifactType.DIMENSION_ANCHOR;
        List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type), false);
        Failure failure = Failure.INVALID_ANCHOR;
        boolean changed = normalizeAnchorCount(player, type, anchors);

        for (int i = 0; i < anchors.size(); i++) {
            Anchor anchor = anchors.get(i);
            if (!canEnterBoundDimension(player, anchor.dimension)) {
                failure = Failure.DIMENSION_LOCKED;
                continue;
            }

            ServerLevel target = player.server.getLevel(anchor.dimension);
            if (target == null) {
                // Decrementing i makes the loop revisit this index, which now holds the next
                // anchor.
                anchors.remove(i);
                i--;
                changed = true;
                failure = Failure.INVALID_ANCHOR;
                continue;
            }

            // The chunks must be loaded before the beacon block and the landing spots are read.
            prepareChunks(target, anchor.pos, SAFE_SEARCH_RADIUS);
            if (!isValidDimensionAnchor(player, target, anchor.pos)) {
                anchors.remove(i);
                i--;
                changed = true;
                failure = Failure.INVALID_ANCHOR;
                continue;
            }

            ResolveResult result = resolvePrepared(player, target, anchor);
            if (result.destination != null) {
                if (changed) persistBinding(player, type, anchors);
                return result;
            }
            failure = result.failure;
        }
        if (changed) persistBinding(player, type, anchors);
        return new ResolveResult(null, failure);
    }

    // 调谐变化后按新的槽位数与裂锚时限重新整理已保存的绑定
    static void normalizeAfterTuning(ServerPlayer player, ArtifactType type) {
        if (type != ArtifactType.DIMENSION_ANCHOR && type != ArtifactType.RIFT_ANCHOR) return;

        ArtifactData data = ArtifactManager.getData(player);
        String raw = data.getBinding(type);
        if (raw == null || raw.isBlank()) return;

        // Rift bindings accept only "coord@" entries. Dimension bindings accept either prefix, or
        // none.
        boolean coordinateOnly = type == ArtifactType.RIFT_ANCHOR;
        List<Anchor> anchors = boundAnchors(raw, coordinateOnly);
        boolean changed = normalizeAnchorCount(player, type, anchors);
        if (coordinateOnly) {
            changed |= normalizeRiftAnchors(player, anchors, ArtifactManager.gameTime(player));
        }
        String normalized = encodeBoundAnchors(anchors);
        if (changed || !raw.equals(normalized)) data.setBinding(type, normalized);
    }

    /**
     * Like resolveDimensionAnchor, but rift anchors are plain coordinates, so no beacon check is
     * made.
     */
    static ResolveResult resolveRiftAnchor(ServerPlayer player) {
        ArtifactType type = ArtifactType.RIFT_ANCHOR;
        List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type), true);
        long now = ArtifactManager.gameTime(player);
        int originalCount = anchors.size();
        boolean changed = normalizeRiftAnchors(player, anchors, now);
        changed |= normalizeAnchorCount(player, type, anchors);
        // EXPIRED is reported only when there were decoded anchors and expiry pruning removed all
        // of them. An empty binding gives INVALID_ANCHOR instead.
        Failure failure = originalCount > 0 && anchors.isEmpty() ? Failure.EXPIRED : Failure.INVALID_ANCHOR;

        for (int i = 0; i < anchors.size(); i++) {
            Anchor anchor = anchors.get(i);
            if (!canEnterBoundDimension(player, anchor.dimension)) {
                failure = Failure.DIMENSION_LOCKED;
                continue;
            }

            ServerLevel target = player.server.getLevel(anchor.dimension);
            if (target == null) {
                anchors.remove(i);
                i--;
                changed = true;
                failure = Failure.INVALID_ANCHOR;
                continue;
            }

            prepareChunks(target, anchor.pos, SAFE_SEARCH_RADIUS);
            ResolveResult result = resolvePrepared(player, target, anchor);
            if (result.destination != null) {
                if (changed) persistBinding(player, type, anchors);
                return result;
            }
            failure = result.failure;
        }

        if (changed) persistBinding(player, type, anchors);
        return new ResolveResult(null, failure);
    }

    /**
     * Walks backwards so that removals do not shift entries not yet visited. Anchors at or past
     * their expiry are dropped. Expiries beyond the current maximum are clamped down, for example
     * after the level or tuning drops. This must only see rift lists, because an expiry of 0 would
     * be removed here.
     */
    private static boolean normalizeRiftAnchors(ServerPlayer player, List<Anchor> anchors, long now) {
        long maximumExpiry = maximumRiftExpiry(player, now);
        boolean changed = false;
        for (int i = anchors.size() - 1; i >= 0; i--) {
            Anchor anchor = anchors.get(i);
            if (anchor.expiry <= now) {
                anchors.remove(i);
                changed = true;
                continue;
            }
            if (anchor.expiry > maximumExpiry) {
                anchors.set(i, new Anchor(anchor.dimension, anchor.pos, maximumExpiry));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The duration is the configured lifetime plus 2,400 ticks for each level above 1, and levels
     * 0 and 1 add nothing. "lingering" then adds half of that, rounded down. For example, a
     * lifetime of 6000 at level 3 gives 10800, and 16200 with "lingering". The result saturates at
     * Long.MAX_VALUE instead of overflowing.
     */
    private static long maximumRiftExpiry(ServerPlayer player, long now) {
        long duration = ServerConfig.RIFT_ANCHOR_LIFETIME_TICKS.get()
                + Math.max(0, ArtifactManager.getData(player).getLevel(ArtifactType.RIFT_ANCHOR) - 1) * 2_400L;
        if ("lingering".equals(ArtifactManager.getData(player).getTuning(ArtifactType.RIFT_ANCHOR))) {
            duration += duration / 2L;
        }
        return duration > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + duration;
    }

    /**
     * Counts as success only if the player ended up in the target level within 0.1 blocks of the
     * target (squared distance 0.01). On failure, motion and fall distance are left unchanged.
     */
    static boolean teleport(ServerPlayer player, Destination destination) {
        Vec3 target = destination.target;
        player.teleportTo(destination.level, target.x, target.y, target.z,
                player.getYRot(), player.getXRot());
        if (player.serverLevel() != destination.level || player.position().distanceToSqr(target) > 0.01D) return false;

        // 确认已到达目标后清除速度与摔落距离
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        return true;
    }

    /**
     * Trims the list to the allowed count, then, when two slots are allowed, moves the anchor that
     * matches this destination to the end. The match requires the same dimension, position and
     * expiry, so a rift anchor that was rebound at the same spot with a new expiry does not match.
     */
    static void commitUse(ServerPlayer player, ArtifactType type, Destination destination) {
        List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type),
                type == ArtifactType.RIFT_ANCHOR);
        boolean changed = normalizeAnchorCount(player, type, anchors);
        if (changed) persistBinding(player, type, anchors);
        if (!supportsMultipleAnchors(player, type)) return;

        for (int i = 0; i < anchors.size(); i++) {
            Anchor anchor = anchors.get(i);
            if (!anchor.dimension.equals(destination.anchorDimension)
                    || !anchor.pos.equals(destination.anchorPos)
                    || anchor.expiry != destination.expiry) continue;

            rotateAfterUse(player, type, anchors, i);
            return;
        }
    }

    /**
     * Bosses are checked near the player, near the anchor, and again near the landing spot. The
     * landing spot can be up to five blocks out horizontally, so a boss can be in range of it but
     * not of the anchor.
     */
    private static ResolveResult resolvePrepared(ServerPlayer player, ServerLevel target, Anchor anchor) {
        if (hasBossNearby(player.serverLevel(), player.blockPosition())
                || hasBossNearby(target, anchor.pos)) {
            return new ResolveResult(null, Failure.BOSS_NEARBY);
        }
        Vec3 safe = findSafeNear(target, player, anchor.pos);
        if (safe == null) return new ResolveResult(null, Failure.UNSAFE_POSITION);
        if (hasBossNearby(target, BlockPos.containing(safe))) {
            return new ResolveResult(null, Failure.BOSS_NEARBY);
        }
        // The Destination stores the anchor's own position alongside the landing point, so it can
        // later be matched against the stored list.
        return new ResolveResult(new Destination(target, safe, anchor.expiry, anchor.dimension, anchor.pos), Failure.NONE);
    }

    private static boolean isValidDimensionAnchor(ServerPlayer player, ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return isActivatedForPlayer(player, level, pos, state);
    }

    /**
     * A resonance beacon counts if the player holds that beacon activation, whatever its position.
     * An abyss beacon must be calibrated for this player at this exact position. Any other block
     * fails.
     */
    private static boolean isActivatedForPlayer(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        if (state.is(ModBlocks.RESONANCE_BEACON.get())) {
            return EchoAbilityManager.hasActivatedBeacon(player, EchoPermission.RESONANCE_BEACON_ID);
        }
        if (!state.is(ModBlocks.ABYSS_BEACON.get())) return false;
        return AbyssBeaconBlock.isCalibratedFor(player, level, pos);
    }

    // 主世界总可进入，其余支持的维度需满足对应的解锁条件
    private static boolean canEnterBoundDimension(ServerPlayer player, ResourceKey<Level> dimension) {
        ResourceLocation id = dimension.location();
        if (Level.OVERWORLD.equals(dimension)) return true;
        if (id.equals(EchoPermission.ECHO_REALM_ID)) {
            return EchoAbilityManager.hasUnlockedDimension(player, EchoPermission.ECHO_REALM_ID);
        }
        if (id.equals(EchoPermission.DEEP_ECHOES_ID)) return EchoPermission.canEnterDeepEchoes(player);
        return false;
    }

    private static boolean isSupportedDimension(ResourceKey<Level> dimension) {
        ResourceLocation id = dimension.location();
        return Level.OVERWORLD.equals(dimension)
                || id.equals(EchoPermission.ECHO_REALM_ID)
                || id.equals(EchoPermission.DEEP_ECHOES_ID);
    }

    @Nullable
    private static Vec3 findSafeNear(ServerLevel level, ServerPlayer player, BlockPos anchor) {
        AABB original = player.getBoundingBox();
        Vec3 exact = safePosition(level, player, original, anchor);
        if (exact != null) return exact;

        for (int radius = 1; radius <= SAFE_SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Cells inside the ring were already covered by smaller radii, so only the
                    // perimeter is tested.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    for (int dy : new int[]{1, 0, 2, -1}) {
                        BlockPos feet = anchor.offset(dx, dy, dz);
                        Vec3 safe = safePosition(level, player, original, feet);
                        if (safe != null) return safe;
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private static Vec3 safePosition(ServerLevel level, ServerPlayer player, AABB original, BlockPos feet) {
        Vec3 target = new Vec3(feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
        AABB moved = original.move(target.subtract(player.position()));
        return level.getWorldBorder().isWithinBounds(moved)
                && level.noCollision(player, moved)
                && Block.canSupportCenter(level, feet.below(), Direction.UP)
                ? target : null;
    }

    /**
     * Re-validates a destination that was resolved earlier. Access and the exact level instance
     * must still hold, and the anchor must still be bound with the same expiry after normalizing,
     * so an expired rift anchor fails. A dimension anchor's beacon must still be active, no boss
     * may be near the player, the anchor or the landing spot, and the landing must still be safe.
     */
    static boolean isDestinationCurrent(ServerPlayer player, ArtifactType type, Destination destination) {
        if (canEnterBoundDimension(player, destination.anchorDimension)
                && player.server.getLevel(destination.anchorDimension) == destination.level) {
            boolean coordinateOnly = type == ArtifactType.RIFT_ANCHOR;
            List<Anchor> anchors = boundAnchors(ArtifactManager.getData(player).getBinding(type), coordinateOnly);
            boolean changed = normalizeAnchorCount(player, type, anchors);
            if (coordinateOnly) changed |= normalizeRiftAnchors(player, anchors, ArtifactManager.gameTime(player));
            if (changed) persistBinding(player, type, anchors);
            boolean stillBound = anchors.stream().anyMatch(anchor -> anchor.dimension.equals(destination.anchorDimension)
                    && anchor.pos.equals(destination.anchorPos)
                    && anchor.expiry == destination.expiry);
            if (!stillBound) return false;
            if (!coordinateOnly && !isValidDimensionAnchor(player, destination.level, destination.anchorPos)) return false;

            // The target is centred at x.5 and z.5 on a whole y, so this recovers the same feet
            // block that safePosition used.
            BlockPos feet = BlockPos.containing(destination.target);
            if (hasBossNearby(player.serverLevel(), player.blockPosition())
                    || hasBossNearby(destination.level, destination.anchorPos)
                    || hasBossNearby(destination.level, feet)) return false;

            AABB original = player.getBoundingBox();
            return safePosition(destination.level, player, original, feet) != null;
        }
        return false;
    }

    /**
     * The inflated box narrows the entity query, and the squared-distance test then limits it to a
     * 48-block sphere around the block centre. Entities in either boss tag count.
     */
    private static boolean hasBossNearby(ServerLevel level, BlockPos pos) {
        AABB area = new AABB(pos).inflate(BOSS_LOCK_RANGE);
        return !level.getEntitiesOfClass(LivingEntity.class, area,
                entity -> entity.isAlive()
                        && (entity.getType().is(ModEntityTags.ECHO_BOSSES)
                        || entity.getType().is(Tags.EntityTypes.BOSSES))
                        && entity.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                        <= BOSS_LOCK_RANGE * BOSS_LOCK_RANGE).isEmpty();
    }

    // 先显式加载目标周围的区块，再做碰撞判断
    private static void prepareChunks(ServerLevel level, BlockPos center, int radiusBlocks) {
        // The arithmetic shift floors toward negative infinity. For example, a centre x of -3 with
        // radius 5 spans blocks -8..2, which is chunks -1..0.
        int minChunkX = (center.getX() - radiusBlocks) >> 4;
        int maxChunkX = (center.getX() + radiusBlocks) >> 4;
        int minChunkZ = (center.getZ() - radiusBlocks) >> 4;
        int maxChunkZ = (center.getZ() + radiusBlocks) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // getChunk on a server level brings each chunk in the range into memory before
                // block reads happen.
                level.getChunk(chunkX, chunkZ);
            }
        }
    }

    /**
     * Dimension-anchor form. Negative expiries are written as 0.
     */
    private static String encode(ResourceKey<Level> dimension, BlockPos pos, long expiry) {
        return "v2|" + dimension.location() + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ()
                + "|" + Math.max(0L, expiry);
    }

    /**
     * Rift form. The prefix is followed directly by the dimension id, and negative expiries are
     * written as 0.
     */
    private static String encodeCoordinate(ResourceKey<Level> dimension, BlockPos pos, long expiry) {
        return "coord@" + dimension.location() + "|" + pos.getX() + "|" + pos.getY() + "|"
                + pos.getZ() + "|" + Math.max(0L, expiry);
    }

    /**
     * The -1 limit keeps empty trailing parts, and decode then discards them together with any
     * malformed entries.
     */
    private static List<Anchor> boundAnchors(String value, boolean coordinateOnly) {
        List<Anchor> anchors = new ArrayList<>();
        if (value == null || value.isBlank()) return anchors;

        for (String part : value.split(";", -1)) {
            Anchor anchor = decode(part, coordinateOnly);
            if (anchor != null) anchors.add(anchor);
        }
        return anchors;
    }

    /**
     * Any positive expiry selects the "coord@" form. Appending stops once the string passes 900
     * characters, so the entry that crosses the limit is kept and later ones are dropped.
     */
    private static String encodeBoundAnchors(List<Anchor> anchors) {
        StringBuilder encoded = new StringBuilder();
        for (Anchor anchor : anchors) {
            if (encoded.length() > 0) encoded.append(';');
            encoded.append(anchor.expiry > 0L ? encodeCoordinate(anchor.dimension, anchor.pos, anchor.expiry)
                    : encode(anchor.dimension, anchor.pos, anchor.expiry));
            if (encoded.length() > 900) break;
        }
        return encoded.toString();
    }

    /**
     * An existing entry for the same dimension and position is removed first, so rebinding
     * refreshes it and moves it to the end. With the cap applied, the oldest entry is dropped. For
     * example, binding C onto [A,B] gives [B,C], and rebinding A onto [A,B] gives [B,A].
     */
    private static List<Anchor> mergeAnchor(List<Anchor> anchors, Anchor next, boolean allowTwo) {
        anchors.removeIf(anchor -> anchor.dimension.equals(next.dimension) && anchor.pos.equals(next.pos));
        if (!allowTwo) anchors.clear();
        anchors.add(next);
        if (anchors.size() > MAX_BOUND_ANCHORS) anchors.remove(0);
        return anchors;
    }

    /**
     * Keeps the first allowed entries and cuts the rest, returning whether anything was removed.
     */
    private static boolean normalizeAnchorCount(ServerPlayer player, ArtifactType type, List<Anchor> anchors) {
        int allowed = supportsMultipleAnchors(player, type) ? MAX_BOUND_ANCHORS : 1;
        if (anchors.size() <= allowed) return false;

        anchors.subList(allowed, anchors.size()).clear();
        return true;
    }

    private static boolean supportsMultipleAnchors(ServerPlayer player, ArtifactType type) {
        return switch (type) {
            case DIMENSION_ANCHOR -> ArtifactManager.getData(player).getLevel(type) >= 2
                    && "dual_anchor".equals(ArtifactManager.getData(player).getTuning(type));
            case RIFT_ANCHOR -> ArtifactManager.getData(player).getLevel(type) >= 2
                    && "twin_spike".equals(ArtifactManager.getData(player).getTuning(type));
            default -> false;
        };
    }

    /**
     * Moving the used anchor to the end makes the next resolve try the other slot first. The
     * binding is saved and synced immediately.
     */
    private static void rotateAfterUse(ServerPlayer player, ArtifactType type, List<Anchor> anchors, int usedIndex) {
        if (anchors.size() <= 1 || usedIndex < 0 || usedIndex >= anchors.size()) return;
        Anchor used = anchors.remove(usedIndex);
        anchors.add(used);
        ArtifactManager.getData(player).setBinding(type, encodeBoundAnchors(anchors));
        ArtifactManager.syncToClient(player);
    }

    private static void persistBinding(ServerPlayer player, ArtifactType type, List<Anchor> anchors) {
        persistBinding(player, type, anchors, ArtifactManager.getData(player));
    }

    /**
     * Writes into the given data object and then pushes the player's artifact state to the client.
     */
    private static void persistBinding(ServerPlayer player, ArtifactType type, List<Anchor> anchors, ArtifactData data) {
        data.setBinding(type, encodeBoundAnchors(anchors));
        ArtifactManager.syncToClient(player);
    }

    @Nullable
    private static Anchor decode(String value, boolean coordinateOnly) {
        if (value == null || value.isBlank()) return null;

        boolean coordinate = value.startsWith("coord@");
        if (coordinateOnly && !coordinate) return null;
        // Unprefixed entries are parsed as they stand, and only when coordinateOnly is false.
        if (coordinate) value = value.substring("coord@".length());
        else if (value.startsWith("v2|")) value = value.substring(3);

        String[] parts = value.split("\\|", -1);
        if (parts.length != 5) return null;

        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        if (id == null) return null;
        try {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            // Widening to long before abs keeps Integer.MIN_VALUE from staying negative and
            // slipping past the bound.
            if (Math.abs((long) x) > MAX_HORIZONTAL_COORDINATE
                    || Math.abs((long) z) > MAX_HORIZONTAL_COORDINATE
                    || y < MIN_PACKED_Y || y > MAX_PACKED_Y) return null;

            BlockPos pos = new BlockPos(x, y, z);
            long expiry = Long.parseLong(parts[4]);
            return new Anchor(dimension, pos, expiry);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * expiry is 0 for dimension anchors and an absolute game tick for rift anchors.
     */
    private record Anchor(ResourceKey<Level> dimension, BlockPos pos, long expiry) {
    }

    /**
     * level and target describe the landing point, while expiry, anchorDimension and anchorPos
     * identify the stored anchor it came from.
     */
    record Destination(ServerLevel level, Vec3 target, long expiry,
                       ResourceKey<Level> anchorDimension, BlockPos anchorPos) {
    }

    enum Failure {
        NONE,
        NO_ANCHOR,
        UNSUPPORTED_DIMENSION,
        DIMENSION_LOCKED,
        BOSS_NEARBY,
        UNSAFE_POSITION,
        INVALID_ANCHOR,
        EXPIRED
    }

    /**
     * Binding succeeds exactly when the failure is NONE.
     */
    record BindResult(Failure failure) {
        boolean success() {
            return failure == Failure.NONE;
        }
    }

    /**
     * destination is non-null only on success, with failure NONE. Otherwise failure gives the
     * reason.
     */
    record ResolveResult(@Nullable Destination destination, Failure failure) {
    }
}
