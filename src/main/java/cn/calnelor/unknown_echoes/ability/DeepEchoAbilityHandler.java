/*
 * Runs two active abilities on the server. Gravity attunement slows nearby mobs and pulls them
 * down for a while; void step teleports the player a short way and then grants a ward that strips
 * debuffs. handle dispatches client actions. Each use checks unlock, cooldown and energy, then
 * stores timed effects in an in-memory map keyed by UUID and stores cooldown deadline and duration
 * pairs in persistent NBT, and syncCooldowns sends them to the client. tick must run every tick
 * for each player to apply the effects, and it drops the entry once both timers have passed. All
 * times are overworld game ticks.
 */
package cn.calnelor.unknown_echoes.ability;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.journal.JournalManager;
import cn.calnelor.unknown_echoes.network.AbilityCooldownSyncPayload;
import cn.calnelor.unknown_echoes.network.EchoAbilityActionPayload;
import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

/** Gravity Echo and Void Echo active abilities. */
public final class DeepEchoAbilityHandler {
    /**
     * Active effect timers only, kept in memory and never written to persistent data. clear and
     * clearAll discard them, while the cooldown NBT keys stay.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * The _until keys match the suffix filter in CooldownPersistence. The duration keys are ints
     * that CooldownPersistence does not copy, so copyCooldowns here handles them.
     */
    private static final String GRAVITY_COOLDOWN_KEY = "ue_gravity_echo_cooldown_until";
    private static final String GRAVITY_COOLDOWN_DURATION_KEY = "ue_gravity_echo_cooldown_duration";
    private static final String VOID_COOLDOWN_KEY = "ue_void_echo_cooldown_until";
    private static final String VOID_COOLDOWN_DURATION_KEY = "ue_void_echo_cooldown_duration";

    private DeepEchoAbilityHandler() {}

    /**
     * Dead players and spectators are ignored, and so is any action byte other than the two
     * ability codes.
     */
    public static void handle(ServerPlayer player, byte action) {
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        switch (action) {
            case EchoAbilityActionPayload.ACTION_GRAVITY_ATTUNE -> useGravityAttunement(player);
            case EchoAbilityActionPayload.ACTION_VOID_STEP -> useVoidStep(player);
            default -> {}
        }
    }

    /**
     * An entry with both ends at 0 can exist, because the use methods call state() before their
     * cooldown check. The first tick after that removes it through the final check.
     */
    public static void tick(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        long now = globalGameTime(player);
        if (state.gravityEnd > now) {
            // Slowness lasts 12 ticks and is reapplied every 4 ticks, so a mob in range stays
            // slowed without a gap until attunement ends.
            if (player.tickCount % 4 == 0) {
                suppressNearbyEntities(player, state.gravityRadius);
            }
            if (player.tickCount % 6 == 0 && player.level() instanceof ServerLevel level) {
                // tickCount / 6 moves up by one per ring, so each ring is drawn 15 degrees further
                // round than the one before.
                sendGravityRing(level, player.position(), state.gravityRadius, player.tickCount / 6);
            }
        }
        // The three effects are removed on every tick while the ward lasts, so a new application
        // is cleared one tick later.
        if (state.voidWardEnd > now) {
            player.removeEffect(MobEffects.DARKNESS);
            player.removeEffect(MobEffects.WEAKNESS);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            if (player.tickCount % 5 == 0 && player.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(),
                        player.getY() + player.getBbHeight() * 0.5, player.getZ(), 7, 0.35, 0.55, 0.35, 0.03);
            }
        }
        if (state.gravityEnd <= now && state.voidWardEnd <= now) {
            STATES.remove(player.getUUID());
        }
    }

    /**
     * This compares against overworld time, just as tick does, so the answer is the same in any
     * dimension.
     */
    public static boolean isGravityAttuned(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.gravityEnd > globalGameTime(player);
    }

    public static boolean isVoidWardActive(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.voidWardEnd > globalGameTime(player);
    }

    public static void clear(UUID playerId) {
        STATES.remove(playerId);
    }

    public static void clearAll() {
        STATES.clear();
    }

    /**
     * Only keys present on the source are copied. If the source lacks a key, the target keeps its
     * old value.
     */
    public static void copyCooldowns(Player source, Player target) {
        copyCooldown(source, target, GRAVITY_COOLDOWN_KEY);
        copyCooldownDuration(source, target, GRAVITY_COOLDOWN_DURATION_KEY);
        copyCooldown(source, target, VOID_COOLDOWN_KEY);
        copyCooldownDuration(source, target, VOID_COOLDOWN_DURATION_KEY);
    }

    /**
     * Reading goes through cooldownEnd and cooldownDuration, which also tidy the stored NBT.
     * Sending now lets the client measure what is left against server time. An end of 0 means the
     * ability is ready.
     */
    public static void syncCooldowns(ServerPlayer player) {
        long now = globalGameTime(player);
        int maxGravityCooldown = maxCooldown(ServerConfig.GRAVITY_ACTIVE_COOLDOWN_TICKS.get());
        int maxVoidCooldown = maxCooldown(ServerConfig.VOID_STEP_COOLDOWN_TICKS.get());
        long gravityEnd = cooldownEnd(player, GRAVITY_COOLDOWN_KEY, now, maxGravityCooldown);
        long voidEnd = cooldownEnd(player, VOID_COOLDOWN_KEY, now, maxVoidCooldown);
        int gravityDuration = cooldownDuration(player, GRAVITY_COOLDOWN_DURATION_KEY, gravityEnd, now, maxGravityCooldown);
        int voidDuration = cooldownDuration(player, VOID_COOLDOWN_DURATION_KEY, voidEnd, now, maxVoidCooldown);
        PacketDistributor.sendToPlayer(player, new AbilityCooldownSyncPayload(
                gravityEnd, gravityDuration, voidEnd, voidDuration, now));
    }

    /**
     * Checks run in this order: unlock, cooldown, then energy. Energy is spent only once the
     * cooldown has passed, and a cost of zero or less skips spending.
     */
    private static void useGravityAttunement(ServerPlayer player) {
        if (!EchoAbilityManager.hasAbility(player, EchoAbilityType.GRAVITY_ECHO)) {
            reject(player, EchoAbilityType.GRAVITY_ECHO, "locked",
                    "message.unknown_echoes.gravity_active.locked");
            return;
        }
        State state = state(player);
        long now = globalGameTime(player);
        if (cooldownEnd(player, GRAVITY_COOLDOWN_KEY, now, maxCooldown(ServerConfig.GRAVITY_ACTIVE_COOLDOWN_TICKS.get())) > now) {
            reject(player, EchoAbilityType.GRAVITY_ECHO, "cooldown",
                    "message.unknown_echoes.gravity_active.cooldown");
            return;
        }
        int cost = ServerConfig.GRAVITY_ACTIVE_ENERGY_COST.get();
        if (cost > 0 && !ArtifactManager.spendEnergy(player, cost)) {
            EchoAbilityManager.recordFailure(player, EchoAbilityType.GRAVITY_ECHO, "energy");
            return;
        }
        int research = JournalManager.getResearchLevel(player, EchoAbilityType.GRAVITY_ECHO);
        // Example: base 200 and research 2 gives 224. A full abyss walker set raises it to 280,
        // and the resonator bonus to 308. Integer division truncates at each step.
        int duration = gravityDurationTicks(ServerConfig.GRAVITY_ACTIVE_DURATION_TICKS.get(), research);
        if (EchoArmorSets.abyssWalkerPieces(player) >= 4) {
            duration = (duration * 5) / 4;
        }
        if (EchoArmorSets.hasResonatorAbilityBonus(player)) {
            duration = (duration * 11) / 10;
        }
        // The radius gets no armor bonus; only the duration is scaled by armor.
        double radius = gravityRadius(ServerConfig.GRAVITY_ACTIVE_RADIUS.get(), research);
        state.gravityEnd = safeDeadline(now, duration);
        state.gravityRadius = radius;
        // Example: base 600 and research 2 gives 420 from scaledCooldown, and the resonator cuts
        // it to 378. The cast is lossless because scaledCooldown never returns more than an int
        // base.
        int cooldownDuration = (int) scaledCooldown(ServerConfig.GRAVITY_ACTIVE_COOLDOWN_TICKS.get(), research);
        if (EchoArmorSets.hasResonatorAbilityBonus(player)) {
            cooldownDuration = (cooldownDuration * 9) / 10;
        }
        long cooldownEnd = safeDeadline(now, cooldownDuration);
        // The deadline and the full duration are stored together, so the client gets both the end
        // time and the length to measure it against.
        player.getPersistentData().putLong(GRAVITY_COOLDOWN_KEY, cooldownEnd);
        player.getPersistentData().putInt(GRAVITY_COOLDOWN_DURATION_KEY, cooldownDuration);
        syncCooldowns(player);
        if (player.level() instanceof ServerLevel level) {
            sendGravityCalibration(level, player.position(), radius);
            level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.PLAYERS, 0.9F, 0.75F);
        }
    }

    /**
     * Here the destination search comes before the energy check, so a blocked step fails without
     * spending any energy.
     */
    private static void useVoidStep(ServerPlayer player) {
        if (!EchoAbilityManager.hasAbility(player, EchoAbilityType.VOID_ECHO)) {
            reject(player, EchoAbilityType.VOID_ECHO, "locked", "message.unknown_echoes.void_step.locked");
            return;
        }
        State state = state(player);
        long now = globalGameTime(player);
        if (cooldownEnd(player, VOID_COOLDOWN_KEY, now, maxCooldown(ServerConfig.VOID_STEP_COOLDOWN_TICKS.get())) > now) {
            reject(player, EchoAbilityType.VOID_ECHO, "cooldown", "message.unknown_echoes.void_step.cooldown");
            return;
        }
        // The cast binds the level that the search, teleport, particles and sound all use below.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        int research = JournalManager.getResearchLevel(player, EchoAbilityType.VOID_ECHO);
        Vec3 destination = findSafeVoidStep(level, player, voidDistance(research));
        if (destination == null) {
            reject(player, EchoAbilityType.VOID_ECHO, "blocked", "message.unknown_echoes.void_step.blocked");
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 0.9,
                    player.getZ(), 10, 0.3, 0.5, 0.3, 0.02);
            return;
        }
        int cost = ServerConfig.VOID_STEP_ENERGY_COST.get();
        if (cost > 0 && !ArtifactManager.spendEnergy(player, cost)) {
            EchoAbilityManager.recordFailure(player, EchoAbilityType.VOID_ECHO, "energy");
            return;
        }
        Vec3 origin = player.position();
        sendVoidPath(level, origin, destination);
        // Velocity and fall distance are reset so the player carries no momentum or pending fall
        // damage past the teleport.
        player.teleportTo(level, destination.x, destination.y, destination.z, player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0F;
        // Example: base 100 becomes 150 with a full abyss walker set, then 180 with the resonator
        // bonus.
        int wardDuration = ServerConfig.VOID_WARD_DURATION_TICKS.get();
        if (EchoArmorSets.abyssWalkerPieces(player) >= 4) {
            wardDuration = (wardDuration * 3) / 2;
        }
        if (EchoArmorSets.hasResonatorAbilityBonus(player)) {
            wardDuration = (wardDuration * 6) / 5;
        }
        state.voidWardEnd = safeDeadline(now, wardDuration);
        int cooldownDuration = (int) scaledCooldown(ServerConfig.VOID_STEP_COOLDOWN_TICKS.get(), research);
        if (EchoArmorSets.hasResonatorAbilityBonus(player)) {
            cooldownDuration = (cooldownDuration * 9) / 10;
        }
        long cooldownEnd = safeDeadline(now, cooldownDuration);
        player.getPersistentData().putLong(VOID_COOLDOWN_KEY, cooldownEnd);
        player.getPersistentData().putInt(VOID_COOLDOWN_DURATION_KEY, cooldownDuration);
        syncCooldowns(player);
        level.sendParticles(ParticleTypes.END_ROD, destination.x, destination.y + player.getBbHeight() * 0.5,
                destination.z, 24, 0.4, 0.7, 0.4, 0.08);
        sendCalibrationBurst(level, destination, 18, 0.55);
        level.playSound(null, BlockPos.containing(destination), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.9F, 1.25F);
    }

    /**
     * The look vector is flattened to the horizontal plane, so looking straight up or down yields
     * null. A ray from the eye limits the reach to 0.65 short of any hit. The search then walks
     * back in 0.25 steps, and at each distance tries feet levels at 0, +1, -1 and -2. The first
     * spot wins if it is inside the border, in a loaded chunk, free of collision, standing on a
     * solid top face, and in clear sight eye to eye. Example: with range 8 and a wall 5 blocks
     * away, reachable is 4.35, and the tried distances run 4.35, 4.10 … 1.35.
     */
    private static Vec3 findSafeVoidStep(ServerLevel level, ServerPlayer player, double range) {
        Vec3 horizontal = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        if (horizontal.lengthSqr() < 0.0001) {
            return null;
        }
        horizontal = horizontal.normalize();
        Vec3 eye = player.getEyePosition();
        Vec3 rayEnd = eye.add(horizontal.scale(range));
        BlockHitResult hit = level.clip(new ClipContext(eye, rayEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        double reachable = hit.getType() == HitResult.Type.MISS
                ? range
                : Math.max(0.0, eye.distanceTo(hit.getLocation()) - 0.65);
        AABB original = player.getBoundingBox();
        for (double distance = reachable; distance >= 1.25; distance -= 0.25) {
            double x = player.getX() + horizontal.x * distance;
            double z = player.getZ() + horizontal.z * distance;
            for (int dy : new int[]{0, 1, -1, -2}) {
                BlockPos feet = BlockPos.containing(x, player.getY() + dy, z);
                // The target is snapped to the centre of the block column, so the player lands
                // centred rather than at the raw ray point.
                Vec3 target = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
                AABB moved = original.move(target.subtract(player.position()));
                if (!level.getWorldBorder().isWithinBounds(moved)
                        || !level.hasChunk(feet.getX() >> 4, feet.getZ() >> 4)
                        || !level.noCollision(player, moved)
                        || !Block.canSupportCenter(level, feet.below(), Direction.UP)) {
                    continue;
                }
                Vec3 targetEye = target.add(0.0, player.getEyeHeight(), 0.0);
                BlockHitResult finalRay = level.clip(new ClipContext(eye, targetEye,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (finalRay.getType() == HitResult.Type.MISS) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Creates an empty State on first use. It has both ends at 0, which counts as inactive.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
    }

    /**
     * The area is the player's box grown by the radius sideways and by at least 2.5 upward and
     * downward. That makes it a box, so entities in the corners beyond the radius are hit too.
     * Players, the user and both boss tags are excluded.
     */
    private static void suppressNearbyEntities(ServerPlayer player, double radius) {
        AABB area = player.getBoundingBox().inflate(radius, Math.max(2.5, radius * 0.65), radius);
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, area, candidate ->
                candidate.isAlive()
                        && candidate != player
                        && !(candidate instanceof Player)
                        && !candidate.getType().is(ModEntityTags.ECHO_BOSSES)
                        && !candidate.getType().is(Tags.EntityTypes.BOSSES))) {
            // Amplifier 2 is Slowness III for 12 ticks, marked ambient with particles hidden but
            // the icon shown.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 12, 2, true, false, true));
            Vec3 motion = entity.getDeltaMovement();
            // The vertical speed ends up at most -0.28 and always 0.08 below the current value.
            // Example: 0.4 becomes -0.28, and -0.5 becomes -0.58.
            double downward = Math.min(motion.y - 0.08, -0.28);
            entity.setDeltaMovement(motion.x * 0.72, downward, motion.z * 0.72);
            // Setting hurtMarked sends the changed velocity to clients.
            entity.hurtMarked = true;
        }
    }

    /**
     * Draws 18 points 20 degrees apart. The offset moves 15 degrees per phase and comes back round
     * every 24 phases. End rod accents fall on every sixth point, moved along by phase, giving
     * three per ring.
     */
    private static void sendGravityRing(ServerLevel level, Vec3 center, double radius, int phase) {
        int points = 18;
        double offset = (phase % 24) * (Math.PI / 12.0);
        for (int i = 0; i < points; i++) {
            double angle = offset + i * (Math.PI * 2.0 / points);
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, center.y + 0.12, z, 1, 0.0, 0.02, 0.0, 0.0);
            if ((i + phase) % 6 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.28, z, 1, 0.0, 0.04, 0.0, 0.0);
            }
        }
    }

    /**
     * Draws a ring at the feet and a second ring 0.65 higher at 72% radius with phase 6, which
     * moves its accents onto other points, plus a spark burst.
     */
    private static void sendGravityCalibration(ServerLevel level, Vec3 center, double radius) {
        sendGravityRing(level, center, radius, 0);
        sendGravityRing(level, center.add(0.0, 0.65, 0.0), radius * 0.72, 6);
        sendCalibrationBurst(level, center.add(0.0, 0.2, 0.0), 28, 0.75);
    }

    private static void sendVoidPath(ServerLevel level, Vec3 origin, Vec3 destination) {
        Vec3 delta = destination.subtract(origin);
        // Uses two segments per block with a minimum of 6. The loop runs to points inclusive, so
        // both ends get a particle. Example: a 5-block step gives 10 segments and 11 particles.
        int points = Math.max(6, (int) Math.ceil(delta.length() * 2.0));
        for (int i = 0; i <= points; i++) {
            double t = i / (double) points;
            Vec3 point = origin.add(delta.scale(t));
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, point.x, point.y + 0.55, point.z,
                    1, 0.04, 0.12, 0.04, 0.02);
        }
    }

    /**
     * The vertical spread is 70% of the horizontal spread.
     */
    private static void sendCalibrationBurst(ServerLevel level, Vec3 center, int count, double spread) {
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, count,
                spread, spread * 0.7, spread, 0.04);
    }

    /**
     * The base is raised to at least 20, research below zero counts as zero, each level adds 12,
     * and the result is capped at 1200. Example: base 200 and research 3 gives 236.
     */
    public static int gravityDurationTicks(int baseTicks, int research) {
        return Math.min(1_200, Math.max(20, baseTicks) + Math.max(0, research) * 12);
    }

    /**
     * The base is raised to at least 1, each research level adds 1.5, and the result is capped at
     * 32. Example: base 6 and research 2 gives 9.
     */
    public static double gravityRadius(double baseRadius, int research) {
        return Math.min(32.0, Math.max(1.0, baseRadius) + Math.max(0, research) * 1.5);
    }

    private static double voidDistance(int research) {
        // Example: a configured 6 with research 2 gives 8.5. Only the upper cap of 16 is applied.
        return Math.min(16.0, ServerConfig.VOID_STEP_DISTANCE.get() + research * 1.25);
    }

    /**
     * Research is clamped to 0 through 4, and each level takes 15% off. The result is rounded with
     * a floor of 1. Example: 600 at research 3 gives 330, and research 7 is treated as 4.
     */
    public static long scaledCooldown(int baseTicks, int research) {
        double factor = switch (Math.max(0, Math.min(4, research))) {
            case 1 -> 0.85;
            case 2 -> 0.70;
            case 3 -> 0.55;
            case 4 -> 0.40;
            default -> 1.0;
        };
        return Math.max(1, Math.round(baseTicks * factor));
    }

    private static long globalGameTime(ServerPlayer player) {
        // Overworld time advances the same no matter which dimension the player is in, so
        // deadlines stay comparable after changing dimension.
        return player.server.overworld().getGameTime();
    }

    private static int maxCooldown(int configuredTicks) {
        // A configured value of zero or less still gives a positive limit of at least 1 tick for
        // clamping.
        return Math.max(1, configuredTicks);
    }

    /**
     * Negative durations count as zero, and the sum saturates instead of overflowing. Example: now
     * = Long.MAX_VALUE - 5 with duration 10 returns Long.MAX_VALUE.
     */
    private static long safeDeadline(long now, long duration) {
        long boundedDuration = Math.max(0L, duration);
        return now > Long.MAX_VALUE - boundedDuration ? Long.MAX_VALUE : now + boundedDuration;
    }

    /**
     * A missing key reads as 0 and is treated as expired. Expired keys are removed. A deadline
     * later than now plus the current maximum, such as one left over after the configured cooldown
     * was lowered, is cut back and written back to storage.
     */
    private static long cooldownEnd(ServerPlayer player, String key, long now, int maxDuration) {
        long end = player.getPersistentData().getLong(key);
        if (end <= now) {
            player.getPersistentData().remove(key);
            return 0L;
        }
        long latestValidEnd = safeDeadline(now, maxDuration);
        if (end > latestValidEnd) {
            player.getPersistentData().putLong(key, latestValidEnd);
            return latestValidEnd;
        }
        return end;
    }

    /**
     * The duration is clamped to the range 1 through max, and then raised to at least the
     * remaining time. It is written back only when it changed. Example: with max 600, 300
     * remaining and nothing stored, the result is 300; a stored 900 becomes 600.
     */
    private static int cooldownDuration(ServerPlayer player, String key, long end, long now, int maxDuration) {
        if (end <= now) {
            player.getPersistentData().remove(key);
            return 0;
        }
        int remaining = (int) Math.min(maxDuration, end - now);
        int stored = player.getPersistentData().getInt(key);
        int normalized = Math.max(remaining, Math.min(maxDuration, Math.max(1, stored)));
        if (stored != normalized) {
            player.getPersistentData().putInt(key, normalized);
        }
        return normalized;
    }

    private static void copyCooldown(Player source, Player target, String key) {
        if (source.getPersistentData().contains(key)) {
            target.getPersistentData().putLong(key, source.getPersistentData().getLong(key));
        }
    }

    private static void copyCooldownDuration(Player source, Player target, String key) {
        if (source.getPersistentData().contains(key)) {
            target.getPersistentData().putInt(key, source.getPersistentData().getInt(key));
        }
    }

    /**
     * Records the failure reason and shows the translated message on the action bar. Energy
     * failures call recordFailure directly and show no message.
     */
    private static void reject(ServerPlayer player, EchoAbilityType ability, String failure, String message) {
        EchoAbilityManager.recordFailure(player, ability, failure);
        player.displayClientMessage(Component.translatable(message), true);
    }

    /**
     * The end fields are overworld tick deadlines, and 0 or any past tick means inactive.
     * gravityRadius is only read while gravityEnd is still in the future.
     */
    private static final class State {
        private long gravityEnd;
        private double gravityRadius;
        private long voidWardEnd;
    }
}
