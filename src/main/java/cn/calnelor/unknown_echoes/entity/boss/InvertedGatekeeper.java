/*
 * Runs a two-phase miniboss whose server-side logic lives in aiStep. Each tick it checks the
 * half-health switch into the inverted phase, counts down attack cooldowns, and then either runs
 * the exposed countdown or steers the orbit. After that it advances the current attack or picks a
 * new one; attacks go through select, start, tick and resolve. The bound gravity core is found by
 * a throttled scan and cached, and onGravityCoreDeactivated uses it to check whether a
 * switched-off core belongs to this boss. Only the inversion flag and the exposed timer are saved,
 * and DATA_INVERTED carries the orbiting state to clients for animation.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.deep.GravityFieldCoreBlock;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModSounds;
import cn.calnelor.unknown_echoes.world.LoadedAreaCheck;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Miniboss tied to a gravity-field core in its arena. Below half health it
 * inverts and orbits above the arena anchor, guarded against damage. Switching
 * off its bound core breaks that armour and drops it to the floor, exposed for
 * a limited window before it returns to its orbit.
 */
public class InvertedGatekeeper extends MiniBossEntity implements PhaseGatedBoss {

    public static final ResourceLocation MINIBOSS_ID = UnknownEchoes.id("inverted_gatekeeper");

    /**
     * Synced flag that is true only while the boss orbits guarded; the client "movement"
     * controller reads it to choose the inverted loop over walk or idle.
     */
    private static final EntityDataAccessor<Boolean> DATA_INVERTED =
            SynchedEntityData.defineId(InvertedGatekeeper.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.inverted_gatekeeper.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.inverted_gatekeeper.walk");
    private static final RawAnimation INVERTED = RawAnimation.begin().thenLoop("animation.inverted_gatekeeper.inverted");
    /**
     * The four PLAY_ONCE clips are registered as triggerable animations under "attack", "slam",
     * "throw" and "pulse", and those strings must match the ones passed to triggerAnim.
     */
    private static final RawAnimation ATTACK = RawAnimation.begin().then("animation.inverted_gatekeeper.attack", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SLAM = RawAnimation.begin().then("animation.inverted_gatekeeper.slam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation THROW = RawAnimation.begin().then("animation.inverted_gatekeeper.throw", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation PULSE = RawAnimation.begin().then("animation.inverted_gatekeeper.pulse", Animation.LoopType.PLAY_ONCE);
    private static final int ARENA_RADIUS = 18;
    /**
     * Length of the exposed window in ticks (200 ticks is ten seconds at twenty ticks per second);
     * readAdditionalSaveData also passes it to BossNbtData.clampTimer.
     */
    private static final int EXPOSED_WINDOW = 200;
    /**
     * Total attack lengths. Each attack resolves at a fixed remaining count: slam at 11, throw at
     * 7 and pulse at 9. That means 19, 15 and 17 ticks after the attack starts.
     */
    private static final int SLAM_DURATION = 30;
    private static final int THROW_DURATION = 22;
    private static final int PULSE_DURATION = 26;

    /**
     * NONE means no attack is running, so aiStep calls selectAttack instead of tickAttack.
     */
    private enum AttackMode { NONE, SLAM, THROW, PULSE }

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private AttackMode attackMode = AttackMode.NONE;
    /**
     * Captured once in startAttack, so an attack lands where the target stood when it began, not
     * where the target is now.
     */
    private Vec3 attackTarget = Vec3.ZERO;
    /**
     * Set to true once, when health first reaches half. Only a save load can set it back.
     */
    private boolean inversionTriggered;
    private int exposedTicks;
    private int attackTicks;
    /**
     * The starting values hold back the first slam, throw and pulse by 80, 120 and 180 ticks after
     * spawn.
     */
    private int slamCooldown = 80;
    private int throwCooldown = 120;
    private int pulseCooldown = 180;

    /**
     * Cached core position. It is null until a scan finds a core, and it is cleared when the block
     * at that position is no longer a gravity field core.
     */
    private BlockPos gravityCorePos;
    /**
     * Starts at Long.MIN_VALUE so that the first findGravityCore call may scan at once.
     */
    private long gravityCoreNextScanGameTime = Long.MIN_VALUE;

    public InvertedGatekeeper(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 55;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 380.0)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.92)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_INVERTED, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected ResourceLocation minibossId() { return MINIBOSS_ID; }
    @Override protected int arenaRadius() { return ARENA_RADIUS; }
    /**
     * Guarded only while orbiting: inverted and with no exposed ticks left. Before inversion, or
     * during an exposed window, damage is not guarded here.
     */
    @Override protected boolean isDamageGuarded() { return inversionTriggered && exposedTicks <= 0; }
    @Override protected String guardedHintKey() { return "message.unknown_echoes.inverted_gatekeeper.guarded"; }

    @Override
    protected void tickMechanicGuidance(ServerLevel level) {
        // Passes activeOnly false, so the marker and link are drawn to the bound core even after
        // it has been switched off.
        BlockPos core = findGravityCore(level, false);
        if (core == null) return;
        Vec3 from = Vec3.atCenterOf(core).add(0, 0.55, 0);
        Vec3 to = position().add(0, getBbHeight() * 0.55, 0);
        MiniBossFx.objectiveMarker(level, from, fxTheme(), level.getGameTime());
        MiniBossFx.objectiveLink(level, from, to, fxTheme(), level.getGameTime());
    }

    @Override protected void grantSettlement(boolean firstKill) {
        MiniBossRewardTable.grantInvertedGatekeeper(this, firstKill);
    }

    /**
     * Returns half of max health (190 with the base 380) until inversion, and zero after it.
     */
    @Override public float phaseDamageFloor() { return inversionTriggered ? 0.0F : this.getMaxHealth() * 0.5F; }

    @Override
    public void aiStep() {
        super.aiStep();
        // Server-only logic follows. On a client, or while the spawner binding is paused, only the
        // base aiStep runs.
        if (isSpawnerBindingPaused()) return;
        if (level().isClientSide || !(level() instanceof ServerLevel serverLevel)) return;
        // The half-health check comes before the cooldowns tick down. It fires once, because
        // enterInvertedPhase sets inversionTriggered.
        if (!inversionTriggered && this.getHealth() <= this.getMaxHealth() * 0.5F) enterInvertedPhase(serverLevel);
        if (slamCooldown > 0) slamCooldown--;
        if (throwCooldown > 0) throwCooldown--;
        if (pulseCooldown > 0) pulseCooldown--;
        if (exposedTicks > 0) {
            exposedTicks--;
            // Gravity is restored on every exposed tick, so the boss keeps falling or standing on
            // the floor for the whole window.
            setNoGravity(false);
            if (tickCount % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.5, getZ(), 5, 0.8, 0.8, 0.8, 0.02);
            }
            // When the countdown reaches zero this tick, the orbit state is restored now, and
            // tickInvertedOrbit takes over from the next tick through the else branch.
            if (exposedTicks == 0 && isAlive()) returnToInvertedOrbit(serverLevel);
        } else if (inversionTriggered) {
            tickInvertedOrbit(serverLevel);
        }
        // Only one attack runs at a time, because a new one is picked only when attackMode is
        // NONE.
        if (attackMode != AttackMode.NONE) tickAttack(serverLevel);
        else selectAttack(serverLevel);
    }

    /**
     * Cancels any running attack and stops pathing so the boss lifts straight into orbit.
     */
    private void enterInvertedPhase(ServerLevel level) {
        inversionTriggered = true;
        attackMode = AttackMode.NONE;
        attackTicks = 0;
        getNavigation().stop();
        setNoGravity(true);
        entityData.set(DATA_INVERTED, true);
        broadcastHint(level, "message.unknown_echoes.inverted_gatekeeper.inverted");
        level.playSound(null, blockPosition(), ModSounds.INVERTED_GATEKEEPER_INVERT.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
        BossFx.pillar(level, position(), 8.0, ParticleTypes.REVERSE_PORTAL);
        BossFx.cinematicImpact(level, position().add(0, 1.0, 0), 32.0, 0.72F, 9, 0x9F75FF);
    }

    /**
     * Steers toward a point 6 blocks out and 7.5 up from the anchor centre. The angle grows by
     * 0.022 rad per tick, so one lap takes about 286 ticks. Velocity keeps 72% of last tick plus
     * 7.5% of the gap to that point. For example, a boss 10 blocks below the point gets a vertical
     * correction of 0.75, which is clamped to 0.28. Setting hurtMarked makes the server send the
     * new velocity to clients.
     */
    private void tickInvertedOrbit(ServerLevel level) {
        setNoGravity(true);
        this.getNavigation().stop();
        Vec3 anchor = Vec3.atCenterOf(arenaAnchor());
        double angle = tickCount * 0.022D;
        Vec3 desired = anchor.add(Math.cos(angle) * 6.0D, 7.5D, Math.sin(angle) * 6.0D);
        Vec3 correction = desired.subtract(position()).scale(0.075D);
        Vec3 current = getDeltaMovement().scale(0.72D).add(correction);
        this.setDeltaMovement(current.x, Math.max(-0.28D, Math.min(0.28D, current.y)), current.z);
        this.hurtMarked = true;
        if (tickCount % 3 == 0) BossFx.flightTrail(level, position().add(0, 0.9, 0), getDeltaMovement(), 0.55D, ParticleTypes.ELECTRIC_SPARK);
    }

    /** Switches the core off, exposes the boss and drops it onto the arena anchor. */
    private void breakGravityArmor(ServerLevel level, BlockPos corePos) {
        BlockState state = level.getBlockState(corePos);
        // Switches the core off only if its state has the ACTIVE property. Flag 3 updates
        // neighbours and sends the change to clients.
        if (state.hasProperty(GravityFieldCoreBlock.ACTIVE)) level.setBlock(corePos, state.setValue(GravityFieldCoreBlock.ACTIVE, false), 3);
        exposedTicks = EXPOSED_WINDOW;
        attackMode = AttackMode.NONE;
        attackTicks = 0;
        setNoGravity(false);
        entityData.set(DATA_INVERTED, false);
        Vec3 anchor = Vec3.atCenterOf(arenaAnchor());
        // Teleports to the anchor centre and pushes downward at 0.65; causeFallDamage returning
        // false keeps the drop harmless.
        this.teleportTo(anchor.x, anchor.y, anchor.z);
        this.setDeltaMovement(0, -0.65D, 0);
        this.hurtMarked = true;
        broadcastHint(level, "message.unknown_echoes.inverted_gatekeeper.exposed");
        level.playSound(null, corePos, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 2.2F, 0.65F);
        BossFx.converge(level, position().add(0, 1.2, 0), 7.0, 32, ParticleTypes.ELECTRIC_SPARK);
        BossFx.groundShockwave(level, anchor, 7.0, ParticleTypes.REVERSE_PORTAL);
        BossFx.cinematicImpact(level, anchor.add(0, 0.8, 0), 34.0, 0.82F, 10, 0xB18BFF);
    }

    /** Called when a gravity core is switched off; breaks the armour if it is this boss's bound core. */
    public void onGravityCoreDeactivated(ServerLevel level, BlockPos corePos) {
        // Ignores the call when the boss is not inverted, is already exposed, or is dead. It also
        // ignores cores more than 48 blocks from the anchor by Manhattan distance: a core at
        // offset (20, 5, 25) sums to 50 and is ignored.
        if (!inversionTriggered || exposedTicks > 0 || !isAlive() || arenaAnchor().distManhattan(corePos) > 48) return;
        if (!isBoundGravityCore(level, corePos)) return;
        breakGravityArmor(level, corePos);
    }

    private boolean isBoundGravityCore(ServerLevel level, BlockPos corePos) {
        // Uses the cached core, or scans for any core regardless of ACTIVE. The position must
        // match, its chunk must be loaded, and the block must still be a gravity field core.
        BlockPos bound = gravityCorePos != null ? gravityCorePos : findGravityCore(level, false);
        return bound != null && bound.equals(corePos) && level.hasChunkAt(corePos) && level.getBlockState(corePos).is(ModBlocks.GRAVITY_FIELD_CORE.get());
    }

    /**
     * Caps the throw cooldown at 35 and the pulse cooldown at 65, so orbit attacks resume soon
     * after exposure ends: a throw cooldown of 100 drops to 35, while 20 stays 20.
     */
    private void returnToInvertedOrbit(ServerLevel level) {
        setNoGravity(true);
        entityData.set(DATA_INVERTED, true);
        throwCooldown = Math.min(throwCooldown, 35);
        pulseCooldown = Math.min(pulseCooldown, 65);
        level.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.6F, 0.45F);
        BossFx.chargeSpiral(level, position().add(0, 1.2, 0), tickCount, ParticleTypes.REVERSE_PORTAL);
    }

    /**
     * With a cached position, returns null without clearing the cache if that chunk is unloaded.
     * It returns the cache if the block is still a core and active when activeOnly requires it. An
     * inactive core under activeOnly delays the next scan by at least 20 ticks. If the block is
     * gone, the cache is cleared and a scan is attempted.
     */
    private BlockPos findGravityCore(ServerLevel level, boolean activeOnly) {
        long now = level.getGameTime();
        if (gravityCorePos != null) {
            if (!level.hasChunkAt(gravityCorePos)) return null;
            BlockState cached = level.getBlockState(gravityCorePos);
            if (cached.is(ModBlocks.GRAVITY_FIELD_CORE.get())) {
                if (activeOnly && !cached.getValue(GravityFieldCoreBlock.ACTIVE)) {
                    gravityCoreNextScanGameTime = Math.max(gravityCoreNextScanGameTime, now + 20L);
                    return null;
                }
                return gravityCorePos;
            }
            gravityCorePos = null;
        }
        // Scans wait for gravityCoreNextScanGameTime. If the area within 14 blocks of the anchor
        // is not loaded, the scan is retried 20 ticks later.
        if (now < gravityCoreNextScanGameTime) return null;
        if (!isScanAreaLoaded(level, arenaAnchor(), 14)) {
            gravityCoreNextScanGameTime = now + 20L;
            return null;
        }

        BlockPos anchor = arenaAnchor();
        // Checks a 29 by 17 by 29 box, 14,297 positions from 4 below to 12 above the anchor, and
        // takes the first match in iteration order.
        for (BlockPos cursor : BlockPos.betweenClosed(anchor.offset(-14, -4, -14), anchor.offset(14, 12, 14))) {
            BlockState state = level.getBlockState(cursor);
            if (!state.is(ModBlocks.GRAVITY_FIELD_CORE.get())) continue;
            if (!activeOnly || state.getValue(GravityFieldCoreBlock.ACTIVE)) {
                // The loop cursor is a mutable position reused by betweenClosed, so it must be
                // copied before caching.
                gravityCorePos = cursor.immutable();
                return gravityCorePos;
            }
        }
        // If no core is found, the next scan waits 600 ticks, or thirty seconds.
        gravityCoreNextScanGameTime = now + 600L;
        return null;
    }

    private static boolean isScanAreaLoaded(ServerLevel level, BlockPos center, int radius) {
        return LoadedAreaCheck.horizontalRadiusLoaded(level, center, radius);
    }

    /**
     * Range checks use squared distance from the boss. On the ground, slam is chosen within 7
     * blocks and throw within 20. While orbiting, pulse is chosen within 14 and throw within 24.
     * The first ready attack in range wins, and none starts if the target is missing or dead.
     */
    private void selectAttack(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        double distanceSq = distanceToSqr(target);
        if (!inversionTriggered || exposedTicks > 0) {
            if (slamCooldown <= 0 && distanceSq <= 49.0) startAttack(level, AttackMode.SLAM, SLAM_DURATION, target.position(), "slam");
            else if (throwCooldown <= 0 && distanceSq <= 400.0) startAttack(level, AttackMode.THROW, THROW_DURATION, target.position(), "throw");
            return;
        }
        if (pulseCooldown <= 0 && distanceSq <= 196.0) startAttack(level, AttackMode.PULSE, PULSE_DURATION, target.position(), "pulse");
        else if (throwCooldown <= 0 && distanceSq <= 576.0) startAttack(level, AttackMode.THROW, THROW_DURATION, target.position(), "throw");
    }

    private void startAttack(ServerLevel level, AttackMode mode, int duration, Vec3 target, String animation) {
        attackMode = mode;
        attackTicks = duration;
        attackTarget = target;
        getNavigation().stop();
        // The animation name must match a triggerableAnim key on "attack_controller". Pulse
        // charges at a lower pitch than the other attacks.
        triggerAnim("attack_controller", animation);
        level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.6F, mode == AttackMode.PULSE ? 0.45F : 0.7F);
    }

    private void tickAttack(ServerLevel level) {
        getNavigation().stop();
        // Decrementing before the switch means the first tick sees duration minus one. The slam
        // sigil progress runs from 1/30 up to 1, and the mode clears when the count reaches zero.
        attackTicks--;
        switch (attackMode) {
            case SLAM -> {
                BossFx.lockSigil(level, attackTarget, 3.8, (SLAM_DURATION - attackTicks) / (double) SLAM_DURATION, tickCount, ParticleTypes.ELECTRIC_SPARK);
                if (attackTicks == 11) resolveSlam(level);
            }
            case THROW -> {
                Vec3 origin = position().add(0, 1.5, 0);
                BossFx.guidanceLink(level, origin, attackTarget.add(0, 0.3, 0), ParticleTypes.REVERSE_PORTAL);
                if (attackTicks == 7) resolveThrow(level);
            }
            case PULSE -> {
                BossFx.chargeSpiral(level, position().add(0, 1.2, 0), PULSE_DURATION - attackTicks, ParticleTypes.ELECTRIC_SPARK);
                if (attackTicks == 9) resolvePulse(level);
            }
            default -> { }
        }
        if (attackTicks <= 0) attackMode = AttackMode.NONE;
    }

    private void resolveSlam(ServerLevel level) {
        // Cooldowns are shorter after inversion. Slam damage is 85% of attack damage, which is
        // 15.3 with the base 18.
        slamCooldown = inversionTriggered ? 105 : 135;
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.85F;
        damageArea(level, attackTarget, 4.1, 2.2, damage, 0.85, 0.38);
        BossFx.groundShockwave(level, attackTarget, 5.5, ParticleTypes.ELECTRIC_SPARK);
        BossFx.impactBurst(level, attackTarget.add(0, 0.5, 0), ParticleTypes.REVERSE_PORTAL);
        BossFx.cinematicImpact(level, attackTarget, 26.0, 0.42F, 5, 0xA98BFF);
        level.playSound(null, BlockPos.containing(attackTarget), ModSounds.INVERTED_GATEKEEPER_ATTACK.get(), SoundSource.HOSTILE, 2.2F, 1.0F);
    }

    private void resolveThrow(ServerLevel level) {
        // Throw hits a wider vertical band but a smaller radius than the slam. At 65% it deals
        // 11.7 damage with the base attribute.
        throwCooldown = inversionTriggered ? 85 : 125;
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.65F;
        damageArea(level, attackTarget, 2.8, 3.0, damage, 0.35, 0.95);
        BossFx.comet(level, attackTarget, 10.0, 1.0, ParticleTypes.REVERSE_PORTAL);
        BossFx.pillar(level, attackTarget, 7.0, ParticleTypes.ELECTRIC_SPARK);
        BossFx.cinematicImpact(level, attackTarget, 22.0, 0.3F, 4, 0xA98BFF);
        level.playSound(null, BlockPos.containing(attackTarget), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    private void resolvePulse(ServerLevel level) {
        pulseCooldown = inversionTriggered ? 135 : 190;
        // Centred under the boss but at anchor height plus 0.6, so the pulse strikes the arena
        // floor even while the boss orbits above. At 55% it deals 9.9 damage.
        Vec3 center = new Vec3(getX(), arenaAnchor().getY() + 0.6, getZ());
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.55F;
        damageArea(level, center, 8.0, 4.5, damage, 1.15, 0.25);
        // Draws rings at radii 2, 4, 6 and 8, matching the 8-block damage radius.
        for (double radius = 2.0; radius <= 8.0; radius += 2.0) {
            BossFx.ring(level, center, radius, 28, 0.15, ParticleTypes.REVERSE_PORTAL);
        }
        BossFx.areaBurst(level, center, ParticleTypes.ELECTRIC_SPARK);
        BossFx.cinematicImpact(level, center, 30.0, 0.64F, 8, 0x9F75FF);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.8F, 0.75F);
    }

    /**
     * Collects living entities in a box, then keeps those whose full 3D distance is within
     * horizontalRadius, so reach is a sphere clipped by the vertical bound. It skips the boss
     * itself, dead entities, spectators and Enemy mobs.
     */
    private void damageArea(ServerLevel level, Vec3 center, double horizontalRadius, double verticalRadius,
                            float damage, double push, double lift) {
        AABB bounds = new AABB(center, center).inflate(horizontalRadius, verticalRadius, horizontalRadius);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, bounds,
                entity -> entity != this && entity.isAlive() && !entity.isSpectator() && !(entity instanceof Enemy))) {
            if (victim.distanceToSqr(center) > horizontalRadius * horizontalRadius) continue;
            // Knockback is applied only when hurt reports that damage landed, so a blocked or
            // immune victim is not pushed.
            if (!victim.hurt(damageSources().mobAttack(this), damage)) continue;
            Vec3 away = victim.position().subtract(center).multiply(1, 0, 1);
            // A victim standing almost exactly on the centre has no horizontal direction, so it is
            // not pushed or lifted.
            if (away.lengthSqr() > 0.0001) {
                Vec3 direction = away.normalize();
                victim.setDeltaMovement(victim.getDeltaMovement().add(direction.x * push, lift, direction.z * push));
                victim.hurtMarked = true;
            }
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The attack animation and sweep effect play only when the melee hit succeeds.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            triggerAnim("attack_controller", "attack");
            if (level() instanceof ServerLevel level) {
                BossFx.sweepArc(level, position().add(0, 1.2, 0), getLookAngle(), 3.5, ParticleTypes.ELECTRIC_SPARK);
            }
        }
        return hit;
    }

    private void broadcastHint(ServerLevel level, String key) {
        double radius = settlementRadius();
        // The box finds candidates, and the squared-distance test narrows them to a sphere of
        // settlementRadius. Passing true to displayClientMessage shows the text on the action bar.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(radius),
                candidate -> !candidate.isSpectator() && candidate.distanceToSqr(this) <= radius * radius)) {
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

    @Override public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }
    @Override protected SoundEvent getAmbientSound() { return ModSounds.INVERTED_GATEKEEPER_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.INVERTED_GATEKEEPER_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModSounds.INVERTED_GATEKEEPER_DEATH.get(); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves only the inversion flag and exposed timer; cooldowns, the running attack and the
        // cached core position start fresh after loading.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("InversionTriggered", inversionTriggered);
        tag.putInt("ExposedTicks", exposedTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inversionTriggered = tag.getBoolean("InversionTriggered");
        exposedTicks = BossNbtData.clampTimer(tag.getInt("ExposedTicks"), EXPOSED_WINDOW);
        attackMode = AttackMode.NONE;
        attackTicks = 0;
        // Recomputes the orbit state from what was loaded: no gravity and the inverted animation
        // only when inverted and not exposed. An in-progress attack is dropped.
        setNoGravity(inversionTriggered && exposedTicks <= 0);
        entityData.set(DATA_INVERTED, inversionTriggered && exposedTicks <= 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The movement controller blends over 5 ticks, and the inverted loop overrides walk and
        // idle whenever DATA_INVERTED is true.
        controllers.add(new AnimationController<>(this, "movement", 5, state -> {
            if (entityData.get(DATA_INVERTED)) return state.setAndContinue(INVERTED);
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // The attack controller returns STOP by default, so it plays only the clips started
        // through triggerAnim.
        controllers.add(new AnimationController<>(this, "attack_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("slam", SLAM)
                .triggerableAnim("throw", THROW)
                .triggerableAnim("pulse", PULSE));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}
