package cn.calnelor.unknown_echoes.block.beacon;

import cn.calnelor.unknown_echoes.ability.EchoPermission;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The resonance beacon, the way into the Echo Realm. ECHO_REALM is the realm's dimension; a player
 * whose way back from an abyss beacon is lost is sent to the overworld's spawn.
 */
public class EchoBeaconBlock extends Block {
    public static final ResourceKey<Level> ECHO_REALM = ResourceKey.create(Registries.DIMENSION, EchoPermission.ECHO_REALM_ID);

    public EchoBeaconBlock(Properties properties) {
        super(properties);
    }

    /** Sends the player from an abyss beacon back to the overworld's spawn. */
    public static void teleportBackFromAbyssBeacon(ServerPlayer player, BlockPos sourceBeacon) {
        ServerLevel overworld = player.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.teleportTo(overworld, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, player.getYRot(), player.getXRot());
    }
}
