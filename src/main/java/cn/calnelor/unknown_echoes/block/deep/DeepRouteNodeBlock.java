/*
 * Defines a block that records, per player, which of three routes they have activated in the Deep
 * Echoes dimension, each route needing its own echo ability. When the last of the three is
 * recorded, the hall is also marked complete. The ROUTE block state chooses which route a placed
 * block stands for. Progress is stored through EchoAbilityManager as mechanism keys made from a
 * shared prefix plus the route's serialized name, and the public queries hasCompletedAll and
 * hasCompletedHall read those same keys. A successful activation syncs the record to the client
 * and plays particles and sound, and completing the hall also grants an advancement.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.advancement.ModAdvancements;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DeepRouteNodeBlock extends Block {
    public static final MapCodec<DeepRouteNodeBlock> CODEC = simpleCodec(DeepRouteNodeBlock::new);
    public static final EnumProperty<Route> ROUTE = EnumProperty.create("route", Route.class);

    private static final VoxelShape SHAPE = Block.box(2.0D, 0.0D, 2.0D, 14.0D, 12.0D, 14.0D);
    private static final String ROUTE_PREFIX = "deep_route:fracture_hall:";
    /**
     * This key is recorded together with the final route, giving
     * deep_route:fracture_hall:complete; per-route keys look like deep_route:fracture_hall:wind.
     */
    private static final String HALL_COMPLETE_KEY = ROUTE_PREFIX + "complete";

    public DeepRouteNodeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed blocks default to WIND unless another ROUTE state is set.
        registerDefaultState(stateDefinition.any().setValue(ROUTE, Route.WIND));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ROUTE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        // Outside the Deep Echoes dimension, or without permission to enter it, the node stays
        // inert and only shows the dormant message.
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)
                || !EchoPermission.canEnterDeepEchoes(serverPlayer)) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.deep_route.dormant"), true);
            return InteractionResult.CONSUME;
        }

        Route route = state.getValue(ROUTE);
        // The message key depends on the route; a TIDE node without its ability gives
        // message.unknown_echoes.deep_route.missing_tide.
        if (!EchoAbilityManager.hasAbility(serverPlayer, route.ability)) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.deep_route.missing_" + route.getSerializedName()), true);
            return InteractionResult.CONSUME;
        }

        String routeKey = ROUTE_PREFIX + route.getSerializedName();
        // A route already recorded only gives feedback, so repeated clicks cannot trigger hall
        // completion again.
        if (EchoAbilityManager.hasActivatedMechanism(serverPlayer, routeKey)) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.deep_route.already_" + route.getSerializedName()), true);
            return InteractionResult.CONSUME;
        }

        // This is decided before recording, so the route key and the hall key can be written
        // together in one activateMechanisms call instead of two separate writes.
        boolean completedHall = wouldCompleteAll(serverPlayer, route);
        boolean recorded = completedHall
                ? EchoAbilityManager.activateMechanisms(serverPlayer, routeKey, HALL_COMPLETE_KEY)
                : EchoAbilityManager.activateMechanism(serverPlayer, routeKey);
        // When recording reports false, nothing is synced, no feedback plays and no advancement is
        // granted.
        if (!recorded) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.progress_record.full"), true);
            return InteractionResult.CONSUME;
        }

        // Syncing after recording lets the client see the new keys.
        EchoAbilityManager.syncToClient(serverPlayer);
        playFeedback((ServerLevel) level, pos, route, completedHall);
        if (completedHall) {
            ModAdvancements.award(serverPlayer, "fracture_hall");
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.deep_route.hall_complete"), true);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Returns true only when all three route keys are present; the hall key itself is checked by
     * hasCompletedHall, not here.
     */
    public static boolean hasCompletedAll(Player player) {
        for (Route route : Route.values()) {
            if (!EchoAbilityManager.hasActivatedMechanism(player, ROUTE_PREFIX + route.getSerializedName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs the same check as hasCompletedAll but skips the route about to be recorded. With
     * WIND and TIDE recorded, a TRUE_SIGHT node returns true; with only WIND recorded, a TIDE node
     * returns false because TRUE_SIGHT is missing.
     */
    private static boolean wouldCompleteAll(Player player, Route current) {
        for (Route route : Route.values()) {
            if (route == current) {
                continue;
            }
            if (!EchoAbilityManager.hasActivatedMechanism(player, ROUTE_PREFIX + route.getSerializedName())) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCompletedHall(Player player) {
        return EchoAbilityManager.hasActivatedMechanism(player, HALL_COMPLETE_KEY);
    }

    /** Records the beacon route and every hall route at once, for testing. */
    public static boolean prepareVoidProphetForTesting(ServerPlayer player) {
        // The keys passed here are built the same way as in useWithoutItem, so hasCompletedAll and
        // hasCompletedHall recognise them.
        return EchoAbilityManager.activateBeaconRoute(player, EchoPermission.ABYSS_BEACON_ID,
                EchoPermission.DEEP_ECHOES_ID, ROUTE_PREFIX + Route.WIND.getSerializedName(),
                ROUTE_PREFIX + Route.TIDE.getSerializedName(), ROUTE_PREFIX + Route.TRUE_SIGHT.getSerializedName(),
                HALL_COMPLETE_KEY);
    }

    private static void playFeedback(ServerLevel level, BlockPos pos, Route route, boolean completedHall) {
        var particle = switch (route) {
            case WIND -> ParticleTypes.CLOUD;
            case TIDE -> ParticleTypes.SPLASH;
            case TRUE_SIGHT -> ParticleTypes.ENCHANT;
        };
        // Completing the hall gives 42 particles and the charge sound at pitch 0.75; a single
        // route gives 24 particles and the chime at that route's own pitch.
        level.sendParticles(particle, pos.getX() + 0.5D, pos.getY() + 0.8D, pos.getZ() + 0.5D,
                completedHall ? 42 : 24, 0.35D, 0.4D, 0.35D, 0.04D);
        level.playSound(null, pos, completedHall
                ? SoundEvents.RESPAWN_ANCHOR_CHARGE
                : SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F,
                completedHall ? 0.75F : route.pitch);
    }

    /**
     * Each route links its serialized name to the ability it requires and its chime pitch. The
     * name appears in the block state, the message keys and the stored progress keys, so renaming
     * a route leaves progress recorded under the old key unmatched.
     */
    public enum Route implements StringRepresentable {
        WIND("wind", EchoAbilityType.WIND_ECHO, 1.25F),
        TIDE("tide", EchoAbilityType.TIDE_ECHO, 0.9F),
        TRUE_SIGHT("true_sight", EchoAbilityType.TRUE_SIGHT_ECHO, 1.5F);

        private final String name;
        private final EchoAbilityType ability;
        private final float pitch;

        Route(String name, EchoAbilityType ability, float pitch) {
            this.name = name;
            this.ability = ability;
            this.pitch = pitch;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
