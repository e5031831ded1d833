/*
 * Runs a server-driven boss monster that chooses one telegraphed attack at a time, plays its
 * particle warnings and applies its hits on fixed ticks of a countdown. When health falls to the
 * enrage threshold, the boss freezes until calibration nodes around its altar are activated; it
 * then plays an invulnerable core-break sequence and fights on with shorter cooldowns and larger
 * patterns. Each tick, aiStep runs shared systems first: the arena tether, the participant scan,
 * regeneration, void scars and ambient particles. It then either holds the phase lock, advances
 * the current attack, or counts down cooldowns and picks a new attack. Attack state is mirrored
 * into synced entity data for client rendering, and participants, cooldowns, phase flags and the
 * arena centre are saved to NBT.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.deep.DeepCalibrationNodeBlock;
import cn.calnelor.unknown_echoes.block.deep.GravityCoreAltarBlock;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.entity.EntityHitboxProfiles;
import cn.calnelor.unknown_echoes.event.CommonEvents;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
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

/**
 * Hostile boss entity with GeckoLib animations. Through its interfaces it reports a phase damage
 * floor, visual attack state for renderers, and the altar it is bound to for rechallenge handling.
 */
public class VoidProphet extends Monster
        implements GeoEntity, PhaseGatedBoss, BossVisualState, DeepRechallengeBoundBoss {
    /**
     * Synced attack state that clients read through visualAttackMode, visualAttackAge and
     * visualAttackDuration. Only syncVisualAttackState writes these on the server; this field
     * stores the AttackMode ordinal.
     */
    private static final EntityDataAccessor<Integer> DATA_VISUAL_ATTACK_MODE =
            SynchedEntityData.defineId(VoidProphet.class, EntityDataSerializers.INT);
    /**
     * Number of ticks elapsed in the current attack, derived as duration minus the remaining
     * attackTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_VISUAL_ATTACK_AGE =
            SynchedEntityData.defineId(VoidProphet.class, EntityDataSerializers.INT);
    /**
     * Total length in ticks of the current attack; it is 0 when idle.
     */
    private static final EntityDataAccessor<Integer> DATA_VISUAL_ATTACK_DURATION =
            SynchedEntityData.defineId(VoidProphet.class, EntityDataSerializers.INT);

    /**
     * Idle loops forever on the movement controller. The remaining animations play once, and only
     * when triggerAnim fires them by the names registered in registerControllers.
     */
    private static final RawAnimation IDLE_ANIM =
            RawAnimation.begin().thenLoop("animation.void_prophet.idle");
    private static final RawAnimation SPELL_SWAY_ANIM =
            RawAnimation.begin().then("animation.void_prophet.spell_sway", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SHORT_HOP_ANIM =
            RawAnimation.begin().then("animation.void_prophet.short_hop", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SPATIAL_REND_ANIM =
            RawAnimation.begin().then("animation.void_prophet.spatial_rend", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation GRAVITY_RECOIL_ANIM =
            RawAnimation.begin().then("animation.void_prophet.gravity_recoil", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CORE_BREAK_ANIM =
            RawAnimation.begin().then("animation.void_prophet.core_break", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation VOID_LANCE_ANIM =
            RawAnimation.begin().then("animation.void_prophet.void_lance", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CONSTELLATION_ANIM =
            RawAnimation.begin().then("animation.void_prophet.constellation", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation AWAKEN_ANIM =
            RawAnimation.begin().then("animation.void_prophet.awaken", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation OMEN_ANIM =
            RawAnimation.begin().then("animation.void_prophet.omen", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CALIBRATE_ANIM =
            RawAnimation.begin().then("animation.void_prophet.calibrate", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation COLLAPSE_ANIM =
            RawAnimation.begin().then("animation.void_prophet.collapse", Animation.LoopType.PLAY_ONCE);
    /**
     * Max health before scaling. With a multiplier of 1.0 and three participants,
     * updateDynamicScaling sets (680 + 220 * 2) * 1.0 = 1120.
     */
    private static final double BASE_MAX_HEALTH = 680.0D;
    private static final double HEALTH_PER_EXTRA_PLAYER = 220.0D;
    /**
     * A rift is 22 blocks long and centred on the target, so it reaches 11 blocks past the target
     * on each side. Players within 1.35 blocks of the segment, a band 2.7 blocks wide, are hit.
     */
    private static final double REND_LENGTH = 22.0D;
    private static final double REND_HALF_WIDTH = 1.35D;
    /**
     * Reach of the gravity recoil pull. It also sets the size of the warning ring, which starts at
     * 2 + 10 = 12 blocks.
     */
    private static final double GRAVITY_RADIUS = 10.0D;
    /**
     * Horizontal radius of each lance blast. It is used both for the warning ring and for the
     * exact hit circle.
     */
    private static final double LANCE_BLAST_RADIUS = 2.35D;
    /**
     * Home radius passed to restrictTo. The target is dropped beyond 24 blocks from the altar
     * centre, and the boss is pulled back beyond 23 blocks.
     */
    private static final double ARENA_RADIUS = 20.0D;
    /**
     * Fraction of max health that arms the phase lock. At 680 max health the lock arms at 306, and
     * phaseDamageFloor reports the same value until the transition happens.
     */
    private static final float ENRAGE_THRESHOLD = 0.45F;

    /**
     * The ordinal of each constant is sent to clients through DATA_VISUAL_ATTACK_MODE. Reordering
     * or inserting constants therefore changes the integers that client-side readers receive.
     */
    private enum AttackMode {
        NONE,
        SHORT_HOP,
        SPATIAL_REND,
        GRAVITY_RECOIL,
        CONSTELLATION,
        VOID_LANCE,
        CORE_BREAK
    }

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Purple notched boss bar. Players are added and removed as they start and stop tracking the
     * entity, and its progress is updated every tick in tickBossSystems.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * UUIDs of players counted for rewards and health scaling. registerParticipant caps new
     * entries at BossNbtData.MAX_PARTICIPANTS, and the set is saved with the entity.
     */
    private final Set<UUID> participants = new HashSet<>();
    /**
     * Attack geometry chosen when an attack starts and read on each tick of that attack. These
     * lists are cleared when a new attack of the same kind starts or when the core break begins,
     * and they are not saved.
     */
    private final List<LineRift> rendLines = new ArrayList<>();
    private final List<Vec3> constellationMarks = new ArrayList<>();
    private final List<Vec3> lanceMarks = new ArrayList<>();
    /**
     * Delayed explosions left behind by short hops. They tick every aiStep on their own, so they
     * keep counting down during other attacks and during the phase lock.
     */
    private final List<VoidScar> voidScars = new ArrayList<>();
    /**
     * Distinct node positions activated during the current phase lock. The set is cleared when the
     * lock arms and again when it breaks.
     */
    private final Set<BlockPos> phaseMechanismNodes = new HashSet<>();
    /**
     * The current attack and its remaining ticks. attackTicks is decremented after each attack
     * tick, and the mode returns to NONE when it reaches 0.
     */
    private AttackMode attackMode = AttackMode.NONE;
    private int attackTicks = 0;
    /**
     * Cooldowns in ticks; the starting values delay each attack after spawning. They count down
     * only on idle ticks, not during an attack or the phase lock.
     */
    private int blinkCooldown = 45;
    private int rendCooldown = 75;
    private int gravityCooldown = 120;
    private int constellationCooldown = 35;
    private int lanceCooldown = 90;
    /**
     * Ticks since the boss last had a living target. Regeneration starts once this passes 120.
     */
    private int outOfCombatTicks = 0;
    /**
     * Highest participant count already applied to max health, so scaling only ever adds the
     * difference.
     */
    private int scaledParticipants = 1;
    /**
     * Limits how often a player is told the boss is protected during the core break: at most once
     * per 40 ticks.
     */
    private int protectedMessageCooldown;
    /**
     * Set by the core break. It switches cooldowns to the shorter omen values and makes the rend,
     * constellation, lance and ambient particles larger or more frequent.
     */
    private boolean enraged = false;
    /**
     * Triggered means the lock has been broken for good. Pending means the boss is frozen until
     * the calibration nodes are activated. While pending is set, the triggered branch of the
     * arming check cannot run again.
     */
    private boolean phaseTransitionTriggered = false;
    private boolean phaseTransitionPending = false;
    private boolean awakenPlayed = false;
    /**
     * Altar block position the boss is bound to, or null when unbound. While it is null, the
     * tether, return point and guidance are all skipped.
     */
    private BlockPos arenaCenter;

    public VoidProphet(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 120;
        // The boss bar also darkens the sky for players who see it.
        this.bossEvent.setDarkenScreen(true);
    }

    /**
     * The bounding box comes from EntityHitboxProfiles rather than from fixed entity dimensions.
     * setYRot refreshes it after every yaw change.
     */
    @Override
    protected AABB makeBoundingBox() {
        return EntityHitboxProfiles.make(this);
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        EntityHitboxProfiles.refresh(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Before the first server sync, clients see idle mode, age 0 and duration 0.
        builder.define(DATA_VISUAL_ATTACK_MODE, AttackMode.NONE.ordinal());
        builder.define(DATA_VISUAL_ATTACK_AGE, 0);
        builder.define(DATA_VISUAL_ATTACK_DURATION, 0);
    }

    /**
     * Base attribute set. MAX_HEALTH starts at BASE_MAX_HEALTH and is later overwritten by dynamic
     * scaling.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 22.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 56.0D)
                .add(Attributes.STEP_HEIGHT, 1.25D);
    }

    /**
     * Movement closes in on the target within 32 blocks and otherwise wanders. For targeting,
     * retaliation against the last attacker comes before the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MoveTowardsTargetGoal(this, 0.9D, 32.0F));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 28.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Server-side order matters. The rechallenge binding can skip the whole tick, including
     * vanilla movement. Presence is revalidated every 20 ticks and the boss is discarded when that
     * fails. Shared systems run before the lock and attack branches, so the tether, regeneration
     * and scars keep working while the boss is frozen or attacking.
     */
    @Override
    public void aiStep() {
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel
                && this.tickDeepRechallengeBinding(serverLevel)) {
            return;
        }
        super.aiStep();
        if (this.level().isClientSide || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Discarding here goes through the override below, which frees the altar because the boss
        // is not dying.
        if (this.isAlive() && this.tickCount % 20 == 0
                && !this.registerDeepRechallengePresence(serverLevel)) {
            this.discard();
            return;
        }

        if (this.tickCount % 20 == 0) {
            CommonEvents.noteMainBossPresence(serverLevel);
        }
        this.tickBossSystems(serverLevel);
        this.tickVoidScars(serverLevel);
        this.spawnAmbientVoid(serverLevel);
        // The awaken animation plays only the first time a target is acquired. The flag is not
        // saved, so it can play again after a reload.
        if (!this.awakenPlayed && this.getTarget() != null) {
            this.awakenPlayed = true;
            this.triggerAnim("state_controller", "awaken");
        }
        // Below the threshold the boss locks itself until every calibration node has been activated
        if (!this.phaseTransitionTriggered && !this.phaseTransitionPending
                && this.getHealth() <= this.getMaxHealth() * ENRAGE_THRESHOLD) {
            // The node set starts empty, so activations that happened before the lock armed do not
            // count.
            this.phaseTransitionPending = true;
            this.phaseMechanismNodes.clear();
            this.triggerAnim("state_controller", "omen");
            this.broadcastNearby(serverLevel, Component.translatable(
                    "message.unknown_echoes.void_prophet.phase_locked"));
        }
        // The lock only freezes the boss once any attack already running has finished. While
        // frozen, cooldowns do not tick, and the boss only draws guidance from the nodes to
        // itself.
        if (this.phaseTransitionPending && this.attackMode == AttackMode.NONE) {
            this.getNavigation().stop();
            this.drawCalibrationBreakGuidance(serverLevel, this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D));
            this.syncVisualAttackState();
            return;
        }
        // During an attack, navigation is stopped and horizontal velocity is multiplied by 0.45
        // each tick, so the boss quickly slows almost to a stop. Vertical velocity is left alone,
        // so gravity still applies. The visual state is published before the tick, so it carries
        // the attackTicks value from before the decrement.
        if (this.attackMode != AttackMode.NONE) {
            this.getNavigation().stop();
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.45D, 1.0D, 0.45D));
            this.syncVisualAttackState();
            this.tickActiveAttack(serverLevel);
            return;
        }

        // Idle path: cooldowns drop by one, then at most one attack may start this tick.
        this.tickCooldowns();
        this.tryStartAttack(serverLevel);
        this.syncVisualAttackState();
    }

    /**
     * Runs every server tick whatever the boss is doing, except when aiStep returned early.
     */
    private void tickBossSystems(ServerLevel serverLevel) {
        this.enforceArenaBoundary(serverLevel);
        if (this.protectedMessageCooldown > 0) {
            this.protectedMessageCooldown--;
        }
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.outOfCombatTicks = 0;
            // Once a second while fighting, every non-spectator player within the reward radius
            // becomes a participant. The box query is narrowed to a true sphere by the distance
            // check.
            if (this.tickCount % 20 == 0) {
                double radius = ServerConfig.BOSS_REWARD_RADIUS.get();
                for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class,
                        this.getBoundingBox().inflate(radius),
                        candidate -> !candidate.isSpectator()
                                && candidate.distanceToSqr(this) <= radius * radius)) {
                    this.registerParticipant(player);
                }
                if (ServerConfig.BOSS_DYNAMIC_SCALING.get()) {
                    this.updateDynamicScaling();
                }
            }
        } else if (++this.outOfCombatTicks > 120 && this.outOfCombatTicks % 20 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(this.getMaxHealth() * 0.015F);
        }
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    /**
     * Takes an immutable copy of the centre and restricts home to a radius of 20 blocks around it.
     * Also called when loading so the restriction is restored.
     */
    public void bindArena(BlockPos center) {
        this.arenaCenter = center.immutable();
        this.restrictTo(this.arenaCenter, (int) ARENA_RADIUS);
    }

    /**
     * The altar used by the deep rechallenge binding. It is null for an unbound boss.
     */
    @Override
    public BlockPos deepRechallengeAltar() {
        return this.arenaCenter;
    }

    /**
     * Presence is registered as soon as the boss enters a level; if registration is refused, the
     * boss is removed immediately.
     */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (this.level() instanceof ServerLevel level && !this.registerDeepRechallengePresence(level)) {
            this.discard();
        }
    }

    /** A bound boss taken out of the world without dying frees its altar. */
    @Override
    public void discard() {
        // The isRemoved check stops a repeated discard from clearing presence twice. A dying boss
        // is handled in die through finishDeepRechallenge instead.
        if (!this.isRemoved() && !this.isDeadOrDying() && this.level() instanceof ServerLevel level) {
            this.clearDeepRechallengePresence(level);
        }
        super.discard();
    }

    /**
     * Distances are horizontal only and are measured from the centre of the altar block.
     */
    private void enforceArenaBoundary(ServerLevel level) {
        if (this.arenaCenter == null) {
            return;
        }
        LivingEntity target = this.getTarget();
        // Targets more than 24 blocks from the altar (576 squared) are dropped, so the boss does
        // not chase out of the arena.
        if (target != null && this.horizontalDistanceSqr(target.position()) > square(ARENA_RADIUS + 4.0D)) {
            this.setTarget(null);
        }
        // The tether is checked every 10 ticks and acts only beyond 23 blocks. For example, a boss
        // 25 blocks out gives 625, which is more than 529, so it is pulled back.
        if (this.tickCount % 10 != 0
                || this.horizontalDistanceSqr(this.position()) <= square(ARENA_RADIUS + 3.0D)) {
            return;
        }

        Vec3 returnPoint = this.findArenaReturnPoint(level);
        if (returnPoint == null) {
            return;
        }
        // Momentum is cleared after teleporting so the boss does not slide straight back out.
        this.teleportTo(returnPoint.x, returnPoint.y, returnPoint.z);
        this.setDeltaMovement(Vec3.ZERO);
        level.sendParticles(BossParticleTheme.VOID_PROPHET.body(), returnPoint.x,
                returnPoint.y + this.getBbHeight() * 0.5D, returnPoint.z,
                28, 0.8D, 1.2D, 0.8D, 0.1D);
    }

    /**
     * Returns null, and the boss stays where it is, when the altar chunk is unloaded, when the
     * altar block is gone, when no spawn position is found, or when the boss's box would leave the
     * world border or collide at the destination.
     */
    private Vec3 findArenaReturnPoint(ServerLevel level) {
        if (this.arenaCenter == null || !level.hasChunkAt(this.arenaCenter)
                || !(level.getBlockState(this.arenaCenter).getBlock() instanceof GravityCoreAltarBlock)) {
            return null;
        }

        BlockPos returnPos = GravityCoreAltarBlock.findSpawnPos(level, this.arenaCenter);
        if (returnPos == null) {
            return null;
        }
        Vec3 target = Vec3.atBottomCenterOf(returnPos);
        // Collision is tested with the boss's current box moved by the offset to the target, so
        // the boss's own size is taken into account.
        AABB movedBounds = this.getBoundingBox().move(target.subtract(this.position()));
        return level.getWorldBorder().isWithinBounds(movedBounds)
                && level.noCollision(this, movedBounds)
                ? target : null;
    }

    /**
     * Requires arenaCenter to be non-null. Height is ignored, so a boss far above the altar still
     * counts as close.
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
     * Health only ever scales up. Nothing happens unless the participant count exceeds the count
     * already applied. For example, going from 1 to 3 participants with a multiplier of 1.0 sets
     * max health to 1120 and heals 440, so the boss gains the added health instead of dropping in
     * ratio.
     */
    private void updateDynamicScaling() {
        int count = Math.max(1, this.participants.size());
        if (count <= this.scaledParticipants) {
            return;
        }
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            double multiplier = ServerConfig.DEEP_BOSS_HEALTH_MULTIPLIER.get();
            maxHealth.setBaseValue((BASE_MAX_HEALTH + HEALTH_PER_EXTRA_PLAYER * (count - 1)) * multiplier);
            // The heal uses only the new players (count - scaledParticipants), so raising the
            // count again later does not double-heal.
            this.heal((float) (HEALTH_PER_EXTRA_PLAYER * (count - this.scaledParticipants) * multiplier));
        }
        this.scaledParticipants = count;
    }

    /**
     * Each timer stops at 0, so a ready attack stays ready until tryStartAttack uses it.
     */
    private void tickCooldowns() {
        if (this.blinkCooldown > 0) {
            this.blinkCooldown--;
        }
        if (this.rendCooldown > 0) {
            this.rendCooldown--;
        }
        if (this.gravityCooldown > 0) {
            this.gravityCooldown--;
        }
        if (this.constellationCooldown > 0) {
            this.constellationCooldown--;
        }
        if (this.lanceCooldown > 0) {
            this.lanceCooldown--;
        }
    }

    /**
     * After enrage the omen value applies; for example, the rend cooldown drops from 125 to 86
     * ticks.
     */
    private int phaseCooldown(int normal, int omen) {
        return this.enraged ? omen : normal;
    }

    /**
     * Picks the first ready attack in a fixed priority order, each with its own range. The squared
     * limits are 100 (10 blocks) for gravity, 1024 (32 blocks) for the lance and 484 (22 blocks)
     * for the rend. Constellation and hop have no range limit. For a target 15 blocks away (225),
     * gravity is skipped even when ready, and the lance is tried next.
     */
    private void tryStartAttack(ServerLevel serverLevel) {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        double distanceSq = this.distanceToSqr(target);
        if (this.gravityCooldown <= 0 && distanceSq <= 100.0D) {
            this.startGravityRecoil(serverLevel);
        } else if (this.lanceCooldown <= 0 && distanceSq <= 1024.0D) {
            this.startVoidLance(serverLevel, target);
        } else if (this.rendCooldown <= 0 && distanceSq <= 484.0D) {
            this.startSpatialRend(serverLevel, target);
        } else if (this.constellationCooldown <= 0) {
            this.startConstellation(serverLevel, target);
        } else if (this.blinkCooldown <= 0) {
            this.startShortHop(serverLevel, target);
        }
    }

    /**
     * Each handler sees the value of attackTicks before it is decremented. A 32-tick attack
     * therefore sees 32 down to 1, and events keyed on a value such as 5 fire on a fixed tick of
     * that countdown.
     */
    private void tickActiveAttack(ServerLevel serverLevel) {
        switch (this.attackMode) {
            case SHORT_HOP -> this.tickShortHop(serverLevel);
            case SPATIAL_REND -> this.tickSpatialRend(serverLevel);
            case GRAVITY_RECOIL -> this.tickGravityRecoil(serverLevel);
            case CONSTELLATION -> this.tickConstellation(serverLevel);
            case VOID_LANCE -> this.tickVoidLance(serverLevel);
            case CORE_BREAK -> this.tickCoreBreak(serverLevel);
            case NONE -> {
            }
        }
        if (--this.attackTicks <= 0) {
            this.attackMode = AttackMode.NONE;
        }
    }

    /**
     * An 18-tick blink. Its cooldown starts at launch, not when the blink ends.
     */
    private void startShortHop(ServerLevel serverLevel, LivingEntity target) {
        this.attackMode = AttackMode.SHORT_HOP;
        this.attackTicks = 18;
        this.blinkCooldown = this.phaseCooldown(105, 72);
        this.triggerAnim("attack_controller", "short_hop");
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.PORTAL_AMBIENT,
                SoundSource.HOSTILE, 1.8F, 0.55F);
        this.getLookControl().setLookAt(target, 40.0F, 40.0F);
    }

    /**
     * Charge particles run every tick. The teleport happens when attackTicks reaches 10, the 9th
     * tick of the hop, and the remaining ticks are effects only.
     */
    private void tickShortHop(ServerLevel serverLevel) {
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
        spiral(serverLevel, core, 1.4D, this.attackTicks * 0.60D, BossParticleTheme.VOID_PROPHET.body());
        if ((this.attackTicks & 1) == 0) {
            BossFx.converge(serverLevel, core, 1.4D + this.attackTicks * 0.04D, 10,
                    BossParticleTheme.VOID_PROPHET.body());
        }
        if (this.attackTicks != 10) {
            return;
        }
        // If the target has died or is gone at the teleport tick, no blink happens, and the rest
        // of the hop just plays out.
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        Vec3 oldPos = this.position();
        Vec3 destination = this.findSafeHop(serverLevel, target);
        // A scar with a 26-tick fuse is left at the spot the boss leaves, so standing where it was
        // becomes dangerous.
        this.voidScars.add(new VoidScar(oldPos.add(0.0D, 0.1D, 0.0D), 26));
        this.teleportTo(destination.x, destination.y, destination.z);
        this.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the velocity reset reach clients along with the teleport.
        this.hurtMarked = true;
        serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), oldPos.x, oldPos.y + this.getBbHeight() * 0.5D, oldPos.z,
                70, 1.0D, 2.2D, 1.0D, 0.12D);
        serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), destination.x, destination.y + this.getBbHeight() * 0.5D,
                destination.z, 90, 1.1D, 2.4D, 1.1D, 0.18D);
        drawLine(serverLevel, oldPos.add(0.0D, 1.0D, 0.0D), destination.add(0.0D, 1.0D, 0.0D),
                0.7D, BossParticleTheme.VOID_PROPHET.spark());
        BossFx.helix(serverLevel, oldPos.add(0.0D, 1.2D, 0.0D), destination.add(0.0D, 1.2D, 0.0D),
                0.32D, BossParticleTheme.VOID_PROPHET.body());
        BossFx.cinematicImpact(serverLevel, destination, 20.0D, 0.24F, 4, 0x5E3A94);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 2.2F, 0.65F);
    }

    /**
     * Tries up to 12 random angles on the far side of the target from the boss (baseAngle + PI,
     * spread ±0.7 PI) at 4.5 to 9.5 blocks, each at five heights from +2 to -2. A spot is accepted
     * when the block below the feet is loaded and has a sturdy top, and the moved box stays inside
     * the border without colliding. If all 60 candidates fail, the current position is returned,
     * so the teleport stays in place.
     */
    private Vec3 findSafeHop(ServerLevel level, LivingEntity target) {
        double baseAngle = Math.atan2(this.getZ() - target.getZ(), this.getX() - target.getX());
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = baseAngle + Math.PI + (this.random.nextDouble() - 0.5D) * Math.PI * 1.4D;
            double distance = 4.5D + this.random.nextDouble() * 5.0D;
            double x = target.getX() + Math.cos(angle) * distance;
            double z = target.getZ() + Math.sin(angle) * distance;
            for (int dy = 2; dy >= -2; dy--) {
                double y = target.getY() + dy;
                BlockPos floor = BlockPos.containing(x, y - 0.1D, z);
                if (!level.hasChunkAt(floor) || !level.getBlockState(floor).isFaceSturdy(level, floor,
                        Direction.UP)) {
                    continue;
                }
                AABB movedBox = this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ());
                if (level.getWorldBorder().isWithinBounds(movedBox) && level.noCollision(this, movedBox)) {
                    return new Vec3(x, y, z);
                }
            }
        }
        return this.position();
    }

    /**
     * Iterates backwards so that removing a finished scar by index does not skip the next one.
     */
    private void tickVoidScars(ServerLevel serverLevel) {
        if (this.voidScars.isEmpty()) {
            return;
        }
        for (int i = this.voidScars.size() - 1; i >= 0; i--) {
            VoidScar scar = this.voidScars.get(i);
            // The ring widens as the fuse burns, from 0.7 at 26 ticks left to 0.7 + 26 * 0.045 =
            // 1.87 at the end.
            double radius = 0.7D + (26 - scar.ticks) * 0.045D;
            if (scar.ticks % 2 == 0) {
                ring(serverLevel, scar.position, radius, 12, BossParticleTheme.VOID_PROPHET.body());
                serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), scar.position.x, scar.position.y + 0.5D, scar.position.z,
                        3, radius * 0.4D, 0.5D, radius * 0.4D, 0.01D);
            }
            if (scar.ticks % 4 == 0) {
                BossFx.lockSigil(serverLevel, scar.position, 3.2D, 1.0D - scar.ticks / 26.0D,
                        this.tickCount, BossParticleTheme.VOID_PROPHET.ember());
            }
            // On expiry, players within 3.2 blocks take 45% of attack damage (9.9 at the base 22)
            // and are pushed outward and upward.
            if (--scar.ticks <= 0) {
                this.damagePlayersNear(serverLevel, scar.position, 3.2D,
                        (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.45F, 0.65D, 0.35D, false);
                serverLevel.sendParticles(ParticleTypes.FLASH, scar.position.x, scar.position.y + 0.6D, scar.position.z,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
                serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), scar.position.x, scar.position.y + 0.6D,
                        scar.position.z, 45, 0.9D, 0.7D, 0.9D, 0.25D);
                serverLevel.playSound(null, BlockPos.containing(scar.position),
                        SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 1.4F, 1.45F);
                this.voidScars.remove(i);
            }
        }
    }

    /**
     * Rifts are laid out once at the start, around where the target stood, so the target can dodge
     * during the windup.
     */
    private void startSpatialRend(ServerLevel serverLevel, LivingEntity target) {
        this.attackMode = AttackMode.SPATIAL_REND;
        this.attackTicks = 32;
        this.rendCooldown = this.phaseCooldown(125, 86);
        this.rendLines.clear();
        Vec3 center = target.position().add(0.0D, 0.1D, 0.0D);
        // Facing is the flat direction from the boss to the target. When the boss is directly over
        // the target, it falls back to +X to avoid normalizing a zero vector.
        Vec3 facing = center.subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
        if (facing.lengthSqr() < 0.0001D) {
            facing = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            facing = facing.normalize();
        }
        // The enraged form fans three rifts at -60°, 0° and +60° (i = 0, 1, 2 gives (i - 1) * PI /
        // 3). The normal form has a single rift along the facing.
        int lineCount = this.enraged ? 3 : 1;
        for (int i = 0; i < lineCount; i++) {
            double angle = lineCount == 1 ? 0.0D : (i - 1) * Math.PI / 3.0D;
            Vec3 direction = rotateHorizontal(facing, angle);
            // Origin is placed half a length behind the centre, so each line spans the target's
            // position symmetrically.
            this.rendLines.add(new LineRift(center.subtract(direction.scale(REND_LENGTH / 2.0D)), direction, REND_LENGTH));
        }
        this.triggerAnim("attack_controller", "spatial_rend");
        serverLevel.playSound(null, this.blockPosition(), ModSounds.VOID_PROPHET_SONIC.get(), SoundSource.HOSTILE, 2.1F, 1.0F);
    }

    /**
     * Warning particles every 1.25 blocks on even ticks, plus a flowing guide every 4 ticks. The
     * hit lands when attackTicks is 5, after 27 ticks of warning.
     */
    private void tickSpatialRend(ServerLevel serverLevel) {
        if ((this.attackTicks & 1) == 0) {
            for (LineRift line : this.rendLines) {
                for (double d = 0.0D; d <= line.length; d += 1.25D) {
                    Vec3 point = line.origin.add(line.direction.scale(d));
                    serverLevel.sendParticles(this.attackTicks % 3 == 0
                                    ? BossParticleTheme.VOID_PROPHET.spark() : BossParticleTheme.VOID_PROPHET.spark(),
                            point.x, point.y, point.z, 1, 0.08D, 0.04D, 0.08D, 0.0D);
                }
                if (this.attackTicks % 4 == 0) {
                    BossFx.guidanceFlow(serverLevel, line.origin.add(0.0D, 0.16D, 0.0D),
                            line.origin.add(line.direction.scale(line.length)).add(0.0D, 0.16D, 0.0D),
                            BossParticleTheme.VOID_PROPHET.ember(), BossParticleTheme.VOID_PROPHET.ember(), this.tickCount);
                }
            }
        }
        if (this.attackTicks % 5 == 0) {
            Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.62D, 0.0D);
            spiral(serverLevel, core, 1.8D, this.attackTicks * 0.45D, BossParticleTheme.VOID_PROPHET.body());
        }
        if (this.attackTicks == 5) {
            this.releaseSpatialRend(serverLevel);
        }
    }

    /**
     * The shared hit set means a player standing where the enraged fan overlaps is damaged once,
     * not once per rift.
     */
    private void releaseSpatialRend(ServerLevel serverLevel) {
        Set<UUID> hit = new HashSet<>();
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.85F;
        for (LineRift line : this.rendLines) {
            Vec3 end = line.origin.add(line.direction.scale(line.length));
            AABB bounds = new AABB(line.origin, end).inflate(REND_HALF_WIDTH, 3.5D, REND_HALF_WIDTH);
            for (Player player : serverLevel.getEntitiesOfClass(Player.class, bounds,
                    p -> p.isAlive() && !p.isSpectator() && !hit.contains(p.getUUID()))) {
                // The player is projected flat onto the segment, clamped to its ends, to find the
                // nearest point. For example, a player 3 blocks beyond the end is measured from
                // the endpoint, not from the infinite line.
                Vec3 relative = player.position().subtract(line.origin).multiply(1.0D, 0.0D, 1.0D);
                double along = Math.max(0.0D, Math.min(line.length, relative.dot(line.direction)));
                Vec3 nearest = line.origin.add(line.direction.scale(along));
                Vec3 away = player.position().subtract(nearest).multiply(1.0D, 0.0D, 1.0D);
                // The AABB query over-selects near diagonal lines; this exact check keeps only
                // players within 1.35 blocks of the segment.
                if (away.horizontalDistanceSqr() > REND_HALF_WIDTH * REND_HALF_WIDTH) {
                    continue;
                }
                if (player.hurt(this.damageSources().mobAttack(this), damage)) {
                    // Knockback points away from the rift. A player exactly on the line is pushed
                    // perpendicular to it instead, using (-dz, dx).
                    Vec3 knock = away.lengthSqr() > 0.0001D ? away.normalize()
                            : new Vec3(-line.direction.z, 0.0D, line.direction.x);
                    player.setDeltaMovement(player.getDeltaMovement().add(knock.x * 0.85D, 0.28D, knock.z * 0.85D));
                    player.hurtMarked = true;
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0));
                }
                // The player is recorded even when hurt refused the damage, so later rifts do not
                // try again in the same release.
                hit.add(player.getUUID());
            }
            for (double d = 0.0D; d <= line.length; d += 0.55D) {
                Vec3 point = line.origin.add(line.direction.scale(d));
                serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), point.x, point.y + 0.25D, point.z,
                        2, 0.18D, 0.25D, 0.18D, 0.08D);
                if ((int) (d * 10.0D) % 22 == 0) {
                    serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), point.x, point.y + 0.15D, point.z,
                            1, 0.05D, 0.10D, 0.05D, 0.0D);
                }
            }
            BossFx.helix(serverLevel, line.origin.add(0.0D, 0.35D, 0.0D), end.add(0.0D, 0.35D, 0.0D),
                    0.42D, BossParticleTheme.VOID_PROPHET.body());
        }
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 2.4F, 1.65F);
        BossFx.cinematicImpact(serverLevel, this.position(), 34.0D, 0.66F, 8, 0x7651C9);
    }

    /**
     * A 36-tick close-range attack, chosen only when the target is within 10 blocks.
     */
    private void startGravityRecoil(ServerLevel serverLevel) {
        this.attackMode = AttackMode.GRAVITY_RECOIL;
        this.attackTicks = 36;
        this.gravityCooldown = this.phaseCooldown(185, 132);
        this.triggerAnim("attack_controller", "gravity_recoil");
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                SoundSource.HOSTILE, 2.0F, 0.45F);
    }

    /**
     * The pull happens in the first half, then there are two hits: an inward tug at 18 and an
     * outward blast at 3.
     */
    private void tickGravityRecoil(ServerLevel serverLevel) {
        Vec3 center = this.position().add(0.0D, 0.35D, 0.0D);
        // The warning ring shrinks with the countdown, from 2 + 10 = 12 blocks at 36 to about 2.3
        // blocks at 1.
        double warningRadius = 2.0D + GRAVITY_RADIUS * this.attackTicks / 36.0D;
        if ((this.attackTicks & 1) == 0) {
            ring(serverLevel, center, warningRadius, 28, BossParticleTheme.VOID_PROPHET.body());
            ring(serverLevel, center, Math.max(1.0D, warningRadius * 0.58D), 18,
                    BossParticleTheme.VOID_PROPHET.body());
            spiral(serverLevel, center.add(0.0D, 2.0D, 0.0D), 2.2D, (36 - this.attackTicks) * 0.65D,
                    BossParticleTheme.VOID_PROPHET.body());
        }
        if (this.attackTicks > 3 && this.attackTicks % 3 == 0) {
            BossFx.converge(serverLevel, center.add(0.0D, 1.0D, 0.0D), Math.max(2.0D, warningRadius), 14,
                    BossParticleTheme.VOID_PROPHET.body());
        }

        // Players within 10 blocks are pulled at 36, 33, 30, 27, 24 and 21, six pulls in all.
        if (this.attackTicks > 18 && this.attackTicks % 3 == 0) {
            pullPlayers(serverLevel, center, GRAVITY_RADIUS, 0.18D);
        }
        // The mid hit reaches 7 blocks for 40% of attack damage, and pull = true reverses the
        // knockback so players are drawn toward the boss.
        if (this.attackTicks == 18) {
            damagePlayersNear(serverLevel, center, 7.0D,
                    (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.40F, 0.90D, 0.22D, true);
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), center.x, center.y + 1.0D, center.z,
                    55, 3.5D, 1.2D, 3.5D, 0.18D);
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.END_PORTAL_SPAWN,
                    SoundSource.HOSTILE, 1.8F, 1.65F);
            BossFx.cinematicImpact(serverLevel, center, 28.0D, 0.42F, 5, 0x4F367A);
        }
        // The final blast reaches 8.5 blocks for 75% of attack damage with strong outward
        // knockback, catching players the earlier pull drew in.
        if (this.attackTicks == 3) {
            damagePlayersNear(serverLevel, center, 8.5D,
                    (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75F, 1.65D, 0.55D, false);
            for (int band = 1; band <= 3; band++) {
                ring(serverLevel, center, band * 3.0D, 32, BossParticleTheme.VOID_PROPHET.body());
            }
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), center.x, center.y + 1.0D, center.z,
                    4, 1.5D, 1.0D, 1.5D, 0.0D);
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), center.x, center.y + 1.0D, center.z,
                    120, 2.0D, 2.2D, 2.0D, 0.35D);
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 2.5F, 0.55F);
            BossFx.cinematicImpact(serverLevel, center, 34.0D, 0.90F, 11, 0x7C4DC3);
        }
    }

    /**
     * The first mark is always the target's position. The remaining marks are spread evenly around
     * it at 2 PI / (count - 1) with up to 0.5 rad of jitter, 2.8 to 7 blocks out. That gives 4
     * marks normally (target plus three about 120° apart) and 7 when enraged.
     */
    private void startConstellation(ServerLevel serverLevel, LivingEntity target) {
        this.attackMode = AttackMode.CONSTELLATION;
        this.attackTicks = 36;
        this.constellationCooldown = this.phaseCooldown(145, 102);
        this.constellationMarks.clear();
        this.constellationMarks.add(target.position().add(0.0D, 0.1D, 0.0D));
        int count = this.enraged ? 7 : 4;
        for (int i = 1; i < count; i++) {
            double angle = Math.PI * 2.0D * i / (count - 1) + this.random.nextDouble() * 0.5D;
            double distance = 2.8D + this.random.nextDouble() * 4.2D;
            this.constellationMarks.add(target.position().add(Math.cos(angle) * distance, 0.1D, Math.sin(angle) * distance));
        }
        this.triggerAnim("attack_controller", "constellation");
        serverLevel.playSound(null, this.blockPosition(), ModSounds.VOID_PROPHET_SUMMON.get(),
                SoundSource.HOSTILE, 2.0F, 1.0F);
    }

    /**
     * Ring radius grows with the countdown from 0.9 at 36 to 0.9 + 32 * 0.035 = 2.02 at the
     * detonation tick. Guides link each mark to the next in a closed loop.
     */
    private void tickConstellation(ServerLevel serverLevel) {
        double radius = 0.90D + (36 - this.attackTicks) * 0.035D;
        if ((this.attackTicks & 1) == 0) {
            for (int index = 0; index < this.constellationMarks.size(); index++) {
                Vec3 mark = this.constellationMarks.get(index);
                ring(serverLevel, mark, radius, 12, index % 2 == 0 ? BossParticleTheme.VOID_PROPHET.body()
                        : BossParticleTheme.VOID_PROPHET.body());
                if (this.attackTicks % 4 == 0) {
                    serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), mark.x, mark.y + 0.25D, mark.z,
                            3, radius * 0.5D, 0.05D, radius * 0.5D, 0.0D);
                    serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), mark.x, mark.y + 2.8D, mark.z,
                            1, 0.05D, 0.2D, 0.05D, 0.01D);
                }
            }
        }
        if (this.attackTicks % 4 == 0) {
            for (int index = 0; index < this.constellationMarks.size(); index++) {
                Vec3 from = this.constellationMarks.get(index);
                Vec3 to = this.constellationMarks.get((index + 1) % this.constellationMarks.size());
                BossFx.guidanceFlow(serverLevel, from.add(0.0D, 0.20D, 0.0D), to.add(0.0D, 0.20D, 0.0D),
                        BossParticleTheme.VOID_PROPHET.ember(), BossParticleTheme.VOID_PROPHET.ember(), this.tickCount + index * 3L);
                BossFx.lockSigil(serverLevel, from, 2.35D, 1.0D - this.attackTicks / 36.0D,
                        this.tickCount + index, BossParticleTheme.VOID_PROPHET.ember());
            }
        }
        // The detonation happens at attackTicks 4, after 32 ticks of warning.
        if (this.attackTicks == 4) {
            this.detonateConstellation(serverLevel);
        }
    }

    /**
     * Each mark hits a square box 4.7 blocks wide, from 1 block below to 4 above, with no circular
     * check. Corners therefore count, and the shared set limits each player to one hit.
     */
    private void detonateConstellation(ServerLevel serverLevel) {
        Set<UUID> hit = new HashSet<>();
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.65F;
        for (Vec3 mark : this.constellationMarks) {
            for (Player player : serverLevel.getEntitiesOfClass(Player.class,
                    new AABB(mark.x - 2.35D, mark.y - 1.0D, mark.z - 2.35D,
                            mark.x + 2.35D, mark.y + 4.0D, mark.z + 2.35D),
                    p -> p.isAlive() && !p.isSpectator() && !hit.contains(p.getUUID()))) {
                // A hit deals 65% of attack damage (14.3 at base), then briefly levitates and
                // darkens the player.
                if (player.hurt(this.damageSources().mobAttack(this), damage)) {
                    player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 24, 0));
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
                }
                hit.add(player.getUUID());
            }
            serverLevel.sendParticles(ParticleTypes.FLASH, mark.x, mark.y + 0.7D, mark.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), mark.x, mark.y + 0.8D, mark.z,
                    38, 0.75D, 1.3D, 0.75D, 0.16D);
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), mark.x, mark.y + 0.7D, mark.z,
                    24, 0.45D, 1.0D, 0.45D, 0.20D);
        }

        for (int i = 0; i < this.constellationMarks.size(); i++) {
            drawLine(serverLevel, this.constellationMarks.get(i),
                    this.constellationMarks.get((i + 1) % this.constellationMarks.size()),
                    0.45D, BossParticleTheme.VOID_PROPHET.spark());
        }
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.HOSTILE, 2.3F, 0.5F);
        // getFirst is the mark placed on the target, so the impact centres there.
        BossFx.cinematicImpact(serverLevel, this.constellationMarks.getFirst(), 34.0D,
                0.62F, 7, 0x8253B5);
    }

    /**
     * The first lance drops under the target. The rest sit evenly around it from a random starting
     * angle with ±0.175 rad of jitter, 3.6 to 8.4 blocks out: 4 lances in total normally, 6 when
     * enraged.
     */
    private void startVoidLance(ServerLevel serverLevel, LivingEntity target) {
        this.attackMode = AttackMode.VOID_LANCE;
        this.attackTicks = 34;
        this.lanceCooldown = this.phaseCooldown(165, 116);
        this.lanceMarks.clear();
        Vec3 targetCenter = target.position();
        this.lanceMarks.add(findLanceGround(serverLevel, targetCenter));
        int count = this.enraged ? 6 : 4;
        double phaseOffset = this.random.nextDouble() * Math.PI * 2.0D;
        for (int i = 1; i < count; i++) {
            double angle = phaseOffset + Math.PI * 2.0D * (i - 1) / (count - 1)
                    + (this.random.nextDouble() - 0.5D) * 0.35D;
            double distance = 3.6D + this.random.nextDouble() * 4.8D;
            Vec3 candidate = targetCenter.add(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            this.lanceMarks.add(findLanceGround(serverLevel, candidate));
        }
        this.triggerAnim("attack_controller", "void_lance");
        this.getLookControl().setLookAt(target, 45.0F, 45.0F);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE,
                SoundSource.HOSTILE, 2.2F, 1.65F);
    }

    /**
     * Scans downward from 2 blocks above the candidate, ten blocks in all, for the first loaded
     * block with a sturdy top, and places the mark 0.05 above that top. For example, a candidate
     * at y 64.0 starts at block 66; if block 63 is the floor, the mark sits at 64.05. Without a
     * floor, the candidate height plus 0.1 is kept.
     */
    private Vec3 findLanceGround(ServerLevel level, Vec3 candidate) {
        BlockPos start = BlockPos.containing(candidate.x, candidate.y + 2.0D, candidate.z);
        for (int offset = 0; offset <= 9; offset++) {
            BlockPos floor = start.below(offset);
            if (level.hasChunkAt(floor) && level.getBlockState(floor)
                    .isFaceSturdy(level, floor, Direction.UP)) {
                return new Vec3(candidate.x, floor.getY() + 1.05D, candidate.z);
            }
        }
        return new Vec3(candidate.x, candidate.y + 0.1D, candidate.z);
    }

    /**
     * The inner ring closes from 0.75 + 34 * 0.055 = 2.62 toward 0.8, and the lance tip sinks from
     * 10.12 blocks as the countdown runs. The detonation comes at 7.
     */
    private void tickVoidLance(ServerLevel serverLevel) {
        double closingRadius = 0.75D + this.attackTicks * 0.055D;
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.68D, 0.0D);
        if ((this.attackTicks & 1) == 0) {
            for (int index = 0; index < this.lanceMarks.size(); index++) {
                Vec3 mark = this.lanceMarks.get(index);
                ring(serverLevel, mark, LANCE_BLAST_RADIUS, 18, BossParticleTheme.VOID_PROPHET.body());
                ring(serverLevel, mark.add(0.0D, 0.04D, 0.0D), closingRadius, 14,
                        index % 2 == 0 ? BossParticleTheme.VOID_PROPHET.body()
                                : BossParticleTheme.VOID_PROPHET.body());
                double lanceHeight = 4.0D + this.attackTicks * 0.18D;
                serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), mark.x, mark.y + lanceHeight, mark.z,
                        2, 0.12D, 0.5D, 0.12D, 0.015D);
                if (this.attackTicks % 4 == 0) {
                    drawLine(serverLevel, mark.add(0.0D, 0.15D, 0.0D), mark.add(0.0D, lanceHeight + 2.0D, 0.0D),
                            1.15D, BossParticleTheme.VOID_PROPHET.spark());
                    drawLine(serverLevel, core, mark.add(0.0D, lanceHeight, 0.0D), 1.4D,
                            BossParticleTheme.VOID_PROPHET.body());
                }
            }
        }
        if (this.attackTicks % 4 == 0) {
            // Progress runs from 0 at the start to about 0.9 by the last multiple of 4. It drives
            // the sigil and the comet fall.
            double progress = 1.0D - this.attackTicks / 34.0D;
            for (int index = 0; index < this.lanceMarks.size(); index++) {
                Vec3 mark = this.lanceMarks.get(index);
                BossFx.lockSigil(serverLevel, mark, LANCE_BLAST_RADIUS, progress,
                        this.tickCount + index, BossParticleTheme.VOID_PROPHET.ember());
                BossFx.comet(serverLevel, mark, 11.0D, progress, BossParticleTheme.VOID_PROPHET.body());
            }
        }
        if (this.attackTicks % 3 == 0) {
            spiral(serverLevel, core, 2.4D, (34 - this.attackTicks) * 0.70D,
                    BossParticleTheme.VOID_PROPHET.body());
        }
        if (this.attackTicks == 7) {
            this.detonateVoidLances(serverLevel);
        }
    }

    /**
     * Each column covers from 1 below the mark to 10 above it, so jumping does not escape it. A
     * horizontal circle test of radius 2.35 then trims the box corners.
     */
    private void detonateVoidLances(ServerLevel serverLevel) {
        Set<UUID> hit = new HashSet<>();
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.55F;
        for (Vec3 mark : this.lanceMarks) {
            AABB area = new AABB(mark.x - LANCE_BLAST_RADIUS, mark.y - 1.0D, mark.z - LANCE_BLAST_RADIUS,
                    mark.x + LANCE_BLAST_RADIUS, mark.y + 10.0D, mark.z + LANCE_BLAST_RADIUS);
            for (Player player : serverLevel.getEntitiesOfClass(Player.class, area,
                    p -> p.isAlive() && !p.isSpectator() && !hit.contains(p.getUUID()))) {
                Vec3 horizontal = player.position().subtract(mark).multiply(1.0D, 0.0D, 1.0D);
                if (horizontal.horizontalDistanceSqr() > LANCE_BLAST_RADIUS * LANCE_BLAST_RADIUS) {
                    continue;
                }
                // A hit deals 55% of attack damage (12.1 at base), adds darkness and launches the
                // player upward by 0.58.
                if (player.hurt(this.damageSources().mobAttack(this), damage)) {
                    player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0));
                    player.setDeltaMovement(player.getDeltaMovement().add(0.0D, 0.58D, 0.0D));
                    player.hurtMarked = true;
                }
                hit.add(player.getUUID());
            }
            spawnVoidLanceBurst(serverLevel, mark);
        }
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.HOSTILE, 2.8F, 1.75F);
        BossFx.cinematicImpact(serverLevel, this.position(), 38.0D, 0.72F, 9, 0x8A55D1);
    }

    /**
     * Visual burst only. It applies no damage and no movement.
     */
    private void spawnVoidLanceBurst(ServerLevel level, Vec3 mark) {
        level.sendParticles(ParticleTypes.FLASH, mark.x, mark.y + 1.0D, mark.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(BossParticleTheme.VOID_PROPHET.body(), mark.x, mark.y + 4.2D, mark.z,
                42, 0.50D, 3.8D, 0.50D, 0.14D);
        level.sendParticles(BossParticleTheme.VOID_PROPHET.body(), mark.x, mark.y + 2.0D, mark.z,
                62, 0.80D, 2.4D, 0.80D, 0.18D);
        level.sendParticles(BossParticleTheme.VOID_PROPHET.body(), mark.x, mark.y + 5.0D, mark.z,
                24, 0.40D, 4.0D, 0.40D, 0.12D);
        level.sendParticles(BossParticleTheme.VOID_PROPHET.body(), mark.x, mark.y + 0.25D, mark.z,
                46, 1.40D, 0.20D, 1.40D, 0.28D);
        drawLine(level, mark.add(0.0D, 0.10D, 0.0D), mark.add(0.0D, 13.0D, 0.0D), 0.38D,
                BossParticleTheme.VOID_PROPHET.body());
        ring(level, mark.add(0.0D, 0.08D, 0.0D), 1.20D, 20, BossParticleTheme.VOID_PROPHET.body());
        ring(level, mark.add(0.0D, 0.10D, 0.0D), LANCE_BLAST_RADIUS, 30, BossParticleTheme.VOID_PROPHET.body());
        ring(level, mark.add(0.0D, 0.12D, 0.0D), 3.6425D, 34, BossParticleTheme.VOID_PROPHET.body());
    }

    /**
     * Sets both phase flags and enrage before the sequence runs. Clears leftover attack geometry
     * so no earlier telegraph is drawn or detonated. hurt refuses ordinary damage for the 44 ticks
     * of this mode.
     */
    private void startCoreBreak(ServerLevel serverLevel) {
        this.phaseTransitionTriggered = true;
        this.enraged = true;
        this.attackMode = AttackMode.CORE_BREAK;
        this.attackTicks = 44;
        this.rendLines.clear();
        this.constellationMarks.clear();
        this.lanceMarks.clear();
        this.triggerAnim("attack_controller", "core_break");
        this.broadcastNearby(serverLevel, Component.translatable(
                "message.unknown_echoes.void_prophet.omen"));
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.WITHER_SPAWN,
                SoundSource.HOSTILE, 2.4F, 1.7F);
    }

    /**
     * Ignored unless the lock is pending, the boss is bound and alive, and the node is within
     * Manhattan distance 48 of the altar. The position must also be one of the altar's calibration
     * nodes.
     */
    public void onCalibrationNodeActivated(ServerLevel level, BlockPos nodePos) {
        if (!this.phaseTransitionPending || this.arenaCenter == null
                || !this.isAlive() || this.arenaCenter.distManhattan(nodePos) > 48) {
            return;
        }

        boolean knownNode = false;
        for (BlockPos candidate : GravityCoreAltarBlock.findCalibrationNodes(level, this.arenaCenter)) {
            if (candidate.equals(nodePos)) {
                knownNode = true;
                break;
            }
        }
        if (!knownNode) {
            return;
        }

        // Re-activating a node already in the set changes nothing and skips the calibrate
        // animation.
        boolean newNode = this.phaseMechanismNodes.add(nodePos.immutable());
        if (newNode) {
            this.triggerAnim("state_controller", "calibrate");
        }
        // One activation per calibration kind is needed to break the phase lock
        if (this.phaseMechanismNodes.size() >= DeepCalibrationNodeBlock.Calibration.values().length) {
            // Pending is cleared before the core break starts, so aiStep stops holding the boss
            // and advances CORE_BREAK as an active attack.
            this.phaseTransitionPending = false;
            this.phaseMechanismNodes.clear();
            this.startCoreBreak(level);
        }
    }

    /**
     * Collapse rings shrink from 44 * 0.15 = 6.6 down to a floor of 0.8. Players within 12 blocks
     * are pulled every 3 ticks above 8, before the blast at 6.
     */
    private void tickCoreBreak(ServerLevel serverLevel) {
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        double collapse = Math.max(0.8D, this.attackTicks * 0.15D);
        if ((this.attackTicks & 1) == 0) {
            ring(serverLevel, core, collapse, 30, BossParticleTheme.VOID_PROPHET.body());
            ring(serverLevel, core, collapse * 0.65D, 22, BossParticleTheme.VOID_PROPHET.body());
            spiral(serverLevel, core, 2.6D, (44 - this.attackTicks) * 0.80D,
                    BossParticleTheme.VOID_PROPHET.body());
        }
        if (this.attackTicks > 6 && this.attackTicks % 3 == 0) {
            BossFx.converge(serverLevel, core, collapse, 16, BossParticleTheme.VOID_PROPHET.body());
        }

        if (this.attackTicks % 3 == 0 && this.attackTicks > 8) {
            pullPlayers(serverLevel, core, 12.0D, 0.12D);
        }
        if (this.attackTicks > 6 && this.attackTicks % 4 == 0) {
            drawCalibrationBreakGuidance(serverLevel, core);
        }
        // The blast reaches 10 blocks for 55% of attack damage (12.1 at base) and pushes outward
        // 1.25.
        if (this.attackTicks == 6) {
            damagePlayersNear(serverLevel, core, 10.0D, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.55F, 1.25D, 0.5D, false);
            serverLevel.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 2, 0.0D, 0.0D, 0.0D, 0.0D);
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), core.x, core.y, core.z,
                    180, 2.8D, 3.0D, 2.8D, 0.45D);
            for (int band = 1; band <= 4; band++) {
                ring(serverLevel, this.position().add(0.0D, 0.2D, 0.0D), band * 2.7D, 36,
                        BossParticleTheme.VOID_PROPHET.spark());
            }
            BossFx.pillar(serverLevel, this.position().add(0.0D, 0.1D, 0.0D), 9.0D,
                    BossParticleTheme.VOID_PROPHET.body());
            BossFx.groundShockwave(serverLevel, this.position().add(0.0D, 0.1D, 0.0D), 10.0D,
                    BossParticleTheme.VOID_PROPHET.ember());

            serverLevel.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.HOSTILE, 2.7F, 0.45F);
            BossFx.cinematicImpact(serverLevel, core, 42.0D, 1.0F, 14, 0x6C37A6);
        }
        // Near the end, every cooldown is set to a short value, so attacks resume soon after the
        // sequence. The values are applied once tickCooldowns runs again on idle ticks.
        if (this.attackTicks == 2) {
            this.blinkCooldown = 18;
            this.rendCooldown = 28;
            this.gravityCooldown = 65;
            this.constellationCooldown = 12;
            this.lanceCooldown = 38;
            this.broadcastNearby(serverLevel, Component.translatable("message.unknown_echoes.void_prophet.phase_open"));
        }
    }

    /**
     * Draws a guide from each calibration node to the altar and one from the altar to the boss.
     * During the lock it runs every idle tick; during the core break it runs every 4 ticks.
     */
    private void drawCalibrationBreakGuidance(ServerLevel level, Vec3 bossCore) {
        if (this.arenaCenter == null) {
            return;
        }

        Vec3 altarCore = Vec3.atCenterOf(this.arenaCenter).add(0.0D, 0.65D, 0.0D);
        for (BlockPos nodePos : GravityCoreAltarBlock.findCalibrationNodes(level, this.arenaCenter)) {
            Vec3 node = Vec3.atCenterOf(nodePos).add(0.0D, 0.45D, 0.0D);
            BossFx.guidanceMarker(level, node, BossParticleTheme.VOID_PROPHET.ember());
            BossFx.guidanceFlow(level, node, altarCore, BossParticleTheme.VOID_PROPHET.ember(),
                    BossParticleTheme.VOID_PROPHET.ember(), this.tickCount);
        }
        BossFx.guidanceMarker(level, altarCore, BossParticleTheme.VOID_PROPHET.ember());
        BossFx.guidanceFlow(level, altarCore, bossCore, BossParticleTheme.VOID_PROPHET.ember(),
                BossParticleTheme.VOID_PROPHET.ember(), this.tickCount);
    }

    /**
     * Emits every 5 ticks, or every 3 when enraged. The orbit turns 0.22 rad per tick with a
     * radius of 1.5 ± 0.3, and the height climbs over a 30-tick cycle across the boss's height.
     */
    private void spawnAmbientVoid(ServerLevel serverLevel) {
        if (this.tickCount % (this.enraged ? 3 : 5) != 0) {
            return;
        }
        double angle = this.tickCount * 0.22D;
        double radius = 1.5D + Math.sin(this.tickCount * 0.10D) * 0.30D;
        serverLevel.sendParticles(this.enraged ? BossParticleTheme.VOID_PROPHET.spark()
                        : BossParticleTheme.VOID_PROPHET.spark(),
                this.getX() + Math.cos(angle) * radius, this.getY() + 1.2D + (this.tickCount % 30) * this.getBbHeight() / 30.0D,
                this.getZ() + Math.sin(angle) * radius, 2, 0.08D, 0.12D, 0.08D, 0.01D);
    }

    /**
     * Vertical offset is scaled by 0.35, so the pull is mostly horizontal. The force has the same
     * strength at any distance within range. Players exactly at the centre are skipped to avoid
     * normalizing zero.
     */
    private void pullPlayers(ServerLevel level, Vec3 center, double radius, double strength) {
        AABB area = new AABB(center.x - radius, center.y - 5.0D, center.z - radius,
                center.x + radius, center.y + 5.0D, center.z + radius);
        for (Player player : level.getEntitiesOfClass(Player.class, area,
                p -> p.isAlive() && !p.isSpectator())) {
            Vec3 toward = center.subtract(player.position()).multiply(1.0D, 0.35D, 1.0D);
            if (toward.lengthSqr() < 0.0001D || toward.horizontalDistanceSqr() > radius * radius) {
                continue;
            }
            Vec3 force = toward.normalize().scale(strength);
            player.setDeltaMovement(player.getDeltaMovement().add(force));
            player.hurtMarked = true;
        }
    }

    /**
     * Hits players inside a flat circle of the given radius, within 4 blocks vertically.
     */
    private void damagePlayersNear(ServerLevel level, Vec3 center, double radius, float damage,
                                   double horizontalForce, double verticalForce, boolean pull) {
        AABB area = new AABB(center.x - radius, center.y - 4.0D, center.z - radius,
                center.x + radius, center.y + 4.0D, center.z + radius);
        for (Player player : level.getEntitiesOfClass(Player.class, area,
                p -> p.isAlive() && !p.isSpectator())) {
            Vec3 delta = player.position().subtract(center).multiply(1.0D, 0.0D, 1.0D);
            // Because hurt sits in the condition, knockback is applied only when damage actually
            // landed, for example not during invulnerability frames.
            if (delta.horizontalDistanceSqr() > radius * radius
                    || !player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            // Outward by default, and inward when pull is set. A player exactly at the centre is
            // pushed along +X. The vertical force is always added upward.
            Vec3 direction = delta.lengthSqr() > 0.0001D ? delta.normalize() : new Vec3(1.0D, 0.0D, 0.0D);
            double sign = pull ? -1.0D : 1.0D;
            player.setDeltaMovement(player.getDeltaMovement().add(direction.x * horizontalForce * sign,
                    verticalForce, direction.z * horizontalForce * sign));
            player.hurtMarked = true;
        }
    }

    /**
     * Sends the message to the action bar of every non-spectator player within the reward radius,
     * using a spherical distance check.
     */
    private void broadcastNearby(ServerLevel level, Component message) {
        double radius = ServerConfig.BOSS_REWARD_RADIUS.get();
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
                this.getBoundingBox().inflate(radius),
                candidate -> !candidate.isSpectator() && candidate.distanceToSqr(this) <= radius * radius)) {
            player.displayClientMessage(message, true);
        }
    }

    /**
     * Rotates in the XZ plane and drops Y. For example, (1, 0, 0) rotated by PI / 3 gives (0.5, 0,
     * 0.866).
     */
    private static Vec3 rotateHorizontal(Vec3 vector, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(vector.x * cos - vector.z * sin, 0.0D,
                vector.x * sin + vector.z * cos).normalize();
    }

    /**
     * Places a flat ring of evenly spaced single particles at center.y.
     */
    private static void ring(ServerLevel level, Vec3 center, double radius, int points, ParticleOptions particle) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y,
                    center.z + Math.sin(angle) * radius, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    /**
     * Ten particles, 72° apart, rising from 1.6 below the centre to about 1.46 above it. The
     * radius widens from 0.35 to about 0.99 of the given radius. Changing spin each tick makes the
     * spiral turn.
     */
    private static void spiral(ServerLevel level, Vec3 center, double radius, double spin, ParticleOptions particle) {
        for (int i = 0; i < 10; i++) {
            double angle = spin + i * Math.PI * 0.4D;
            double localRadius = radius * (0.35D + i / 14.0D);
            level.sendParticles(particle, center.x + Math.cos(angle) * localRadius, center.y - 1.6D + i * 0.34D,
                    center.z + Math.sin(angle) * localRadius, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    /**
     * The start point is always drawn. The end point is drawn only when the length is a whole
     * multiple of the spacing. Zero-length lines are skipped to avoid dividing by zero.
     */
    private static void drawLine(ServerLevel level, Vec3 from, Vec3 to, double spacing,
                                 ParticleOptions particle) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        if (length < 0.0001D) {
            return;
        }
        Vec3 direction = delta.scale(1.0D / length);
        for (double distance = 0.0D; distance <= length; distance += spacing) {
            Vec3 point = from.add(direction.scale(distance));
            level.sendParticles(particle, point.x, point.y, point.z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    /**
     * Gates run in order: rechallenge combat blocking, any attacker implementing Enemy, then the
     * core-break shield. Only damage tagged BYPASSES_INVULNERABILITY gets past the first and third
     * gates. The Enemy gate blocks such attackers regardless of damage type. A player who gets
     * through all of them is registered as a participant before super.hurt, even if vanilla then
     * rejects the hit.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!this.level().isClientSide && this.level() instanceof ServerLevel serverLevel
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && this.isDeepRechallengeCombatBlocked(serverLevel)) {
            return false;
        }
        if (!this.level().isClientSide && source.getEntity() instanceof Enemy) {
            return false;
        }
        // The boss is invulnerable while its core break is running
        if (!this.level().isClientSide && this.attackMode == AttackMode.CORE_BREAK
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Only player attackers get the protection message, and at most once per 40 ticks
            // across all players.
            if (this.protectedMessageCooldown <= 0
                    && source.getEntity() instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable(
                        "message.unknown_echoes.void_prophet.phase_locked"), true);
                this.protectedMessageCooldown = 40;
            }
            return false;
        }
        if (!this.level().isClientSide && source.getEntity() instanceof ServerPlayer attacker
                && !attacker.isSpectator()) {
            this.registerParticipant(attacker);
        }

        boolean hurt = super.hurt(source, amount);
        if (hurt && !this.level().isClientSide && this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), this.getX(), this.getY() + this.getBbHeight() * 0.58D, this.getZ(),
                    9, 0.65D, 1.20D, 0.65D, 0.08D);
        }
        return hurt;
    }

    /**
     * While the lock has not been broken, this reports 45% of max health. For example, it is 306
     * at 680 max health. Once the transition has triggered it reports 0.
     */
    @Override
    public float phaseDamageFloor() {
        return this.phaseTransitionTriggered ? 0.0F : this.getMaxHealth() * ENRAGE_THRESHOLD;
    }

    /**
     * wasDead stops rewards from being handed out twice if die is called again, and the !this.dead
     * check skips everything when vanilla did not mark the boss dead.
     */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = this.dead;
        super.die(source);
        if (wasDead || !this.dead || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.triggerAnim("state_controller", "collapse");
        double rewardRadius = ServerConfig.BOSS_REWARD_RADIUS.get();
        boolean hasEligibleParticipant = false;
        boolean firstKillDrop = false;
        for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class,
                this.getBoundingBox().inflate(rewardRadius), candidate -> !candidate.isSpectator())) {
            // Only participants still within the reward radius at death count. Participants who
            // have left get nothing, and neither do nearby players who never registered.
            if (player.isSpectator() || !this.participants.contains(player.getUUID())
                    || player.distanceToSqr(this) > rewardRadius * rewardRadius) {
                continue;
            }
            // First-kill status is read before marking the defeat. When the record refuses a new
            // entry, the player is told it is full and does not count toward the first-kill bonus.
            boolean firstKill = !EchoAbilityManager.hasDefeatedBoss(player, EchoPermission.VOID_PROPHET_ID);
            hasEligibleParticipant = true;
            if (EchoAbilityManager.markBossDefeated(player, EchoPermission.VOID_PROPHET_ID)) {
                firstKillDrop |= firstKill;
            } else {
                player.sendSystemMessage(Component.translatable(
                        "message.unknown_echoes.progress_record.full"));
            }
        }
        // The material drop happens once per kill, however many participants qualify: 3 to 5
        // scrap, 1 core fragment (2 on someone's first kill), and 1 or 2 shards. The rubbing is
        // guaranteed on a first kill and has a 25% chance otherwise.
        if (hasEligibleParticipant) {
            BossMaterialRewards.drop(this, new ItemStack(ModItems.DEEP_ORE_SCRAP.get(),
                    3 + this.random.nextInt(3)));
            BossMaterialRewards.drop(this, new ItemStack(ModItems.GRAVITY_CORE_FRAGMENT.get(),
                    firstKillDrop ? 2 : 1));
            BossMaterialRewards.drop(this, new ItemStack(ModItems.SPACE_ANCHOR_SHARD.get(),
                    1 + this.random.nextInt(2)));
            if (firstKillDrop || this.random.nextFloat() < 0.25F) {
                BossMaterialRewards.drop(this, new ItemStack(ModItems.GRAVITY_RESEARCH_RUBBING.get()));
            }
        }
        // Only bound bosses finish the rechallenge; unbound ones skip it.
        if (this.arenaCenter != null) {
            this.finishDeepRechallenge(serverLevel);
        }

        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
        serverLevel.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 3, 0.0D, 0.0D, 0.0D, 0.0D);
        serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), core.x, core.y, core.z,
                240, 3.0D, 3.2D, 3.0D, 0.50D);
        serverLevel.sendParticles(BossParticleTheme.VOID_PROPHET.body(), core.x, core.y, core.z,
                80, 2.0D, 2.5D, 2.0D, 0.20D);
        for (int band = 1; band <= 5; band++) {
            ring(serverLevel, core, band * 1.8D, 36, BossParticleTheme.VOID_PROPHET.spark());
        }
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.WITHER_DEATH,
                SoundSource.HOSTILE, 2.6F, 1.35F);
    }

    /**
     * The boss bar is shown exactly to the players currently tracking the entity.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * Together with the empty checkDespawn below, this keeps the boss from despawning naturally.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * A player already listed is always accepted, which is harmless for a set. A new player is
     * added only while the set is below the cap, so late joiners beyond it earn no rewards.
     */
    public void registerParticipant(ServerPlayer player) {
        if (!player.isSpectator() && (this.participants.contains(player.getUUID()) || this.participants.size() < BossNbtData.MAX_PARTICIPANTS)) {
            this.participants.add(player.getUUID());
        }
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
        return ModSounds.VOID_PROPHET_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.VOID_PROPHET_HURT.get();
    }

    /**
     * No vanilla death sound; die plays its own sound instead.
     */
    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    /**
     * The current attack, its geometry, void scars and activated nodes are not saved, so a reload
     * resumes in the idle state.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Enraged", this.enraged);
        tag.putBoolean("PhaseTransitionTriggered", this.phaseTransitionTriggered);
        // A core break interrupted by saving is restored as a pending phase lock
        tag.putBoolean("PhaseTransitionPending", this.phaseTransitionPending
                || this.attackMode == AttackMode.CORE_BREAK);
        tag.putInt("BlinkCooldown", this.blinkCooldown);
        tag.putInt("RendCooldown", this.rendCooldown);
        tag.putInt("GravityCooldown", this.gravityCooldown);
        tag.putInt("ConstellationCooldown", this.constellationCooldown);
        tag.putInt("LanceCooldown", this.lanceCooldown);
        tag.putInt("ScaledParticipants", this.scaledParticipants);
        if (this.arenaCenter != null) {
            tag.putIntArray("ArenaCenter", new int[]{
                    this.arenaCenter.getX(), this.arenaCenter.getY(), this.arenaCenter.getZ()});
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
        this.enraged = tag.getBoolean("Enraged");
        // Pending wins over triggered. If both were written, the boss reloads still locked, and
        // the nodes must be activated again because the set is not saved.
        boolean phaseTransitionPending = tag.getBoolean("PhaseTransitionPending");
        this.phaseTransitionPending = phaseTransitionPending;
        this.phaseTransitionTriggered = tag.getBoolean("PhaseTransitionTriggered")
                && !phaseTransitionPending;
        // Loaded cooldowns are clamped to 0..maximum, so corrupted or edited values cannot stall
        // an attack indefinitely. A missing lance entry falls back to the spawn value of 90.
        this.blinkCooldown = clampTimer(tag.getInt("BlinkCooldown"), 220);
        this.rendCooldown = clampTimer(tag.getInt("RendCooldown"), 240);
        this.gravityCooldown = clampTimer(tag.getInt("GravityCooldown"), 300);
        this.constellationCooldown = clampTimer(tag.getInt("ConstellationCooldown"), 240);
        this.lanceCooldown = tag.contains("LanceCooldown")
                ? clampTimer(tag.getInt("LanceCooldown"), 260) : 90;
        // The scale count and participant list pass through BossNbtData, which bounds them. Max
        // health itself is restored by the vanilla attribute save, not recomputed.
        this.scaledParticipants = BossNbtData.clampParticipantScale(
                tag.getInt("ScaledParticipants"));
        BossNbtData.loadUuids(tag, "Participants", this.participants, BossNbtData.MAX_PARTICIPANTS);
        // The arena is restored only when BossNbtData accepts the saved position relative to where
        // the boss loaded. Otherwise arenaCenter stays null and the boss acts unbound.
        BlockPos loadedArena = BossNbtData.loadPositionNear(tag, "ArenaCenter",
                this.blockPosition(), 64, 32);
        if (loadedArena != null) {
            this.bindArena(loadedArena);
        }
        this.attackMode = AttackMode.NONE;
        this.attackTicks = 0;
        if (this.hasCustomName()) {
            this.bossEvent.setName(this.getDisplayName());
        }
    }

    /**
     * Clamps a value into 0..maximum. For example, clampTimer(500, 240) returns 240 and
     * clampTimer(-5, 240) returns 0.
     */
    private static int clampTimer(int value, int maximum) {
        return Math.max(0, Math.min(maximum, value));
    }

    /**
     * Keeps the boss bar title in step with renames.
     */
    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(this.getDisplayName());
    }

    /**
     * Movement always loops idle with a 5-tick blend. The other two controllers show nothing on
     * their own and play only animations fired by triggerAnim, whose names must match those
     * registered here.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5,
                state -> state.setAndContinue(IDLE_ANIM)));
        controllers.add(new AnimationController<>(this, "attack_controller", 0,
                state -> PlayState.STOP)
                .triggerableAnim("spell_sway", SPELL_SWAY_ANIM)
                .triggerableAnim("short_hop", SHORT_HOP_ANIM)
                .triggerableAnim("spatial_rend", SPATIAL_REND_ANIM)
                .triggerableAnim("gravity_recoil", GRAVITY_RECOIL_ANIM)
                .triggerableAnim("core_break", CORE_BREAK_ANIM)
                .triggerableAnim("void_lance", VOID_LANCE_ANIM)
                .triggerableAnim("constellation", CONSTELLATION_ANIM));
        controllers.add(new AnimationController<>(this, "state_controller", 0,
                state -> PlayState.STOP)
                .triggerableAnim("awaken", AWAKEN_ANIM)
                .triggerableAnim("omen", OMEN_ANIM)
                .triggerableAnim("calibrate", CALIBRATE_ANIM)
                .triggerableAnim("collapse", COLLAPSE_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * Called on the server every tick the boss reaches the lock or attack branches. For example, a
     * rend with 20 ticks left publishes age 12 and duration 32.
     */
    private void syncVisualAttackState() {
        // Durations match the attackTicks each attack starts with
        int duration = switch (this.attackMode) {
            case NONE -> 0;
            case SHORT_HOP -> 18;
            case SPATIAL_REND -> 32;
            case GRAVITY_RECOIL, CONSTELLATION -> 36;
            case VOID_LANCE -> 34;
            case CORE_BREAK -> 44;
        };
        this.entityData.set(DATA_VISUAL_ATTACK_MODE, this.attackMode.ordinal());
        this.entityData.set(DATA_VISUAL_ATTACK_AGE, Math.max(0, duration - this.attackTicks));
        this.entityData.set(DATA_VISUAL_ATTACK_DURATION, duration);
    }

    /**
     * These getters read synced data, so they return the server's values on the client too.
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
     * A delayed blast at a fixed point. ticks counts down once per aiStep, and the scar fires and
     * is removed when it reaches 0.
     */
    private static final class VoidScar {
        private final Vec3 position;
        private int ticks;

        private VoidScar(Vec3 position, int ticks) {
            this.position = position;
            this.ticks = ticks;
        }
    }

    /**
     * A straight rift: origin at one end, a unit horizontal direction, and its length in blocks.
     */
    private record LineRift(Vec3 origin, Vec3 direction, double length) {
    }
}
