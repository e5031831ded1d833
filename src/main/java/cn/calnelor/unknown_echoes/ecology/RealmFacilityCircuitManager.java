/*
 * Keeps a short-lived list of armed table and chime circuits for each level, and lets a player at
 * a service plinth draw a one-off boost from a matching circuit, limited per player by a cooldown.
 * arm runs after a feast and records a circuit that lasts 200 ticks of overworld time. tryTune
 * looks for the nearest valid circuit, checks and clamps the player's cooldown in persistent data,
 * applies the mode's boost, stores the next ready time, and plays particle lines and a sound.
 * copyCooldowns copies those cooldown entries from one player to another. The static map is shared
 * across all calls, and clearAll empties it.
 */
package cn.calnelor.unknown_echoes.ecology;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.block.CommunalEchoTableBlock;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.block.RealmServicePlinthBlock;
import cn.calnelor.unknown_echoes.item.FoodEffectSupport;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RealmFacilityCircuitManager {
    public static final int TABLE_LINK_RADIUS = 12;
    public static final int TABLE_VERTICAL_RADIUS = 8;
    public static final int CHIME_LINK_RADIUS = 24;
    public static final int CHIME_VERTICAL_RADIUS = 32;
    /**
     * At 20 ticks per second this is ten minutes between tunes for the same plinth mode.
     */
    public static final int COOLDOWN_TICKS = 12_000;
    public static final int SUPPORT_TICKS = 600;
    public static final int ENERGY_REFILL = 8;
    /**
     * When a level reaches this cap, arm drops the circuit that ends soonest to make room.
     */
    public static final int MAX_ACTIVE_CIRCUITS_PER_LEVEL = 32;
    private static final String COOLDOWN_KEY_PREFIX = "unknown_echoes.realm_facility_circuit.";
    /**
     * Weak keys let a level that nothing else references be collected together with its list.
     */
    private static final Map<ServerLevel, List<ActiveCircuit>> ACTIVE_CIRCUITS = new WeakHashMap<>();

    private RealmFacilityCircuitManager() {
    }

    public static void clearAll() {
        ACTIVE_CIRCUITS.clear();
    }

    /**
     * Time comes from the overworld, so circuits in every dimension share one clock. Before
     * adding, arm drops expired circuits, circuits ending after now + 200 (which is only possible
     * if the clock went backwards), and any circuit for the same table, so re-arming replaces
     * rather than duplicates. For example, with now = 1000 the new circuit ends at 1200, and an
     * old one ending at 1500 is removed.
     */
    public static void arm(ServerLevel level, BlockPos tablePos, BlockPos chimePos, CommunalEchoTableBlock.Mode feastMode) {
        var mode = modeForFeast(feastMode);
        if (mode == null) {
            return;
        }
        long now = level.getServer().overworld().getGameTime();
        long maximumEnd = safeDeadline(now, 20L * 10L);
        List<ActiveCircuit> circuits = ACTIVE_CIRCUITS.computeIfAbsent(level, ignored -> new ArrayList<>());
        circuits.removeIf(circuit -> circuit.endGameTime() <= now
                || circuit.endGameTime() > maximumEnd
                || circuit.tablePos().equals(tablePos));
        if (circuits.size() >= MAX_ACTIVE_CIRCUITS_PER_LEVEL) {
            circuits.sort(Comparator.comparingLong(ActiveCircuit::endGameTime));
            circuits.remove(0);
        }
        circuits.add(new ActiveCircuit(tablePos.immutable(), chimePos.immutable(), mode, safeDeadline(now, 20L * 10L)));
    }

    /**
     * The link is checked before the cooldown, so an unlinked plinth reports NOT_LINKED without
     * reading or changing the cooldown. A stored ready time later than now + 12000 is clamped and
     * written back, so no stored value can block for more than one full cooldown. For example,
     * with now = 5000 a stored value of 30000 becomes 17000, and the result is still COOLDOWN.
     */
    public static Result tryTune(ServerLevel level, BlockPos plinthPos, ServerPlayer player, RealmServicePlinthBlock.Mode mode) {
        FacilityLink link = findLink(level, plinthPos, mode);
        if (link == null) {
            return Result.NOT_LINKED;
        }
        long now = level.getServer().overworld().getGameTime();
        String cooldownKey = cooldownKey(mode);
        long readyAt = player.getPersistentData().getLong(cooldownKey);
        long maximumReadyAt = safeDeadline(now, COOLDOWN_TICKS);
        if (readyAt > maximumReadyAt) {
            readyAt = maximumReadyAt;
            player.getPersistentData().putLong(cooldownKey, readyAt);
        }
        if (readyAt > now) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.realm_service_plinth.circuit.resting"), true);
            return Result.COOLDOWN;
        }
        player.getPersistentData().remove(cooldownKey);
        applySupport(player, mode);
        // The next ready time is now + 12000, written only after the boost has been applied.
        player.getPersistentData().putLong(cooldownKey, maximumReadyAt);
        playCircuit(level, plinthPos, link, mode);
        player.displayClientMessage(Component.translatable("message.unknown_echoes.realm_service_plinth.circuit.tuned." + mode.getSerializedName()), true);
        return Result.TUNED;
    }

    /**
     * On a server, the overworld clock is used, just as tryTune uses it. Otherwise the target's
     * own level time is used, floored at zero. For each plinth mode, the source's value is copied
     * after clamping to one full cooldown, or the target's key is removed, so the target ends up
     * with exactly the source's set of cooldowns.
     */
    public static void copyCooldowns(Player source, Player target) {
        long now = target.level() instanceof ServerLevel serverLevel
                ? serverLevel.getServer().overworld().getGameTime()
                : Math.max(0L, target.level().getGameTime());
        long maximumReadyAt = safeDeadline(now, COOLDOWN_TICKS);
        for (RealmServicePlinthBlock.Mode mode : RealmServicePlinthBlock.Mode.values()) {
            String key = cooldownKey(mode);
            if (source.getPersistentData().contains(key)) {
                long readyAt = source.getPersistentData().getLong(key);
                target.getPersistentData().putLong(key, Math.min(readyAt, maximumReadyAt));
            } else {
                target.getPersistentData().remove(key);
            }
        }
    }

    /**
     * The same pass prunes the list. Expired or out-of-window circuits are removed, and so are
     * circuits whose blocks fail isStillValid, including ones in unloaded chunks. Circuits that
     * merely differ in mode or range are skipped but kept. The winner has the smallest sum of
     * squared distances from the plinth to its table and its chime. An emptied list is taken out
     * of the map.
     */
    private static FacilityLink findLink(ServerLevel level, BlockPos plinthPos, RealmServicePlinthBlock.Mode mode) {
        List<ActiveCircuit> circuits = ACTIVE_CIRCUITS.get(level);
        if (circuits == null || circuits.isEmpty()) {
            return null;
        }
        long now = level.getServer().overworld().getGameTime();
        long maximumEnd = safeDeadline(now, 20L * 10L);
        ActiveCircuit nearest = null;
        double nearestDistanceSqr = Double.MAX_VALUE;
        Iterator<ActiveCircuit> iterator = circuits.iterator();
        while (iterator.hasNext()) {
            ActiveCircuit circuit = iterator.next();
            if (circuit.endGameTime() <= now || circuit.endGameTime() > maximumEnd) {
                iterator.remove();
                continue;
            }
            if (circuit.mode() != mode
                    || !within(circuit.tablePos(), plinthPos, TABLE_LINK_RADIUS, TABLE_VERTICAL_RADIUS)
                    || !within(circuit.chimePos(), plinthPos, CHIME_LINK_RADIUS, CHIME_VERTICAL_RADIUS)) {
                continue;
            }
            if (!isStillValid(level, circuit)) {
                iterator.remove();
                continue;
            }
            double distanceSqr = circuit.tablePos().distSqr(plinthPos) + circuit.chimePos().distSqr(plinthPos);
            if (distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                nearest = circuit;
            }
        }
        if (circuits.isEmpty()) {
            ACTIVE_CIRCUITS.remove(level);
        }
        return nearest == null ? null : new FacilityLink(nearest.tablePos(), nearest.chimePos());
    }

    /**
     * Both chunks must be loaded, the table must still show the circuit's feast mode, and the
     * chime must show the matching mode and still be ACTIVE.
     */
    private static boolean isStillValid(ServerLevel level, ActiveCircuit circuit) {
        if (!level.hasChunkAt(circuit.tablePos()) || !level.hasChunkAt(circuit.chimePos())) {
            return false;
        }
        BlockState tableState = level.getBlockState(circuit.tablePos());
        BlockState chimeState = level.getBlockState(circuit.chimePos());
        return tableState.getBlock() instanceof CommunalEchoTableBlock
                && tableState.getValue(CommunalEchoTableBlock.MODE) == tableMode(circuit.mode())
                && chimeState.getBlock() instanceof RealmHabitatChimeBlock
                && chimeState.getValue(RealmHabitatChimeBlock.MODE) == chimeMode(circuit.mode())
                && chimeState.getValue(RealmHabitatChimeBlock.ACTIVE);
    }

    /**
     * Long arithmetic keeps the squared offsets from overflowing. For example, an offset of (12,
     * 5, 0) with radii 12 and 8 passes, since 144 ≤ 144 and |5| ≤ 8.
     */
    private static boolean within(BlockPos candidate, BlockPos origin, int horizontalRadius, int verticalRadius) {
        long xOffset = (long) candidate.getX() - origin.getX();
        long yOffset = (long) candidate.getY() - origin.getY();
        long zOffset = (long) candidate.getZ() - origin.getZ();
        return Math.abs(yOffset) <= verticalRadius
                && xOffset * xOffset + zOffset * zOffset <= (long) horizontalRadius * horizontalRadius;
    }

    /**
     * Each mode gives a different fixed boost. The timed effects last SUPPORT_TICKS, and
     * CONFLUENCE also adds ENERGY_REFILL through ArtifactManager.
     */
    private static void applySupport(ServerPlayer player, RealmServicePlinthBlock.Mode mode) {
        switch (mode) {
            case WAYFARER -> {
                player.getFoodData().eat(4, 0.6F);
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SUPPORT_TICKS, 0, true, false, true));
            }
            case CONFLUENCE -> {
                player.removeEffect(MobEffects.BLINDNESS);
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, SUPPORT_TICKS, 0, true, false, true));
                ArtifactManager.refillEnergy(player, ENERGY_REFILL);
            }
            case INTERLAYER -> {
                player.removeEffect(MobEffects.DARKNESS);
                player.fallDistance = 0.0F;
                player.heal(4.0F);
                FoodEffectSupport.applyAbsorption(player, SUPPORT_TICKS, 0, 4.0F);
            }
        }
    }

    /**
     * Draws particle lines from the plinth to the table and to the chime, then a burst of 48
     * particles above the plinth. It also plays a per-mode sound, passing a null player.
     */
    private static void playCircuit(ServerLevel level, BlockPos plinthPos, FacilityLink link, RealmServicePlinthBlock.Mode mode) {
        ParticleOptions particle = particleFor(mode);
        sendLink(level, plinthPos, link.tablePos(), particle);
        sendLink(level, plinthPos, link.chimePos(), particle);
        level.sendParticles(
                particle,
                plinthPos.getX() + 0.5,
                plinthPos.getY() + 1.2,
                plinthPos.getZ() + 0.5,
                48,
                0.7,
                0.6,
                0.7,
                0.045
        );
        SoundEvent event = switch (mode) {
            case WAYFARER -> SoundEvents.BELL_BLOCK;
            case CONFLUENCE -> SoundEvents.AMETHYST_BLOCK_RESONATE;
            case INTERLAYER -> SoundEvents.RESPAWN_ANCHOR_AMBIENT;
        };
        level.playSound(null, plinthPos, event, SoundSource.BLOCKS, 1.0F, switch (mode) {
            case WAYFARER -> 1.25F;
            case CONFLUENCE -> 1.55F;
            case INTERLAYER -> 0.72F;
        });
    }

    /**
     * Steps run from 1 to 18, so progress goes from 1/18 to 1. The end point is drawn and the
     * start point is not.
     */
    private static void sendLink(ServerLevel level, BlockPos from, BlockPos to, ParticleOptions particle) {
        Vec3 start = Vec3.atCenterOf(from).add(0.0, 0.65, 0.0);
        Vec3 end = Vec3.atCenterOf(to).add(0.0, 0.55, 0.0);
        for (int step = 1; step <= 18; step++) {
            double progress = step / 18.0;
            Vec3 point = start.lerp(end, progress);
            level.sendParticles(particle, point.x, point.y, point.z, 1, 0.025, 0.025, 0.025, 0.0);
        }
    }

    /**
     * These three mappings must agree with RealmCommunalFeastManager.modeForFeast, or isStillValid
     * will reject every circuit that arm records.
     */
    private static CommunalEchoTableBlock.Mode tableMode(RealmServicePlinthBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> CommunalEchoTableBlock.Mode.FAR_BELL;
            case CONFLUENCE -> CommunalEchoTableBlock.Mode.CANOPY;
            case INTERLAYER -> CommunalEchoTableBlock.Mode.INTERLAYER;
        };
    }

    private static RealmServicePlinthBlock.Mode modeForFeast(CommunalEchoTableBlock.Mode mode) {
        return switch (mode) {
            case FAR_BELL -> RealmServicePlinthBlock.Mode.WAYFARER;
            case CANOPY -> RealmServicePlinthBlock.Mode.CONFLUENCE;
            case INTERLAYER -> RealmServicePlinthBlock.Mode.INTERLAYER;
            case IDLE -> null;
        };
    }

    private static RealmHabitatChimeBlock.Mode chimeMode(RealmServicePlinthBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> RealmHabitatChimeBlock.Mode.WAYFARER;
            case CONFLUENCE -> RealmHabitatChimeBlock.Mode.CONFLUENCE;
            case INTERLAYER -> RealmHabitatChimeBlock.Mode.INTERLAYER;
        };
    }

    private static ParticleOptions particleFor(RealmServicePlinthBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> ParticleTypes.WAX_ON;
            case CONFLUENCE -> ParticleTypes.GLOW;
            case INTERLAYER -> ParticleTypes.SCULK_SOUL;
        };
    }

    /**
     * Gives one persistent-data key per plinth mode, so each mode has its own cooldown.
     */
    private static String cooldownKey(RealmServicePlinthBlock.Mode mode) {
        return COOLDOWN_KEY_PREFIX + mode.getSerializedName() + ".ready_at";
    }

    /**
     * Caps at Long.MAX_VALUE instead of wrapping to a negative value. For example, with now =
     * Long.MAX_VALUE - 100 and duration 200, the result is Long.MAX_VALUE.
     */
    private static long safeDeadline(long now, long duration) {
        return now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
    }

    /**
     * endGameTime is in overworld ticks, and a circuit counts as expired once now reaches it.
     */
    private record ActiveCircuit(
            BlockPos tablePos,
            BlockPos chimePos,
            RealmServicePlinthBlock.Mode mode,
            long endGameTime
    ) {
    }

    private record FacilityLink(BlockPos tablePos, BlockPos chimePos) {
    }

    public enum Result {
        TUNED,
        COOLDOWN,
        NOT_LINKED
    }
}
