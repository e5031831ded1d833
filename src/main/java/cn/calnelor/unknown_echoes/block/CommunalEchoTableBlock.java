/*
 * Turns a feeding table into a timed, area-wide buff station. Using one of three foods on an idle
 * table consumes it (except in creative), switches the block's MODE to match the food, schedules a
 * tick, buffs nearby players, reports to RealmCommunalFeastManager and plays the activation burst
 * and sound. When the scheduled tick runs it resets MODE to IDLE. While MODE is not IDLE the
 * client shows drifting mode particles, and any further offering only gets a cooling message. Any
 * other item, or an empty hand, shows a hint.
 */
package cn.calnelor.unknown_echoes.block;

import cn.calnelor.unknown_echoes.ecology.RealmCommunalFeastManager;
import cn.calnelor.unknown_echoes.item.FoodEffectSupport;
import cn.calnelor.unknown_echoes.registry.ModItems;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CommunalEchoTableBlock extends Block {

    /**
     * The serialized names are the values of the block's mode property in block state data, so
     * renaming one changes which stored and modelled states match.
     */
    public enum Mode implements StringRepresentable {
        IDLE("idle"),
        FAR_BELL("far_bell"),
        CANOPY("canopy"),
        INTERLAYER("interlayer");

        private final String name;

        Mode(final String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }

    public static final MapCodec<CommunalEchoTableBlock> CODEC = simpleCodec(CommunalEchoTableBlock::new);
    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);
    /**
     * 20 ticks per second times 60, so a table stays active for one minute before tick returns it
     * to IDLE.
     */
    public static final int ACTIVE_TICKS = 20 * 60;
    /**
     * Applies to Speed and Night Vision; the other effects below use their own shorter durations.
     */
    public static final int EFFECT_TICKS = 20 * 60;
    /**
     * Used twice in applySupport: once to inflate the search box and once as a distance limit from
     * the block centre, which makes the reach a sphere.
     */
    public static final double EFFECT_RADIUS = 10.0D;

    /**
     * Coordinates are in sixteenths of a block: four 3x3 legs up to 10, a full-width top slab from
     * 9 to 12, and a raised 10x10 centre piece up to 14. The same shape is returned in every mode.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(1.0D, 0.0D, 1.0D, 4.0D, 10.0D, 4.0D),
            box(12.0D, 0.0D, 1.0D, 15.0D, 10.0D, 4.0D),
            box(1.0D, 0.0D, 12.0D, 4.0D, 10.0D, 15.0D),
            box(12.0D, 0.0D, 12.0D, 15.0D, 10.0D, 15.0D),
            box(0.0D, 9.0D, 0.0D, 16.0D, 12.0D, 16.0D),
            box(3.0D, 12.0D, 3.0D, 13.0D, 14.0D, 13.0D)
    );

    public CommunalEchoTableBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Starting idle means a freshly placed table accepts food straight away.
        this.registerDefaultState(this.stateDefinition.any().setValue(MODE, Mode.IDLE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    protected VoxelShape getShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext context
    ) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            final ItemStack stack,
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final InteractionHand hand,
            final BlockHitResult hitResult
    ) {
        // IDLE here means the held item is not one of the three offerings, not that the table is
        // idle.
        final Mode requested = modeFor(stack);
        if (requested == Mode.IDLE) {
            if (!level.isClientSide) {
                showHint(player, state);
            }
            // Returning SUCCESS rather than passing to the default interaction keeps
            // useWithoutItem from also running, so the hint is shown once per click.
            return ItemInteractionResult.SUCCESS;
        }
        // The client only confirms the swing; every state change below happens on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)
                || !(player instanceof ServerPlayer serverPlayer)
                || serverPlayer.isSpectator()) {
            return ItemInteractionResult.CONSUME;
        }
        // An active table ignores offerings and keeps the item; only the scheduled tick brings it
        // back to IDLE.
        if (state.getValue(MODE) != Mode.IDLE) {
            showHint(serverPlayer, state);
            return ItemInteractionResult.CONSUME;
        }
        if (!serverPlayer.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // The new mode is set before the tick is scheduled, so tick always finds a non-idle state
        // unless something else changes the block first.
        serverLevel.setBlock(pos, state.setValue(MODE, requested), Block.UPDATE_ALL);
        serverLevel.scheduleTick(pos, this, ACTIVE_TICKS);
        // The returned player count is not used here.
        applySupport(serverLevel, pos, requested);
        RealmCommunalFeastManager.FeastResult feastResult = RealmCommunalFeastManager.shareFeast(serverLevel, pos, requested);
        playActivation(serverLevel, pos, requested);
        // The feast manager's result only decides whether the extra circuit message goes to the
        // player who fed the table.
        if (feastResult.chimeActivated()) {
            serverPlayer.displayClientMessage(Component.translatable("message.unknown_echoes.communal_echo_table.circuit.ready"), false);
        }
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final Player player,
            final BlockHitResult hitResult
    ) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        showHint(player, state);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void tick(
            final BlockState state,
            final ServerLevel level,
            final BlockPos pos,
            final RandomSource random
    ) {
        // A scheduled tick that finds the table already idle does nothing, so no smoke or sound
        // plays.
        if (state.getValue(MODE) == Mode.IDLE) {
            return;
        }
        level.setBlock(pos, state.setValue(MODE, Mode.IDLE), Block.UPDATE_ALL);
        level.sendParticles(ParticleTypes.SMOKE,
                pos.getX() + 0.5D, pos.getY() + 0.85D, pos.getZ() + 0.5D,
                8, 0.25D, 0.12D, 0.25D, 0.01D);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.3F, 1.8F);
    }

    @Override
    public void animateTick(
            final BlockState state,
            final Level level,
            final BlockPos pos,
            final RandomSource random
    ) {
        final Mode mode = state.getValue(MODE);
        // Runs on the client; idle tables never animate, and nextInt(2) skips about half of the
        // remaining calls.
        if (mode == Mode.IDLE || random.nextInt(2) != 0) {
            return;
        }
        final ParticleOptions particle = particleFor(mode);
        final double angle = random.nextDouble() * Math.PI * 2.0D;
        // Particles start 0.16 to 0.50 blocks from the centre, 0.82 to 1.10 above the block base,
        // and drift upward at 0.008 to 0.018.
        final double radius = 0.16D + random.nextDouble() * 0.34D;
        level.addParticle(particle,
                pos.getX() + 0.5D + Math.cos(angle) * radius,
                pos.getY() + 0.82D + random.nextDouble() * 0.28D,
                pos.getZ() + 0.5D + Math.sin(angle) * radius,
                0.0D, 0.008D + random.nextDouble() * 0.01D, 0.0D);
    }

    /**
     * Checked in order; a stack matching none of the three items maps to IDLE.
     */
    private static Mode modeFor(final ItemStack stack) {
        if (stack.is(ModItems.FAR_BELL_TRAIL_LOAF.get())) {
            return Mode.FAR_BELL;
        }
        if (stack.is(ModItems.PRISMATIC_CANOPY_TART.get())) {
            return Mode.CANOPY;
        }
        if (stack.is(ModItems.INTERLAYER_PROVISION_PIE.get())) {
            return Mode.INTERLAYER;
        }
        return Mode.IDLE;
    }

    /**
     * Spectators are left out. Example: a player offset by (7, 0, 6) from the centre has squared
     * distance 85, which is at most 100, so they are included; a player at offset (10, 0, 10) is
     * inside the inflated box but has squared distance 200, so they are excluded.
     */
    private static int applySupport(
            final ServerLevel level,
            final BlockPos pos,
            final Mode mode
    ) {
        final List<ServerPlayer> players = level.getEntitiesOfClass(
                ServerPlayer.class,
                new AABB(pos).inflate(EFFECT_RADIUS),
                player -> !player.isSpectator()
                        && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                        <= EFFECT_RADIUS * EFFECT_RADIUS
        );
        for (final ServerPlayer player : players) {
            switch (mode) {
                case FAR_BELL -> {
                    addEffect(player, MobEffects.MOVEMENT_SPEED, EFFECT_TICKS);
                    addEffect(player, MobEffects.DIG_SPEED, 30 * 20);
                }
                case CANOPY -> {
                    // Blindness is cleared before Night Vision is granted; Regeneration uses
                    // amplifier 1, i.e. level II, for 8 seconds.
                    player.removeEffect(MobEffects.BLINDNESS);
                    addEffect(player, MobEffects.NIGHT_VISION, EFFECT_TICKS);
                    addEffect(player, MobEffects.REGENERATION, 8 * 20, 1);
                }
                case INTERLAYER -> {
                    player.removeEffect(MobEffects.DARKNESS);
                    // Resetting fallDistance means a fall already in progress does not count
                    // toward fall damage.
                    player.fallDistance = 0.0F;
                    // Absorption goes through FoodEffectSupport with 45 seconds, amplifier 1 and
                    // 8.0F; Resistance lasts 20 seconds.
                    FoodEffectSupport.applyAbsorption(player, 45 * 20, 1, 8.0F);
                    addEffect(player, MobEffects.DAMAGE_RESISTANCE, 20 * 20);
                }
                case IDLE -> {
                }
            }
        }
        return players.size();
    }

    private static void addEffect(
            final ServerPlayer player,
            final Holder<MobEffect> effect,
            final int duration
    ) {
        addEffect(player, effect, duration, 0);
    }

    private static void addEffect(
            final ServerPlayer player,
            final Holder<MobEffect> effect,
            final int duration,
            final int amplifier
    ) {
        // The flags are ambient = true, visible = false and showIcon = true, so the effects give
        // off no particles but still show their icon.
        player.addEffect(new MobEffectInstance(effect, duration, amplifier, true, false, true));
    }

    private static void playActivation(
            final ServerLevel level,
            final BlockPos pos,
            final Mode mode
    ) {
        final ParticleOptions particle = particleFor(mode);
        // 48 mode particles spread across roughly the tabletop, plus 18 glow particles slightly
        // higher.
        level.sendParticles(particle,
                pos.getX() + 0.5D, pos.getY() + 0.85D, pos.getZ() + 0.5D,
                48, 0.72D, 0.30D, 0.72D, 0.045D);
        level.sendParticles(ParticleTypes.GLOW,
                pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D,
                18, 0.50D, 0.25D, 0.50D, 0.02D);
        // The IDLE branches only keep the switch exhaustive; useItemOn returns before reaching
        // this for IDLE.
        final SoundEvent sound = switch (mode) {
            case FAR_BELL -> SoundEvents.NOTE_BLOCK_BELL.value();
            case CANOPY -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case INTERLAYER -> SoundEvents.RESPAWN_ANCHOR_CHARGE;
            case IDLE -> SoundEvents.WOOD_PLACE;
        };
        final float pitch = switch (mode) {
            case FAR_BELL -> 1.25F;
            case CANOPY -> 1.55F;
            case INTERLAYER -> 0.72F;
            case IDLE -> 1.0F;
        };
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.9F, pitch);
    }

    /**
     * Shared by the activation burst and animateTick, so each mode's ambient particles match its
     * burst.
     */
    private static ParticleOptions particleFor(final Mode mode) {
        return switch (mode) {
            case FAR_BELL -> ParticleTypes.NOTE;
            case CANOPY -> ParticleTypes.HAPPY_VILLAGER;
            case INTERLAYER -> ParticleTypes.SCULK_SOUL;
            case IDLE -> ParticleTypes.SMOKE;
        };
    }

    private static void showHint(final Player player, final BlockState state) {
        final Mode mode = state.getValue(MODE);
        // Passing true shows the message on the action bar; the key depends on whether the table
        // is idle or still active.
        player.displayClientMessage(Component.translatable(
                mode == Mode.IDLE ? "message.unknown_echoes.communal_echo_table.hint"
                        : "message.unknown_echoes.communal_echo_table.cooling"), true);
    }
}
