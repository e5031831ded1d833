package cn.calnelor.unknown_echoes.artifact;

import cn.calnelor.unknown_echoes.registry.ModEntityTags;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * What each artifact does when its key is pressed, for echo energy; a higher artifact level makes
 * it stronger or longer.
 * <ul>
 *   <li>Storm Compass: an updraft that throws the player up with slow falling; its alternate (the
 *       bind flag) is a gale that pushes the player along the look.</li>
 *   <li>Tide Lantern: a mending dome that heals the player and gives water breathing.</li>
 *   <li>Echo Lens: a sight beam along the look that makes the creatures it passes glow.</li>
 *   <li>Time Hourglass: a field around the player that slows every creature in it but players
 *       and bosses.</li>
 *   <li>Dimension and Rift Anchor: the alternate binds the anchor (to an activated beacon, or to
 *       the spot the player stands on); the use gathers for ANCHOR_CHANNEL_TICKS, then moves the
 *       player to the bound spot if it is still valid, and only then spends the energy.</li>
 * </ul>
 */
public final class ArtifactEffectManager {
    private static final int ANCHOR_CHANNEL_TICKS = 20;
    private static final double LENS_WIDTH = 1.5D;
    private static final Map<UUID, PendingJump> PENDING_JUMPS = new HashMap<>();

    private ArtifactEffectManager() {
    }

    /** The artifact's effect for the player; the caller has checked the credential in the hand. */
    public static void useFromKey(ServerPlayer player, ArtifactType type, InteractionHand hand, boolean bind) {
        if (type == ArtifactType.DIMENSION_ANCHOR || type == ArtifactType.RIFT_ANCHOR) {
            if (bind) {
                bindAnchor(player, type);
            } else {
                startJump(player, type);
            }
            return;
        }
        if (!ArtifactManager.spendEnergy(player, energyCost(type))) {
            message(player, "energy");
            return;
        }
        ServerLevel level = player.serverLevel();
        ArtifactFxTheme.Theme theme = ArtifactFxTheme.of(type);
        int artifactLevel = Math.max(1, ArtifactManager.getData(player).getLevel(type));
        switch (type) {
            case STORM_COMPASS -> {
                if (bind) {
                    ArtifactFx.departureWisp(level, theme, player.position());
                    Vec3 look = player.getLookAngle();
                    Vec3 push = new Vec3(look.x, 0.0D, look.z).normalize().scale(1.2D + 0.2D * artifactLevel);
                    player.setDeltaMovement(push.x, 0.3D, push.z);
                    ArtifactFx.liftSpiral(level, player, theme, 0.5D, 1);
                } else {
                    Vec3 motion = player.getDeltaMovement();
                    player.setDeltaMovement(motion.x, 0.9D + 0.15D * (artifactLevel - 1), motion.z);
                    player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60 + 20 * artifactLevel));
                    ArtifactFx.liftSpiral(level, player, theme, 0.8D, 2 + artifactLevel);
                }
                player.fallDistance = 0.0F;
                player.hurtMarked = true;
            }
            case TIDE_LANTERN -> {
                player.heal(4.0F + 2.0F * artifactLevel);
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 600 * artifactLevel));
                ArtifactFx.mendDome(level, player, theme, 1.6D + 0.4D * artifactLevel);
            }
            case ECHO_LENS -> {
                Vec3 origin = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                double length = 16.0D + 8.0D * (artifactLevel - 1);
                ArtifactFx.sightBeam(level, theme, origin, look, length);
                Vec3 end = origin.add(look.scale(length));
                List<LivingEntity> seen = level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(origin, end).inflate(LENS_WIDTH), entity -> entity != player && entity.isAlive()
                                && distanceToBeam(entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D),
                                origin, look, length) <= LENS_WIDTH);
                for (LivingEntity entity : seen) {
                    entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200 * artifactLevel));
                    ArtifactFx.targetMark(level, entity, theme);
                }
                if (seen.isEmpty()) {
                    ArtifactFx.revealCross(level, theme, end);
                }
            }
            case TIME_HOURGLASS -> {
                double radius = 5.0D + artifactLevel;
                ArtifactFx.fieldRing(level, player, theme, radius);
                for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius),
                        entity -> !(entity instanceof Player) && entity.isAlive() && !isBoss(entity)
                                && entity.distanceToSqr(player) <= radius * radius)) {
                    entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60 + 40 * artifactLevel, 3));
                    ArtifactFx.releaseMark(level, entity, theme);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Each player tick: drops the rift anchors that ran out, and moves a player whose anchor has
     * finished gathering.
     */
    public static void tick(ServerPlayer player) {
        ArtifactAnchorHelper.tickRiftAnchor(player, ArtifactManager.getData(player));
        PendingJump jump = PENDING_JUMPS.get(player.getUUID());
        if (jump == null || ArtifactManager.gameTime(player) < jump.dueAt()) {
            return;
        }
        PENDING_JUMPS.remove(player.getUUID());
        ArtifactAnchorHelper.Destination destination = jump.destination();
        if (!player.isAlive() || !ArtifactAnchorHelper.isDestinationCurrent(player, jump.type(), destination)) {
            message(player, "anchor.interrupted");
            return;
        }
        if (!ArtifactManager.spendEnergy(player, energyCost(jump.type()))) {
            message(player, "energy");
            return;
        }
        ServerLevel origin = player.serverLevel();
        Vec3 from = player.position();
        if (!ArtifactAnchorHelper.teleport(player, destination)) {
            message(player, "anchor.interrupted");
            return;
        }
        ArtifactAnchorHelper.commitUse(player, jump.type(), destination);
        ArtifactFxTheme.Theme theme = ArtifactFxTheme.of(jump.type());
        ArtifactFx.departureWisp(origin, theme, from);
        ArtifactFx.portalColumn(destination.level(), theme, destination.target(), 1.0D);
    }

    /** Forgets a player's gathering anchor (when the player leaves). */
    public static void clear(UUID playerId) {
        PENDING_JUMPS.remove(playerId);
    }

    public static void clearAll() {
        PENDING_JUMPS.clear();
    }

    private static void bindAnchor(ServerPlayer player, ArtifactType type) {
        ArtifactAnchorHelper.BindResult result = type == ArtifactType.DIMENSION_ANCHOR
                ? ArtifactAnchorHelper.bindDimensionAnchor(player)
                : ArtifactAnchorHelper.bindRiftAnchor(player);
        if (!result.success()) {
            message(player, "anchor." + result.failure().name().toLowerCase(Locale.ROOT));
            return;
        }
        ArtifactFx.portalColumn(player.serverLevel(), ArtifactFxTheme.of(type), player.position(), 0.8D);
        message(player, "anchor.bound");
    }

    private static void startJump(ServerPlayer player, ArtifactType type) {
        if (ArtifactManager.getEnergy(player) < energyCost(type)) {
            message(player, "energy");
            return;
        }
        ArtifactAnchorHelper.ResolveResult result = type == ArtifactType.DIMENSION_ANCHOR
                ? ArtifactAnchorHelper.resolveDimensionAnchor(player)
                : ArtifactAnchorHelper.resolveRiftAnchor(player);
        if (result.destination() == null) {
            message(player, "anchor." + result.failure().name().toLowerCase(Locale.ROOT));
            return;
        }
        PENDING_JUMPS.put(player.getUUID(), new PendingJump(type, result.destination(),
                ArtifactManager.gameTime(player) + ANCHOR_CHANNEL_TICKS));
        ArtifactFx.liftSpiral(player.serverLevel(), player, ArtifactFxTheme.of(type), 0.7D, 2);
        message(player, "anchor.channeling");
    }

    private static int energyCost(ArtifactType type) {
        return switch (type) {
            case STORM_COMPASS -> 8;
            case TIDE_LANTERN -> 10;
            case ECHO_LENS -> 6;
            case TIME_HOURGLASS -> 12;
            case DIMENSION_ANCHOR -> 20;
            case RIFT_ANCHOR -> 10;
        };
    }

    /** The distance from a point to the beam, or infinity for a point behind or past it. */
    private static double distanceToBeam(Vec3 point, Vec3 origin, Vec3 direction, double length) {
        Vec3 unit = direction.normalize();
        Vec3 relative = point.subtract(origin);
        double along = relative.dot(unit);
        if (along < 0.0D || along > length) {
            return Double.POSITIVE_INFINITY;
        }
        return relative.subtract(unit.scale(along)).length();
    }

    private static boolean isBoss(LivingEntity entity) {
        return entity.getType().is(ModEntityTags.ECHO_BOSSES) || entity.getType().is(Tags.EntityTypes.BOSSES);
    }

    private static void message(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable("message.unknown_echoes.artifact." + key), true);
    }

    private record PendingJump(ArtifactType type, ArtifactAnchorHelper.Destination destination, long dueAt) {
    }
}
