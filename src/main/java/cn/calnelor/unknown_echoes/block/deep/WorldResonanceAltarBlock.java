/*
 * A horizontally facing altar block with a fixed three-part shape, client particles, and a
 * server-side right-click flow that drives a boss ritual through the altar's block entity. On each
 * use the server checks, in this order: the dimension; whether the player holds every ability and
 * has permission; whether a boss is already active; and whether the boss was already defeated with
 * its reward still pending. Only after those checks does the use resonate one more ability, and
 * once all are resonated it asks the block entity to begin starting. completeSummon then spawns
 * the boss for an altar in that starting state. It rolls the altar back through abortStarting or
 * abortSummon on every failure.
 */
package cn.calnelor.unknown_echoes.block.deep;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.entity.boss.WorldEcho;
import cn.calnelor.unknown_echoes.registry.ModBlockEntities;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.world.EntitySpawnSafety;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WorldResonanceAltarBlock extends BaseEntityBlock {
    /**
     * Built from block properties alone, so block state values are not part of the codec; codec()
     * returns it.
     */
    public static final MapCodec<WorldResonanceAltarBlock> CODEC = simpleCodec(WorldResonanceAltarBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty GRAND = BooleanProperty.create("grand");

    /**
     * Three stacked boxes in pixel units: a full-width base 4 high, a pillar from 3 to 13 up to
     * height 10, and a top slab inset by 1 from 10 to 15; getShape returns it for every state.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 4, 16),
            Block.box(3, 4, 3, 13, 10, 13),
            Block.box(1, 10, 1, 15, 15, 15));

    public WorldResonanceAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(GRAND, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, GRAND); }

    @Nullable @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is set opposite to the placer's look direction so the altar's front faces them;
        // GRAND keeps its default false.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }

    /**
     * A mirror is applied as the equivalent rotation of the current facing.
     */
    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new WorldResonanceAltarBlockEntity(pos, state); }

    @Nullable @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticks only on the server, and createTickerHelper yields a ticker only when the type
        // matches the registered altar type.
        return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.WORLD_RESONANCE_ALTAR.get(), WorldResonanceAltarBlockEntity::serverTick);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The resonance branch needs both a block entity of this type and at least one resonated
        // ability; otherwise only the idle ring below is drawn.
        if (level.getBlockEntity(pos) instanceof WorldResonanceAltarBlockEntity altar && altar.getResonanceCount() > 0) {
            // Start at a random ability and emit particles from the first resonated one found
            EchoAbilityType[] abilities = EchoAbilityType.values();
            // A random start index lets every resonated ability show particles over time, not just
            // the first in enum order: with 5 types and selected 3, the order tried is 3, 4, 0, 1,
            // 2.
            int selected = random.nextInt(abilities.length);
            for (int offset = 0; offset < abilities.length; offset++) {
                EchoAbilityType ability = abilities[(selected + offset) % abilities.length];
                if (!altar.hasResonance(ability)) continue;
                Vec3 localOffset = WorldResonanceAltarBlockEntity.localResonatorOffset(ability);
                double x = pos.getX() + localOffset.x;
                // Height jitters by up to 0.24 above the resonator offset.
                double y = pos.getY() + localOffset.y + random.nextDouble() * 0.24D;
                double z = pos.getZ() + localOffset.z;
                // This switch expression has no default, so every EchoAbilityType constant must
                // have a case or the class will not compile.
                SimpleParticleType particle = switch (ability) {
                    case WIND_ECHO -> ParticleTypes.CLOUD;
                    case TIDE_ECHO -> ParticleTypes.SPLASH;
                    case TRUE_SIGHT_ECHO -> ParticleTypes.ENCHANT;
                    case GRAVITY_ECHO -> ParticleTypes.PORTAL;
                    case VOID_ECHO -> ParticleTypes.REVERSE_PORTAL;
                };
                level.addParticle(particle, x, y, z, 0.0D, 0.012D + random.nextDouble() * 0.018D, 0.0D);
                if (random.nextInt(3) == 0) level.addParticle(ParticleTypes.END_ROD, x, y + 0.18D, z, 0.0D, 0.018D, 0.0D);
                // One particle group per call; returning here skips the idle ring.
                return;
            }
        }
        // Idle ring: a point at radius 0.55 to 0.85 around the block centre and 0.9 to 1.6 above
        // its base.
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 0.9D + random.nextDouble() * 0.7D;
        double z = pos.getZ() + 0.5D;
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double radius = 0.55D + random.nextDouble() * 0.30D;
        // The horizontal velocity is the negated radial direction scaled to 0.02, so particles
        // drift toward the centre axis.
        level.addParticle(ParticleTypes.ENCHANT, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius, -Math.cos(angle) * 0.02D, 0.015D, -Math.sin(angle) * 0.02D);
        if (random.nextInt(4) == 0) level.addParticle(ParticleTypes.END_ROD, x, y + 0.25D, z, 0.0D, 0.02D, 0.0D);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success so the interaction plays locally; all state changes happen on
        // the server below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Spectators and non-server levels or players are consumed without any message.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer) || serverPlayer.isSpectator()) {
            return InteractionResult.CONSUME;
        }
        if (!level.dimension().equals(DeepEchoTeleporter.DEEP_ECHOES)) {
            reject(serverPlayer, level, pos, "message.unknown_echoes.world_resonance.wrong_dimension");
            return InteractionResult.CONSUME;
        }

        // Guarantees a block entity exists before any ritual state is read or changed.
        WorldResonanceAltarBlockEntity altar = getOrCreateAltar(serverLevel, pos, state);
        EchoAbilityType missing = firstMissingAbility(serverPlayer);
        // When every ability is held but permission fails, the message names the dimension instead
        // of an ability.
        if (missing != null || !EchoPermission.canSummonWorldEcho(serverPlayer)) {
            Component missingName = missing == null
                    ? Component.translatable("dimension.unknown_echoes.deep_echoes")
                    : Component.translatable("ability.unknown_echoes." + missing.getId());
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8F, 0.4F);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.world_resonance.missing", missingName), true);
            return InteractionResult.CONSUME;
        }

        // A boss already exists: the user joins as a participant and the altar counts as an
        // activated pylon, and no second boss is summoned.
        WorldEcho activeEcho = altar.findActiveBoss(serverLevel);
        if (activeEcho != null) {
            activeEcho.registerParticipant(serverPlayer);
            activeEcho.onPhasePylonActivated(serverLevel, pos);
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.world_resonance.active"), true);
            return InteractionResult.CONSUME;
        }

        // Boss already defeated but ending not yet claimed: flag the reward instead of summoning again
        boolean alreadyComplete = EchoAbilityManager.hasActivatedMechanism(serverPlayer, "ending:world_echo_complete");
        // Once the reward is complete this branch is skipped and flow continues to resonance. The
        // ready flag is only set and synced the first time; a false return from activateMechanism
        // is reported as a full progress record.
        if (!alreadyComplete && EchoAbilityManager.hasDefeatedBoss(serverPlayer, EchoPermission.WORLD_ECHO_ID)) {
            if (!EchoAbilityManager.hasActivatedMechanism(serverPlayer, "ending:world_echo_reward_ready")) {
                if (!EchoAbilityManager.activateMechanism(serverPlayer, "ending:world_echo_reward_ready")) {
                    serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.progress_record.full"), true);
                    return InteractionResult.CONSUME;
                }
                EchoAbilityManager.syncToClient(serverPlayer);
            }
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.world_resonance.await_record"), true);
            return InteractionResult.CONSUME;
        }

        // Resonance advances by at most one ability per use, and not at all while the lock tied to
        // game time is active.
        if (!altar.isFullyResonant()) {
            if (altar.isResonanceLocked(serverLevel.getGameTime())) {
                serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.world_resonance.resonance_settling"), true);
                return InteractionResult.CONSUME;
            }
            // A null result means nothing resonated, and the message tells apart a running ritual
            // from a recovery period.
            EchoAbilityType resonated = altar.resonateNext(serverLevel);
            if (resonated == null) {
                String key = altar.isRitualInProgress()
                        ? "message.unknown_echoes.world_resonance.ritual_active"
                        : "message.unknown_echoes.world_resonance.recovering";
                serverPlayer.displayClientMessage(Component.translatable(key), true);
                return InteractionResult.CONSUME;
            }
            // Arguments are the ability name, the new count and the total count, e.g. 3 of 5.
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.world_resonance.resonated",
                    Component.translatable("ability.unknown_echoes." + resonated.getId()),
                    altar.getResonanceCount(),
                    EchoAbilityType.values().length), true);
            // If this use resonated the last ability, control falls through so the same click also
            // begins the ritual.
            if (!altar.isFullyResonant()) return InteractionResult.CONSUME;
        }

        // beginStarting records the summoner's UUID; both outcomes consume the interaction, and
        // only failure shows a message.
        if (!altar.beginStarting(serverLevel, serverPlayer.getUUID())) {
            String key = altar.isRitualInProgress()
                    ? "message.unknown_echoes.world_resonance.ritual_active"
                    : "message.unknown_echoes.world_resonance.recovering";
            serverPlayer.displayClientMessage(Component.translatable(key), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    @Nullable
    private static EchoAbilityType firstMissingAbility(ServerPlayer player) {
        for (EchoAbilityType ability : EchoAbilityType.values()) {
            if (!EchoAbilityManager.hasAbility(player, ability)) return ability;
        }
        return null;
    }

    /**
     * If no altar block entity is at pos, a fresh one is created and installed, so any earlier
     * ritual state there is not carried over.
     */
    public static WorldResonanceAltarBlockEntity getOrCreateAltar(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof WorldResonanceAltarBlockEntity altar) return altar;
        WorldResonanceAltarBlockEntity altar = new WorldResonanceAltarBlockEntity(pos, state);
        level.setBlockEntity(altar);
        return altar;
    }

    /**
     * Each step must succeed in order. Failures before reserveStartingBoss succeeds roll back with
     * abortStarting, and failures after it use abortSummon with the echo's UUID; the echo is
     * discarded each time. Returns true only when the boss is in the world and the altar has
     * marked it active.
     */
    static boolean completeSummon(ServerLevel level, BlockPos altarPos, ServerPlayer player, WorldResonanceAltarBlockEntity altar) {
        WorldEcho echo = ModEntities.WORLD_ECHO.get().create(level);
        if (echo == null) {
            altar.abortStarting();
            reject(player, level, altarPos, "message.unknown_echoes.world_resonance.summon_failed");
            return false;
        }
        BlockPos spawnPos = findSpawnPos(level, altarPos, altar.isGrandArena());
        if (spawnPos == null) {
            echo.discard();
            altar.abortStarting();
            reject(player, level, altarPos, "message.unknown_echoes.world_resonance.summon_failed");
            return false;
        }
        // Centres the boss in the block at a random yaw of 0 to 360 degrees.
        echo.moveTo(spawnPos.getX() + 0.5D, spawnPos.getY(), spawnPos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        // findSpawnPos only checks one column of blocks, so the entity's full box is checked again
        // once it is placed.
        if (!EntitySpawnSafety.isLoadedAndCollisionFree(level, echo)) {
            echo.discard();
            altar.abortStarting();
            reject(player, level, altarPos, "message.unknown_echoes.world_resonance.summon_failed");
            return false;
        }
        // Persistence keeps the boss from despawning, and finalizeSpawn runs as a triggered spawn.
        echo.setPersistenceRequired();
        echo.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.TRIGGERED, null);
        if (!altar.reserveStartingBoss(echo)) {
            echo.discard();
            altar.abortStarting();
            reject(player, level, altarPos, "message.unknown_echoes.world_resonance.summon_failed");
            return false;
        }
        // The summoner is registered before the entity joins the world.
        echo.registerParticipant(player);
        if (!level.addFreshEntity(echo)) {
            echo.discard();
            altar.abortSummon(echo.getUUID());
            reject(player, level, altarPos, "message.unknown_echoes.world_resonance.summon_failed");
            return false;
        }
        if (!altar.markActive(echo)) {
            echo.discard();
            altar.abortSummon(echo.getUUID());
            reject(player, level, altarPos, "message.unknown_echoes.world_resonance.summon_failed");
            return false;
        }
        // Effects are centred 6 blocks above the spawn point, near the middle of the cleared
        // column.
        level.sendParticles(ParticleTypes.FLASH, spawnPos.getX() + 0.5D, spawnPos.getY() + 6.0D, spawnPos.getZ() + 0.5D, 4, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.END_ROD, spawnPos.getX() + 0.5D, spawnPos.getY() + 6.0D, spawnPos.getZ() + 0.5D, 320, 4.2D, 6.0D, 4.2D, 0.32D);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spawnPos.getX() + 0.5D, spawnPos.getY() + 6.0D, spawnPos.getZ() + 0.5D, 420, 4.0D, 5.5D, 4.0D, 0.45D);
        level.playSound(null, spawnPos, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 3.5F, 0.72F);
        return true;
    }

    @Nullable
    public static BlockPos findSpawnPos(ServerLevel level, BlockPos altarPos, boolean grand) {
        // Each distance is tried with all four directions before the next distance, and the first
        // clear spot wins; for a grand arena the order is 12 south, 12 north, 12 east, 12 west,
        // then 15 and 9.
        Direction[] directions = {Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST};
        int[] distances = grand ? new int[]{12, 15, 9} : new int[]{10, 8, 12};
        for (int distance : distances) {
            for (Direction direction : directions) {
                BlockPos candidate = altarPos.relative(direction, distance);
                // Checking the top of the column against world height keeps every block read in
                // the loop inside the world.
                BlockPos clearanceTop = candidate.above(14);
                // Loaded-chunk and border checks come before any block read, so candidates in
                // unloaded chunks or outside the world border are skipped.
                if (!level.hasChunkAt(candidate)
                        || !level.getWorldBorder().isWithinBounds(candidate)
                        || !level.isInWorldBounds(candidate)
                        || !level.isInWorldBounds(clearanceTop)) {
                    continue;
                }
                BlockPos floor = candidate.below();
                // The block below must have a sturdy top face to stand on.
                if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) continue;
                // The boss needs a solid floor and an empty column of 15 blocks above it
                boolean clear = true;
                for (int y = 0; y <= 14; y++) {
                    if (!level.getBlockState(candidate.above(y)).getCollisionShape(level, candidate.above(y)).isEmpty()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) return candidate;
            }
        }
        // Null once all 12 candidates fail.
        return null;
    }

    /**
     * Shared failure feedback: a resonate sound at pitch 0.5 at the altar and an action-bar
     * message.
     */
    private static void reject(ServerPlayer player, Level level, BlockPos pos, String messageKey) {
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8F, 0.5F);
        player.displayClientMessage(Component.translatable(messageKey), true);
    }
}
