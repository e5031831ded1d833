package cn.calnelor.unknown_echoes.block.beacon;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The resonance beacon. Using it completes the resonance beacon's route, which opens the Echo
 * Realm for the player (and with it the realm's main line), and takes a player who is elsewhere
 * into the Echo Realm, at the surface of the beacon's column.
 */
public class EchoBeaconBlock extends Block {
    public static final MapCodec<EchoBeaconBlock> CODEC = simpleCodec(EchoBeaconBlock::new);
    /** The Echo Realm's level; its location is EchoPermission.ECHO_REALM_ID. */
    public static final ResourceKey<Level> ECHO_REALM = ResourceKey.create(Registries.DIMENSION, EchoPermission.ECHO_REALM_ID);

    public EchoBeaconBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        EchoAbilityManager.activateBeaconRoute(serverPlayer, EchoPermission.RESONANCE_BEACON_ID, EchoPermission.ECHO_REALM_ID);
        EchoAbilityManager.syncToClient(serverPlayer);
        if (!level.dimension().equals(ECHO_REALM)) {
            teleportToEchoRealm(serverPlayer, pos);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Brings a player leaving Deep Echoes by an abyss beacon, with no return anchor to go back
     * to, into the Echo Realm at the surface of the beacon's column.
     */
    public static void teleportBackFromAbyssBeacon(ServerPlayer player, BlockPos sourceBeacon) {
        teleportToEchoRealm(player, sourceBeacon);
    }

    private static void teleportToEchoRealm(ServerPlayer player, BlockPos column) {
        ServerLevel echoRealm = player.server.getLevel(ECHO_REALM);
        if (echoRealm == null) {
            return;
        }
        int surfaceY = echoRealm.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        player.teleportTo(echoRealm, column.getX() + 0.5D, surfaceY, column.getZ() + 0.5D, player.getYRot(), player.getXRot());
    }
}
