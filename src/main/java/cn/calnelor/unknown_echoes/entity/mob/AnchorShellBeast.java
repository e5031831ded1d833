/*
 * Armoured, slow GeckoLib mob that rests beside Space Anchor or Void Stabilizer blocks, shoves or
 * draws in nearby creatures when damaged, and buffs players when given a shard. scanForAnchor sets
 * the shared nearAnchor flag. aiStep uses that flag to damp movement, and the inner rest goal uses
 * it to halt navigation while no target is set. hurt starts a pulse gated by its own 100-tick
 * cooldown. mobInteract rescans, then spends a shard to buff nearby players, gated by a 200-tick
 * cooldown; that cooldown is the only state written to save data. Both paths trigger the same
 * one-shot pulse animation.
 */
package cn.calnelor.unknown_echoes.entity.mob;

import cn.calnelor.unknown_echoes.entity.ai.AlertPackGoal;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A durable creature that rests near Space Anchors and releases a pulse when hurt.
 */
public class AnchorShellBeast extends PathfinderMob implements GeoEntity {
    /**
     * Ticks between shard resonances, and also the upper bound applied when the cooldown is read
     * from save data.
     */
    private static final int RESONANCE_COOLDOWN_TICKS = 200;

    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.anchor_shell_beast.idle");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("animation.anchor_shell_beast.walk");
    private static final RawAnimation PULSE_ANIM = RawAnimation.begin().then("animation.anchor_shell_beast.pulse", Animation.LoopType.PLAY_ONCE);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks until another hurt pulse may fire; it is not saved, so it is 0 again after a reload.
     */
    private int pulseCooldown;
    private int resonanceCooldown;
    /**
     * Cached result of scanForAnchor. It is refreshed every 20 ticks only while there is no
     * target, and on each shard use, so it can be stale during and just after combat. It is not
     * saved and stays false until the first scan after loading.
     */
    private boolean nearAnchor;

    public AnchorShellBeast(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 34.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.65D)
                .add(Attributes.MOVEMENT_SPEED, 0.18D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Ranked above melee and stroll and claiming MOVE, so while it runs the wander goal cannot
        // move the beast; it gives way as soon as a target exists.
        this.goalSelector.addGoal(1, new AnchorRestGoal());
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.65D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 7.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new AlertPackGoal(this, 10.0D));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.pulseCooldown > 0) {
            this.pulseCooldown--;
        }
        if (this.resonanceCooldown > 0) {
            this.resonanceCooldown--;
        }
        // Scanning 605 blocks is limited to once a second and skipped while fighting.
        if (!this.level().isClientSide && this.getTarget() == null && this.tickCount % 20 == 0) {
            this.nearAnchor = this.scanForAnchor();
        }
        // While resting by an anchor, horizontal velocity is cut to 20% each tick, so pushes and
        // drift die out quickly. Vertical motion is left alone, so falling still works.
        if (!this.level().isClientSide && this.nearAnchor && this.getTarget() == null) {
            Vec3 movement = this.getDeltaMovement();
            this.setDeltaMovement(movement.x * 0.2D, movement.y, movement.z * 0.2D);
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Any item other than a Space Anchor shard falls through to the default interaction.
        if (!stack.is(ModItems.SPACE_ANCHOR_SHARD.get())) {
            return super.mobInteract(player, hand);
        }
        if (this.level().isClientSide) {
            // The client reports success so the hand swings; every decision below is made on the
            // server.
            return InteractionResult.SUCCESS;
        }
        if (!(this.level() instanceof ServerLevel serverLevel) || player.isSpectator()) {
            return InteractionResult.CONSUME;
        }

        // Rescans now instead of trusting the cached flag, which may be up to 20 ticks old or left
        // over from combat.
        this.nearAnchor = this.scanForAnchor();
        // Both refusals return before the shard is taken, so a refused use costs nothing.
        if (!this.nearAnchor) {
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.anchor_shell_beast.no_anchor"),
                    true
            );
            return InteractionResult.CONSUME;
        }
        if (this.resonanceCooldown > 0) {
            player.displayClientMessage(
                    Component.translatable("message.unknown_echoes.anchor_shell_beast.not_ready"),
                    true
            );
            return InteractionResult.CONSUME;
        }

        // Players in creative mode keep their shard.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        this.resonanceCooldown = RESONANCE_COOLDOWN_TICKS;
        this.triggerAnim("pulse_controller", "pulse");
        serverLevel.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                this.getX(),
                this.getY() + 0.55D,
                this.getZ(),
                48,
                1.4D,
                0.45D,
                1.4D,
                0.08D
        );
        serverLevel.playSound(
                null,
                this.blockPosition(),
                SoundEvents.RESPAWN_ANCHOR_CHARGE,
                SoundSource.NEUTRAL,
                1.0F,
                0.9F
        );

        // The box grown by 6 is trimmed by a 36 squared-distance check, so only players within a
        // 6-block sphere get 120 ticks of Slow Falling and 60 ticks of Resistance I, with icons
        // shown.
        for (Player nearby : serverLevel.getEntitiesOfClass(
                Player.class,
                this.getBoundingBox().inflate(6.0D),
                target -> target.isAlive()
                        && !target.isSpectator()
                        && target.distanceToSqr(this) <= 36.0D
        )) {
            nearby.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, true, false, true));
            nearby.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, true, false, true));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Checks the 11 by 5 by 11 box around the beast (5 blocks each way horizontally, 2 vertically)
     * and returns on the first Space Anchor or Void Stabilizer found. Positions in unloaded chunks
     * are skipped rather than read.
     */
    private boolean scanForAnchor() {
        BlockPos center = this.blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-5, -2, -5), center.offset(5, 2, 5))) {
            if (!this.level().hasChunkAt(pos)) {
                continue;
            }
            BlockState state = this.level().getBlockState(pos);
            if (state.is(ModBlocks.SPACE_ANCHOR.get()) || state.is(ModBlocks.VOID_STABILIZER.get())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Only damage that actually lands triggers a pulse. The pulse then locks for 100 ticks,
        // independently of the resonance cooldown.
        if (hurt && !this.level().isClientSide && this.pulseCooldown == 0) {
            this.pulseCooldown = 100;
            this.releaseAnchorPulse((ServerLevel) this.level());
        }
        return hurt;
    }

    private void releaseAnchorPulse(ServerLevel level) {
        this.triggerAnim("pulse_controller", "pulse");
        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                this.getX(),
                this.getY() + 0.55D,
                this.getZ(),
                42,
                1.5D,
                0.45D,
                1.5D,
                0.08D
        );
        level.playSound(null, this.blockPosition(), ModSounds.ANCHOR_SHELL_BEAST_PULSE.get(), SoundSource.NEUTRAL, 1.2F, 1.0F);

        // Affects every other living entity in the box grown by 4.5, including players and other
        // beasts.
        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(4.5D),
                other -> other != this && other.isAlive()
        )) {
            Vec3 offset = entity.position().subtract(this.position());
            double distanceSqr = offset.lengthSqr();
            // Skips entities closer than 0.1 block, whose direction cannot be normalised reliably,
            // and entities farther than 4.5 blocks (20.25 is 4.5 squared), which only the box
            // corners reach.
            if (distanceSqr < 0.1D * 0.1D || distanceSqr > 20.25D) {
                continue;
            }
            double distance = Math.sqrt(distanceSqr);
            // Push close entities away and pull farther ones inward.
            double force = distance <= 2.5D ? 0.85D : -0.42D;
            // The 3D offset is normalised, so height difference weakens the horizontal part. An
            // entity 2 blocks east gets push(0.85, 0.2, 0), one 4 blocks east gets push(-0.42,
            // 0.2, 0), and every affected entity gets the same 0.2 upward nudge.
            Vec3 impulse = offset.normalize().scale(force);
            entity.push(impulse.x, 0.20D, impulse.z);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the resonance cooldown is saved; the pulse cooldown and anchor flag start fresh
        // after loading.
        tag.putInt("ResonanceCooldown", this.resonanceCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clamped to 0 through 200, so a stored value outside that range cannot lock resonance
        // longer than one full cooldown; a missing key reads as 0.
        this.resonanceCooldown = Math.max(0, Math.min(tag.getInt("ResonanceCooldown"), RESONANCE_COOLDOWN_TICKS));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.ANCHOR_SHELL_BEAST_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ANCHOR_SHELL_BEAST_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ANCHOR_SHELL_BEAST_DEATH.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK_ANIM : IDLE_ANIM)));
        // This controller stops by default and plays the pulse only when mobInteract or
        // releaseAnchorPulse triggers it.
        controllers.add(new AnimationController<AnchorShellBeast>(this, "pulse_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("pulse", PULSE_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /**
     * Goal that holds the beast in place near an anchor while it has no target.
     */
    private class AnchorRestGoal extends Goal {
        private AnchorRestGoal() {
            // Claiming MOVE keeps lower-priority movement goals, such as strolling, from running
            // while this goal is active.
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return AnchorShellBeast.this.nearAnchor && AnchorShellBeast.this.getTarget() == null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void tick() {
            // Cancels any current path every tick, so a path started elsewhere does not last while
            // the goal runs.
            AnchorShellBeast.this.getNavigation().stop();
        }
    }
}
