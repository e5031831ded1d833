/*
 * Guides mobs toward a forage block for a limited time. Each trail's state lives in the mob's
 * persistent data, so it is saved with the entity, and a static UUID set acts as a cheap in-memory
 * filter for ticks. startTrail writes the keys and adds the UUID; onEntityJoin re-adds the UUID
 * for a matching mob whose data still holds a deadline. On its check tick, onEntityTick validates
 * the trail and repaths the mob. It ends the trail on timeout, a mode or dimension mismatch, a
 * distraction, a lost target or arrival, always through clearTrail, which drops both the set entry
 * and the keys.
 */
package cn.calnelor.unknown_echoes.ecology;

import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.item.RealmFieldLensItem;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "unknown_echoes")
public final class RealmLivingTrailManager {
    /**
     * 400 ticks, which is 20 seconds at 20 ticks per second; also the upper bound a saved deadline
     * is clamped to.
     */
    public static final int TRAIL_DURATION_TICKS = 20 * 20;
    public static final int REPATH_INTERVAL_TICKS = 10;
    /**
     * Squared so it can be compared with distanceToSqr directly: 6.25 means within 2.5 blocks of
     * the target block's centre.
     */
    public static final double ARRIVAL_DISTANCE_SQR = 2.5 * 2.5;

    /**
     * Squared 48-block radius within which the observer still receives the fade message.
     */
    private static final double OBSERVER_NOTICE_RADIUS_SQR = 48 * 48;
    /**
     * Not saved; it is rebuilt from persistent data as mobs join a level and emptied when the
     * server stops.
     */
    private static final Set<UUID> ACTIVE_TRAIL_MOBS = ConcurrentHashMap.newKeySet();

    /**
     * Six keys that clearTrail removes together; END_KEY's presence as a long is what marks a
     * trail as live.
     */
    private static final String END_KEY = "ue_living_trail_end";
    private static final String TARGET_X_KEY = "ue_living_trail_x";
    private static final String TARGET_Y_KEY = "ue_living_trail_y";
    private static final String TARGET_Z_KEY = "ue_living_trail_z";
    private static final String MODE_KEY = "ue_living_trail_mode";
    private static final String OBSERVER_KEY = "ue_living_trail_observer";

    private RealmLivingTrailManager() {
    }

    /**
     * Overwrites any earlier trail on the same mob. The mode is stored by ordinal, so reordering
     * Mode constants would change the meaning of saved trails.
     */
    public static void startTrail(ServerLevel level, ServerPlayer observer, PathfinderMob mob, BlockPos target, RealmHabitatChimeBlock.Mode mode) {
        ACTIVE_TRAIL_MOBS.add(mob.getUUID());
        CompoundTag data = mob.getPersistentData();
        data.putLong(END_KEY, safeDeadline(level.getGameTime(), TRAIL_DURATION_TICKS));
        data.putInt(TARGET_X_KEY, target.getX());
        data.putInt(TARGET_Y_KEY, target.getY());
        data.putInt(TARGET_Z_KEY, target.getZ());
        data.putInt(MODE_KEY, mode.ordinal());
        data.putUUID(OBSERVER_KEY, observer.getUUID());
    }

    public static boolean hasActiveTrail(PathfinderMob mob) {
        // Both checks are required: set membership alone could outlive the keys, and keys alone
        // may belong to a mob that was never re-registered.
        return ACTIVE_TRAIL_MOBS.contains(mob.getUUID()) && mob.getPersistentData().contains(END_KEY, Tag.TAG_LONG);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof PathfinderMob mob) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        RealmHabitatChimeBlock.Mode mode = RealmHabitatChimeBlock.modeForDimension(level);
        // A mob whose dimension has no mode, or which does not match it, is not re-registered, so
        // its saved keys are left untouched and never ticked.
        if (mode == null || !RealmHabitatChimeBlock.matchesMode(mob, mode)) {
            return;
        }
        if (mob.getPersistentData().contains(END_KEY, Tag.TAG_LONG)) {
            ACTIVE_TRAIL_MOBS.add(mob.getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The set is static and outlives a single server, so clearing it stops UUIDs from one
        // world carrying into the next one started in the same process.
        ACTIVE_TRAIL_MOBS.clear();
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // The isEmpty test lets every entity tick exit at once while no trails exist.
        if (ACTIVE_TRAIL_MOBS.isEmpty() || !(event.getEntity() instanceof PathfinderMob mob) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // Stagger the repath checks across mobs by entity id
        long phase = Math.floorMod(mob.tickCount, REPATH_INTERVAL_TICKS) + Math.floorMod(mob.getId(), REPATH_INTERVAL_TICKS);
        // Example: tickCount 13 and id 27 give 3 + 7 = 10, and 10 mod 10 = 0, so this mob is
        // checked whenever tickCount mod 10 is 3. The outer floorMod is needed because the sum can
        // reach 18.
        if (Math.floorMod(phase, REPATH_INTERVAL_TICKS) != 0 || !ACTIVE_TRAIL_MOBS.contains(mob.getUUID())) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        // An entry whose deadline key has disappeared is dropped from the set without further
        // work.
        if (!data.contains(END_KEY, Tag.TAG_LONG)) {
            ACTIVE_TRAIL_MOBS.remove(mob.getUUID());
            return;
        }

        long now = level.getGameTime();
        BlockPos target = new BlockPos(data.getInt(TARGET_X_KEY), data.getInt(TARGET_Y_KEY), data.getInt(TARGET_Z_KEY));
        RealmHabitatChimeBlock.Mode mode = readMode(data);
        long end = data.getLong(END_KEY);
        // Caps a saved deadline at now + 400: with now 1000 and a saved end of 5000, the end
        // becomes 1400 and is written back.
        long maximumEnd = safeDeadline(now, TRAIL_DURATION_TICKS);
        if (end > maximumEnd) {
            end = maximumEnd;
            data.putLong(END_KEY, end);
        }
        // Only a timeout notifies the observer; every other ending below is silent.
        if (now >= end) {
            notifyObserver(level, mob, data, "message.unknown_echoes.realm_field_lens.trail_faded");
            mob.getNavigation().stop();
            clearTrail(mob);
            return;
        }

        // A mode mismatch also covers a mob that has changed dimension since the trail started.
        if (mode == null
                || RealmHabitatChimeBlock.modeForDimension(level) != mode
                || mob.getTarget() != null
                || mob.isLeashed()
                || mob.isPassenger()
                || mob.isVehicle()) {
            mob.getNavigation().stop();
            clearTrail(mob);
            return;
        }
        // An unloaded target ends the trail rather than loading the chunk, and the block must
        // still count as a forage target for the mode.
        if (!level.hasChunkAt(target) || !RealmFieldLensItem.isForageTarget(level.getBlockState(target), mode)) {
            mob.getNavigation().stop();
            clearTrail(mob);
            return;
        }
        if (mob.distanceToSqr(Vec3.atCenterOf(target)) <= ARRIVAL_DISTANCE_SQR) {
            mob.getNavigation().stop();
            presentArrival(level, mob, target, mode);
            clearTrail(mob);
            return;
        }
        // Reissued on every check so the path keeps up with the mob; the mob aims at the block's
        // horizontal centre at its base height.
        mob.getNavigation().moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5,
                RealmFieldLensItem.trailSpeed(mode));
    }

    /**
     * A missing key reads as 0, which gives the first Mode constant; any ordinal out of range
     * gives null, and the tick handler then ends the trail.
     */
    private static RealmHabitatChimeBlock.Mode readMode(CompoundTag data) {
        int ordinal = data.getInt(MODE_KEY);
        RealmHabitatChimeBlock.Mode[] modes = RealmHabitatChimeBlock.Mode.values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : null;
    }

    private static void notifyObserver(ServerLevel level, PathfinderMob mob, CompoundTag data, String translationKey) {
        if (!data.hasUUID(OBSERVER_KEY)) {
            return;
        }
        ServerPlayer observer = level.getServer().getPlayerList().getPlayer(data.getUUID(OBSERVER_KEY));
        // The message shows on the action bar, and only if the player is online, in the same level
        // and within 48 blocks.
        if (observer != null && observer.level() == level && observer.distanceToSqr(mob) <= OBSERVER_NOTICE_RADIUS_SQR) {
            observer.displayClientMessage(Component.translatable(translationKey), true);
        }
    }

    private static void presentArrival(ServerLevel level, PathfinderMob mob, BlockPos target, RealmHabitatChimeBlock.Mode mode) {
        var particle = switch (mode) {
            case WAYFARER -> ParticleTypes.WAX_ON;
            case CONFLUENCE -> ParticleTypes.GLOW;
            case INTERLAYER -> ParticleTypes.SCULK_SOUL;
        };
        level.sendParticles(particle,
                mob.getX(), mob.getY() + mob.getBbHeight() * 0.6, mob.getZ(),
                18, 0.45, 0.25, 0.45, 0.025);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                target.getX() + 0.5, target.getY() + 0.6, target.getZ() + 0.5,
                12, 0.3, 0.2, 0.3, 0.02);
        level.playSound(null, target, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL,
                0.7F, mode == RealmHabitatChimeBlock.Mode.INTERLAYER ? 0.75F : 1.55F);
    }

    /**
     * After this, hasActiveTrail is false and onEntityJoin will not re-register the mob.
     */
    private static void clearTrail(PathfinderMob mob) {
        ACTIVE_TRAIL_MOBS.remove(mob.getUUID());
        CompoundTag data = mob.getPersistentData();
        data.remove(END_KEY);
        data.remove(TARGET_X_KEY);
        data.remove(TARGET_Y_KEY);
        data.remove(TARGET_Z_KEY);
        data.remove(MODE_KEY);
        data.remove(OBSERVER_KEY);
    }

    private static long safeDeadline(long now, long duration) {
        // Saturates rather than wrapping negative: now = Long.MAX_VALUE − 100 with duration 400
        // returns Long.MAX_VALUE.
        return now > Long.MAX_VALUE - duration ? Long.MAX_VALUE : now + duration;
    }
}
