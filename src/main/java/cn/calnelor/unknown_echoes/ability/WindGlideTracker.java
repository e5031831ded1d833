package cn.calnelor.unknown_echoes.ability;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.network.DoubleJumpPayload;
import cn.calnelor.unknown_echoes.network.GlideDenyPayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Wind Echo's moves in the air: one second jump per time aloft, and a glide that holds the
 * fall to a slow drift until the player lands or lets go. A player without the Wind Echo, on the
 * ground, flying, or with the second jump spent is refused with a GlideDenyPayload giving the
 * reason ("locked", "grounded", "flying" or "used").
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID)
public final class WindGlideTracker {
    private static final double DOUBLE_JUMP_SPEED = 0.6D;
    /** The fastest a gliding player falls, in blocks per tick. */
    private static final double GLIDE_FALL_SPEED = -0.08D;
    private static final Set<UUID> JUMPED = new HashSet<>();
    private static final Set<UUID> GLIDING = new HashSet<>();

    private WindGlideTracker() {
    }

    public static void handle(ServerPlayer player, DoubleJumpPayload.Mode mode) {
        UUID id = player.getUUID();
        if (mode == DoubleJumpPayload.Mode.GLIDE_STOP) {
            GLIDING.remove(id);
            return;
        }
        String refusal = refusal(player, mode);
        if (refusal != null) {
            GLIDING.remove(id);
            PacketDistributor.sendToPlayer(player, new GlideDenyPayload(refusal));
            return;
        }
        if (mode == DoubleJumpPayload.Mode.DOUBLE_JUMP) {
            JUMPED.add(id);
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(motion.x, Math.max(motion.y, DOUBLE_JUMP_SPEED), motion.z);
            player.fallDistance = 0.0F;
            player.hurtMarked = true;
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                    6, 0.3D, 0.05D, 0.3D, 0.02D);
        } else {
            GLIDING.add(id);
        }
    }

    @Nullable
    private static String refusal(ServerPlayer player, DoubleJumpPayload.Mode mode) {
        if (!EchoAbilityManager.hasAbility(player, EchoAbilityType.WIND_ECHO)) {
            return "locked";
        }
        if (player.onGround()) {
            return "grounded";
        }
        if (player.getAbilities().flying) {
            return "flying";
        }
        if (mode == DoubleJumpPayload.Mode.DOUBLE_JUMP && JUMPED.contains(player.getUUID())) {
            return "used";
        }
        return null;
    }

    /** Landing restores the second jump and ends the glide; a glide holds the fall each tick. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID id = player.getUUID();
        if (player.onGround()) {
            JUMPED.remove(id);
            GLIDING.remove(id);
        } else if (GLIDING.contains(id)) {
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(motion.x, Math.max(motion.y, GLIDE_FALL_SPEED), motion.z);
            player.fallDistance = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        JUMPED.remove(event.getEntity().getUUID());
        GLIDING.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        JUMPED.clear();
        GLIDING.clear();
    }
}
