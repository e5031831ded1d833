/*
 * Sends a server player from a calibrated abyss beacon into the deep echoes dimension, builds or
 * checks a fixed arrival hall around the dimension origin, and later brings the player back to a
 * stored point in the echo realm. Entry, test entry and return all run as two tick tasks one tick
 * apart. The first loads chunks and picks or builds the landing spot, and the second rechecks
 * everything and teleports. The return point is kept as a prefixed string key in the player's
 * activated mechanisms. enter writes it and returnToEchoRealm reads it. The hall layout offsets
 * (13x13 floor, three route arms, three corner pillars, beacon at (5,1,5)) are repeated across the
 * build, readiness and search methods and must stay in step.
 */
package cn.calnelor.unknown_echoes.block.beacon;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.advancement.ModAdvancements;
import cn.calnelor.unknown_echoes.block.deep.DeepRouteNodeBlock;
import cn.calnelor.unknown_echoes.config.CommonConfig;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static helpers only. All state lives in the world blocks and in the player's mechanism set,
 * never in this class.
 */
public final class DeepEchoTeleporter {
    /**
     * Looked up on every call. If the server has no level under this key, each entry point logs an
     * error and stops or falls back.
     */
    public static final ResourceKey<Level> DEEP_ECHOES = ResourceKey.create(
            Registries.DIMENSION,
            UnknownEchoes.id("deep_echoes")
    );

    /**
     * Centre column of the arrival hall. Every hall offset below is taken relative to the floor
     * block in this column.
     */
    public static final BlockPos DEEP_ORIGIN = BlockPos.ZERO;

    /**
     * Anchor keys read as prefix plus "x,y,z", e.g. a beacon at (10, 64, -3) becomes
     * "abyss_return_anchor:10,64,-3".
     */
    private static final String RETURN_ANCHOR_PREFIX = "abyss_return_anchor:";

    private DeepEchoTeleporter() {
    }

    /**
     * Checks run in this order: config switch, permission, destination level, item cooldown. The
     * permission and cooldown failures return without any message from this method. Nothing moves
     * on this tick. The teleport happens two ticks later through nested tasks.
     */
    public static void enter(ServerPlayer player, BlockPos sourceBeacon) {
        if (!CommonConfig.ENABLE_DEEP_ECHOES.get()) {
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.deep_echoes.disabled"),
                    true
            );
            return;
        }

        if (!EchoPermission.canEnterDeepEchoes(player)) {
            return;
        }

        ServerLevel destination = player.server.getLevel(DEEP_ECHOES);
        if (destination == null) {
            UnknownEchoes.LOGGER.error(
                    "Deep Echoes dimension is missing: {}",
                    DEEP_ECHOES.location()
            );
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.deep_echoes.unavailable"),
                    true
            );
            return;
        }

        // The cooldown is set before the deferred tasks run, so it holds for 20 ticks even if the
        // trip later aborts. Repeated clicks within that second are dropped here instead of
        // queueing more tasks.
        if (player.getCooldowns().isOnCooldown(ModItems.ABYSS_BEACON.get())) {
            return;
        }

        player.getCooldowns().addCooldown(ModItems.ABYSS_BEACON.get(), 20);

        // Fixed copy captured by both lambdas, so a caller reusing a mutable position cannot shift
        // it before the tasks run.
        BlockPos source = sourceBeacon.immutable();
        ServerLevel sourceLevel = player.serverLevel();
        player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
            // The player may have died, changed level or lost calibration since the click, so
            // entry is rechecked on each tick.
            if (!isFormalEntryCurrent(player, sourceLevel, source)) {
                return;
            }

            // Radius 6 matches the hall half-width, so every floor and fixture cell read or placed
            // below lies in a loaded chunk.
            prepareChunks(destination, DEEP_ORIGIN, 6);
            BlockPos arrival = resolveArrival(destination);
            if (!ensureArrivalHall(destination, arrival)) {
                UnknownEchoes.LOGGER.warn("Deep Echoes arrival area is obstructed near {}", arrival);
                player.displayClientMessage(
                        Component.translatable("message.unknown_echoes.deep_echoes.arrival_blocked"),
                        true
                );
                return;
            }

            // Block changes from the build settle for one tick before the final check. isSafe with
            // the player uses the real bounding box, not the default one used while building.
            player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
                if (!isFormalEntryCurrent(player, sourceLevel, source)
                        || !isArrivalHallReady(destination, arrival, arrival.below())
                        || !isSafe(destination, arrival, player)) {
                    return;
                }

                // The anchor is written only after every check has passed and just before the
                // teleport. A false result aborts the trip with the progress-record message.
                if (!rememberReturnAnchor(player, source)) {
                    player.displayClientMessage(
                            Component.translatable("message.unknown_echoes.progress_record.full"),
                            true
                    );
                    return;
                }

                player.teleportTo(destination, arrival.getX() + 0.5,
                        arrival.getY(),
                        arrival.getZ() + 0.5,
                        player.getYRot(),
                        player.getXRot()
                );

                // Skip the award and sound unless the player actually arrived.
                if (player.serverLevel() != destination) {
                    return;
                }

                ModAdvancements.recordDeepEchoesEntry(player);

                // A null player means the sound goes to everyone nearby, the arriving player
                // included.
                destination.playSound(
                        null,
                        arrival,
                        SoundEvents.PORTAL_TRAVEL,
                        SoundSource.PLAYERS,
                        0.6F,
                        0.75F
                );
            }));
        }));
    }

    /**
     * Same two-tick flow as enter, but with no config, permission, cooldown or calibration checks
     * and no return anchor. The second tick checks only safety, not hall readiness. Returns true
     * once the task is scheduled, not once the player has arrived.
     */
    public static boolean teleportForTesting(ServerPlayer player) {
        ServerLevel destination = player.server.getLevel(DEEP_ECHOES);
        if (destination == null) {
            UnknownEchoes.LOGGER.error(
                    "Deep Echoes dimension is missing: {}",
                    DEEP_ECHOES.location()
            );
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.deep_echoes.unavailable"),
                    true
            );
            return false;
        }

        ServerLevel sourceLevel = player.serverLevel();
        player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
            if (player.isRemoved() || !player.isAlive() || player.level() != sourceLevel) {
                return;
            }

            prepareChunks(destination, DEEP_ORIGIN, 6);
            BlockPos arrival = resolveArrival(destination);
            if (!ensureArrivalHall(destination, arrival)) {
                UnknownEchoes.LOGGER.warn("Deep Echoes test arrival area is obstructed near {}", arrival);
                player.displayClientMessage(
                        Component.translatable("message.unknown_echoes.deep_echoes.arrival_blocked"),
                        true
                );
                return;
            }

            player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
                if (player.isRemoved() || !player.isAlive() || player.level() != sourceLevel
                        || !isSafe(destination, arrival, player)) {
                    return;
                }

                player.teleportTo(destination, arrival.getX() + 0.5,
                        arrival.getY(),
                        arrival.getZ() + 0.5,
                        player.getYRot(),
                        player.getXRot()
                );
                if (player.serverLevel() != destination) {
                    return;
                }
                destination.playSound(
                        null,
                        arrival,
                        SoundEvents.PORTAL_TRAVEL,
                        SoundSource.PLAYERS,
                        0.6F,
                        0.75F
                );
            }));
        }));
        return true;
    }

    /**
     * Without an echo realm level or a valid anchor, this hands off to the beacon's own fallback
     * at once. Otherwise two ticks follow: load chunks and find a spot, then recheck and teleport.
     */
    public static void returnToEchoRealm(ServerPlayer player, BlockPos sourceBeacon) {
        ServerLevel echoRealm = player.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        if (echoRealm == null) {
            UnknownEchoes.LOGGER.error("Echo Realm dimension is missing: {}", EchoBeaconBlock.ECHO_REALM.location());
            EchoBeaconBlock.teleportBackFromAbyssBeacon(player, sourceBeacon);
            return;
        }

        BlockPos anchor = readReturnAnchor(player, echoRealm);
        if (anchor == null) {
            EchoBeaconBlock.teleportBackFromAbyssBeacon(player, sourceBeacon);
            return;
        }

        ServerLevel sourceLevel = player.serverLevel();
        BlockPos source = sourceBeacon.immutable();
        player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
            // Comparing with a fresh read of the anchor cancels the trip if a new entry rewrote
            // the anchor between ticks.
            if (!isReturnSourceCurrent(player, sourceLevel, source)
                    || !anchor.equals(readReturnAnchor(player, echoRealm))) {
                return;
            }

            // Radius 5 covers the outermost ring that findSafeNear tries.
            prepareChunks(echoRealm, anchor, 5);
            BlockPos arrival = findSafeNear(echoRealm, anchor, player);
            if (arrival == null) {
                player.displayClientMessage(
                        Component.translatable("message.unknown_echoes.deep_echoes.return_blocked"),
                        true
                );
                return;
            }

            player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
                if (!isReturnSourceCurrent(player, sourceLevel, source)
                        || !anchor.equals(readReturnAnchor(player, echoRealm))) {
                    return;
                }
                // The spot found a tick earlier is retested, because blocks or the player's size
                // may have changed.
                if (!isSafe(echoRealm, arrival, player)) {
                    player.displayClientMessage(
                            Component.translatable("message.unknown_echoes.deep_echoes.return_blocked"),
                            true
                    );
                    return;
                }
                player.teleportTo(echoRealm, arrival.getX() + 0.5,
                        arrival.getY(),
                        arrival.getZ() + 0.5,
                        player.getYRot(),
                        player.getXRot()
                );
                if (player.serverLevel() != echoRealm) {
                    return;
                }
            }));
        }));
    }

    /**
     * hasChunkAt is tested first, so the beacon check never loads a chunk. If the beacon has been
     * broken, the return is cancelled.
     */
    private static boolean isReturnSourceCurrent(ServerPlayer player, ServerLevel sourceLevel, BlockPos sourceBeacon) {
        return !player.isRemoved()
                && player.isAlive()
                && player.level() == sourceLevel
                && sourceLevel.hasChunkAt(sourceBeacon)
                && sourceLevel.getBlockState(sourceBeacon).is(ModBlocks.ABYSS_BEACON.get());
    }

    /**
     * Config and permission are read again here because either can change between the click and
     * the deferred ticks.
     */
    private static boolean isFormalEntryCurrent(ServerPlayer player, ServerLevel sourceLevel, BlockPos sourceBeacon) {
        return !player.isRemoved()
                && player.isAlive()
                && player.level() == sourceLevel
                && CommonConfig.ENABLE_DEEP_ECHOES.get()
                && EchoPermission.canEnterDeepEchoes(player)
                && AbyssBeaconBlock.isCalibratedFor(player, sourceLevel, sourceBeacon);
    }

    /**
     * An existing hall anywhere in the origin column wins. Otherwise the spot is the heightmap top
     * at the origin, clamped. With build limits -64..320, arrival Y is held to -62..312, so the
     * floor below lands in -63..311. That is exactly the range findExistingArrival scans (min+1 to
     * max-9), so a hall built here is found again later.
     */
    private static BlockPos resolveArrival(ServerLevel level) {
        BlockPos existing = findExistingArrival(level);
        if (existing != null) {
            return existing;
        }

        int surfaceY = level.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DEEP_ORIGIN.getX(),
                DEEP_ORIGIN.getZ()
        );
        int minY = level.getMinBuildHeight() + 2;
        int maxY = level.getMaxBuildHeight() - 8;
        return new BlockPos(
                DEEP_ORIGIN.getX(),
                Math.clamp(surfaceY, minY, maxY),
                DEEP_ORIGIN.getZ()
        );
    }

    /**
     * Scans from the top down, so the highest matching floor wins. A match needs a hall floor
     * block at the centre, the beacon and all three route nodes. Arm floors and pillars are not
     * checked here, which ensureArrivalHall does before use. Returns null when no Y qualifies.
     */
    private static BlockPos findExistingArrival(ServerLevel level) {
        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.getMaxBuildHeight() - 9;
        for (int floorY = maxY; floorY >= minY; floorY--) {
            BlockPos floorCenter = new BlockPos(DEEP_ORIGIN.getX(), floorY, DEEP_ORIGIN.getZ());
            if (!isHallFloor(level.getBlockState(floorCenter))) {
                continue;
            }
            if (level.getBlockState(floorCenter.offset(5, 1, 5)).is(ModBlocks.ABYSS_BEACON.get())
                    && isRouteNodeReady(level, floorCenter, DeepRouteNodeBlock.Route.WIND, 0, -5)
                    && isRouteNodeReady(level, floorCenter, DeepRouteNodeBlock.Route.TIDE, -5, 0)
                    && isRouteNodeReady(level, floorCenter, DeepRouteNodeBlock.Route.TRUE_SIGHT, 5, 0)) {
                return floorCenter.above();
            }
        }
        return null;
    }

    /**
     * Returns true at once for a complete hall. Otherwise it rebuilds in place and reports whether
     * the arrival cell is then standable with a default-sized box.
     */
    private static boolean ensureArrivalHall(ServerLevel level, BlockPos arrival) {
        BlockPos floorCenter = arrival.below();
        if (isArrivalHallReady(level, arrival, floorCenter)) {
            return true;
        }

        // A hall floor at the centre means a hall was built here before. In that case the rebuild
        // refuses to overwrite anything solid the hall would not have placed. A bare site has no
        // such guard and is built over.
        boolean initialized = isHallFloor(level.getBlockState(floorCenter));
        if (initialized) {
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    BlockState floor = level.getBlockState(floorCenter.offset(x, 0, z));
                    if (!isHallFloor(floor) && !floor.canBeReplaced()) {
                        return false;
                    }
                    for (int y = 1; y <= 4; y++) {
                        BlockState state = level.getBlockState(floorCenter.offset(x, y, z));
                        if (!state.canBeReplaced() && !isHallFixture(state)) {
                            return false;
                        }
                    }
                }
            }
        }

        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                BlockPos floor = floorCenter.offset(x, 0, z);
                // Rune bricks go on the centre cross and the four extreme corners, echo stone
                // bricks everywhere else. For example, (0,3) and (6,-6) get rune bricks and (2,3)
                // gets stone bricks. The arms laid afterwards overwrite part of the cross.
                Block floorBlock = x == 0 || z == 0 || Math.abs(x) == 6 && Math.abs(z) == 6
                        ? ModBlocks.ECHO_RUNE_BRICKS.get()
                        : ModBlocks.ECHO_STONE_BRICKS.get();
                level.setBlock(floor, floorBlock.defaultBlockState(), Block.UPDATE_ALL);

                for (int y = 1; y <= 4; y++) {
                    BlockPos clear = floorCenter.offset(x, y, z);
                    // Fixtures are kept, so existing pillars, nodes and the beacon are not knocked
                    // out before being set again.
                    if (!level.getBlockState(clear).isAir() && !isHallFixture(level.getBlockState(clear))) {
                        level.setBlock(clear, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Wind must be laid before tide and true sight, because those arms overwrite two wind
        // cells. isRouteArmReady relies on that order.
        buildRouteArm(level, floorCenter, DeepRouteNodeBlock.Route.WIND, 0, -5);
        buildRouteArm(level, floorCenter, DeepRouteNodeBlock.Route.TIDE, -5, 0);
        buildRouteArm(level, floorCenter, DeepRouteNodeBlock.Route.TRUE_SIGHT, 5, 0);

        // Only three pillars go up; the fourth corner (5,5) is where the beacon stands at (5,1,5).
        int[][] corners = {{-5, -5}, {5, -5}, {-5, 5}};
        for (int[] corner : corners) {
            for (int y = 1; y <= 3; y++) {
                Block wall = (y == 3 ? ModBlocks.ECHO_RUNE_BRICKS : ModBlocks.ECHO_CLIFF_STONE).get();
                level.setBlock(
                        floorCenter.offset(corner[0], y, corner[1]),
                        wall.defaultBlockState(),
                        Block.UPDATE_ALL
                );
            }
        }

        // A beacon at (3,1,0) would stand on the true sight arm walkway. It is removed so only the
        // beacon at (5,1,5) remains.
        BlockPos legacyBeacon = floorCenter.offset(3, 1, 0);
        if (level.getBlockState(legacyBeacon).is(ModBlocks.ABYSS_BEACON.get())) {
            level.setBlock(legacyBeacon, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        level.setBlock(
                floorCenter.offset(5, 1, 5),
                ModBlocks.ABYSS_BEACON.get().defaultBlockState(),
                Block.UPDATE_ALL
        );

        return isSafe(level, arrival, null);
    }

    /**
     * Lays a 3-wide, 5-long path from the centre toward the node, then places the node one block
     * up. The direction comes from the offset signs. For TIDE (-5,0), the path covers x -1..-5 and
     * z -1..1.
     */
    private static void buildRouteArm(
            ServerLevel level,
            BlockPos floorCenter,
            DeepRouteNodeBlock.Route route,
            int nodeX,
            int nodeZ
    ) {
        BlockState floor = routeFloor(route);
        int stepX = Integer.signum(nodeX);
        int stepZ = Integer.signum(nodeZ);

        for (int step = 1; step <= 5; step++) {
            int centerX = stepX * step;
            int centerZ = stepZ * step;
            for (int offset = -1; offset <= 1; offset++) {
                // The width spreads across the axis the arm does not run along. An arm along x
                // widens in z, and one along z widens in x.
                int x = centerX + (stepZ == 0 ? 0 : offset);
                int z = centerZ + (stepX == 0 ? 0 : offset);
                level.setBlock(floorCenter.offset(x, 0, z), floor, Block.UPDATE_ALL);
            }
        }

        level.setBlock(
                floorCenter.offset(nodeX, 1, nodeZ),
                ModBlocks.DEEP_ROUTE_NODE.get().defaultBlockState()
                        .setValue(DeepRouteNodeBlock.ROUTE, route),
                Block.UPDATE_ALL
        );
    }

    /**
     * Checks the centre floor, a default-sized standing box at the arrival, the beacon, all three
     * arms and the pillars. Floor cells outside the arms are not inspected.
     */
    private static boolean isArrivalHallReady(ServerLevel level, BlockPos arrival, BlockPos floorCenter) {
        if (!isHallFloor(level.getBlockState(floorCenter))
                || !isSafe(level, arrival, null)
                || !level.getBlockState(floorCenter.offset(5, 1, 5)).is(ModBlocks.ABYSS_BEACON.get())) {
            return false;
        }
        if (!isRouteArmReady(level, floorCenter, DeepRouteNodeBlock.Route.WIND, 0, -5)
                || !isRouteArmReady(level, floorCenter, DeepRouteNodeBlock.Route.TIDE, -5, 0)
                || !isRouteArmReady(level, floorCenter, DeepRouteNodeBlock.Route.TRUE_SIGHT, 5, 0)) {
            return false;
        }

        int[][] corners = {{-5, -5}, {5, -5}, {-5, 5}};
        for (int[] corner : corners) {
            for (int y = 1; y <= 3; y++) {
                BlockState expected = (y == 3 ? ModBlocks.ECHO_RUNE_BRICKS : ModBlocks.ECHO_CLIFF_STONE)
                        .get().defaultBlockState();
                if (!level.getBlockState(floorCenter.offset(corner[0], y, corner[1])).is(expected.getBlock())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirrors buildRouteArm: the same floor blocks must match, then the node. The wind arm's two
     * cells at (-1,-1) and (1,-1) are laid over by the tide and true sight arms, so the wind arm
     * does not check them.
     */
    private static boolean isRouteArmReady(
            ServerLevel level,
            BlockPos floorCenter,
            DeepRouteNodeBlock.Route route,
            int nodeX,
            int nodeZ
    ) {
        // The loop bounds must match buildRouteArm's, or a freshly built hall would never read as
        // ready.
        BlockState expectedFloor = routeFloor(route);
        int stepX = Integer.signum(nodeX);
        int stepZ = Integer.signum(nodeZ);
        for (int step = 1; step <= 5; step++) {
            int centerX = stepX * step;
            int centerZ = stepZ * step;
            for (int offset = -1; offset <= 1; offset++) {
                int x = centerX + (stepZ == 0 ? 0 : offset);
                int z = centerZ + (stepX == 0 ? 0 : offset);
                if (route == DeepRouteNodeBlock.Route.WIND && Math.abs(x) == 1 && z == -1) {
                    continue;
                }
                if (!level.getBlockState(floorCenter.offset(x, 0, z)).is(expectedFloor.getBlock())) {
                    return false;
                }
            }
        }
        return isRouteNodeReady(level, floorCenter, route, nodeX, nodeZ);
    }

    private static boolean isRouteNodeReady(
            ServerLevel level,
            BlockPos floorCenter,
            DeepRouteNodeBlock.Route route,
            int nodeX,
            int nodeZ
    ) {
        BlockState node = level.getBlockState(floorCenter.offset(nodeX, 1, nodeZ));
        // The block is checked first because reading the ROUTE property from a state that lacks it
        // throws.
        return node.is(ModBlocks.DEEP_ROUTE_NODE.get())
                && node.getValue(DeepRouteNodeBlock.ROUTE) == route;
    }

    /**
     * Switch over every route. Each floor block returned here must also be listed in isHallFloor,
     * or the arms would fail the floor checks.
     */
    private static BlockState routeFloor(DeepRouteNodeBlock.Route route) {
        return switch (route) {
            case WIND -> ModBlocks.WIND_ETCHED_STONE.get().defaultBlockState();
            case TIDE -> ModBlocks.TIDE_SMOOTH_STONE.get().defaultBlockState();
            case TRUE_SIGHT -> ModBlocks.MIRROR_STONE_BRICKS.get().defaultBlockState();
        };
    }

    /**
     * Every block the hall floor can contain. The rebuild guard and both hall searches treat these
     * as hall ground.
     */
    private static boolean isHallFloor(BlockState state) {
        return state.is(ModBlocks.ECHO_STONE_BRICKS.get())
                || state.is(ModBlocks.ECHO_RUNE_BRICKS.get())
                || state.is(ModBlocks.WIND_ETCHED_STONE.get())
                || state.is(ModBlocks.TIDE_SMOOTH_STONE.get())
                || state.is(ModBlocks.MIRROR_STONE_BRICKS.get());
    }

    /**
     * Blocks allowed to stand in the four rows above the floor. The rebuild neither rejects the
     * site over them nor clears them.
     */
    private static boolean isHallFixture(BlockState state) {
        return state.is(ModBlocks.ABYSS_BEACON.get())
                || state.is(ModBlocks.DEEP_ROUTE_NODE.get())
                || state.is(ModBlocks.ECHO_CLIFF_STONE.get())
                || state.is(ModBlocks.ECHO_RUNE_BRICKS.get());
    }

    /**
     * Searches square rings of radius 2 to 5 around the anchor, one block below its Y. Rings hold
     * 16, 24, 32 and 40 cells, 112 in all. Radii 0 and 1 are never tried, so the anchor column and
     * its neighbours stay clear. The first safe cell in ascending x, then z order wins. Returns
     * null if none is safe.
     */
    private static BlockPos findSafeNear(ServerLevel level, BlockPos beacon, ServerPlayer player) {
        for (int radius = 2; radius <= 5; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Inner cells were already covered by smaller radii, so only each ring's edge
                    // is tested.
                    if (Math.abs(x) != radius && Math.abs(z) != radius) {
                        continue;
                    }

                    BlockPos candidate = beacon.offset(x, -1, z);
                    if (isSafe(level, candidate, player)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * With no player, the box is a centred 0.6 by 1.8 column. With a player, their own box is
     * shifted so its feet sit at the cell centre. The spot must lie inside the world border and
     * hit no collision, and the block below must support its centre from the top face.
     */
    private static boolean isSafe(ServerLevel level, BlockPos pos, @Nullable ServerPlayer player) {
        AABB box;
        if (player == null) {
            box = new AABB(
                    pos.getX() + 0.2,
                    pos.getY(),
                    pos.getZ() + 0.2,
                    pos.getX() + 0.8,
                    pos.getY() + 1.8,
                    pos.getZ() + 0.8
            );
        } else {
            Vec3 target = new Vec3(
                    pos.getX() + 0.5,
                    pos.getY(),
                    pos.getZ() + 0.5
            );
            box = player.getBoundingBox().move(target.subtract(player.position()));
        }
        return level.getWorldBorder().isWithinBounds(box)
                && level.noCollision(player, box)
                && Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    private static void prepareChunks(ServerLevel level, BlockPos center, int radius) {
        // Addition binds tighter than the shift, so this is (x - radius) >> 4. The arithmetic
        // shift floors negatives. For origin 0 and radius 6, chunks -1 and 0 are loaded on each
        // axis, four in all.
        int minChunkX = center.getX() - radius >> 4;
        int maxChunkX = center.getX() + radius >> 4;
        int minChunkZ = center.getZ() - radius >> 4;
        int maxChunkZ = center.getZ() + radius >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Each chunk is requested at full status, loading or generating it now on the
                // server thread.
                level.getChunk(chunkX, chunkZ);
            }
        }
    }

    /**
     * Drops every earlier anchor key before adding the new one, so reads afterwards see at most
     * one anchor. Returns whatever activateMechanism reports.
     */
    private static boolean rememberReturnAnchor(ServerPlayer player, BlockPos source) {
        Set<String> mechanisms = EchoAbilityManager.getData(player).getActivatedMechanisms();
        mechanisms.removeIf(key -> key.startsWith(RETURN_ANCHOR_PREFIX));
        return EchoAbilityManager.activateMechanism(
                player,
                RETURN_ANCHOR_PREFIX + source.getX()
                        + "," + source.getY()
                        + "," + source.getZ()
        );
    }

    private static BlockPos readReturnAnchor(ServerPlayer player, ServerLevel targetLevel) {
        for (String key : EchoAbilityManager.getData(player).getActivatedMechanisms()) {
            if (!key.startsWith(RETURN_ANCHOR_PREFIX)) {
                continue;
            }

            // The -1 limit keeps trailing empty parts. "1,2," thus splits into three parts, its
            // empty last part fails parseInt, and the key is skipped.
            String[] parts = key.substring(RETURN_ANCHOR_PREFIX.length()).split(",", -1);
            if (parts.length != 3) {
                continue;
            }
            try {
                BlockPos anchor = new BlockPos(
                        Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2])
                );
                // An anchor outside the target level's build height or world border is skipped,
                // and later keys are still tried.
                if (anchor.getY() < targetLevel.getMinBuildHeight()
                        || anchor.getY() >= targetLevel.getMaxBuildHeight()
                        || !targetLevel.getWorldBorder().isWithinBounds(anchor)) {
                    continue;
                }
                return anchor;
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }
}
