/*
 * Hostile GeckoLib mob that hunts players only in total darkness and leaps at its target.
 * registerGoals lets the player-target goal pick or keep a target only when its block has zero
 * light. aiStep tracks the light state on the server, plays particles and a sound each time it
 * changes, and reapplies Slowness while lit. aiStep also counts down the pounce cooldown. When the
 * lurker is on the ground with a visible target 3 to 8 blocks away, it launches itself and fires
 * the pounce animation registered in registerControllers.
 */
package cn.calnelor.unknown_echoes.entity.mob;

import cn.calnelor.unknown_echoes.entity.ai.AlertPackGoal;
import cn.calnelor.unknown_echoes.entity.ai.FlankTargetGoal;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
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
 * Dark hunting creature that is slowed and stops hunting players when exposed to light.
 */
public class AbyssLurker extends Monster implements GeoEntity {
    /**
     * Walk and idle loop on the movement controller; the pounce clip plays once, and only when
     * triggered through pounce_controller.
     */
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.abyss_lurker.idle");
    private static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("animation.abyss_lurker.walk");
    private static final RawAnimation POUNCE_ANIM = RawAnimation.begin().then("animation.abyss_lurker.pounce", Animation.LoopType.PLAY_ONCE);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks until the next pounce may start; counted down in aiStep on both sides, but set only on
     * the server when a pounce fires.
     */
    private int pounceCooldown;
    /**
     * Last light state seen by the server; it starts false and is not saved, so a lurker that
     * spawns or loads in light plays the exposure effects on its first server tick.
     */
    private boolean exposedToLight;

    public AbyssLurker(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Follow range 26 bounds how far the player-target search reaches.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.ARMOR, 3.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.29D)
                .add(Attributes.FOLLOW_RANGE, 26.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower priority numbers are tried first when goals compete, so FlankTargetGoal is
        // considered before MeleeAttackGoal.
        this.goalSelector.addGoal(1, new FlankTargetGoal(this, 1.2D));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, true));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Added before the player goal but ranked 3, so the priority-2 player search outranks it;
        // selectors order goals by priority number, not by the order they are added.
        this.targetSelector.addGoal(3, new AlertPackGoal(this, 12.0D));
        // Targeting is gated on total darkness: the combined sky and block brightness at the
        // lurker's block must be 0 both to pick a player and to keep one, so any light drops a
        // target held by this goal.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            public boolean canUse() {
                return AbyssLurker.this.level().getMaxLocalRawBrightness(AbyssLurker.this.blockPosition()) == 0
                        && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return AbyssLurker.this.level().getMaxLocalRawBrightness(AbyssLurker.this.blockPosition()) == 0
                        && super.canContinueToUse();
            }
        });
    }

    @Override
    public void aiStep() {
        // The cooldown counts down after the vanilla step, so a cooldown set later in this call is
        // first reduced on the next tick.
        super.aiStep();
        if (this.pounceCooldown > 0) {
            this.pounceCooldown--;
        }

        if (!this.level().isClientSide) {
            int brightness = this.level().getMaxLocalRawBrightness(this.blockPosition());
            // Any light level above 0 counts as exposure, the same threshold the targeting goal
            // uses.
            boolean nowExposed = brightness > 0;
            // Effects fire only when the state changes, not every tick. Entering light gives 12
            // smoke particles and a high chime; returning to dark gives 8 sculk souls and a low
            // heartbeat.
            if (nowExposed != this.exposedToLight) {
                this.exposedToLight = nowExposed;
                ServerLevel level = (ServerLevel) this.level();
                level.sendParticles(
                        nowExposed ? ParticleTypes.SMOKE : ParticleTypes.SCULK_SOUL,
                        this.getX(),
                        this.getY() + 0.35D,
                        this.getZ(),
                        nowExposed ? 12 : 8,
                        0.28D,
                        0.18D,
                        0.28D,
                        0.02D
                );
                level.playSound(
                        null,
                        this.blockPosition(),
                        nowExposed ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.WARDEN_HEARTBEAT,
                        SoundSource.HOSTILE,
                        nowExposed ? 0.45F : 0.35F,
                        nowExposed ? 1.7F : 0.65F
                );
            }

            // Once a second while lit, the lurker gets 30 ticks of Slowness I. The 10-tick overlap
            // keeps the slow continuous, and it lapses within 30 ticks of reaching darkness. The
            // effect is ambient, with particles and icon hidden.
            if (this.tickCount % 20 == 0 && nowExposed) {
                this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, true, false, false));
            }
        }

        // Pouncing runs on the server only and needs a spent cooldown and ground contact. Light is
        // not checked here, so a target gained from the other target goals can still be pounced on
        // while lit.
        if (this.level().isClientSide || this.pounceCooldown > 0 || !this.onGround()) {
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }

        double distanceSqr = this.distanceToSqr(target);
        // Squared-distance bounds of 9 and 64 limit pounces to targets 3 to 8 blocks away that are
        // in line of sight.
        if (distanceSqr < 9.0D || distanceSqr > 64.0D || !this.getSensing().hasLineOfSight(target)) {
            return;
        }

        // The direction is normalised in 3D and then only x and z are kept, so a height difference
        // shortens the leap. A target 6 blocks east on level ground gives a horizontal speed of
        // 0.82; the vertical kick is always 0.48.
        Vec3 direction = target.position().subtract(this.position()).normalize().scale(0.82D);
        this.setDeltaMovement(direction.x, 0.48D, direction.z);
        // Flags the new velocity so it is synced to clients.
        this.hasImpulse = true;
        // The next pounce waits 70 to 104 ticks, because nextInt(35) yields 0 to 34.
        this.pounceCooldown = 70 + this.random.nextInt(35);
        // The controller and animation names must match those registered in registerControllers.
        this.triggerAnim("pounce_controller", "pounce");

        ServerLevel level = (ServerLevel) this.level();
        level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                this.getX(),
                this.getY() + 0.2D,
                this.getZ(),
                10,
                0.35D,
                0.1D,
                0.35D,
                0.02D
        );
        level.playSound(null, this.blockPosition(), ModSounds.ABYSS_LURKER_POUNCE.get(), SoundSource.HOSTILE, 0.65F, 1.0F);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.ABYSS_LURKER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ABYSS_LURKER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ABYSS_LURKER_DEATH.get();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Switches between walk and idle with a 5-tick transition, depending on whether the entity
        // is moving.
        controllers.add(new AnimationController<>(this, "movement", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK_ANIM : IDLE_ANIM)));
        // The state handler always returns STOP, so this controller plays only what triggerAnim
        // starts.
        controllers.add(new AnimationController<AbyssLurker>(this, "pounce_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("pounce", POUNCE_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
