package cn.calnelor.unknown_echoes.artifact;

import cn.calnelor.unknown_echoes.network.OpenArtifactStationPayload;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An artifact station: the record table (claims artifacts and reissues their credentials) or the
 * tuning table (upgrades and tunes them). Using one opens the station on the player's client; the
 * actions the client then sends are checked against the station with validateStation.
 */
public class ArtifactStationBlock extends Block {
    /** How far (in blocks, from the station's centre to the player's eyes) a station can be used. */
    private static final double USE_RANGE = 8.0D;

    private final Mode mode;

    public ArtifactStationBlock(Mode mode, Properties properties) {
        super(properties);
        this.mode = mode;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return simpleCodec(properties -> new ArtifactStationBlock(this.mode, properties));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer && !serverPlayer.isSpectator()) {
            PacketDistributor.sendToPlayer(serverPlayer, new OpenArtifactStationPayload(this.mode, pos.immutable()));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Whether a station of the mode stands at the position, in a loaded part of the player's level
     * and within reach of the player.
     */
    public static boolean validateStation(ServerPlayer player, BlockPos pos, Mode mode) {
        Level level = player.level();
        return level.hasChunkAt(pos)
                && level.getBlockState(pos).getBlock() instanceof ArtifactStationBlock station
                && station.mode == mode
                && player.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= USE_RANGE * USE_RANGE;
    }

    /** What a station does. */
    public enum Mode {
        RECORD,
        TUNING
    }
}
