/*
 * Defines a brazier block that, when fed one of three specific items, switches to a matching mode,
 * buffs every non-spectator player within eight blocks once, and then cools down for 1200 ticks
 * before it accepts another item. The mode lives in the MODE block state property, so server
 * logic, client particles and saved worlds all read the same value. On the server, useItemOn
 * consumes the item, sets the mode, schedules a tick, applies effects and plays activation
 * feedback, in that order. The scheduled tick later returns the block to IDLE, and while the mode
 * is anything but IDLE, new items are refused with a cooling hint.
 */
package cn.calnelor.unknown_echoes.block.deep;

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

public final class DeepProvisionBrazierBlock extends Block {
    public static final MapCodec<DeepProvisionBrazierBlock> CODEC = simpleCodec(DeepProvisionBrazierBlock::new);
    /**
     * Holds the current mode: IDLE means the brazier is ready to accept an item, and any other
     * value means it is burning and cooling down.
     */
    public static final EnumProperty<Mode> MODE = EnumProperty.create("mode", Mode.class);
    /**
     * Cooldown length in ticks, used as the scheduled tick delay. At 20 ticks per second this is
     * 60 seconds, while EFFECT_TICKS gives 45 seconds, so the buff ends before the brazier can be
     * refilled.
     */
    public static final int ACTIVE_TICKS = 1200;
    public static final int EFFECT_TICKS = 900;
    /**
     * Radius in blocks, applied by applySupport as a sphere around the block centre.
     */
    public static final double EFFECT_RADIUS = 8.0D;

    /**
     * Coordinates are in sixteenths of a block: a wide base, a narrower stem, a bowl, and two
     * posts on opposite corners, returned as the block outline by getShape.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(1.0D, 0.0D, 1.0D, 15.0D, 3.0D, 15.0D),
            Block.box(3.0D, 3.0D, 3.0D, 13.0D, 7.0D, 13.0D),
            Block.box(2.0D, 7.0D, 2.0D, 14.0D, 10.0D, 14.0D),
            Block.box(3.0D, 10.0D, 3.0D, 5.0D, 14.0D, 5.0D),
            Block.box(11.0D, 10.0D, 11.0D, 13.0D, 14.0D, 13.0D));

    public DeepProvisionBrazierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start IDLE, so they accept an item immediately.
        registerDefaultState(stateDefinition.any().setValue(MODE, Mode.IDLE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any item other than the three recognised ones maps to IDLE, which is treated as a
        // request for the hint rather than an activation.
        Mode requested = modeFor(stack);
        if (requested == Mode.IDLE) {
            if (!level.isClientSide) {
                showHint(player, state);
            }
            return ItemInteractionResult.SUCCESS;
        }
        // The client reports success without changing anything; the server decides whether
        // activation happens and sends the new state back.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // Spectators cannot activate the brazier, and the casts supply the ServerLevel and
        // ServerPlayer needed by the steps below.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)
                || serverPlayer.isSpectator()) {
            return ItemInteractionResult.CONSUME;
        }
        // A non-IDLE state means the cooldown tick is still pending, so the item is kept and the
        // player sees the cooling message.
        if (state.getValue(MODE) != Mode.IDLE) {
            showHint(serverPlayer, state);
            return ItemInteractionResult.CONSUME;
        }
        // Players in creative mode keep their item.
        if (!serverPlayer.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // The state is set before the tick is scheduled so that the tick finds a non-IDLE mode and
        // resets it. Effects are applied once here, not on each tick.
        serverLevel.setBlock(pos, state.setValue(MODE, requested), Block.UPDATE_CLIENTS | Block.UPDATE_ALL);
        serverLevel.scheduleTick(pos, this, ACTIVE_TICKS);
        applySupport(serverLevel, pos, requested);
        playActivation(serverLevel, pos, requested);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        showHint(player, state);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Guards against a tick arriving for a block that is already IDLE, so the extinguish smoke
        // and sound do not play.
        if (state.getValue(MODE) == Mode.IDLE) {
            return;
        }
        // Returning to IDLE ends the cooldown and stops the client particles in animateTick.
        level.setBlock(pos, state.setValue(MODE, Mode.IDLE), Block.UPDATE_CLIENTS | Block.UPDATE_ALL);
        level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5D, pos.getY() + 0.85D, pos.getZ() + 0.5D,
                8, 0.22D, 0.12D, 0.22D, 0.01D);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.35F, 1.6F);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Mode mode = state.getValue(MODE);
        // Runs on the client; skipping half the calls halves the particle rate.
        if (mode == Mode.IDLE || random.nextInt(2) != 0) {
            return;
        }
        var particle = particleFor(mode);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // Particles spawn on a ring 0.12 to 0.40 blocks from the centre (a random value of 0.5
        // gives radius 0.26), at 0.72 to 1.07 above the block base, and drift upward at 0.008 to
        // 0.020.
        double radius = 0.12D + random.nextDouble() * 0.28D;
        level.addParticle(particle,
                pos.getX() + 0.5D + Math.cos(angle) * radius,
                pos.getY() + 0.72D + random.nextDouble() * 0.35D,
                pos.getZ() + 0.5D + Math.sin(angle) * radius,
                0.0D,
                0.008D + random.nextDouble() * 0.012D,
                0.0D);
    }

    private static Mode modeFor(ItemStack stack) {
        if (stack.is(ModItems.FOLDED_SPOREBLOOM.get())) {
            return Mode.FOLDED;
        }
        if (stack.is(ModItems.GRAVITY_BELL.get())) {
            return Mode.GRAVITY;
        }
        if (stack.is(ModItems.HUSH_THORN.get())) {
            return Mode.HUSHED;
        }
        return Mode.IDLE;
    }

    private static int applySupport(ServerLevel level, BlockPos pos, Mode mode) {
        // The inflated box is a cube reaching 8 blocks past the block on every side. The distance
        // filter trims it to a sphere of radius 8 around the block centre by comparing squared
        // distance with 64. A player offset by 6 on both X and Z has a squared distance of 72 and
        // is excluded, even though the box contains them.
        List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(pos).inflate(EFFECT_RADIUS),
                candidate -> !candidate.isSpectator()
                        && candidate.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                                <= EFFECT_RADIUS * EFFECT_RADIUS);
        for (ServerPlayer player : players) {
            switch (mode) {
                case FOLDED -> {
                    addEffect(player, MobEffects.MOVEMENT_SPEED, EFFECT_TICKS);
                    addEffect(player, MobEffects.DIG_SPEED, EFFECT_TICKS);
                }
                case GRAVITY -> {
                    // Clearing the fall distance means a player who is already falling takes no
                    // damage for the fall so far.
                    player.fallDistance = 0.0F;
                    addEffect(player, MobEffects.SLOW_FALLING, EFFECT_TICKS);
                    addEffect(player, MobEffects.JUMP, EFFECT_TICKS);
                }
                case HUSHED -> {
                    // Glowing is removed, and invisibility lasts only 300 ticks, a third as long
                    // as the other effects.
                    player.removeEffect(MobEffects.GLOWING);
                    addEffect(player, MobEffects.NIGHT_VISION, EFFECT_TICKS);
                    addEffect(player, MobEffects.INVISIBILITY, 300);
                }
                case IDLE -> {
                }
            }
        }
        // Returns how many players received effects.
        return players.size();
    }

    private static void addEffect(ServerPlayer player, Holder<MobEffect> effect, int duration) {
        // Each effect is level I (amplifier 0) and ambient, with its particles hidden and its HUD
        // icon shown.
        player.addEffect(new MobEffectInstance(effect, duration, 0, true, false, true));
    }

    private static void playActivation(ServerLevel level, BlockPos pos, Mode mode) {
        var particle = particleFor(mode);
        level.sendParticles(particle, pos.getX() + 0.5D, pos.getY() + 0.85D, pos.getZ() + 0.5D,
                42, 0.6D, 0.35D, 0.6D, 0.055D);
        level.sendParticles(ParticleTypes.GLOW, pos.getX() + 0.5D, pos.getY() + 0.95D, pos.getZ() + 0.5D,
                18, 0.45D, 0.25D, 0.45D, 0.025D);
        // useItemOn never passes IDLE here; the IDLE arm only keeps the switch exhaustive.
        float pitch = switch (mode) {
            case IDLE -> 1.0F;
            case FOLDED -> 1.35F;
            case GRAVITY -> 0.85F;
            case HUSHED -> 0.55F;
        };
        level.playSound(null, pos, mode == Mode.GRAVITY
                ? SoundEvents.RESPAWN_ANCHOR_CHARGE
                : SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9F, pitch);
    }

    private static ParticleOptions particleFor(Mode mode) {
        return switch (mode) {
            case IDLE -> ParticleTypes.SMOKE;
            case FOLDED -> ParticleTypes.HAPPY_VILLAGER;
            case GRAVITY -> ParticleTypes.REVERSE_PORTAL;
            case HUSHED -> ParticleTypes.SCULK_SOUL;
        };
    }

    private static void showHint(Player player, BlockState state) {
        Mode mode = state.getValue(MODE);
        // The message appears above the hotbar rather than in chat, and its key depends only on
        // whether the brazier is cooling.
        player.displayClientMessage(Component.translatable(mode == Mode.IDLE
                ? "message.unknown_echoes.deep_provision_brazier.hint"
                : "message.unknown_echoes.deep_provision_brazier.cooling"), true);
    }

    /**
     * The serialized names are the values MODE takes in block states, so renaming one changes the
     * strings stored for placed blocks.
     */
    public enum Mode implements StringRepresentable {
        IDLE("idle"),
        FOLDED("folded"),
        GRAVITY("gravity"),
        HUSHED("hushed");

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
