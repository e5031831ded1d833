package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.network.BossImpactPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The bosses' shared effects. cinematicImpact makes the clients of nearby players shake and tint
 * their screens (ClientBossImpactEffects).
 */
public final class BossFx {
    private BossFx() {
    }

    /**
     * Sends a boss impact to every player of the level within the radius of its centre; each
     * client scales it down with its distance.
     */
    public static void cinematicImpact(ServerLevel level, Vec3 center, double radius, float strength, int durationTicks, int color) {
        BossImpactPayload payload = new BossImpactPayload(center.x, center.y, center.z, (float) radius, strength,
                durationTicks, color);
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceToSqr(center) < radius * radius) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }
}
