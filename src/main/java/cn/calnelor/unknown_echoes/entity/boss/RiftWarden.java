/*
 * Runs a stationary-arena boss on the server. Each tick, aiStep counts down the attack cooldowns
 * and then either advances the running timed attack through tickAttack or picks a new attack from
 * the target's distance and the boss's health. Health floors at 66% and 33% of max health make a
 * transition pending. While it is pending, no new attack starts until onStabilizerActivated has
 * seen every stabilizer that the bound altar expects. A transition attack then plays, and
 * completePhaseTransition advances the stage when it ends. The attack mode, age and duration are
 * mirrored into synched data for client visuals. The participants set drives health scaling and
 * death rewards.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.deep.VoidCoreAltarBlock;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.EntityHitboxProfiles;
import cn.calnelor.unknown_echoes.entity.ai.CirclePreferredRangeGoal;
import cn.calnelor.unknown_echoes.event.CommonEvents;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RiftWarden extends Monster implements GeoEntity, PhaseGatedBoss, BossVisualState, DeepRechallengeBoundBoss {
    /**
     * Synched copies of attackMode's ordinal, attackAge and attackDuration. Only
     * syncVisualAttackState writes them, and the visualAttack getters read them, so the client can
     * follow the server's attack timeline.
     */
    private static final EntityDataAccessor<Integer> DATA_VISUAL_ATTACK_MODE =
            SynchedEntityData.defineId(RiftWarden.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VISUAL_ATTACK_AGE =
            SynchedEntityData.defineId(RiftWarden.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VISUAL_ATTACK_DURATION =
            SynchedEntityData.defineId(RiftWarden.class, EntityDataSerializers.INT);

    /**
     * Looping clips for the movement controller. The PLAY_ONCE clips below are played only when
     * triggerAnim names their key in registerControllers.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.rift_warden.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.rift_warden.walk");
    private static final RawAnimation RIFT_SLASH = RawAnimation.begin().then("animation.rift_warden.rift_slash", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ANCHOR_SLAM = RawAnimation.begin().then("animation.rift_warden.anchor_slam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation VOID_PULL = RawAnimation.begin().then("animation.rift_warden.void_pull", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SHIELD_BREAK = RawAnimation.begin().then("animation.rift_warden.shield_break", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation RIFT_CHARGE = RawAnimation.begin().then("animation.rift_warden.rift_charge", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation RIFT_STORM = RawAnimation.begin().then("animation.rift_warden.rift_storm", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation AWAKEN = RawAnimation.begin().then("animation.rift_warden.awaken", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation PHASE_LOCK = RawAnimation.begin().then("animation.rift_warden.phase_lock", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation PHASE_OPEN = RawAnimation.begin().then("animation.rift_warden.phase_open", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation STORM_CALL = RawAnimation.begin().then("animation.rift_warden.storm_call", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation DEATH = RawAnimation.begin().then("animation.rift_warden.death", Animation.LoopType.PLAY_ONCE);

    /**
     * Attack lengths in ticks. An attack ends once attackAge reaches its duration, and each
     * release tick in the tick methods falls inside it. For example, the rift slash releases at 14
     * and ends at 32.
     */
    private static final int RIFT_SLASH_DURATION = 32;
    private static final int ANCHOR_SLAM_DURATION = 38;
    private static final int VOID_PULL_DURATION = 44;
    private static final int SHIELD_BREAK_DURATION = 48;
    private static final int RIFT_CHARGE_DURATION = 36;
    private static final int RIFT_STORM_DURATION = 60;
    /**
     * The MAX_HEALTH that createAttributes gives. Dynamic scaling rebuilds max health from this
     * constant, not from the attribute.
     */
    private static final double BASE_MAX_HEALTH = 800.0;
    /**
     * Health added for each participant beyond the first before the config multiplier. With three
     * participants and a multiplier of 1.0, max health becomes 800 + 2 × 220 = 1240.
     */
    private static final double HEALTH_PER_EXTRA_PLAYER = 220.0;
    /**
     * Cap on the number of live scars. addRiftScar evicts the oldest scar to stay under it.
     */
    private static final int MAX_RIFT_SCARS = 64;
    /**
     * Horizontal radius around the altar. restrictTo gets it as 22. Targets are dropped beyond 26
     * blocks, and the boss is pulled back beyond 25 blocks.
     */
    private static final double ARENA_RADIUS = 22.0;
    /**
     * Fractions of the current max health used as stage floors: 0.66 for stage 0 and 0.33 for
     * stage 1, with no floor at stage 2. At 800 max health the floors are 528 and 264.
     */
    private static final float FIRST_PHASE_FLOOR = 0.66F;
    private static final float SECOND_PHASE_FLOOR = 0.33F;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Purple notched boss bar with screen darkening. aiStep sets its progress each tick, and its
     * viewers follow startSeenByPlayer and stopSeenByPlayer.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.NOTCHED_10
    );
    /**
     * Lingering particle spots left by attacks. tickRiftScars ages them each server tick, and
     * addRiftScar caps their number at MAX_RIFT_SCARS.
     */
    private final List<RiftScar> riftScars = new ArrayList<>();
    /**
     * Impact points for the rift storm, filled at attack age 8. beginAttack clears them, and so
     * does the end of every attack.
     */
    private final List<Vec3> stormMarks = new ArrayList<>();
    /**
     * UUIDs of players already struck in the current attack, so the charge and the storm hit each
     * player once. Cleared when an attack begins and when it ends.
     */
    private final Set<UUID> attackHits = new HashSet<>();
    /**
     * UUIDs counted for health scaling and death rewards. Players are added when they hurt the
     * boss or stand nearby while it has a target, up to BossNbtData.MAX_PARTICIPANTS. The set is
     * saved with the entity.
     */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Distinct expected stabilizer positions activated while a phase transition is pending.
     * Cleared when a transition becomes pending and when the transition attack starts.
     */
    private final Set<BlockPos> phaseMechanismStabilizers = new HashSet<>();

    /**
     * State of the running timed attack. NONE means idle. attackAge counts up from 0 each tick
     * until it reaches attackDuration.
     */
    private AttackMode attackMode = AttackMode.NONE;
    private int attackAge;
    private int attackDuration;
    /**
     * Unit horizontal facing locked in by beginAttack. Cones, charges and slash scars use it.
     * Defaults to +Z.
     */
    private Vec3 attackDirection = new Vec3(0.0D, 0.0D, 1.0D);

    /**
     * Ticks until each attack may be chosen again. The starting values delay the first use after
     * spawn, and aiStep resets them when that attack starts.
     */
    private int anchorSlamCooldown = 100;
    private int voidPullCooldown = 160;
    private int shieldBreakCooldown = 260;
    private int riftChargeCooldown = 80;
    private int riftStormCooldown = 240;
    private boolean entranceFxPlayed;
    /**
     * Number of health floors already passed, from 0 to 2. It selects the floor in
     * currentMechanicFloor and the transition attack in beginPhaseTransition.
     */
    private int phaseGateStage;
    /**
     * Participant count that max health was last scaled for. It starts at 1, so a solo fight never
     * adds health.
     */
    private int scaledParticipants = 1;
    /**
     * Set when the health floor is reached. It blocks attack selection until the stabilizers are
     * activated, and then beginPhaseTransition hands over to phaseTransitionActive.
     */
    private boolean phaseTransitionPending;
    /**
     * True only while the transition attack runs. It suppresses re-arming in hurt and aiStep, and
     * makes the end of the attack call completePhaseTransition.
     */
    private boolean phaseTransitionActive;
    /**
     * One-shot latch for the storm_call animation at half health.
     */
    private boolean stormPhaseAnnounced;
    /**
     * Ticks left before another guard_holds message may be sent. It is shared by all players.
     */
    private int protectedMessageCooldown;
    /**
     * Position of the bound altar. While it is null, boundary enforcement, stabilizer handling and
     * guidance particles all do nothing.
     */
    private BlockPos arenaCenter;

    public RiftWarden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 160;
        // Makes the boss bar darken the sky for its viewers.
        this.bossEvent.setDarkenScreen(true);
    }

    @Override
    protected AABB makeBoundingBox() {
        // The hitbox is built by EntityHitboxProfiles rather than from the entity type's
        // dimensions.
        return EntityHitboxProfiles.make(this);
    }

    @Override
    public void setYRot(float yRot) {
        // Rebuilds the profiled hitbox after every yaw change, including the snap that beginAttack
        // performs when an attack starts.
        super.setYRot(yRot);
        EntityHitboxProfiles.refresh(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts clients at NONE with a zero age and duration, matching the server fields before
        // any attack.
        builder.define(DATA_VISUAL_ATTACK_MODE, AttackMode.NONE.ordinal());
        builder.define(DATA_VISUAL_ATTACK_AGE, 0);
        builder.define(DATA_VISUAL_ATTACK_DURATION, 0);
    }

    /**
     * Base attributes. Knockback resistance 1.0 cancels vanilla knockback, and MAX_HEALTH uses the
     * same constant that updateDynamicScaling rebuilds from.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 26.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.ARMOR, 18.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    @Override
    protected void registerGoals() {
        // The circling goal gets a supplier that reports whether a timed attack is running. The
        // melee goal brings the boss into reach so doHurtTarget can start a rift slash.
        this.goalSelector.addGoal(1, new CirclePreferredRangeGoal(this, 6.0D, 11.0D, 0.9D, () -> this.attackMode != AttackMode.NONE));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        // When the deep rechallenge binding consumes the tick, aiStep ends before vanilla AI runs
        // at all.
        if (!this.level().isClientSide && this.level() instanceof ServerLevel level && tickDeepRechallengeBinding(level)) {
            return;
        }
        super.aiStep();
        // Everything below runs only on the server.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        // Once a second a living boss re-registers itself with its altar. If that is refused, it
        // removes itself.
        if (this.isAlive() && this.tickCount % 20 == 0 && !registerDeepRechallengePresence(level)) {
            discard();
            return;
        }
        if (this.tickCount % 20 == 0) {
            CommonEvents.noteMainBossPresence(level);
        }

        // This flag is not saved, so the entrance effects and the awaken animation replay once
        // after each reload.
        if (!this.entranceFxPlayed) {
            this.entranceFxPlayed = true;
            playEntranceFx(level);
            triggerAnim("state_controller", "awaken");
        }
        enforceArenaBoundary(level);

        // Clamped so the bar never shows a negative fraction while health drops below zero on
        // death.
        this.bossEvent.setProgress(Math.max(0.0F, this.getHealth() / this.getMaxHealth()));
        // Cooldowns tick down every tick, including during attacks and pending transitions, so one
        // may already be ready when the boss is free again.
        this.anchorSlamCooldown = decrement(this.anchorSlamCooldown);
        this.voidPullCooldown = decrement(this.voidPullCooldown);
        this.shieldBreakCooldown = decrement(this.shieldBreakCooldown);
        this.riftChargeCooldown = decrement(this.riftChargeCooldown);
        this.riftStormCooldown = decrement(this.riftStormCooldown);
        this.protectedMessageCooldown = decrement(this.protectedMessageCooldown);
        // Scars age even while an attack runs or a transition is pending.
        tickRiftScars(level);
        // Once a second, while the boss has a target, every living non-spectator player within the
        // reward radius becomes a participant, and health is then rescaled if the count grew.
        if (this.tickCount % 20 == 0 && getTarget() != null) {
            double rewardRadius = ServerConfig.BOSS_REWARD_RADIUS.get();
            for (ServerPlayer player : nearbyVictims(level, rewardRadius)) {
                registerParticipant(player);
            }
            if (ServerConfig.BOSS_DYNAMIC_SCALING.get()) {
                updateDynamicScaling();
            }
        }
        // Reaching the current health floor locks the boss until the arena stabilizers are activated.
        if (this.phaseGateStage < 2 && !this.phaseTransitionPending && !this.phaseTransitionActive
                && BossPhaseGate.reachedFloor(this, currentMechanicFloor())) {
            // Old activations are forgotten, so every stabilizer must be activated again for this
            // transition.
            this.phaseTransitionPending = true;
            this.phaseMechanismStabilizers.clear();
        }

        // During an attack the boss stops pathing and its horizontal speed is cut to 15% each
        // tick. tickAttack runs after that cut, so the charge's own velocity wins. tickAttack sees
        // age 0 on the first tick because the increment comes after it.
        if (this.attackMode != AttackMode.NONE) {
            this.getNavigation().stop();
            Vec3 movement = this.getDeltaMovement();
            this.setDeltaMovement(movement.x * 0.15D, movement.y, movement.z * 0.15D);
            tickAttack(level);
            this.attackAge++;
            syncVisualAttackState();
            // The attack ends here. Whether it was the transition attack is read before the fields
            // are reset, so completePhaseTransition runs only after the whole transition animation
            // has played.
            if (this.attackAge >= this.attackDuration) {
                boolean completedTransition = this.phaseTransitionActive;
                this.attackMode = AttackMode.NONE;
                this.attackAge = 0;
                this.attackDuration = 0;
                syncVisualAttackState();
                this.attackHits.clear();
                this.stormMarks.clear();
                if (completedTransition) {
                    completePhaseTransition(level);
                }
            }
            // No new attack is chosen on the tick an attack ends.
            return;
        }

        LivingEntity target = getTarget();
        // This check comes after the running-attack branch, so an attack already in progress still
        // finishes. After that, the boss only draws guidance toward the stabilizers until they are
        // activated.
        if (this.phaseTransitionPending) {
            drawStabilizerBreakGuidance(level, position().add(0.0D, getBbHeight() * 0.52D, 0.0D));
            return;
        }
        if (target == null || !target.isAlive()) {
            return;
        }

        // Plays once, the first time health is at or below half of max health.
        if (!this.stormPhaseAnnounced && this.getHealth() <= this.getMaxHealth() * 0.5F) {
            this.stormPhaseAnnounced = true;
            triggerAnim("state_controller", "storm_call");
        }
        // Distances are squared: 625 is 25 blocks, 196 is 14, 100 to 900 is 10 to 30, 64 is 8, and
        // 36 to 400 is 6 to 20. The first ready branch wins. For example, a target 12 blocks away
        // at 70% health fails the storm and shield health checks, so a charge starts if its
        // cooldown is ready, and otherwise a void pull.
        double distanceSqr = this.distanceToSqr(target);
        if (this.riftStormCooldown <= 0 && distanceSqr <= 625.0D && this.getHealth() <= this.getMaxHealth() * 0.5F) {
            beginAttack(AttackMode.RIFT_STORM, RIFT_STORM_DURATION, "rift_storm", target);
            this.riftStormCooldown = 420;
        } else if (this.shieldBreakCooldown <= 0 && distanceSqr <= 196.0D && this.getHealth() <= this.getMaxHealth() * 0.6F) {
            beginAttack(AttackMode.SHIELD_BREAK, SHIELD_BREAK_DURATION, "shield_break", target);
            this.shieldBreakCooldown = 340;
        } else if (this.riftChargeCooldown <= 0 && distanceSqr > 100.0D && distanceSqr <= 900.0D) {
            beginAttack(AttackMode.RIFT_CHARGE, RIFT_CHARGE_DURATION, "rift_charge", target);
            this.riftChargeCooldown = 190;
        } else if (this.anchorSlamCooldown <= 0 && distanceSqr <= 64.0D) {
            beginAttack(AttackMode.ANCHOR_SLAM, ANCHOR_SLAM_DURATION, "anchor_slam", target);
            this.anchorSlamCooldown = 180;
        } else if (this.voidPullCooldown <= 0 && distanceSqr > 36.0D && distanceSqr <= 400.0D) {
            beginAttack(AttackMode.VOID_PULL, VOID_PULL_DURATION, "void_pull", target);
            this.voidPullCooldown = 220;
        }
    }

    /**
     * Resets the attack fields, syncs them, clears per-attack hits and marks, then snaps body,
     * head and yaw toward the target. The yaw is atan2(z, x) in degrees minus 90. For direction
     * (0, 0, 1) that is 90 − 90 = 0, Minecraft's +Z facing.
     */
    private void beginAttack(AttackMode mode, int duration, String trigger, LivingEntity target) {
        this.attackMode = mode;
        this.attackAge = 0;
        this.attackDuration = duration;
        syncVisualAttackState();
        this.attackHits.clear();
        this.stormMarks.clear();
        this.attackDirection = horizontalDirectionTo(target);
        this.getLookControl().setLookAt(target, 40.0F, 40.0F);
        float yaw = (float) (Math.atan2(this.attackDirection.z, this.attackDirection.x) * 180.0D / Math.PI) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        triggerAnim("attack_controller", trigger);
    }

    /**
     * Stage 0 plays a shield break and stage 1 a rift storm as the transition attack. Their
     * regular cooldowns are not reset here.
     */
    private void beginPhaseTransition(LivingEntity target) {
        this.phaseTransitionPending = false;
        this.phaseTransitionActive = true;
        if (this.phaseGateStage == 0) {
            beginAttack(AttackMode.SHIELD_BREAK, SHIELD_BREAK_DURATION, "shield_break", target);
        } else {
            beginAttack(AttackMode.RIFT_STORM, RIFT_STORM_DURATION, "rift_storm", target);
        }
        triggerAnim("state_controller", "phase_lock");
        broadcastNearby(Component.translatable("message.unknown_echoes.rift_warden.phase_locked"));
    }

    /**
     * The stage is capped at 2. The beacon pitch rises with the new stage, to 0.73 at stage 1 and
     * 0.91 at stage 2.
     */
    private void completePhaseTransition(ServerLevel level) {
        this.phaseTransitionActive = false;
        this.phaseGateStage = Math.min(2, this.phaseGateStage + 1);
        level.playSound(null, blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE,
                2.0F, 0.55F + this.phaseGateStage * 0.18F);
        triggerAnim("state_controller", "phase_open");
        broadcastNearby(Component.translatable("message.unknown_echoes.rift_warden.phase_open"));
    }

    /**
     * Returns the closest living non-spectator player within the reward radius, or null when there
     * is none.
     */
    private LivingEntity findPhaseTarget(ServerLevel level) {
        ServerPlayer nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        double rewardRadius = ServerConfig.BOSS_REWARD_RADIUS.get();
        for (ServerPlayer player : nearbyVictims(level, rewardRadius)) {
            double distance = player.distanceToSqr(this);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Scaling only grows. When the participant count exceeds the last scaled count, base max
     * health is rebuilt from the constant for the full count, and only the added players' share is
     * healed. For example, going from 1 to 3 participants with a multiplier of 1.0 sets max health
     * to 1240 and heals 440.
     */
    private void updateDynamicScaling() {
        int count = Math.max(1, this.participants.size());
        if (count <= this.scaledParticipants) {
            return;
        }
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }
        double multiplier = ServerConfig.DEEP_BOSS_HEALTH_MULTIPLIER.get();
        int added = count - this.scaledParticipants;
        maxHealth.setBaseValue((BASE_MAX_HEALTH + HEALTH_PER_EXTRA_PLAYER * (count - 1)) * multiplier);
        heal((float) (HEALTH_PER_EXTRA_PLAYER * added * multiplier));
        this.scaledParticipants = count;
        broadcastNearby(Component.translatable("message.unknown_echoes.rift_warden.scaled", count));
    }

    /**
     * The floor is a fraction of the current max health, so dynamic scaling also raises it. At
     * stage 2 the floor is 0.
     */
    private float currentMechanicFloor() {
        return switch (this.phaseGateStage) {
            case 0 -> this.getMaxHealth() * FIRST_PHASE_FLOOR;
            case 1 -> this.getMaxHealth() * SECOND_PHASE_FLOOR;
            default -> 0.0F;
        };
    }

    /**
     * Exposes the same floor through the PhaseGatedBoss contract.
     */
    @Override
    public float phaseDamageFloor() {
        return currentMechanicFloor();
    }

    @Override
    public void onPhaseDamageBlocked(DamageSource source) {
        // Tells the hitting player on the action bar that damage is held. The 40-tick throttle is
        // shared across players.
        if (this.protectedMessageCooldown <= 0 && source.getEntity() instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.rift_warden.guard_holds"), true);
            this.protectedMessageCooldown = 40;
        }
    }

    /**
     * Counts a stabilizer only while a transition is pending, the boss is alive and bound, and the
     * position is within Manhattan distance 48 of the altar. The position must also be one the
     * altar reports as expected.
     */
    public void onStabilizerActivated(ServerLevel level, BlockPos stabilizerPos) {
        if (!this.phaseTransitionPending || this.arenaCenter == null || !this.isAlive()
                || this.arenaCenter.distManhattan(stabilizerPos) > 48) {
            return;
        }
        List<BlockPos> expected = VoidCoreAltarBlock.findStabilizerPositions(level, this.arenaCenter);
        if (!expected.contains(stabilizerPos)) {
            return;
        }
        // The set ignores repeated activations of the same stabilizer.
        this.phaseMechanismStabilizers.add(stabilizerPos.immutable());
        // Continues only once every expected stabilizer has been activated and the altar reports
        // at least three.
        if (this.phaseMechanismStabilizers.size() < expected.size() || expected.size() < 3) {
            return;
        }

        // If no target can be found, the activations are kept, so any later activation of an
        // expected stabilizer retries the start.
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            target = findPhaseTarget(level);
        }
        if (target != null) {
            beginPhaseTransition(target);
            this.phaseMechanismStabilizers.clear();
        }
    }

    /**
     * Sends to every non-spectator player in the reward radius, including dead ones, so they still
     * see phase messages.
     */
    private void broadcastNearby(Component message) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        double rewardRadius = ServerConfig.BOSS_REWARD_RADIUS.get();
        for (ServerPlayer player : nearbyPlayers(level, position(), rewardRadius, false)) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Stores an immutable copy of the altar position and limits home wandering to 22 blocks around
     * it.
     */
    public void bindArena(BlockPos center) {
        this.arenaCenter = center.immutable();
        restrictTo(this.arenaCenter, (int) ARENA_RADIUS);
    }

    @Override
    public BlockPos deepRechallengeAltar() {
        return this.arenaCenter;
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // A boss the altar will not accept is removed as soon as it enters the level.
        if (this.level() instanceof ServerLevel level && !registerDeepRechallengePresence(level)) {
            discard();
        }
    }

    /** A bound boss taken out of the world without dying frees its altar. */
    @Override
    public void discard() {
        // Skipped when the boss is already removed or dying; the death path releases the altar
        // through finishDeepRechallenge instead.
        if (!this.isRemoved() && !this.isDeadOrDying() && this.level() instanceof ServerLevel level) {
            this.clearDeepRechallengePresence(level);
        }
        super.discard();
    }

    /**
     * Drops any target more than 26 blocks from the altar horizontally. Every 10 ticks, a boss
     * beyond 25 blocks is teleported back. For example, at 26 blocks, 676 exceeds 625, so it
     * returns.
     */
    private void enforceArenaBoundary(ServerLevel level) {
        if (this.arenaCenter == null) {
            return;
        }
        LivingEntity target = getTarget();
        if (target != null && horizontalDistanceSqr(target.position()) > square(ARENA_RADIUS + 4.0D)) {
            setTarget(null);
        }
        if (this.tickCount % 10 != 0 || horizontalDistanceSqr(position()) <= square(ARENA_RADIUS + 3.0D)) {
            return;
        }
        Vec3 returnPoint = findArenaReturnPoint(level);
        // When no usable return point exists, the boss is left where it is and tries again ten
        // ticks later.
        if (returnPoint == null) {
            return;
        }
        teleportTo(returnPoint.x, returnPoint.y, returnPoint.z);
        setDeltaMovement(Vec3.ZERO);
        level.sendParticles(BossParticleTheme.RIFT.body(), returnPoint.x, returnPoint.y + getBbHeight() * 0.5D,
                returnPoint.z, 34, 0.9D, 1.4D, 0.9D, 0.12D);
    }

    /**
     * Returns a point only if the altar's chunk is loaded, the block there is still an altar, the
     * altar yields a spawn position, and the boss's box moved there is inside the world border and
     * collides with nothing.
     */
    private Vec3 findArenaReturnPoint(ServerLevel level) {
        if (this.arenaCenter == null
                || !level.hasChunkAt(this.arenaCenter)
                || !(level.getBlockState(this.arenaCenter).getBlock() instanceof VoidCoreAltarBlock)) {
            return null;
        }
        BlockPos returnPos = VoidCoreAltarBlock.findSpawnPos(level, this.arenaCenter);
        if (returnPos == null) {
            return null;
        }
        Vec3 target = Vec3.atBottomCenterOf(returnPos);
        AABB movedBounds = getBoundingBox().move(target.subtract(position()));
        return level.getWorldBorder().isWithinBounds(movedBounds) && level.noCollision(this, movedBounds) ? target : null;
    }

    /**
     * Horizontal squared distance from the centre of the altar block, ignoring height. Callers
     * check that arenaCenter is not null first.
     */
    private double horizontalDistanceSqr(Vec3 position) {
        double dx = position.x - (this.arenaCenter.getX() + 0.5D);
        double dz = position.z - (this.arenaCenter.getZ() + 0.5D);
        return dx * dx + dz * dz;
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * NONE does nothing. Every other mode has its own per-tick timeline.
     */
    private void tickAttack(ServerLevel level) {
        switch (this.attackMode) {
            case RIFT_SLASH -> tickRiftSlash(level);
            case ANCHOR_SLAM -> tickAnchorSlam(level);
            case VOID_PULL -> tickVoidPull(level);
            case SHIELD_BREAK -> tickShieldBreak(level);
            case RIFT_CHARGE -> tickRiftCharge(level);
            case RIFT_STORM -> tickRiftStorm(level);
            default -> {
            }
        }
    }

    /**
     * Timeline: telegraph spiral and arcs from age 0 to 12, the hit at 14, a trailing arc at 18,
     * then recovery until 32.
     */
    private void tickRiftSlash(ServerLevel level) {
        Vec3 body = position().add(0.0D, getBbHeight() * 0.48D, 0.0D);
        if (this.attackAge == 0) {
            level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.HOSTILE, 1.4F, 0.55F);
        }
        if (this.attackAge <= 12) {
            BossFx.chargeSpiral(level, body, this.tickCount, BossParticleTheme.RIFT.body());
            if (this.attackAge % 3 == 0) {
                BossFx.sweepArc(level, position().add(0.0D, 0.05D, 0.0D), this.attackDirection,
                        7.0D, BossParticleTheme.RIFT.spark());
            }
        }
        if (this.attackAge == 14) {
            releaseRiftSlash(level);
        } else if (this.attackAge == 18) {
            BossFx.sweepArc(level, position().add(0.0D, 1.0D, 0.0D), this.attackDirection,
                    8.0D, BossParticleTheme.RIFT.spark());
        }
    }

    /**
     * The damage comes from the ATTACK_DAMAGE attribute, 26 by default. The cone has radius 7.5
     * and a minimum dot of 0.12, about 83 degrees either side of the facing. Scars are laid every
     * 1.1 blocks ahead, each delayed by round(distance × 0.7) ticks, so 1.8 gives 1 and 4.0 gives
     * 3. They appear to travel outward.
     */
    private void releaseRiftSlash(ServerLevel level) {
        Vec3 origin = position().add(0.0D, getBbHeight() * 0.42D, 0.0D);
        level.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_ATTACK,
                SoundSource.HOSTILE, 2.0F, 0.62F);
        level.playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.6F, 0.45F);
        BossFx.sweepArc(level, origin, this.attackDirection, 8.0D, BossParticleTheme.RIFT.spark());
        BossFx.sparkSpray(level, origin, this.attackDirection, 8.5D, BossParticleTheme.RIFT.spark());
        Vec3 impact = origin.add(this.attackDirection.scale(4.5D));
        BossFx.impactBurst(level, impact, BossParticleTheme.RIFT.spark());
        level.sendParticles(BossParticleTheme.RIFT.spark(), impact.x, impact.y, impact.z, 7,
                1.8D, 1.0D, 1.8D, 0.0D);
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        damageConePlayers(level, 7.5D, 0.12D, damage, 1.0D, 0.22D);
        for (double distance = 1.8D; distance <= 8.4D; distance += 1.1D) {
            addRiftScar(position().add(this.attackDirection.scale(distance)), 66, (int) Math.round(distance * 0.7D));
        }
    }

    /**
     * Timeline: charge-up to age 19, with an outer ring at 7.5 and an inner ring contracting every
     * 4 ticks. It shrinks from 6.8 at age 0 to about 2.8 at age 16. The slam lands at 21 and an
     * echo ring follows at 27.
     */
    private void tickAnchorSlam(ServerLevel level) {
        Vec3 center = position();
        Vec3 core = center.add(0.0D, getBbHeight() * 0.48D, 0.0D);
        if (this.attackAge == 0) {
            level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.HOSTILE, 2.0F, 0.48F);
        }
        if (this.attackAge <= 19) {
            BossFx.chargeSpiral(level, core, this.tickCount, BossParticleTheme.RIFT.body());
            if (this.attackAge % 4 == 0) {
                double contraction = 6.8D - (this.attackAge / 19.0D) * 4.8D;
                BossFx.ring(level, center, 7.5D, 56, 0.12D, BossParticleTheme.RIFT.ember());
                BossFx.ring(level, center, contraction, 32, 0.2D, BossParticleTheme.RIFT.ember());
            }
        }
        if (this.attackAge == 21) {
            releaseAnchorSlam(level);
        } else if (this.attackAge == 27) {
            BossFx.ring(level, center, 9.5D, 64, 0.18D, BossParticleTheme.RIFT.ember());
        }
    }

    /**
     * Hits living players within 7.5 blocks for 22 damage and pushes each successfully hurt one
     * horizontally away. Then it leaves 8 arms of 3 delayed scars.
     */
    private void releaseAnchorSlam(ServerLevel level) {
        Vec3 center = position();
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 2.5F, 0.52F);
        level.playSound(null, blockPosition(), SoundEvents.WITHER_BREAK_BLOCK,
                SoundSource.HOSTILE, 2.0F, 0.58F);
        BossFx.groundShockwave(level, center.add(0.0D, 0.15D, 0.0D), 7.5D,
                BossParticleTheme.RIFT.ember());
        BossFx.impactBurst(level, center.add(0.0D, 0.35D, 0.0D), BossParticleTheme.RIFT.spark());
        BossFx.cinematicImpact(level, center, 34.0D, 0.86F, 11, 0x6F55C8);
        level.sendParticles(BossParticleTheme.RIFT.body(), center.x, center.y + 0.5D, center.z,
                64, 3.1D, 0.9D, 3.1D, 0.1D);
        damageAndKnockbackPlayers(level, 7.5D, 22.0F, 1.35D, 0.48D);
        addRadialRiftScars(center, 8, 3, 82);
    }

    /**
     * Timeline: a counter-rotating spiral and a ring that contracts from 18 toward 3 blocks until
     * age 29. A weak pull every 3 ticks draws players within 20 blocks with no damage. The strong
     * pull hits at 31, with residue particles every other tick from 34 to 40.
     */
    private void tickVoidPull(ServerLevel level) {
        Vec3 core = position().add(0.0D, getBbHeight() * 0.58D, 0.0D);
        if (this.attackAge == 0) {
            level.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE,
                    SoundSource.HOSTILE, 2.1F, 0.58F);
        }
        if (this.attackAge <= 29) {
            BossFx.chargeSpiral(level, core, -this.tickCount, BossParticleTheme.RIFT.body());
            if (this.attackAge % 2 == 0) {
                double contraction = 18.0D - (this.attackAge / 29.0D) * 15.0D;
                BossFx.ring(level, core, contraction, 40, 0.0D, BossParticleTheme.RIFT.ember());
            }
            if (this.attackAge % 3 == 0) {
                pullPlayers(level, core, 20.0D, 0.13D, 0.05D, 0.0F, true);
            }
        }
        if (this.attackAge == 31) {
            releaseVoidPull(level, core);
        } else if (this.attackAge >= 34 && this.attackAge <= 40 && this.attackAge % 2 == 0) {
            level.sendParticles(BossParticleTheme.RIFT.body(), core.x, core.y, core.z, 20, 1.2D, 1.2D, 1.2D, 0.22D);
        }
    }

    private void releaseVoidPull(ServerLevel level, Vec3 core) {
        level.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 2.3F, 0.72F);
        level.playSound(null, blockPosition(), ModSounds.RIFT_WARDEN_RIFT.get(),
                SoundSource.HOSTILE, 1.8F, 1.0F);
        // The strong pull adds velocity toward the core before dealing 11 damage. The push happens
        // even if the hurt is refused.
        pullPlayers(level, core, 20.0D, 1.15D, 0.28D, 11.0F, true);
        BossFx.impactBurst(level, core, BossParticleTheme.RIFT.spark());
        for (double radius : new double[]{4.0D, 8.0D, 12.0D, 18.0D}) {
            BossFx.ring(level, core, radius, Math.max(32, (int) (radius * 5.0D)), 0.0D,
                    BossParticleTheme.RIFT.ember());
        }
        level.sendParticles(BossParticleTheme.RIFT.spark(), core.x, core.y, core.z,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(BossParticleTheme.RIFT.body(), core.x, core.y, core.z, 80,
                2.6D, 2.6D, 2.6D, 0.08D);
    }

    /**
     * Timeline: three pulsing rings at 4, 8 and 11 blocks until age 26. The blast comes at 28 and
     * a wider 14-block ring at 35.
     */
    private void tickShieldBreak(ServerLevel level) {
        Vec3 center = position();
        Vec3 core = center.add(0.0D, getBbHeight() * 0.52D, 0.0D);
        if (this.attackAge == 0) {
            level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.HOSTILE, 2.3F, 0.38F);
            level.playSound(null, blockPosition(), SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.HOSTILE, 1.8F, 0.62F);
        }
        if (this.attackAge <= 26) {
            BossFx.chargeSpiral(level, core, this.tickCount * 1.35D, BossParticleTheme.RIFT.body());
            if (this.attackAge % 4 == 0) {
                BossFx.ring(level, center, 4.0D, 28, 0.16D, BossParticleTheme.RIFT.ember());
                BossFx.ring(level, center, 8.0D, 44, 0.20D, BossParticleTheme.RIFT.ember());
                BossFx.ring(level, center, 11.0D, 60, 0.24D, BossParticleTheme.RIFT.ember());
            }
        }
        // When this attack is the stage 0 transition, it keeps pointing players at the
        // stabilizers.
        if (this.phaseTransitionActive && this.attackAge % 4 == 0) {
            drawStabilizerBreakGuidance(level, core);
        }
        if (this.attackAge == 28) {
            releaseShieldBreak(level);
        } else if (this.attackAge == 35) {
            BossFx.ring(level, center, 14.0D, 72, 0.18D, BossParticleTheme.RIFT.ember());
            level.sendParticles(BossParticleTheme.RIFT.body(), core.x, core.y, core.z, 48,
                    2.0D, 2.2D, 2.0D, 0.16D);
        }
    }

    /**
     * Hits living players within 11 blocks for 28 damage with a strong push. Only players whose
     * hurt succeeded get Weakness II for 100 ticks.
     */
    private void releaseShieldBreak(ServerLevel level) {
        Vec3 center = position().add(0.0D, 0.3D, 0.0D);
        level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.HOSTILE, 2.7F, 0.55F);
        level.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 2.2F, 0.48F);
        BossFx.groundShockwave(level, center, 11.0D, BossParticleTheme.RIFT.ember());
        BossFx.impactBurst(level, center.add(0.0D, 2.0D, 0.0D), BossParticleTheme.RIFT.spark());
        BossFx.cinematicImpact(level, center, 44.0D, 1.0F, 14, 0x8D68D8);
        level.sendParticles(BossParticleTheme.RIFT.spark(), center.x, center.y + 2.2D, center.z,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        List<ServerPlayer> victims = damageAndKnockbackPlayers(level, 11.0D, 28.0F, 1.75D, 0.68D);
        for (ServerPlayer player : victims) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1), this);
        }
        addRadialRiftScars(position(), 12, 2, 96);
    }

    /**
     * Timeline: a lane telegraph until age 10. From 12 to 20 the boss dashes, with its velocity
     * set each tick and overriding aiStep's damping, and every other tick it strikes players
     * within 4.5 blocks. A boom sounds at 17 and a closing slash comes at 21.
     */
    private void tickRiftCharge(ServerLevel level) {
        Vec3 center = position();
        Vec3 core = center.add(0.0D, getBbHeight() * 0.48D, 0.0D);
        if (this.attackAge == 0) {
            level.playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.HOSTILE, 1.8F, 0.42F);
            level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.HOSTILE, 1.5F, 1.25F);
        }
        if (this.attackAge <= 10) {
            BossFx.chargeSpiral(level, core, this.tickCount * 1.4D, BossParticleTheme.RIFT.body());
            if (this.attackAge % 2 == 0) {
                drawChargeLane(level, center, this.attackDirection, 11.0D);
            }
        }
        if (this.attackAge >= 12 && this.attackAge <= 20) {
            setDeltaMovement(this.attackDirection.x * 1.05D, Math.max(getDeltaMovement().y, 0.05D),
                    this.attackDirection.z * 1.05D);
            if (this.attackAge % 2 == 0) {
                Vec3 trail = position().subtract(this.attackDirection.scale(1.5D)).add(0.0D, 0.35D, 0.0D);
                BossFx.ring(level, trail, 1.8D, 24, 0.0D, BossParticleTheme.RIFT.ember());
                addRiftScar(position(), 56, 0);
                damageChargeVictims(level, 4.5D, 24.0F);
            }
        }
        if (this.attackAge == 17) {
            level.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.HOSTILE, 1.8F, 1.35F);
            BossFx.impactBurst(level, core.add(this.attackDirection.scale(1.5D)), BossParticleTheme.RIFT.spark());
        } else if (this.attackAge == 21) {
            releaseChargeSlash(level);
        }
    }

    /**
     * Draws three parallel particle lines along the dash path, 2.2 blocks either side of the
     * centre line, with dots every 1.2 blocks from 1.5 blocks out.
     */
    private void drawChargeLane(ServerLevel level, Vec3 origin, Vec3 direction, double length) {
        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x).normalize();
        for (double distance = 1.5D; distance <= length; distance += 1.2D) {
            Vec3 center = origin.add(direction.scale(distance)).add(0.0D, 0.12D, 0.0D);
            for (double offset : new double[]{-2.2D, 0.0D, 2.2D}) {
                Vec3 point = center.add(side.scale(offset));
                level.sendParticles(offset == 0.0D ? BossParticleTheme.RIFT.spark() : BossParticleTheme.RIFT.spark(),
                        point.x, point.y, point.z, 1, 0.04D, 0.03D, 0.04D, 0.0D);
            }
        }
    }

    /**
     * The UUID is recorded before hurt is called, so a player struck once by the dash, even if the
     * hurt is refused, is also skipped by the closing slash of the same charge.
     */
    private void damageChargeVictims(ServerLevel level, double radius, float damage) {
        for (ServerPlayer player : nearbyVictims(level, radius)) {
            if (!this.attackHits.add(player.getUUID())) {
                continue;
            }
            if (player.hurt(damageSources().mobAttack(this), damage)) {
                player.setDeltaMovement(player.getDeltaMovement().add(
                        this.attackDirection.x * 1.2D, 0.35D, this.attackDirection.z * 1.2D));
                player.hurtMarked = true;
            }
            BossFx.impactBurst(level, player.position().add(0.0D, 0.8D, 0.0D), BossParticleTheme.RIFT.spark());
        }
    }

    private void releaseChargeSlash(ServerLevel level) {
        Vec3 origin = position().add(0.0D, getBbHeight() * 0.40D, 0.0D);
        level.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_ATTACK,
                SoundSource.HOSTILE, 2.1F, 0.82F);
        BossFx.sweepArc(level, origin, this.attackDirection, 7.0D, BossParticleTheme.RIFT.spark());
        BossFx.sparkSpray(level, origin, this.attackDirection, 8.0D, BossParticleTheme.RIFT.spark());
        damageChargeVictims(level, 6.0D, 20.0F);
        BossFx.groundShockwave(level, position().add(0.0D, 0.1D, 0.0D), 5.5D,
                BossParticleTheme.RIFT.ember());
    }

    /**
     * Timeline: marks are chosen at age 8, warnings run until 37, the marks erupt at 40, and an
     * aftershock shockwave follows at 46.
     */
    private void tickRiftStorm(ServerLevel level) {
        Vec3 center = position();
        Vec3 core = center.add(0.0D, getBbHeight() * 0.58D, 0.0D);
        if (this.attackAge == 0) {
            level.playSound(null, blockPosition(), SoundEvents.WITHER_SPAWN,
                    SoundSource.HOSTILE, 2.1F, 1.45F);
            level.playSound(null, blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE,
                    SoundSource.HOSTILE, 2.3F, 0.42F);
        }
        if (this.attackAge == 8) {
            prepareStormMarks(level);
        }
        if (this.attackAge <= 37) {
            if (this.attackAge % 2 == 0) {
                BossFx.chargeSpiral(level, core, this.tickCount * 1.7D, BossParticleTheme.RIFT.body());
            }
            if (this.attackAge % 4 == 0) {
                double radius = 3.0D + this.attackAge * 0.22D;
                BossFx.ring(level, core, radius, 24, 0.0D, BossParticleTheme.RIFT.ember());
            }
            tickStormWarnings(level);
        }
        if (this.phaseTransitionActive && this.attackAge % 4 == 0) {
            drawStabilizerBreakGuidance(level, core);
        }
        if (this.attackAge == 40) {
            releaseRiftStorm(level, core);
        } else if (this.attackAge == 46) {
            BossFx.groundShockwave(level, center.add(0.0D, 0.12D, 0.0D), 15.0D,
                    BossParticleTheme.RIFT.ember());
        }
    }

    /**
     * Draws markers and flows from each expected stabilizer into the altar, then from the altar to
     * the boss.
     */
    private void drawStabilizerBreakGuidance(ServerLevel level, Vec3 bossCore) {
        if (this.arenaCenter == null) {
            return;
        }
        Vec3 altarCore = Vec3.atCenterOf(this.arenaCenter).add(0.0D, 0.65D, 0.0D);
        for (BlockPos stabilizerPos : VoidCoreAltarBlock.findStabilizerPositions(level, this.arenaCenter)) {
            Vec3 stabilizer = Vec3.atCenterOf(stabilizerPos).add(0.0D, 0.55D, 0.0D);
            BossFx.guidanceMarker(level, stabilizer, BossParticleTheme.RIFT.ember());
            BossFx.guidanceFlow(level, stabilizer, altarCore, BossParticleTheme.RIFT.ember(),
                    BossParticleTheme.RIFT.ember(), this.tickCount);
        }
        BossFx.guidanceMarker(level, altarCore, BossParticleTheme.RIFT.ember());
        BossFx.guidanceFlow(level, altarCore, bossCore, BossParticleTheme.RIFT.ember(),
                BossParticleTheme.RIFT.ember(), this.tickCount);
    }

    /**
     * Marks up to four living players' positions within 26 blocks. It adds eight ring points
     * alternating between 6 and 10 blocks, rotated by a random offset, so the pattern differs each
     * cast.
     */
    private void prepareStormMarks(ServerLevel level) {
        this.stormMarks.clear();
        for (ServerPlayer player : nearbyVictims(level, 26.0D)) {
            if (this.stormMarks.size() < 4) {
                this.stormMarks.add(player.position());
            }
        }
        int radialMarks = 8;
        double offset = this.random.nextDouble() * Math.PI;
        for (int i = 0; i < radialMarks; i++) {
            double angle = Math.PI * 2.0D * i / radialMarks + offset;
            double radius = i % 2 == 0 ? 6.0D : 10.0D;
            this.stormMarks.add(position().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius));
        }
    }

    /**
     * Pulses rings at ages 12, 24 and 36. On even ticks it raises a particle column 0.08 blocks
     * higher per tick, so at age 36 it stands 2.49 blocks above the mark.
     */
    private void tickStormWarnings(ServerLevel level) {
        if (this.attackAge < 8 || this.stormMarks.isEmpty()) {
            return;
        }
        boolean pulse = this.attackAge == 12 || this.attackAge == 24 || this.attackAge == 36;
        for (int i = 0; i < this.stormMarks.size(); i++) {
            Vec3 mark = this.stormMarks.get(i);
            if (pulse) {
                BossFx.ring(level, mark, 2.7D, 12, 0.12D, BossParticleTheme.RIFT.ember());
            }
            if (this.attackAge % 2 == 0) {
                level.sendParticles(i % 2 == 0 ? BossParticleTheme.RIFT.spark() : BossParticleTheme.RIFT.spark(),
                        mark.x, mark.y + 0.25D + (this.attackAge - 8) * 0.08D, mark.z,
                        1, 0.12D, 0.22D, 0.12D, 0.0D);
            }
        }
    }

    private void releaseRiftStorm(ServerLevel level, Vec3 core) {
        level.playSound(null, blockPosition(), SoundEvents.END_PORTAL_SPAWN,
                SoundSource.HOSTILE, 2.4F, 0.72F);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 2.5F, 0.82F);
        // Hits are cleared here so that, across all marks, each player is struck at most once,
        // even where marks overlap.
        this.attackHits.clear();
        for (Vec3 mark : this.stormMarks) {
            BossFx.areaBurst(level, mark.add(0.0D, 0.2D, 0.0D), BossParticleTheme.RIFT.spark());
            level.sendParticles(BossParticleTheme.RIFT.spark(), mark.x, mark.y + 0.4D, mark.z,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
            for (ServerPlayer player : nearbyPlayers(level, mark, 3.0D, true)) {
                if (!this.attackHits.add(player.getUUID())) {
                    continue;
                }
                // Players within 3 blocks of a mark take 26 damage and are pushed away from that
                // mark. A player standing exactly on it gets no push.
                if (player.hurt(damageSources().mobAttack(this), 26.0F)) {
                    Vec3 away = player.position().subtract(mark).multiply(1.0D, 0.0D, 1.0D);
                    if (away.lengthSqr() > 0.0001D) {
                        Vec3 force = away.normalize().scale(1.15D);
                        player.setDeltaMovement(player.getDeltaMovement().add(force.x, 0.55D, force.z));
                        player.hurtMarked = true;
                    }
                }
            }
            addRiftScar(mark, 100, 0);
        }
        BossFx.impactBurst(level, core, BossParticleTheme.RIFT.spark());
        BossFx.groundShockwave(level, position().add(0.0D, 0.15D, 0.0D), 12.0D,
                BossParticleTheme.RIFT.ember());
        BossFx.cinematicImpact(level, position(), 48.0D, 1.0F, 14, 0x7655C9);
    }

    /**
     * Strikes players inside a horizontal cone around attackDirection. A player almost exactly on
     * top of the boss skips the angle test and is hit. Knockback goes along the attack facing, not
     * away from the boss.
     */
    private void damageConePlayers(ServerLevel level, double radius, double minimumDot, float damage,
                                   double horizontalForce, double verticalForce) {
        for (ServerPlayer player : nearbyVictims(level, radius)) {
            Vec3 toVictim = player.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
            if (toVictim.lengthSqr() > 0.0001D && this.attackDirection.dot(toVictim.normalize()) < minimumDot) {
                continue;
            }
            if (player.hurt(damageSources().mobAttack(this), damage)) {
                player.setDeltaMovement(player.getDeltaMovement().add(
                        this.attackDirection.x * horizontalForce, verticalForce,
                        this.attackDirection.z * horizontalForce));
                player.hurtMarked = true;
            }
        }
    }

    /**
     * Returns only the players whose hurt call succeeded, so follow-up effects reach only real
     * hits.
     */
    private List<ServerPlayer> damageAndKnockbackPlayers(ServerLevel level, double radius, float damage,
                                                         double horizontalForce, double verticalForce) {
        List<ServerPlayer> hitPlayers = new ArrayList<>();
        for (ServerPlayer player : nearbyVictims(level, radius)) {
            if (!player.hurt(damageSources().mobAttack(this), damage)) {
                continue;
            }
            hitPlayers.add(player);
            Vec3 away = player.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
            if (away.lengthSqr() > 0.0001D) {
                Vec3 force = away.normalize().scale(horizontalForce);
                player.setDeltaMovement(player.getDeltaMovement().add(force.x, verticalForce, force.z));
                player.hurtMarked = true;
            }
        }
        return hitPlayers;
    }

    /**
     * Adds a velocity toward the core's horizontal position each call, aimed from the player's
     * mid-body. Damage is dealt only when positive, and the flow line is drawn only when asked
     * for.
     */
    private void pullPlayers(ServerLevel level, Vec3 core, double radius, double horizontalForce,
                             double verticalForce, float damage, boolean drawFlow) {
        for (ServerPlayer player : nearbyVictims(level, radius)) {
            Vec3 playerCenter = player.position().add(0.0D, 0.8D, 0.0D);
            Vec3 towardCore = core.subtract(playerCenter);
            Vec3 horizontal = towardCore.multiply(1.0D, 0.0D, 1.0D);
            if (horizontal.lengthSqr() > 0.0001D) {
                Vec3 force = horizontal.normalize().scale(horizontalForce);
                player.setDeltaMovement(player.getDeltaMovement().add(force.x, verticalForce, force.z));
                player.hurtMarked = true;
            }
            if (damage > 0.0F) {
                player.hurt(damageSources().mobAttack(this), damage);
            }
            if (drawFlow) {
                BossFx.guidanceFlow(level, playerCenter, core, BossParticleTheme.RIFT.ember(),
                        BossParticleTheme.RIFT.ember(), this.tickCount);
            }
        }
    }

    private List<ServerPlayer> nearbyVictims(ServerLevel level, double radius) {
        return nearbyPlayers(level, position(), radius, true);
    }

    /**
     * Gathers players from a cube, then keeps those inside the true 3D sphere. Spectators are
     * always excluded, and dead players are dropped only when requireAlive is set.
     */
    private List<ServerPlayer> nearbyPlayers(ServerLevel level, Vec3 center, double radius, boolean requireAlive) {
        AABB area = new AABB(center, center).inflate(radius);
        double radiusSqr = radius * radius;
        return level.getEntitiesOfClass(ServerPlayer.class, area, player -> {
            if (player.isSpectator()) {
                return false;
            }
            if (requireAlive && !player.isAlive()) {
                return false;
            }
            return player.distanceToSqr(center.x, center.y, center.z) <= radiusSqr;
        });
    }

    /**
     * Falls back to the boss's look direction when the target is on top of it, and then to +Z, so
     * the result is always a unit horizontal vector.
     */
    private Vec3 horizontalDirectionTo(LivingEntity target) {
        Vec3 direction = target.position().subtract(position()).multiply(1.0D, 0.0D, 1.0D);
        if (direction.lengthSqr() < 0.0001D) {
            direction = getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        }
        if (direction.lengthSqr() < 0.0001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.normalize();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // While the rechallenge binding blocks combat, only damage that bypasses invulnerability
        // gets through.
        if (!this.level().isClientSide && this.level() instanceof ServerLevel level
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && isDeepRechallengeCombatBlocked(level)) {
            return false;
        }
        // Damage caused by hostile mobs is ignored, so monsters cannot wear the boss down.
        if (!this.level().isClientSide && source.getEntity() instanceof Enemy) {
            return false;
        }
        // A non-spectator player who hits the boss becomes a participant and is taken as the
        // target if there is none.
        if (!this.level().isClientSide && source.getEntity() instanceof ServerPlayer attacker && !attacker.isSpectator()) {
            registerParticipant(attacker);
            if (this.getTarget() == null) {
                this.setTarget(attacker);
            }
        }
        // The floor is captured before super.hurt. A hit that crosses it is judged against the
        // floor of the stage the hit started in. A hit during the transition attack, whose stage
        // is ending, arms nothing.
        float floor = currentMechanicFloor();
        boolean hurt = super.hurt(source, amount);
        // Arms the transition directly on the damaging hit, without waiting for the next aiStep
        // check.
        if (!this.level().isClientSide && hurt && this.phaseGateStage < 2 && !this.phaseTransitionActive
                && BossPhaseGate.reachedFloor(this, floor)) {
            this.phaseTransitionPending = true;
        }
        return hurt;
    }

    /**
     * Melee contact never deals damage itself. If the boss is idle, it starts a rift slash whose
     * release deals the damage. It always reports no hit.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (this.level() instanceof ServerLevel level && isDeepRechallengeCombatBlocked(level)) {
            return false;
        }
        if (this.attackMode == AttackMode.NONE && target instanceof LivingEntity living) {
            beginAttack(AttackMode.RIFT_SLASH, RIFT_SLASH_DURATION, "rift_slash", living);
            return false;
        }
        return false;
    }

    /**
     * Places arms × layers scars in rings 2.5 blocks apart, each outer layer delayed 3 more ticks.
     * The anchor slam's 8 × 3 gives 24 scars at 2.5, 5.0 and 7.5 blocks with delays of 3, 6 and 9.
     */
    private void addRadialRiftScars(Vec3 center, int arms, int layers, int lifetime) {
        double offset = this.random.nextDouble() * Math.PI;
        for (int arm = 0; arm < arms; arm++) {
            double angle = Math.PI * 2.0D * arm / arms + offset;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            for (int layer = 1; layer <= layers; layer++) {
                double distance = layer * 2.5D;
                addRiftScar(center.add(direction.scale(distance)), lifetime, layer * 3);
            }
        }
    }

    private void addRiftScar(Vec3 position, int lifetime, int delay) {
        // Evicts from the front of the list, which holds the oldest scars, until there is room for
        // one more.
        while (this.riftScars.size() >= MAX_RIFT_SCARS) {
            this.riftScars.remove(0);
        }
        this.riftScars.add(new RiftScar(position, lifetime, delay));
    }

    /**
     * A scar first waits out its delay, then ages. It bursts on its first visible tick, flickers
     * on multiples of 3 and 7, and is removed once its age reaches its lifetime. It lives for
     * delay plus lifetime ticks in total.
     */
    private void tickRiftScars(ServerLevel level) {
        Iterator<RiftScar> iterator = this.riftScars.iterator();
        while (iterator.hasNext()) {
            RiftScar scar = iterator.next();
            if (scar.delay > 0) {
                scar.delay--;
                continue;
            }
            scar.age++;
            if (scar.age == 1) {
                level.sendParticles(BossParticleTheme.RIFT.body(), scar.position.x, scar.position.y + 0.12D,
                        scar.position.z, 8, 0.22D, 0.10D, 0.22D, 0.08D);
            }
            if (scar.age % 3 == 0) {
                level.sendParticles(BossParticleTheme.RIFT.spark(), scar.position.x, scar.position.y + 0.12D,
                        scar.position.z, 2, 0.20D, 0.04D, 0.20D, 0.03D);
            }
            if (scar.age % 7 == 0) {
                level.sendParticles(BossParticleTheme.RIFT.spark(), scar.position.x, scar.position.y + 0.20D,
                        scar.position.z, 1, 0.12D, 0.08D, 0.12D, 0.01D);
            }
            if (scar.age >= scar.lifetime) {
                iterator.remove();
            }
        }
    }

    /**
     * Plays a shockwave and three rings at 2.4, 4.8 and 7.2 blocks, with particle counts rising
     * per ring.
     */
    private void playEntranceFx(ServerLevel level) {
        Vec3 center = position();
        level.playSound(null, blockPosition(), SoundEvents.WARDEN_EMERGE,
                SoundSource.HOSTILE, 2.2F, 0.62F);
        BossFx.groundShockwave(level, center.add(0.0D, 0.15D, 0.0D), 6.5D, BossParticleTheme.RIFT.ember());
        for (int ring = 1; ring <= 3; ring++) {
            double radius = ring * 2.4D;
            BossFx.ring(level, center, radius, 24 + ring * 8, 0.2D + ring * 0.08D, BossParticleTheme.RIFT.ember());
        }
        level.sendParticles(BossParticleTheme.RIFT.body(), center.x, center.y + getBbHeight() * 0.5D,
                center.z, 56, 1.8D, 2.4D, 1.8D, 0.08D);
    }

    @Override
    public void die(DamageSource source) {
        // The previous dead flag makes sure rewards and altar release run once, and only when
        // super.die actually marked the boss dead.
        boolean wasDead = this.dead;
        super.die(source);
        if (wasDead || !this.dead || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        triggerAnim("state_controller", "death");
        this.riftScars.clear();
        this.stormMarks.clear();
        this.attackHits.clear();

        double rewardRadius = ServerConfig.BOSS_REWARD_RADIUS.get();
        boolean hasEligibleParticipant = false;
        boolean firstKillDrop = false;
        // Only participants within the reward radius count, dead or alive. A player whose record
        // cannot take the kill is told so and gives no first-kill bonus. A single first-time
        // killer is enough for the improved drops.
        for (ServerPlayer player : nearbyPlayers(level, position(), rewardRadius, false)) {
            if (!this.participants.contains(player.getUUID())) {
                continue;
            }
            boolean firstKill = !EchoAbilityManager.hasDefeatedBoss(player, EchoPermission.RIFT_WARDEN_ID);
            hasEligibleParticipant = true;
            if (!EchoAbilityManager.markBossDefeated(player, EchoPermission.RIFT_WARDEN_ID)) {
                player.sendSystemMessage(Component.translatable("message.unknown_echoes.progress_record.full"));
                continue;
            }
            firstKillDrop |= firstKill;
        }
        if (hasEligibleParticipant) {
            // One shared drop set for the whole group. It gives 3 to 5 rift shards, 2 anchor
            // shards on a first kill and 1 otherwise, 2 to 4 ore scraps, and a research rubbing
            // that is guaranteed on a first kill and 25% likely otherwise.
            BossMaterialRewards.drop(this, new ItemStack(ModItems.VOID_RIFT_SHARD.get(), 3 + this.random.nextInt(3)));
            BossMaterialRewards.drop(this, new ItemStack(ModItems.SPACE_ANCHOR_SHARD.get(), firstKillDrop ? 2 : 1));
            BossMaterialRewards.drop(this, new ItemStack(ModItems.DEEP_ORE_SCRAP.get(), 2 + this.random.nextInt(3)));
            if (firstKillDrop || this.random.nextFloat() < 0.25F) {
                BossMaterialRewards.drop(this, new ItemStack(ModItems.VOID_RESEARCH_RUBBING.get()));
            }
        }
        // A bound boss releases its altar through the rechallenge binding.
        if (this.arenaCenter != null) {
            finishDeepRechallenge(level);
        }

        Vec3 core = position().add(0.0D, getBbHeight() * 0.52D, 0.0D);
        BossFx.impactBurst(level, core, BossParticleTheme.RIFT.spark());
        for (int ring = 1; ring <= 5; ring++) {
            double radius = ring * 2.2D;
            BossFx.ring(level, core, radius, 28 + ring * 8, 0.0D,
                    ring % 2 == 0 ? BossParticleTheme.RIFT.ember() : BossParticleTheme.RIFT.ember());
        }
        level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 3, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(BossParticleTheme.RIFT.body(), core.x, core.y, core.z, 220,
                3.4D, 3.2D, 3.4D, 0.42D);
        level.sendParticles(BossParticleTheme.RIFT.body(), core.x, core.y, core.z, 80,
                2.2D, 2.8D, 2.2D, 0.18D);
        level.playSound(null, blockPosition(), SoundEvents.WITHER_DEATH,
                SoundSource.HOSTILE, 2.5F, 0.72F);
        level.playSound(null, blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                SoundSource.HOSTILE, 2.2F, 0.45F);
    }

    private static int decrement(int value) {
        // Counts down to zero and stays there.
        return value > 0 ? value - 1 : 0;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Viewers of the entity are the boss bar's audience.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    public void registerParticipant(ServerPlayer player) {
        // Known players are always re-accepted. New ones are added only while the set is below the
        // cap.
        if (!player.isSpectator() && (this.participants.contains(player.getUUID()) || this.participants.size() < BossNbtData.MAX_PARTICIPANTS)) {
            this.participants.add(player.getUUID());
        }
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Keeps the boss bar title in step with a renamed boss.
        this.bossEvent.setName(getDisplayName());
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // The boss never despawns by distance. checkDespawn below is emptied for the same reason.
        return false;
    }

    @Override
    public void checkDespawn() {
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.RIFT_WARDEN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.RIFT_WARDEN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.RIFT_WARDEN_DEATH.get();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("PhaseGateStage", this.phaseGateStage);
        tag.putInt("ScaledParticipants", this.scaledParticipants);
        // An attack is not saved, so a transition that was mid-attack is stored as pending. After
        // reload the stabilizers must be activated again, because their set is not saved either.
        tag.putBoolean("PhaseTransitionPending", this.phaseTransitionPending || this.phaseTransitionActive);
        if (this.arenaCenter != null) {
            tag.putIntArray("ArenaCenter", new int[]{this.arenaCenter.getX(), this.arenaCenter.getY(), this.arenaCenter.getZ()});
        }
        ListTag participantsTag = new ListTag();
        for (UUID uuid : this.participants) {
            participantsTag.add(NbtUtils.createUUID(uuid));
        }
        tag.put("Participants", participantsTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The stage is clamped to 0..2, and the attack state is reset, because attacks never
        // survive a reload.
        this.phaseGateStage = Math.max(0, Math.min(2, tag.getInt("PhaseGateStage")));
        this.phaseTransitionPending = tag.getBoolean("PhaseTransitionPending");
        this.phaseTransitionActive = false;
        this.scaledParticipants = BossNbtData.clampParticipantScale(tag.getInt("ScaledParticipants"));
        this.attackMode = AttackMode.NONE;
        this.attackAge = 0;
        this.attackDuration = 0;
        BossNbtData.loadUuids(tag, "Participants", this.participants, BossNbtData.MAX_PARTICIPANTS);
        // The arena is re-bound only when BossNbtData returns a position, which also restores the
        // home restriction.
        BlockPos loadedArena = BossNbtData.loadPositionNear(tag, "ArenaCenter", blockPosition(), 64, 32);
        if (loadedArena != null) {
            bindArena(loadedArena);
        }
        if (hasCustomName()) {
            this.bossEvent.setName(getDisplayName());
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Movement blends between walk and idle over 5 ticks. The attack and state controllers
        // play nothing until triggerAnim names one of their keys.
        controllers.add(new AnimationController<>(this, "movement", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        controllers.add(new AnimationController<>(this, "attack_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("rift_slash", RIFT_SLASH)
                .triggerableAnim("anchor_slam", ANCHOR_SLAM)
                .triggerableAnim("void_pull", VOID_PULL)
                .triggerableAnim("shield_break", SHIELD_BREAK)
                .triggerableAnim("rift_charge", RIFT_CHARGE)
                .triggerableAnim("rift_storm", RIFT_STORM));
        controllers.add(new AnimationController<>(this, "state_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("awaken", AWAKEN)
                .triggerableAnim("phase_lock", PHASE_LOCK)
                .triggerableAnim("phase_open", PHASE_OPEN)
                .triggerableAnim("storm_call", STORM_CALL)
                .triggerableAnim("death", DEATH));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * Must be called after every change to the attack fields so that the client's copy does not
     * lag.
     */
    private void syncVisualAttackState() {
        this.entityData.set(DATA_VISUAL_ATTACK_MODE, this.attackMode.ordinal());
        this.entityData.set(DATA_VISUAL_ATTACK_AGE, this.attackAge);
        this.entityData.set(DATA_VISUAL_ATTACK_DURATION, this.attackDuration);
    }

    /**
     * These getters read the synched values, so they give the same answer on client and server.
     */
    @Override
    public int visualAttackMode() {
        return this.entityData.get(DATA_VISUAL_ATTACK_MODE);
    }

    @Override
    public int visualAttackAge() {
        return this.entityData.get(DATA_VISUAL_ATTACK_AGE);
    }

    @Override
    public int visualAttackDuration() {
        return this.entityData.get(DATA_VISUAL_ATTACK_DURATION);
    }

    /**
     * The ordinal is what clients receive through synched data, so reordering these constants
     * changes the numbers that visual code sees.
     */
    private enum AttackMode {
        NONE,
        RIFT_SLASH,
        ANCHOR_SLAM,
        VOID_PULL,
        SHIELD_BREAK,
        RIFT_CHARGE,
        RIFT_STORM
    }

    /**
     * A scar's delay counts down first, then its age counts up to its fixed lifetime. Only
     * tickRiftScars mutates them.
     */
    private static final class RiftScar {
        private final Vec3 position;
        private final int lifetime;
        private int delay;
        private int age;

        private RiftScar(Vec3 position, int lifetime, int delay) {
            this.position = position;
            this.lifetime = lifetime;
            this.delay = delay;
        }
    }
}
