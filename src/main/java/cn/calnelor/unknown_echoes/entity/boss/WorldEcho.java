/*
 * Runs an altar-bound arena boss entirely on the server. Each tick, aiStep checks the altar
 * binding, keeps the boss inside the arena, syncs the boss bar and scales health to participants,
 * then plays the entrance, handles an empty arena, and either advances the running attack by its
 * age or draws the next attack from the current phase deck. Health floors gate each phase:
 * reaching one raises a pending transition, pylon activations start a PHASE attack, and finishing
 * that attack advances the stage. Attack mode, age and duration are synced for client visuals, and
 * death plays a cinematic, rewards participants and settles the altar.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceAltarBlock;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceAltarBlockEntity;
import cn.calnelor.unknown_echoes.block.deep.WorldResonanceLayout;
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

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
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
 * Besides Monster, it implements PhaseGatedBoss, whose floor comes from currentMechanicFloor, and
 * BossVisualState, which exposes the three synced attack values below.
 */
public class WorldEcho extends Monster implements GeoEntity, PhaseGatedBoss, BossVisualState {
    /**
     * The attack mode is synced as AttackMode.networkId rather than as the enum, and byNetworkId
     * decodes it on the client.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_MODE = SynchedEntityData.defineId(WorldEcho.class, EntityDataSerializers.INT);
    /**
     * Age and duration mirror the server fields so a client can compute the attack's progress
     * without running the attack logic itself.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_AGE = SynchedEntityData.defineId(WorldEcho.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_DURATION = SynchedEntityData.defineId(WorldEcho.class, EntityDataSerializers.INT);

    /**
     * IDLE and GLIDE loop on the movement controller; the entries below play once when triggered
     * by name through attack_controller, and DEATH holds its last frame.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.world_echo.idle");
    private static final RawAnimation GLIDE = RawAnimation.begin().thenLoop("animation.world_echo.glide");
    private static final RawAnimation WIND = RawAnimation.begin().then("animation.world_echo.wind_vortex", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation TIDE = RawAnimation.begin().then("animation.world_echo.tide_surge", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation TRUE_SIGHT = RawAnimation.begin().then("animation.world_echo.true_gaze", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation GRAVITY = RawAnimation.begin().then("animation.world_echo.gravity_crush", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation VOID = RawAnimation.begin().then("animation.world_echo.void_rift", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation LANCE = RawAnimation.begin().then("animation.world_echo.cast", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SLAM = RawAnimation.begin().then("animation.world_echo.slam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation BARRAGE = RawAnimation.begin().then("animation.world_echo.echo_barrage", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation MELEE = RawAnimation.begin().then("animation.world_echo.melee_sweep", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation BEAM = RawAnimation.begin().then("animation.world_echo.beam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation FLAME_IMPACT = RawAnimation.begin().then("animation.world_echo.flame_impact", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation METEOR = RawAnimation.begin().then("animation.world_echo.meteor", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation NOVA = RawAnimation.begin().then("animation.world_echo.nova", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SKYFALL = RawAnimation.begin().then("animation.world_echo.skyfall", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation WING_STORM = RawAnimation.begin().then("animation.world_echo.wing_storm", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation AERIAL_BARRAGE = RawAnimation.begin().then("animation.world_echo.aerial_barrage", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation AERIAL_REAP = RawAnimation.begin().then("animation.world_echo.aerial_reap", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation PHASE = RawAnimation.begin().then("animation.world_echo.phase", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SPAWN = RawAnimation.begin().then("animation.world_echo.spawn", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation DEATH = RawAnimation.begin().then("animation.world_echo.death", Animation.LoopType.HOLD_ON_LAST_FRAME);

    /**
     * The boss cannot hurt or be hurt for these 52 ticks; tickEntrance counts them down and hurt,
     * canAttack and doHurtTarget check them.
     */
    private static final int ENTRANCE_DURATION_TICKS = 52;
    /**
     * tickDeath removes the body once deathTime reaches this value, so the death cinematic lasts
     * 80 ticks.
     */
    private static final int DEATH_CINEMATIC_TICKS = 80;
    /**
     * Max health is (BASE_MAX_HEALTH + HEALTH_PER_EXTRA_PLAYER * (participants - 1)) times both
     * config multipliers; three participants with multipliers of 1 give 1400 + 700 = 2100.
     */
    private static final double BASE_MAX_HEALTH = 1400.0D;
    private static final double HEALTH_PER_EXTRA_PLAYER = 350.0D;
    /**
     * Fraction of max health that ends each stage, indexed by phaseGateStage; at 1400 max health,
     * stage 0 ends at 1120. Once all four are passed the floor is 0 and no more transitions arm.
     */
    private static final float[] PHASE_FLOORS = {0.80F, 0.60F, 0.40F, 0.20F};
    /**
     * Ticks between special attacks, indexed by currentAspectIndex (0 to 4), so later phases
     * attack more often.
     */
    private static final int[] PHASE_COOLDOWNS = {72, 66, 60, 54, 46};
    /**
     * One deck per aspect, cycled in order by attackCycle; repeated entries make those attacks
     * come up more often. Row count must match the five aspects used by currentAspectIndex and
     * PHASE_COOLDOWNS.
     */
    private static final AttackMode[][] PHASE_ATTACK_DECKS = {
        {AttackMode.WIND, AttackMode.LANCE, AttackMode.SLAM, AttackMode.WIND},
        {AttackMode.TIDE, AttackMode.AERIAL_BARRAGE, AttackMode.BARRAGE, AttackMode.BEAM, AttackMode.TIDE, AttackMode.AERIAL_BARRAGE},
        {AttackMode.TRUE_SIGHT, AttackMode.METEOR, AttackMode.AERIAL_REAP, AttackMode.LANCE, AttackMode.AERIAL_BARRAGE, AttackMode.WING_STORM, AttackMode.NOVA},
        {AttackMode.GRAVITY, AttackMode.SKYFALL, AttackMode.SLAM, AttackMode.AERIAL_BARRAGE, AttackMode.METEOR, AttackMode.BEAM, AttackMode.AERIAL_REAP, AttackMode.WING_STORM, AttackMode.SKYFALL, AttackMode.NOVA},
        {AttackMode.VOID, AttackMode.AERIAL_BARRAGE, AttackMode.NOVA, AttackMode.WIND, AttackMode.AERIAL_REAP, AttackMode.TIDE, AttackMode.SKYFALL, AttackMode.TRUE_SIGHT, AttackMode.GRAVITY, AttackMode.BEAM, AttackMode.METEOR, AttackMode.AERIAL_BARRAGE, AttackMode.SKYFALL, AttackMode.AERIAL_REAP, AttackMode.WING_STORM, AttackMode.FLAME_IMPACT}
    };
    /**
     * Players closer than this horizontally to the boss are spared by the WIND release.
     */
    private static final double WIND_EYE_RADIUS = 3.75D;
    /**
     * TIDE hits a ring band: 9.5 plus or minus TIDE_WAVE_HALF_WIDTH, so 7.5 to 11.5 blocks out.
     */
    private static final double TIDE_WAVE_RADIUS = 9.5D;
    private static final double TIDE_WAVE_HALF_WIDTH = 2.0D;
    /**
     * Eight rays 45 degrees apart, each hitting players within TRUE_SIGHT_RAY_WIDTH of its line.
     */
    private static final int TRUE_SIGHT_RAY_COUNT = 8;
    private static final double TRUE_SIGHT_RAY_WIDTH = 1.4D;
    /**
     * A player who is off the ground and at least this high above the boss's feet evades GRAVITY.
     */
    private static final double GRAVITY_JUMP_HEIGHT = 0.75D;
    /**
     * VOID hits within VOID_RING_HALF_WIDTH of each radius, so the gaps between bands are safe;
     * between 4 and 9 the safe span is 5.65 to 7.35.
     */
    private static final double[] VOID_RING_RADII = {4.0D, 9.0D, 15.0D, 21.0D};
    private static final double VOID_RING_HALF_WIDTH = 1.65D;
    /**
     * Half width of the lane from the altar to the next pylon where players evade the phase
     * release.
     */
    private static final double PHASE_SAFE_LANE_HALF_WIDTH = 3.2D;
    /**
     * These multiply the ATTACK_DAMAGE attribute; with the base 32 they give 27.2 for the beam,
     * 21.76 per meteor, 28.16 for skyfall, 9.6 per aerial volley and 26.24 for the reap.
     */
    private static final float BEAM_DAMAGE_MULTIPLIER = 0.85F;
    private static final float METEOR_DAMAGE_MULTIPLIER = 0.68F;
    private static final float SKYFALL_DAMAGE_MULTIPLIER = 0.88F;
    private static final float AERIAL_BARRAGE_DAMAGE_MULTIPLIER = 0.30F;
    private static final float AERIAL_REAP_DAMAGE_MULTIPLIER = 0.82F;
    /**
     * Beam reach before block clipping, its hit radius around the line, and how many ticks it
     * keeps tracking the target before the aim freezes.
     */
    private static final double BEAM_RANGE = 36.0D;
    private static final double BEAM_WIDTH = 1.05D;
    private static final int BEAM_TRACK_TICKS = 22;
    /**
     * FLAME_IMPACT hits within 13 blocks horizontally and sets fire for 160 ticks.
     */
    private static final double FLAME_RADIUS = 13.0D;
    private static final int FLAME_TICKS = 8 * 20;
    private static final double METEOR_RADIUS = 3.4D;
    /**
     * Nova waves are paired by index: wave 0 releases at tick 14 with radius 6, wave 2 at tick 38
     * with radius 18.
     */
    private static final int[] NOVA_RELEASE_TICKS = {14, 26, 38};
    private static final double[] NOVA_RADII = {6.0D, 12.0D, 18.0D};
    /**
     * Skyfall climbs until tick 16, dives until tick 32 and lands at tick 32.
     */
    private static final int SKYFALL_DIVE_TICK = 16;
    private static final int SKYFALL_IMPACT_TICK = 32;
    private static final double SKYFALL_RADIUS = 11.0D;
    /**
     * Wing storm waves are paired by index with these radii, one wave every six ticks.
     */
    private static final int[] WING_STORM_RELEASE_TICKS = {11, 17, 23, 29};
    private static final double[] WING_STORM_RADII = {7.5D, 9.0D, 10.5D, 12.0D};
    /**
     * Aerial barrage climbs for 12 ticks, fires three volleys each aimed six ticks before release,
     * and starts descending at tick 50.
     */
    private static final int AERIAL_BARRAGE_TAKEOFF_TICKS = 12;
    private static final int[] AERIAL_BARRAGE_RELEASE_TICKS = {24, 34, 44};
    private static final int AERIAL_BARRAGE_TELEGRAPH_TICKS = 6;
    private static final int AERIAL_BARRAGE_DESCENT_TICK = 50;
    private static final double AERIAL_BARRAGE_RANGE = 42.0D;
    private static final double AERIAL_BARRAGE_WIDTH = 0.82D;
    /**
     * Aerial reap climbs for 12 ticks, stages until the aim locks at tick 22, dives and strikes at
     * tick 29 within 5.5 blocks.
     */
    private static final int AERIAL_REAP_TAKEOFF_TICKS = 12;
    private static final int AERIAL_REAP_LOCK_TICK = 22;
    private static final int AERIAL_REAP_STRIKE_TICK = 29;
    private static final double AERIAL_REAP_RADIUS = 5.5D;
    /** Ticks with an empty arena before the encounter resets to dormant. */
    private static final int ARENA_RESET_GRACE_TICKS = 100;
    /** Interval between heals while the arena is empty. */
    private static final int ARENA_RECOVERY_INTERVAL_TICKS = 20;
    /**
     * Each recovery heal restores 5 percent of max health, 70 at 1400.
     */
    private static final float ARENA_RECOVERY_FRACTION = 0.05F;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * NOTCHED_20 overlay, darkened screen and world fog; viewers are added and removed only
     * through the combat audience checks.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(this.getDisplayName(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_20);
    /**
     * Players who count for health scaling and death rewards, capped at
     * BossNbtData.MAX_PARTICIPANTS by registerParticipant.
     */
    private final Set<UUID> participants = new HashSet<>();

    /**
     * Server-side state of the running attack; NONE means idle, and finishAttack resets all of
     * these together.
     */
    private AttackMode attackMode = AttackMode.NONE;
    private int attackAge;
    private int attackDuration;
    /**
     * Starts at 50 so a fresh boss waits before its first special attack.
     */
    private int attackCooldown = 50;
    /**
     * Index into the current phase deck; it only grows and is reset to 0 when a phase completes or
     * the encounter resets.
     */
    private int attackCycle;
    /**
     * Number of passed health floors, from 0 to PHASE_FLOORS.length; also selects the current
     * aspect, deck and cooldown.
     */
    private int phaseGateStage;
    /**
     * Pylon slots charged during a pending transition; it is filled by count in
     * onPhasePylonActivated, not by which pylon was used.
     */
    private final Set<Integer> activatedPhasePylons = new HashSet<>();
    /**
     * Pending means the floor is reached and pylons must be activated; active means the PHASE
     * attack is running. Both are never set at once by the code here.
     */
    private boolean phaseTransitionPending;
    private boolean phaseTransitionActive;
    private static final long PHASE_MECHANISM_COOLDOWN_TICKS = 20L;
    /**
     * Game time before which another pylon activation is ignored.
     */
    private long phaseMechanismCooldownUntil;
    /**
     * Throttles the guard and rejection messages to one per 40 ticks.
     */
    private int protectedMessageCooldown;
    private boolean entranceFxPlayed;
    private int entranceTicksRemaining = ENTRANCE_DURATION_TICKS;
    /**
     * Participant count the current max health was last scaled for; health only rescales when
     * participants exceed it.
     */
    private int scaledParticipants = 1;
    /**
     * Consecutive ticks with no combat audience, capped at ARENA_RESET_GRACE_TICKS.
     */
    private int arenaEmptyTicks;
    private boolean encounterDormant;
    private UUID attackTargetId;
    /**
     * Position an attack aims at, fixed at start or relocked by some attacks during their run.
     */
    private Vec3 lockedAttackAim;
    /**
     * Height at the start of the attack; flying attacks steer back down to it.
     */
    private double attackStartY;
    /**
     * Meteor strike points chosen at age 2 and reused for telegraphs and the release.
     */
    private final List<Vec3> meteorImpacts = new ArrayList<>();
    /**
     * The arena id and altar position form the binding; both are set together by bindToAltar or
     * loading, and many checks treat the boss as unbound if either is null.
     */
    private UUID altarArenaId;
    private BlockPos altarPos;
    /**
     * Tick of the last audience lookup; starting at Integer.MIN_VALUE makes the first call
     * recompute.
     */
    private int combatAudienceCacheTick = Integer.MIN_VALUE;
    private List<ServerPlayer> combatAudienceCache = List.of();

    /**
     * Result of altarBindingState; UNAVAILABLE pauses combat, INVALID discards the boss, UNBOUND
     * skips all arena logic.
     */
    private enum AltarBindingState {
        /** No altar binding is recorded. */
        UNBOUND,
        /** The altar cannot be checked right now, but the binding has not been disproven. */
        UNAVAILABLE,
        /** The remembered altar is reachable and no longer records this boss as active. */
        INVALID,
        /** The loaded altar still owns this exact boss. */
        VALID
    }

    /**
     * 300 experience on death; the boss bar darkens the screen and adds world fog for its viewers.
     */
    public WorldEcho(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 300;
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setCreateWorldFog(true);
    }

    /**
     * The bounding box comes from EntityHitboxProfiles, and setYRot asks it to refresh after each
     * yaw change.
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

    /**
     * Only a loaded altar block entity at the saved position can register the boss here; otherwise
     * registration is retried every second in aiStep.
     */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!(this.level() instanceof ServerLevel serverLevel)
            || altarPos == null
            || !serverLevel.hasChunkAt(altarPos)
            || !(serverLevel.getBlockEntity(altarPos) instanceof WorldResonanceAltarBlockEntity altar)) {
            return;
        }
        // Register with the bound altar; a rejected registration removes this boss.
        if (!altar.registerLoadedBoss(this)) {
            this.discard();
        }
    }

    /**
     * Base health is 1400 before scaling; knockback resistance 1.0 keeps players from pushing it
     * and step height 1.5 lets it walk over blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, BASE_MAX_HEALTH)
            .add(Attributes.ATTACK_DAMAGE, 32.0D)
            .add(Attributes.ATTACK_KNOCKBACK, 2.2D)
            .add(Attributes.MOVEMENT_SPEED, 0.24D)
            .add(Attributes.FOLLOW_RANGE, 56.0D)
            .add(Attributes.ARMOR, 22.0D)
            .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
            .add(Attributes.STEP_HEIGHT, 1.5D);
    }

    /**
     * Melee chasing at priority 2 with random looking at 6; targets are whoever hurt it first,
     * then the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Synced values start as idle with age and duration 0, matching the server state after
     * finishAttack.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_MODE, AttackMode.NONE.networkId());
        builder.define(DATA_ATTACK_AGE, 0);
        builder.define(DATA_ATTACK_DURATION, 0);
    }

    /**
     * The order matters: binding and boundary checks run before entrance, continuity and attacks,
     * so an unbound or relocated boss is handled before it can act.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        // A dead body only plays its death cinematic (tickDeath); its settled altar no longer owns it.
        if (this.level().isClientSide || this.isDeadOrDying() || !(this.level() instanceof ServerLevel level)) {
            return;
        }

        // Re-check the altar binding once per second.
        if (this.tickCount % 20 == 0 && !retryAltarRegistration(level)) {
            // retryAltarRegistration returns false when the loaded altar rejects the boss or the
            // block is no longer an altar.
            this.discard();
            return;
        }
        if (this.tickCount % 20 == 0) {
            // Reported once per second so other systems can tell a main boss is present in this
            // level.
            CommonEvents.noteMainBossPresence(level);
        }
        // Runs every tick, though it only checks position every fifth tick.
        enforceArenaBoundary(level);
        if (this.tickCount % 5 == 0) {
            syncBossEventViewers(level);
        }

        // Plays the entrance once per loaded instance; loading sets the flag if the entrance had
        // already ended, so a reload does not replay it.
        if (!this.entranceFxPlayed) {
            this.entranceFxPlayed = true;
            playEntranceFx(level);
        }

        // Scaling is optional by config and only ever raises health when new participants appear.
        if (this.tickCount % 5 == 0 && ServerConfig.BOSS_DYNAMIC_SCALING.get()) {
            updateDynamicScaling(level);
        }
        // Math.max keeps the bar at 0 rather than negative if health drops below zero.
        this.bossEvent.setProgress(Math.max(0.0F, this.getHealth() / this.getMaxHealth()));
        this.protectedMessageCooldown = decrement(this.protectedMessageCooldown);

        // While the entrance runs, the rest of the tick, including cooldown countdown and attacks,
        // is skipped.
        if (tickEntrance(level)) {
            return;
        }

        // True means the encounter is paused, dormant, discarded or idle in an empty arena, so no
        // attack logic runs this tick.
        if (tickEncounterContinuity(level)) {
            return;
        }
        tickArenaResonanceFx(level);

        // The cooldown also counts down while an attack runs; at phase 0 a WIND attack of 48 ticks
        // with a 72 tick cooldown leaves about 24 idle ticks before the next special.
        this.attackCooldown = decrement(this.attackCooldown);
        // Participants are only added while the boss has a target, so bystanders near an idle boss
        // are not counted.
        if (this.tickCount % 20 == 0 && this.getTarget() != null) {
            registerNearbyParticipants(level);
        }

        // Same check as in hurt, as a backup for health that drops without a hit; clearing the
        // pylons makes the transition start from zero charged slots.
        if (this.phaseGateStage < PHASE_FLOORS.length
            && !this.phaseTransitionPending
            && !this.phaseTransitionActive
            && BossPhaseGate.reachedFloor(this, currentMechanicFloor())) {
            this.phaseTransitionPending = true;
            this.activatedPhasePylons.clear();
        }

        // Navigation stops so the boss stays put; tickAttack runs before the age increments, so
        // age 0 is the first attack tick.
        if (this.attackMode != AttackMode.NONE) {
            this.getNavigation().stop();
            tickAttack(level);
            this.attackAge++;
            this.entityData.set(DATA_ATTACK_AGE, this.attackAge);
            // For WIND, ages 0 to 47 run tickAttack and the attack ends when age reaches 48.
            if (this.attackAge >= this.attackDuration) {
                boolean completedTransition = this.phaseTransitionActive;
                finishAttack();
                // The flag is read before finishAttack so the stage only advances after the PHASE
                // attack has fully played.
                if (completedTransition) {
                    completePhaseTransition(level);
                }
            }
            return;
        }

        LivingEntity target = this.getTarget();
        // A pending transition stops new special attacks; the boss only draws guidance to the
        // altar and uncharged pylons.
        if (this.phaseTransitionPending) {
            drawPhaseMechanismGuidance(level);
            return;
        }
        // The cooldown is set when an attack begins, so it counts the whole attack plus the gap
        // after it.
        if (target != null && target.isAlive() && this.attackCooldown <= 0) {
            AttackMode mode = nextAttackMode();
            beginAttack(mode, duration(mode), trigger(mode), target);
            this.attackCooldown = specialCooldown();
        }
    }

    /**
     * Returns whether the boss may stay: true while the altar is unknown or its chunk is unloaded,
     * the altar's own verdict when its block entity is loaded, and true if only the altar block
     * remains.
     */
    private boolean retryAltarRegistration(ServerLevel level) {
        // An unloaded altar chunk does not disprove the binding; keep polling.
        if (altarPos == null || !level.hasChunkAt(altarPos)) {
            return true;
        }
        if (level.getBlockEntity(altarPos) instanceof WorldResonanceAltarBlockEntity altar) {
            return altar.registerLoadedBoss(this);
        }
        return level.getBlockState(altarPos).getBlock() instanceof WorldResonanceAltarBlock;
    }

    /**
     * Resets age, mirrors mode and duration to clients and records the target by UUID, so later
     * ticks resolve it again and cope with its death or removal.
     */
    private void beginAttack(AttackMode mode, int duration, String trigger, LivingEntity target) {
        this.attackMode = mode;
        this.attackAge = 0;
        this.attackDuration = duration;
        this.entityData.set(DATA_ATTACK_MODE, mode.networkId());
        this.entityData.set(DATA_ATTACK_AGE, 0);
        this.entityData.set(DATA_ATTACK_DURATION, duration);
        this.attackTargetId = target.getUUID();
        // Skyfall aims at the ground below the target; every other attack aims at the eyes.
        this.lockedAttackAim = mode == AttackMode.SKYFALL ? lockSkyfallImpact(target) : target.getEyePosition();
        this.attackStartY = this.getY();
        this.meteorImpacts.clear();
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 40.0F, 40.0F);
        faceAttackPosition(target.position());
        this.triggerAnim("attack_controller", trigger);
        updateBossEventName();
        // PHASE is announced by onPhasePylonActivated after it starts the attack.
        if (mode != AttackMode.PHASE) {
            announceAttack(mode);
        }
    }

    /**
     * Turns body, head and yaw toward a point on the horizontal plane; yaw is atan2(z, x) in
     * degrees minus 90, so a target due +X gives yaw -90.
     */
    private void faceAttackPosition(Vec3 position) {
        Vec3 direction = position.subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
        // A point almost directly above or below gives no usable direction, so the current facing
        // is kept.
        if (direction.lengthSqr() <= 1.0E-4D) {
            return;
        }
        float yaw = (float) (Math.atan2(direction.z, direction.x) * 180.0D / Math.PI) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    /**
     * Per tick, picks a charge particle for the mode, draws shared charge effects and mode
     * telegraphs, fires the mode's release on its fixed age, then emits the matching cinematic
     * pulse. Each release age must be below the mode's duration or it never fires.
     */
    private void tickAttack(ServerLevel level) {
        ParticleOptions chargeParticle = switch (this.attackMode) {
            case NONE -> currentBody();
            case WIND -> BossParticleTheme.COLOSSUS.body();
            case TIDE -> BossParticleTheme.ABYSS.body();
            case TRUE_SIGHT -> BossParticleTheme.MIRROR.body();
            case GRAVITY -> BossParticleTheme.VOID_PROPHET.body();
            case VOID -> BossParticleTheme.RIFT.body();
            case LANCE, BARRAGE -> currentBody();
            case SLAM -> ParticleTypes.WAX_OFF;
            case BEAM -> currentBody();
            case FLAME_IMPACT -> ParticleTypes.SOUL_FIRE_FLAME;
            case METEOR -> currentSpark();
            case NOVA -> ParticleTypes.GLOW;
            case SKYFALL -> currentEmber();
            case WING_STORM -> currentBody();
            // The phase attack charges with the next aspect's particle, foreshadowing the phase it
            // opens.
            case PHASE -> aspectParticle(nextAspectIndex());
            case AERIAL_BARRAGE -> currentBody();
            case AERIAL_REAP -> ParticleTypes.GLOW;
        };
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
        // A burst every four ticks, 12 particles at 55 percent of the boss's height.
        if (this.attackAge % 4 == 0) {
            level.sendParticles(chargeParticle, core.x, core.y, core.z, 12, 1.2D, 1.4D, 1.2D, 0.05D);
        }
        BossFx.chargeSpiral(level, this.position(), this.tickCount, chargeParticle);
        tickChargeFx(level, core, chargeParticle);

        switch (this.attackMode) {
            case WIND -> {
                if (this.attackAge == 34) {
                    releaseWind(level);
                }
            }
            case TIDE -> {
                if (this.attackAge == 20) {
                    releaseTide(level);
                }
            }
            case TRUE_SIGHT -> {
                if (this.attackAge == 22) {
                    releaseTrueSight(level);
                }
            }
            case GRAVITY -> {
                if (this.attackAge == 28) {
                    releaseGravity(level);
                }
            }
            case VOID -> {
                if (this.attackAge == 24) {
                    releaseVoid(level);
                }
            }
            case LANCE -> {
                if (this.attackAge == 14) {
                    releaseLance(level);
                }
            }
            case SLAM -> {
                if (this.attackAge == 22) {
                    releaseSlam(level);
                }
            }
            case BARRAGE -> {
                if (this.attackAge == 6 || this.attackAge == 18 || this.attackAge == 30) {
                    // The three barrage ages map to waves by integer division: 6/12 = 0, 18/12 =
                    // 1, 30/12 = 2.
                    releaseBarrage(level, this.attackAge / 12);
                }
            }
            case BEAM -> tickBeam(level);
            case FLAME_IMPACT -> {
                if (this.attackAge == 22) {
                    releaseFlameImpact(level);
                }
            }
            case METEOR -> tickMeteor(level);
            case NOVA -> tickNova(level);
            case SKYFALL -> tickSkyfall(level);
            case WING_STORM -> tickWingStorm(level);
            case PHASE -> tickPhaseTransition(level);
            case AERIAL_BARRAGE -> tickAerialBarrage(level);
            case AERIAL_REAP -> tickAerialReap(level);
        }
        emitCinematicAttackFeedback(level);
    }

    /**
     * Emits the large cinematic impact pulse of the current attack on its release ticks.
     */
    private void emitCinematicAttackFeedback(ServerLevel level) {
        // Meteor, skyfall and aerial reap pulse at their locked aim, other modes at the boss;
        // these release ticks mirror those in tickAttack and must be changed together.
        Vec3 impact = switch (this.attackMode) {
            case METEOR, SKYFALL, AERIAL_REAP ->
                this.lockedAttackAim != null ? this.lockedAttackAim : this.position();
            default -> this.position();
        };
        switch (this.attackMode) {
            case WIND -> cinematicPulseAt(level, impact, 34, 0.58F, 8843775);
            case TIDE -> cinematicPulseAt(level, impact, 20, 0.62F, 4571114);
            case TRUE_SIGHT -> cinematicPulseAt(level, impact, 22, 0.58F, 13671423);
            case GRAVITY -> cinematicPulseAt(level, impact, 28, 0.78F, 16767362);
            case VOID -> cinematicPulseAt(level, impact, 24, 0.72F, 10771199);
            case LANCE -> cinematicPulseAt(level, impact, 14, 0.48F, 15269119);
            case SLAM -> cinematicPulseAt(level, impact, 22, 0.82F, 16762477);
            case BARRAGE -> {
                if (this.attackAge == 6 || this.attackAge == 18 || this.attackAge == 30)
                    BossFx.cinematicImpact(level, impact, 30.0D, 0.30F, 4, 10351871);
            }
            case BEAM -> cinematicPulseAt(level, impact, 34, 0.56F, 13040639);
            case FLAME_IMPACT -> cinematicPulseAt(level, impact, 22, 0.78F, 16741688);
            case METEOR -> cinematicPulseAt(level, impact, 32, 0.72F, 13926143);
            case NOVA -> {
                for (int release = 0; release < NOVA_RELEASE_TICKS.length; release++) {
                    if (this.attackAge == NOVA_RELEASE_TICKS[release]) {
                        // Each nova wave pulses stronger: strengths 0.42, 0.58 and 0.74 with fifth
                        // arguments 5, 7 and 9.
                        BossFx.cinematicImpact(level, impact, 38.0D, 0.42F + release * 0.16F, 5 + release * 2, 16181503);
                    }
                }
            }
            case SKYFALL -> cinematicPulseAt(level, impact, SKYFALL_IMPACT_TICK, 1.0F, 16773288);
            case WING_STORM -> {
                for (int release : WING_STORM_RELEASE_TICKS) {
                    if (this.attackAge == release)
                        BossFx.cinematicImpact(level, impact, 34.0D, 0.34F, 4, 8382463);
                }
            }
            case PHASE -> cinematicPulseAt(level, impact, 24, 0.92F, 15915007);
            case AERIAL_BARRAGE -> {
                for (int release : AERIAL_BARRAGE_RELEASE_TICKS) {
                    if (this.attackAge == release)
                        BossFx.cinematicImpact(level, impact, 32.0D, 0.38F, 4, 11072767);
                }
            }
            case AERIAL_REAP -> cinematicPulseAt(level, impact, AERIAL_REAP_STRIKE_TICK, 0.84F, 14988031);
            default -> {
            }
        }
    }

    /**
     * Fires only on the exact release tick; strengths of 0.80 or more pass 11 instead of 7 as
     * BossFx's fifth argument, so SLAM at 0.82 gets 11 while WIND at 0.58 gets 7.
     */
    private void cinematicPulseAt(
        ServerLevel level, Vec3 impact, int releaseTick, float strength, int color
    ) {
        if (this.attackAge == releaseTick)
            BossFx.cinematicImpact(
                level, impact, 38.0D, strength, strength >= 0.80F ? 11 : 7, color
            );
    }

    /**
     * Draws each mode's warnings before its release, such as the safe eye ring for WIND, the tide
     * band ring and the true sight rays, so players can read where to stand.
     */
    private void tickChargeFx(ServerLevel level, Vec3 core, ParticleOptions theme) {
        Vec3 ground = this.position().add(0.0D, 0.2D, 0.0D);
        switch (this.attackMode) {
            case WIND -> {
                BossFx.vortex(level, ground, 3.4D, 5.5D, this.tickCount, ParticleTypes.CLOUD);
                if (this.attackAge == 12 || this.attackAge == 24 || this.attackAge == 32) {
                    // This ring sits at WIND_EYE_RADIUS and marks the safe center.
                    BossFx.ring(level, ground, WIND_EYE_RADIUS, 36, 0.12D, ParticleTypes.GLOW);
                }
            }
            case TIDE -> {
                if (this.attackAge % 3 == 0) {
                    BossFx.converge(level, ground.add(0.0D, 0.6D, 0.0D), 6.0D, 14, BossParticleTheme.ABYSS.body());
                    level.sendParticles(BossParticleTheme.ABYSS.body(), core.x, core.y - 0.8D, core.z, 6, 1.0D, 0.6D, 1.0D, 0.02D);
                    level.sendParticles(ParticleTypes.DOLPHIN, core.x, core.y - 0.4D, core.z, 4, 0.8D, 0.8D, 0.8D, 0.02D);
                }
                if (this.attackAge == 8 || this.attackAge == 14 || this.attackAge == 18) {
                    BossFx.ring(level, ground, TIDE_WAVE_RADIUS, 60, 0.12D, BossParticleTheme.ABYSS.ember());
                }
            }
            case TRUE_SIGHT -> {
                if (this.attackAge % 2 == 0) {
                    BossFx.converge(level, core, 5.0D, 12, BossParticleTheme.MIRROR.body());
                }
                if (this.attackAge == 10 || this.attackAge == 14 || this.attackAge == 18 || this.attackAge == 20) {
                    renderTrueSightRayTelegraph(level);
                }
            }
            case GRAVITY -> {
                if (this.attackAge % 2 == 0) {
                    BossFx.converge(level, ground.add(0.0D, 0.4D, 0.0D), 7.0D, 16, BossParticleTheme.VOID_PROPHET.body());
                }
                if (this.attackAge == 14 || this.attackAge == 22 || this.attackAge == 26) {
                    BossFx.ring(level, ground, 12.0D, 72, 0.12D, BossParticleTheme.VOID_PROPHET.ember());
                }
            }
            case VOID -> {
                if (this.attackAge % 2 == 0) {
                    BossFx.converge(level, core, 6.5D, 14, BossParticleTheme.RIFT.body());
                }
                if (this.attackAge % 6 == 0) {
                    level.sendParticles(BossParticleTheme.RIFT.ember(), core.x, core.y + 0.4D, core.z, 4, 1.4D, 1.1D, 1.4D, 0.02D);
                }
                if (this.attackAge == 8 || this.attackAge == 16 || this.attackAge == 22) {
                    renderVoidRingTelegraph(level, ground);
                }
            }
            case SLAM -> {
                if (this.attackAge % 5 == 0) {
                    // The ring radius grows from 2.4 by 0.1 per tick and wraps every 15 ticks,
                    // since attackAge % 15 runs 0 to 14.
                    BossFx.ring(level, ground, 2.4D + (this.attackAge % 15) * 0.1D, 18, 0.10D, ParticleTypes.CRIT);
                }
            }
            case BEAM -> {
                if (this.attackAge % 3 == 0) {
                    BossFx.converge(level, attackOrigin(), 4.0D, 10, currentBody());
                }
            }
            case FLAME_IMPACT -> BossFx.vortex(level, ground, 2.8D, 4.5D, this.tickCount, ParticleTypes.FLAME);
            case NOVA -> {
                if (this.attackAge % 4 == 0) {
                    level.sendParticles(ParticleTypes.GLOW, core.x, core.y, core.z, 8, 0.6D, 1.0D, 0.6D, 0.08D);
                }
            }
            case SKYFALL -> {
                if (this.attackAge < SKYFALL_DIVE_TICK) {
                    BossFx.vortex(level, this.position(), 3.8D, 6.5D, this.tickCount, ParticleTypes.CLOUD);
                }
                if (this.lockedAttackAim != null && this.attackAge < SKYFALL_IMPACT_TICK && (this.attackAge & 1) == 0) {
                    // The sigil's progress goes from 0 toward 1 as the dive approaches impact at
                    // tick 32.
                    BossFx.lockSigil(level, this.lockedAttackAim, SKYFALL_RADIUS, this.attackAge / (double) SKYFALL_IMPACT_TICK, this.attackAge, currentEmber());
                }
            }
            case WING_STORM -> {
                if (this.attackAge % 4 == 0) {
                    BossFx.vortex(level, this.position(), 4.8D, 4.5D, this.tickCount, currentBody());
                }
                for (int release = 0; release < WING_STORM_RELEASE_TICKS.length; release++) {
                    // Each wing storm ring appears three ticks before its wave, at that wave's
                    // radius.
                    if (this.attackAge == WING_STORM_RELEASE_TICKS[release] - 3) {
                        BossFx.ring(level, ground, WING_STORM_RADII[release], 48, 0.12D, currentEmber());
                    }
                }
            }
            case PHASE -> {
                if (this.attackAge % 2 == 0) {
                    BossFx.converge(level, core, 7.5D, 18, theme);
                }
                if (this.attackAge % 6 == 0) {
                    // The ring widens by 0.18 per tick, from 3.0 at age 0 to about 7.3 at age 24.
                    BossFx.ring(level, ground, 3.0D + this.attackAge * 0.18D, 32, 0.12D, theme);
                }
            }
            case AERIAL_BARRAGE -> {
                if (this.attackAge < AERIAL_BARRAGE_DESCENT_TICK && (this.attackAge & 1) == 0) {
                    BossFx.vortex(level, this.position(), 4.2D, 4.0D, this.tickCount, currentBody());
                }
            }
            case AERIAL_REAP -> {
                if (this.attackAge < AERIAL_REAP_LOCK_TICK && (this.attackAge & 1) == 0) {
                    BossFx.vortex(level, this.position(), 3.6D, 4.8D, this.tickCount, ParticleTypes.CLOUD);
                }
                // Between takeoff and strike, a guidance flow links the boss to its locked dive
                // point.
                if (this.lockedAttackAim != null && this.attackAge >= AERIAL_REAP_TAKEOFF_TICKS && this.attackAge < AERIAL_REAP_STRIKE_TICK) {
                    BossFx.guidanceFlow(level, attackOrigin(), this.lockedAttackAim, ParticleTypes.GLOW, currentEmber(), this.attackAge);
                }
            }
            case NONE -> {
            }
        }
    }

    /**
     * Skyfall has three stages: rise until tick 16, dive until tick 32, land at tick 32. Gravity
     * stays off until impact, and fall distance is zeroed each tick.
     */
    private void tickSkyfall(ServerLevel level) {
        this.setNoGravity(this.attackAge < SKYFALL_IMPACT_TICK);
        this.fallDistance = 0.0F;
        Vec3 impact = this.lockedAttackAim == null ? this.position() : this.lockedAttackAim;
        if (this.attackAge == 0) {
            level.playSound(null, this.blockPosition(), ModSounds.WORLD_ECHO_FLAP.get(), SoundSource.HOSTILE, 2.8F, 1.0F);
            level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, this.getX(), this.getY() + 0.4D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        if (this.attackAge < SKYFALL_DIVE_TICK) {
            Vec3 movement = this.getDeltaMovement();
            // Strong lift for ages 0 to 9, then a slight float until the dive, with horizontal
            // drift damped to 20 percent.
            double lift = this.attackAge < 10 ? 0.68D : 0.05D;
            this.setDeltaMovement(movement.x * 0.20D, lift, movement.z * 0.20D);
            return;
        }

        if (this.attackAge < SKYFALL_IMPACT_TICK) {
            Vec3 diveTarget = impact.add(0.0D, 0.2D, 0.0D);
            // Velocity covers the remaining distance evenly over the ticks left, so at age 16 with
            // 20 blocks to go it moves 1.25 per tick, capped at 2.4.
            Vec3 velocity = diveTarget.subtract(this.position()).scale(1.0D / Math.max(1, SKYFALL_IMPACT_TICK - this.attackAge));
            double speed = velocity.length();
            if (speed > 2.4D) {
                velocity = velocity.scale(2.4D / speed);
            }
            this.setDeltaMovement(velocity);
            faceAttackPosition(impact);
            if ((this.attackAge & 1) == 0) {
                BossFx.flightTrail(level, attackOrigin(), this.getDeltaMovement(), 1.15D, currentBody());
            }
            level.sendParticles(currentBody(), this.getX(), this.getY() + this.getBbHeight() * 0.45D, this.getZ(), 10, 0.7D, 0.9D, 0.7D, 0.08D);
            if ((this.attackAge & 1) == 0) {
                BossFx.guidanceFlow(level, attackOrigin(), diveTarget, ParticleTypes.CLOUD, currentEmber(), this.attackAge);
            }
            return;
        }

        if (this.attackAge == SKYFALL_IMPACT_TICK) {
            // Gravity returns before the small upward bounce, and the damage uses the locked
            // impact point, not where the boss actually ended up.
            resetFlightState();
            this.setDeltaMovement(0.0D, 0.12D, 0.0D);
            releaseSkyfall(level, impact);
        }
    }

    /**
     * Damages eligible players in a flat cylinder of radius 11 and height plus or minus 5 around
     * the impact, and only knocks back those the hit actually hurt.
     */
    private void releaseSkyfall(ServerLevel level, Vec3 impact) {
        level.playSound(null, BlockPos.containing(impact), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0F, 0.58F);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y + 0.2D, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, impact.x, impact.y + 0.3D, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        BossFx.groundShockwave(level, impact, SKYFALL_RADIUS, currentEmber());
        BossFx.areaBurst(level, impact, currentSpark());
        BossFx.pillar(level, impact, 12.0D, currentBody());

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * SKYFALL_DAMAGE_MULTIPLIER;
        AABB impactArea = new AABB(impact, impact).inflate(SKYFALL_RADIUS, 5.0D, SKYFALL_RADIUS);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, impactArea, this::isEligibleCombatPlayer)) {
            Vec3 horizontal = player.position().subtract(impact).multiply(1.0D, 0.0D, 1.0D);
            if (horizontal.lengthSqr() > SKYFALL_RADIUS * SKYFALL_RADIUS
                    || Math.abs(player.getY() - impact.y) > 5.0D) {
                continue;
            }
            if (!player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            // A player exactly on the impact point is pushed toward +Z instead of along an
            // undefined direction.
            Vec3 away = horizontal.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * 1.15D, 0.85D, away.z * 1.15D));
            player.hurtMarked = true;
            BossFx.impactBurst(level, player.position(), currentSpark());
        }
    }

    private void tickWingStorm(ServerLevel level) {
        if (this.attackAge == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.6F, 1.05F);
        }
        for (int release = 0; release < WING_STORM_RELEASE_TICKS.length; release++) {
            if (this.attackAge == WING_STORM_RELEASE_TICKS[release]) {
                releaseWingStorm(level, release);
            }
        }
    }

    /**
     * Each wave rotates its four cross-shaped arcs by 45 degrees and hits the full disk of that
     * wave's radius for 20 percent of attack damage, 6.4 at the base 32.
     */
    private void releaseWingStorm(ServerLevel level, int wave) {
        double radius = WING_STORM_RADII[wave];
        ParticleOptions theme = wave % 2 == 0 ? currentBody() : currentBody();
        double angle = Math.toRadians(this.getYRot() + 90.0F + wave * 45.0F);
        Vec3 forward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        Vec3 origin = this.position().add(0.0D, this.getBbHeight() * 0.42D, 0.0D);
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.3F, 0.78F + wave * 0.16F);
        BossFx.sweepArc(level, origin, forward, radius, theme);
        BossFx.sweepArc(level, origin, forward.scale(-1.0D), radius, theme);
        BossFx.sweepArc(level, origin, side, radius, ParticleTypes.GLOW);
        BossFx.sweepArc(level, origin, side.scale(-1.0D), radius, ParticleTypes.GLOW);
        BossFx.ring(level, origin, radius, Math.max(40, (int) (radius * 6)), 0.12D, theme);

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.20F;
        AABB waveArea = new AABB(this.position(), this.position()).inflate(radius, 5.0D, radius);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, waveArea, this::isEligibleCombatPlayer)) {
            // Vertical filter of 5 blocks, then the horizontal radius check; the AABB query alone
            // is a square, so corner players need the second check.
            if (Math.abs(player.getY() - this.getY()) > 5.0D) {
                continue;
            }
            Vec3 horizontal = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
            if (horizontal.lengthSqr() > radius * radius) {
                continue;
            }
            if (!player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            Vec3 away = horizontal.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * 0.42D, 0.22D, away.z * 0.42D));
            player.hurtMarked = true;
        }
    }

    /**
     * Climbs for 12 ticks, then orbits 9.5 blocks around and 7.5 above the target while firing
     * three volleys, descends from tick 50 and restores gravity at tick 57; the duration is 60.
     */
    private void tickAerialBarrage(ServerLevel level) {
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        LivingEntity target = resolveAttackTarget(level);
        if (this.attackAge == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.8F, 0.90F);
            level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, this.getX(), this.getY() + 0.5D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        if (this.attackAge < AERIAL_BARRAGE_TAKEOFF_TICKS) {
            Vec3 movement = this.getDeltaMovement();
            this.setDeltaMovement(movement.x * 0.35D, 0.52D, movement.z * 0.35D);
            this.hasImpulse = true;
            return;
        }

        if (this.attackAge < AERIAL_BARRAGE_DESCENT_TICK) {
            if ((this.attackAge & 1) == 0) {
                BossFx.flightTrail(level, attackOrigin(), this.getDeltaMovement(), 0.95D, currentBody());
            }
            if (target != null) {
                this.getLookControl().setLookAt(target, 55.0F, 55.0F);
                faceAttackPosition(target.position());
                // The orbit angle advances 0.085 radians per tick, offset by the entity id, and
                // the hover point is clamped inside the arena.
                double orbit = this.getId() * 0.37D + (this.attackAge - AERIAL_BARRAGE_TAKEOFF_TICKS) * 0.085D;
                Vec3 hover = target.position().add(Math.cos(orbit) * 9.5D, 7.5D, Math.sin(orbit) * 9.5D);
                steerFlight(clampFlightPoint(hover), 0.18D, 0.82D);
            } else {
                steerFlight(new Vec3(this.getX(), this.attackStartY + 6.0D, this.getZ()), 0.16D, 0.55D);
            }

            for (int volley = 0; volley < AERIAL_BARRAGE_RELEASE_TICKS.length; volley++) {
                int releaseTick = AERIAL_BARRAGE_RELEASE_TICKS[volley];
                // Volleys telegraph at ticks 18, 28 and 38 and release at 24, 34 and 44.
                int telegraphTick = releaseTick - AERIAL_BARRAGE_TELEGRAPH_TICKS;
                if (this.attackAge == telegraphTick && target != null) {
                    // The aim leads the target by six ticks of its current velocity.
                    this.lockedAttackAim = target.getEyePosition().add(target.getDeltaMovement().scale(6.0D));
                }
                if (this.lockedAttackAim != null && this.attackAge >= telegraphTick && this.attackAge < releaseTick) {
                    Vec3 telegraphEnd = clipRay(level, attackOrigin(), this.lockedAttackAim);
                    BossFx.guidanceFlow(level, attackOrigin(), telegraphEnd, currentEmber(), currentEmber(), this.attackAge);
                    if ((this.attackAge & 1) == 0) {
                        double progress = (this.attackAge - telegraphTick) / (double) AERIAL_BARRAGE_TELEGRAPH_TICKS;
                        BossFx.lockSigil(level, telegraphEnd, 1.35D, progress, this.attackAge, currentEmber());
                    }
                }
                if (this.attackAge == releaseTick) {
                    releaseAerialBarrage(level, volley);
                }
            }
            return;
        }

        steerFlight(new Vec3(this.getX(), this.attackStartY, this.getZ()), 0.22D, 0.68D);
        if (this.attackAge >= AERIAL_BARRAGE_DESCENT_TICK + 7) {
            resetFlightState();
        }
    }

    /**
     * The shot is a straight line from the attack origin through the locked aim, up to 42 blocks
     * or the first block hit; a zero-length direction fires nothing.
     */
    private void releaseAerialBarrage(ServerLevel level, int volley) {
        Vec3 origin = attackOrigin();
        Vec3 aim = this.lockedAttackAim;
        if (aim == null) {
            return;
        }
        Vec3 direction = aim.subtract(origin);
        if (direction.lengthSqr() < 1.0E-4D) {
            return;
        }
        direction = direction.normalize();
        Vec3 end = clipRay(level, origin, origin.add(direction.scale(AERIAL_BARRAGE_RANGE)));
        double reach = origin.distanceTo(end);
        this.lockedAttackAim = aim;
        level.playSound(null, this.blockPosition(), SoundEvents.SHULKER_SHOOT, SoundSource.HOSTILE, 2.2F, 0.78F + volley * 0.18F);
        BossFx.sparkSpray(level, origin, direction, reach, currentSpark());
        BossFx.helix(level, origin, end, 0.32D, volley == 1 ? ParticleTypes.GLOW : currentBody());

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * AERIAL_BARRAGE_DAMAGE_MULTIPLIER;
        // A player counts as hit when their center projects onto the line between 0 and reach and
        // sits within the width plus half their own width of it.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(origin, end).inflate(AERIAL_BARRAGE_WIDTH), this::isEligibleCombatPlayer)) {
            Vec3 toPlayer = player.getBoundingBox().getCenter().subtract(origin);
            double along = toPlayer.dot(direction);
            if (along < 0.0D || along > reach) {
                continue;
            }
            double offLine = toPlayer.subtract(direction.scale(along)).length();
            if (offLine > AERIAL_BARRAGE_WIDTH + player.getBbWidth() * 0.5D) {
                continue;
            }
            if (player.hurt(this.damageSources().mobAttack(this), damage)) {
                BossFx.impactBurst(level, player.position(), currentSpark());
                player.setDeltaMovement(player.getDeltaMovement().add(direction.x * 0.32D, 0.14D, direction.z * 0.32D));
                player.hurtMarked = true;
            }
        }
        BossFx.impactBurst(level, end, currentSpark());
    }

    /**
     * Climbs for 12 ticks, stages 10 blocks out and 6 up from the target until tick 22, locks the
     * aim, dives until the strike at tick 29, then returns down and restores gravity at tick 48;
     * the duration is 52.
     */
    private void tickAerialReap(ServerLevel level) {
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        LivingEntity target = resolveAttackTarget(level);
        if (this.attackAge == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 3.0F, 0.68F);
            level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, this.getX(), this.getY() + 0.4D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        if (this.attackAge < AERIAL_REAP_TAKEOFF_TICKS) {
            Vec3 movement = this.getDeltaMovement();
            this.setDeltaMovement(movement.x * 0.30D, 0.55D, movement.z * 0.30D);
            this.hasImpulse = true;
            return;
        }

        if (this.attackAge < AERIAL_REAP_LOCK_TICK) {
            if (target != null) {
                Vec3 horizontalAway = this.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
                // If the boss is right over the target, the staging point lies toward +Z.
                horizontalAway = horizontalAway.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontalAway.normalize();
                Vec3 staging = target.position().add(horizontalAway.scale(10.0D)).add(0.0D, 6.0D, 0.0D);
                steerFlight(clampFlightPoint(staging), 0.20D, 0.90D);
                // The aim follows the target every staging tick and is relocked at tick 22, so the
                // dive tracks the target until then.
                this.lockedAttackAim = target.getBoundingBox().getCenter();
                this.getLookControl().setLookAt(target, 60.0F, 60.0F);
                faceAttackPosition(target.position());
            }
            return;
        }

        if (this.attackAge == AERIAL_REAP_LOCK_TICK) {
            if (target != null) {
                this.lockedAttackAim = target.getBoundingBox().getCenter();
            }
            level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.HOSTILE, 2.8F, 0.72F);
        }

        if (this.attackAge <= AERIAL_REAP_STRIKE_TICK && this.lockedAttackAim != null) {
            faceAttackPosition(this.lockedAttackAim);
            this.steerFlight(this.lockedAttackAim, 0.48D, 2.35D);
            if ((this.attackAge & 1) == 0) {
                BossFx.flightTrail(level, attackOrigin(), this.getDeltaMovement(), 1.25D, ParticleTypes.GLOW);
                // Sigil progress runs from 0 at the lock to 1 at the strike, seven ticks later.
                double progress = Math.max(0.0D, (this.attackAge - AERIAL_REAP_LOCK_TICK) / 7.0D);
                BossFx.lockSigil(level, this.lockedAttackAim, AERIAL_REAP_RADIUS, progress, this.attackAge, currentEmber());
            }
            level.sendParticles(currentBody(), this.getX(), this.getY() + this.getBbHeight() * 0.45D, this.getZ(), 12, 0.8D, 0.8D, 0.8D, 0.08D);
        }

        if (this.attackAge == AERIAL_REAP_STRIKE_TICK) {
            releaseAerialReap(level);
        }
        if (this.attackAge > AERIAL_REAP_STRIKE_TICK) {
            this.steerFlight(new Vec3(this.getX(), this.attackStartY, this.getZ()), 0.24D, 0.78D);
            if (this.attackAge >= AERIAL_REAP_STRIKE_TICK + 19) {
                resetFlightState();
            }
        }
    }

    /**
     * Damages eligible players within 5.5 blocks in 3D of the boss's position, using the box only
     * as a query bound, and pushes those it hurts away.
     */
    private void releaseAerialReap(ServerLevel level) {
        Vec3 origin = this.position().add(0.0D, this.getBbHeight() * 0.42D, 0.0D);
        Vec3 forward = this.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        forward = forward.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.normalize();
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 3.0F, 0.58F);
        BossFx.sweepArc(level, origin, forward, AERIAL_REAP_RADIUS, currentSpark());
        BossFx.sweepArc(level, origin, side, AERIAL_REAP_RADIUS, currentSpark());
        BossFx.impactBurst(level, origin, ParticleTypes.GLOW);

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * AERIAL_REAP_DAMAGE_MULTIPLIER;
        AABB strikeArea = this.getBoundingBox().inflate(AERIAL_REAP_RADIUS, 3.5D, AERIAL_REAP_RADIUS);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, strikeArea, this::isEligibleCombatPlayer)) {
            if (player.distanceToSqr(this) > AERIAL_REAP_RADIUS * AERIAL_REAP_RADIUS) {
                continue;
            }
            if (!player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            Vec3 away = horizontalAway(player);
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * 0.85D, 0.42D, away.z * 0.85D));
            player.hurtMarked = true;
            BossFx.impactBurst(level, player.position(), currentSpark());
        }
    }

    /**
     * Desired speed is distance times acceleration, capped at maxSpeed, then blended 55 percent
     * old and 45 percent desired velocity. At 10 blocks with 0.18 and 0.82 from rest, the desired
     * 1.8 caps at 0.82 and the new velocity is 0.369.
     */
    private void steerFlight(Vec3 target, double acceleration, double maxSpeed) {
        Vec3 offset = target.subtract(this.position());
        Vec3 desired = offset.lengthSqr() < 1.0E-4D
            ? Vec3.ZERO
            : offset.normalize().scale(Math.min(maxSpeed, offset.length() * acceleration));
        Vec3 velocity = this.getDeltaMovement().scale(0.55D).add(desired.scale(0.45D));
        if (velocity.lengthSqr() > maxSpeed * maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }
        this.setDeltaMovement(velocity);
        this.hasImpulse = true;
    }

    /**
     * Keeps a flight point within arenaRadius minus 6 (at least 8) of the altar center
     * horizontally, projecting it onto that circle and leaving height unchanged; unbound bosses
     * get the point back as is.
     */
    private Vec3 clampFlightPoint(Vec3 desired) {
        if (this.altarPos == null || this.altarArenaId == null) {
            return desired;
        }
        Vec3 center = new Vec3(this.altarPos.getX() + 0.5D, desired.y, this.altarPos.getZ() + 0.5D);
        Vec3 horizontal = desired.subtract(center).multiply(1.0D, 0.0D, 1.0D);
        double limit = Math.max(8.0D, arenaRadius() - 6.0D);
        if (horizontal.lengthSqr() <= limit * limit) {
            return desired;
        }
        Vec3 clamped = horizontal.normalize().scale(limit);
        return new Vec3(center.x + clamped.x, desired.y, center.z + clamped.z);
    }

    /**
     * The aim tracks the target's eyes through tick 22 and is then frozen; the telegraph runs to
     * tick 32, a lock sigil fills over ticks 22 to 33, and the beam fires at 34 of 52.
     */
    private void tickBeam(ServerLevel level) {
        LivingEntity target = resolveAttackTarget(level);
        if (this.attackAge <= BEAM_TRACK_TICKS && target != null) {
            this.lockedAttackAim = target.getEyePosition();
            this.getLookControl().setLookAt(target, 40.0F, 40.0F);
            faceAttackPosition(target.position());
        }
        if (this.lockedAttackAim == null) {
            return;
        }
        Vec3 origin = attackOrigin();
        Vec3 telegraphEnd = clipRay(level, origin, this.lockedAttackAim);
        if (this.attackAge == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.HOSTILE, 2.4F, 0.65F);
        }
        if (this.attackAge <= 32 && this.attackAge % 2 == 0) {
            BossFx.guidanceFlow(level, origin, telegraphEnd, currentEmber(), currentEmber(), this.attackAge);
        }
        if (this.attackAge >= BEAM_TRACK_TICKS && this.attackAge < 34 && this.attackAge % 2 == 0) {
            // Progress reaches 11/12 at tick 33, the last even tick before the release.
            double progress = (this.attackAge - BEAM_TRACK_TICKS) / 12.0D;
            BossFx.lockSigil(level, this.lockedAttackAim, 1.6D, progress, this.attackAge, currentEmber());
        }
        if (this.attackAge == 34) {
            releaseBeam(level);
        }
    }

    private void releaseBeam(ServerLevel level) {
        Vec3 origin = attackOrigin();
        // Without a locked aim the beam fires one block along the current look vector.
        Vec3 aim = this.lockedAttackAim == null ? origin.add(this.getLookAngle()) : this.lockedAttackAim;
        Vec3 direction = aim.subtract(origin);
        if (direction.lengthSqr() < 1.0E-4D) {
            return;
        }
        direction = direction.normalize();
        Vec3 beamEnd = clipRay(level, origin, origin.add(direction.scale(BEAM_RANGE)));
        double reach = origin.distanceTo(beamEnd);
        level.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.0F, 0.72F);
        BossFx.sparkSpray(level, origin, direction, reach, currentSpark());
        BossFx.helix(level, origin, beamEnd, 0.5D, currentBody());
        int step = 0;
        // Particles every half block from 0.4 up to the clipped reach, with spark particles on
        // every second point.
        for (double distance = 0.4D; distance <= reach; distance += 0.5D) {
            Vec3 point = origin.add(direction.scale(distance));
            level.sendParticles(ParticleTypes.GLOW, point.x, point.y, point.z, 2, 0.11D, 0.11D, 0.11D, 0.0D);
            if (step++ % 2 == 0) {
                level.sendParticles(currentSpark(), point.x, point.y, point.z, 2, 0.18D, 0.18D, 0.18D, 0.025D);
            }
        }

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * BEAM_DAMAGE_MULTIPLIER;
        // Same line test as the aerial barrage: projection between 0 and reach, perpendicular
        // distance within the width plus half the player's width.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, new AABB(origin, beamEnd).inflate(BEAM_WIDTH), this::isEligibleCombatPlayer)) {
            Vec3 toPlayer = player.getBoundingBox().getCenter().subtract(origin);
            double along = toPlayer.dot(direction);
            if (along < 0.0D || along > reach) {
                continue;
            }
            double offLine = toPlayer.subtract(direction.scale(along)).length();
            if (offLine > BEAM_WIDTH + player.getBbWidth() * 0.5D) {
                continue;
            }
            if (player.hurt(this.damageSources().mobAttack(this), damage)) {
                BossFx.impactBurst(level, player.position(), currentSpark());
                player.setDeltaMovement(player.getDeltaMovement().add(direction.x * 0.55D, 0.18D, direction.z * 0.55D));
                player.hurtMarked = true;
            }
        }
        level.sendParticles(ParticleTypes.SONIC_BOOM, beamEnd.x, beamEnd.y, beamEnd.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        BossFx.impactBurst(level, beamEnd, currentSpark());
    }

    /**
     * Hits every living entity that isFlameTarget accepts within 13 blocks horizontally, not only
     * players, for 60 percent of attack damage (19.2 at 32), then may start fires on the ground.
     */
    private void releaseFlameImpact(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 2.6F, 0.55F);
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5F, 0.75F);
        Vec3 center = this.position().add(0.0D, 0.2D, 0.0D);
        BossFx.groundShockwave(level, center, 5.0D, ParticleTypes.FLAME);
        BossFx.groundShockwave(level, center, 9.0D, ParticleTypes.SOUL_FIRE_FLAME);
        BossFx.groundShockwave(level, center, FLAME_RADIUS, ParticleTypes.LAVA);
        BossFx.impactBurst(level, attackOrigin(), ParticleTypes.SOUL_FIRE_FLAME);
        BossFx.pillar(level, center, 7.0D, ParticleTypes.SOUL_FIRE_FLAME);
        BossFx.vortex(level, center, 4.0D, 6.0D, this.tickCount, ParticleTypes.FLAME);

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.60F;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(FLAME_RADIUS, 5.0D, FLAME_RADIUS), this::isFlameTarget)) {
            Vec3 offset = victim.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
            if (offset.lengthSqr() > FLAME_RADIUS * FLAME_RADIUS) {
                continue;
            }
            if (victim.hurt(this.damageSources().mobAttack(this), damage)) {
                // Keeps any longer fire already burning instead of shortening it to 160 ticks.
                victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), FLAME_TICKS));
                Vec3 away = offset.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : offset.normalize();
                victim.setDeltaMovement(victim.getDeltaMovement().add(away.x * 0.75D, 0.35D, away.z * 0.75D));
                victim.hurtMarked = true;
            }
            // Flame particles mark every entity in range, even when the hurt call was refused.
            level.sendParticles(ParticleTypes.FLAME, victim.getX(), victim.getY() + victim.getBbHeight() * 0.5D, victim.getZ(), 18, victim.getBbWidth() * 0.4D, victim.getBbHeight() * 0.3D, victim.getBbWidth() * 0.4D, 0.08D);
        }
        igniteGround(level);
    }

    /**
     * Living, non-spectator, not an invulnerable player, and accepted by canAttack, so the dormant
     * and entrance guards also apply to the flame.
     */
    private boolean isFlameTarget(LivingEntity entity) {
        return entity != this
            && entity.isAlive()
            && !entity.isSpectator()
            && (!(entity instanceof Player player) || !player.getAbilities().invulnerable)
            && canAttack(entity);
    }

    private void igniteGround(ServerLevel level) {
        // Fire is placed only when the mob griefing rule allows it.
        if (!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return;
        }
        // Eighteen points on three rings around the boss; each places fire at the first
        // valid height near it.
        double phase = this.tickCount * 0.19D;
        int[] verticalOffsets = {0, 1, -1, 2, -2};
        for (int angularStep = 0; angularStep < 18; angularStep++) {
            // Radii cycle 3.5, 7.0, 10.5 across the 18 points, each 20 degrees apart, and the
            // tick-based phase turns the pattern between casts.
            double radius = 3.5D + (angularStep % 3) * 3.5D;
            double angle = phase + angularStep * (Math.PI / 9.0D);
            BlockPos origin = BlockPos.containing(
                this.getX() + Math.cos(angle) * radius,
                this.getY() + 0.2D,
                this.getZ() + Math.sin(angle) * radius
            );
            // Tries the same height, then one up, one down, two up and two down, stopping at the
            // first air block where fire can survive.
            for (int verticalOffset : verticalOffsets) {
                BlockPos firePos = origin.offset(0, verticalOffset, 0);
                if (level.isEmptyBlock(firePos) && Blocks.FIRE.defaultBlockState().canSurvive(level, firePos)) {
                    level.setBlockAndUpdate(firePos, Blocks.FIRE.defaultBlockState());
                    break;
                }
            }
        }
    }

    /**
     * Strike points are chosen at age 2, marked with sigils on even ticks until 30, joined by
     * comets from tick 16, and struck at tick 32.
     */
    private void tickMeteor(ServerLevel level) {
        if (this.attackAge == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.HOSTILE, 2.2F, 0.55F);
        }
        if (this.attackAge == 2) {
            prepareMeteorImpacts(level);
        }
        if (this.attackAge >= 2 && this.attackAge < 32 && this.attackAge % 2 == 0) {
            for (Vec3 impact : this.meteorImpacts) {
                BossFx.lockSigil(level, impact, METEOR_RADIUS, (this.attackAge - 2) / 30.0D, this.attackAge, ParticleTypes.DRAGON_BREATH);
                for (int height = 2; height <= 10; height += 2) {
                    level.sendParticles(height % 4 == 0 ? currentSpark() : ParticleTypes.GLOW, impact.x, impact.y + height, impact.z, 2, 0.18D, 0.18D, 0.18D, 0.01D);
                }
                if (this.attackAge >= 16) {
                    BossFx.comet(level, impact, 14.0D, (this.attackAge - 16) / 16.0D, ParticleTypes.DRAGON_BREATH);
                }
            }
        }
        if (this.attackAge == 32) {
            releaseMeteor(level);
        }
    }

    /**
     * Uses up to four eligible players within 32 blocks, falls back to the locked aim, and if only
     * one point results adds two more 4.5 blocks either side along the yaw angle's cosine and
     * sine, so a lone player faces three strikes.
     */
    private void prepareMeteorImpacts(ServerLevel level) {
        this.meteorImpacts.clear();
        for (ServerPlayer player : targets(level, 32.0D)) {
            this.meteorImpacts.add(player.position().add(0.0D, 0.08D, 0.0D));
            if (this.meteorImpacts.size() >= 4) {
                break;
            }
        }
        if (this.meteorImpacts.isEmpty() && this.lockedAttackAim != null) {
            this.meteorImpacts.add(this.lockedAttackAim);
        }
        if (this.meteorImpacts.size() == 1) {
            Vec3 center = this.meteorImpacts.get(0);
            double angle = Math.toRadians(this.getYRot());
            this.meteorImpacts.add(center.add(Math.cos(angle) * 4.5D, 0.0D, Math.sin(angle) * 4.5D));
            this.meteorImpacts.add(center.add(Math.cos(angle + Math.PI) * 4.5D, 0.0D, Math.sin(angle + Math.PI) * 4.5D));
        }
    }

    /**
     * Each player takes damage at most once, even standing in overlapping circles, because the
     * UUID must be newly added to hitPlayers; distance is measured in 3D from each point.
     */
    private void releaseMeteor(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.8F, 0.6F);
        for (Vec3 impact : this.meteorImpacts) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, impact.x, impact.y + 0.2D, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(currentBody(), impact.x, impact.y + 0.4D, impact.z, 48, 1.5D, 1.2D, 1.5D, 0.22D);
            BossFx.impactBurst(level, impact, ParticleTypes.DRAGON_BREATH);
            BossFx.pillar(level, impact, 6.0D, ParticleTypes.DRAGON_BREATH);
        }

        Set<UUID> hitPlayers = new HashSet<>();
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * METEOR_DAMAGE_MULTIPLIER;
        for (ServerPlayer player : targets(level, 40.0D)) {
            for (Vec3 impact : this.meteorImpacts) {
                if (player.position().distanceToSqr(impact) > METEOR_RADIUS * METEOR_RADIUS || !hitPlayers.add(player.getUUID())) {
                    continue;
                }
                if (player.hurt(this.damageSources().mobAttack(this), damage)) {
                    player.setDeltaMovement(player.getDeltaMovement().add(0.0D, 0.85D, 0.0D));
                    player.hurtMarked = true;
                }
                break;
            }
        }
    }

    /**
     * Each wave's ring telegraph shows six and two ticks before release: wave 0 at ages 8 and 12,
     * released at 14.
     */
    private void tickNova(ServerLevel level) {
        for (int wave = 0; wave < NOVA_RELEASE_TICKS.length; wave++) {
            int releaseTick = NOVA_RELEASE_TICKS[wave];
            ParticleOptions theme = novaParticle(wave);
            if (this.attackAge == releaseTick - 6 || this.attackAge == releaseTick - 2) {
                BossFx.ring(level, this.position().add(0.0D, 0.2D, 0.0D), NOVA_RADII[wave], Math.max(32, (int) (NOVA_RADII[wave] * 5)), 0.12D, theme);
            }
            if (this.attackAge == releaseTick) {
                releaseNova(level, wave, theme);
            }
        }
    }

    /**
     * Hits only players whose horizontal distance is within 2.25 of the wave radius and 4 blocks
     * vertically, so standing well inside or outside the ring is safe; damage is 28, 34 and 40
     * percent of attack damage for waves 0 to 2.
     */
    private void releaseNova(ServerLevel level, int wave, ParticleOptions theme) {
        double radius = NOVA_RADII[wave];
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.1F, 0.75F + wave * 0.22F);
        BossFx.groundShockwave(level, this.position().add(0.0D, 0.15D, 0.0D), radius, theme);
        BossFx.pillar(level, this.position().add(0.0D, 0.15D, 0.0D), 5.0D + wave * 1.5D, theme);

        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.28F + wave * 0.06F);
        for (ServerPlayer player : targets(level, radius + 3.0D)) {
            Vec3 horizontal = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
            // For wave 1 at radius 12, a player 10 blocks out is hit and one 8 blocks out is not.
            if (Math.abs(horizontal.length() - radius) > 2.25D || Math.abs(player.getY() - this.getY()) > 4.0D) {
                continue;
            }
            if (!player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            Vec3 away = horizontal.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * (0.55D + wave * 0.15D), 0.22D, away.z * (0.55D + wave * 0.15D)));
            player.hurtMarked = true;
            BossFx.areaBurst(level, player.position(), theme);
        }
    }

    /**
     * Waves use the current aspect's ember, body and spark particles in that order.
     */
    private ParticleOptions novaParticle(int wave) {
        BossParticleTheme.Theme theme = BossParticleTheme.forPhase(currentAspectIndex());
        return switch (wave) {
            case 0 -> theme.ember();
            case 1 -> theme.body();
            default -> theme.spark();
        };
    }

    /**
     * Attacks start at 62 percent of the boss's height.
     */
    private Vec3 attackOrigin() {
        return this.position().add(0.0D, this.getBbHeight() * 0.62D, 0.0D);
    }

    /**
     * Stops the ray at the first block collider, ignoring fluids, and returns the requested end if
     * nothing is hit.
     */
    private Vec3 clipRay(ServerLevel level, Vec3 origin, Vec3 requestedEnd) {
        BlockHitResult block = level.clip(new ClipContext(origin, requestedEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return block.getType() == HitResult.Type.MISS ? requestedEnd : block.getLocation();
    }

    /**
     * Casts 24 blocks down from at least 2 above the target's feet to find solid ground; with no
     * ground the impact stays at the target's feet.
     */
    private Vec3 lockSkyfallImpact(LivingEntity target) {
        Vec3 start = target.position().add(0.0D, Math.max(2.0D, target.getBbHeight()), 0.0D);
        Vec3 fallback = target.position().add(0.0D, 0.05D, 0.0D);
        BlockHitResult ground = this.level().clip(new ClipContext(start, start.add(0.0D, -24.0D, 0.0D),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return ground.getType() == HitResult.Type.BLOCK ? ground.getLocation().add(0.0D, 0.05D, 0.0D) : fallback;
    }

    /**
     * Returns null when no target is recorded, the entity is gone, is not living or is dead.
     */
    private LivingEntity resolveAttackTarget(ServerLevel level) {
        if (this.attackTargetId == null) {
            return null;
        }
        Entity entity = level.getEntity(this.attackTargetId);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * Clears every per-attack field and the synced values together and restores gravity, so a
     * flying attack cut short does not leave the boss floating.
     */
    private void finishAttack() {
        resetFlightState();
        this.attackMode = AttackMode.NONE;
        this.attackAge = 0;
        this.attackDuration = 0;
        this.entityData.set(DATA_ATTACK_MODE, AttackMode.NONE.networkId());
        this.entityData.set(DATA_ATTACK_AGE, 0);
        this.entityData.set(DATA_ATTACK_DURATION, 0);
        this.attackTargetId = null;
        this.lockedAttackAim = null;
        this.attackStartY = 0.0D;
        this.meteorImpacts.clear();
        updateBossEventName();
    }

    private void resetFlightState() {
        this.setNoGravity(false);
        this.fallDistance = 0.0F;
    }

    /**
     * The bar shows the plain name while idle and the cast label, with the name as argument,
     * during an attack.
     */
    private void updateBossEventName() {
        String key = castTranslationKey(this.attackMode);
        this.bossEvent.setName(key == null ? this.getDisplayName() : Component.translatable(key, this.getDisplayName()));
    }

    /**
     * Aims at the target's current eyes, falling back to the locked aim; flat 14 damage lands only
     * if the target is an eligible player within 24 blocks of the origin and the clipped ray ends
     * within 0.5 blocks of the aim, so blocks in between protect them.
     */
    private void releaseLance(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, 2.0F, 1.4F);
        Vec3 origin = attackOrigin();
        LivingEntity target = resolveAttackTarget(level);
        Vec3 aim = target == null ? this.lockedAttackAim : target.getEyePosition();
        if (aim == null) {
            return;
        }
        Vec3 hitPoint = clipRay(level, origin, aim);
        BossFx.sparkSpray(level, origin, hitPoint.subtract(origin), origin.distanceTo(hitPoint), currentSpark());
        BossFx.helix(level, origin, hitPoint, 0.4D, ParticleTypes.GLOW);
        if (target instanceof ServerPlayer player && isEligibleCombatPlayer(player) && origin.distanceToSqr(aim) <= 24.0D * 24.0D && hitPoint.distanceToSqr(aim) < 0.25D
            && player.hurt(this.damageSources().mobAttack(this), 14.0F)) {
            BossFx.impactBurst(level, player.position(), ParticleTypes.WAX_OFF);
        } else {
            BossFx.areaBurst(level, hitPoint, currentSpark());
        }
    }

    /**
     * Flat 20 damage to every eligible player within 14 blocks, with no safe spot, plus a strong
     * push away and up.
     */
    private void releaseSlam(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.6F, 0.5F);
        Vec3 ground = this.position().add(0.0D, 0.15D, 0.0D);
        BossFx.groundShockwave(level, ground, 7.0D, ParticleTypes.WAX_OFF);
        BossFx.groundShockwave(level, ground, 13.0D, currentEmber());
        BossFx.impactBurst(level, ground, currentSpark());
        BossFx.pillar(level, ground, 8.0D, ParticleTypes.WAX_OFF);
        level.sendParticles(ParticleTypes.CRIT, ground.x, ground.y + 0.4D, ground.z, 60, 4.5D, 0.4D, 4.5D, 0.35D);
        for (ServerPlayer player : targets(level, 14.0D)) {
            if (!player.hurt(this.damageSources().mobAttack(this), 20.0F)) {
                continue;
            }
            Vec3 away = horizontalAway(player);
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * 1.1D, 0.60D, away.z * 1.1D));
            player.hurtMarked = true;
        }
    }

    /**
     * Each wave hits every eligible player within 12 blocks for 7, 9 and 11 damage, with no
     * knockback.
     */
    private void releaseBarrage(ServerLevel level, int wave) {
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.0F, 1.0F + wave * 0.25F);
        for (ServerPlayer player : targets(level, 12.0D)) {
            Vec3 toPlayer = player.position().subtract(this.position());
            BossFx.sweepArc(level, this.position(), toPlayer, 10.0D, currentSpark());
            BossFx.sweepArc(level, this.position().add(0.0D, 1.1D + wave * 0.4D, 0.0D), toPlayer, 9.0D, currentSpark());
            BossFx.areaBurst(level, player.position(), ParticleTypes.WAX_OFF);
            player.hurt(this.damageSources().mobAttack(this), 7.0F + wave * 2.0F);
        }
    }

    /**
     * Players inside the 3.75 block eye are spared; the rest within 14 blocks take 15 damage and a
     * hard push, or 9 and a light push with the wind ability.
     */
    private void releaseWind(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.2F, 0.6F);
        ring(level, 5.0D, BossParticleTheme.COLOSSUS.body());
        ring(level, 10.0D, BossParticleTheme.COLOSSUS.body());
        Vec3 ground = this.position().add(0.0D, 0.2D, 0.0D);
        BossFx.pillar(level, ground, 9.0D, BossParticleTheme.COLOSSUS.body());
        BossFx.vortex(level, ground, 6.0D, 7.0D, this.tickCount, BossParticleTheme.COLOSSUS.body());
        level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE, ground.x, ground.y + 0.4D, ground.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        for (ServerPlayer player : targets(level, 14.0D)) {
            double distance = horizontalDistanceFromBoss(player);
            if (distance < WIND_EYE_RADIUS) {
                confirmEvade(level, player, BossParticleTheme.COLOSSUS.spark(), false);
                continue;
            }

            boolean attuned = hasAbility(player, EchoAbilityType.WIND_ECHO);
            float damage = attuned ? 9.0F : 15.0F;
            if (!player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            Vec3 away = horizontalAway(player);
            double force = attuned ? 0.45D : 1.35D;
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * force, attuned ? 0.12D : 0.45D, away.z * force));
            player.hurtMarked = true;
        }
    }

    /**
     * Only players in the 7.5 to 11.5 block band and within 3 blocks vertically are hit for 17, or
     * 10 with the tide ability; others get the evade effect.
     */
    private void releaseTide(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.HOSTILE, 2.0F, 0.65F);
        ring(level, 7.0D, BossParticleTheme.ABYSS.body());
        ring(level, 13.0D, ParticleTypes.DOLPHIN);
        Vec3 ground = this.position().add(0.0D, 0.2D, 0.0D);
        BossFx.pillar(level, ground, 7.0D, BossParticleTheme.ABYSS.body());

        for (int i = 0; i < 20; i++) {
            double angle = Math.PI * 2.0D * i / 20.0D;
            double px = this.getX() + Math.cos(angle) * TIDE_WAVE_RADIUS;
            double pz = this.getZ() + Math.sin(angle) * TIDE_WAVE_RADIUS;
            level.sendParticles(BossParticleTheme.ABYSS.body(), px, this.getY() + 0.3D, pz, 8, 0.25D, 0.9D, 0.25D, 0.12D);
            if (i % 2 == 0) {
                level.sendParticles(ParticleTypes.DOLPHIN, px, this.getY() + 0.8D, pz, 4, 0.3D, 0.5D, 0.3D, 0.04D);
            }
        }

        for (ServerPlayer player : targets(level, 16.0D)) {
            double distance = horizontalDistanceFromBoss(player);
            if (Math.abs(distance - TIDE_WAVE_RADIUS) <= TIDE_WAVE_HALF_WIDTH && Math.abs(player.getY() - this.getY()) <= 3.0D) {
                boolean attuned = hasAbility(player, EchoAbilityType.TIDE_ECHO);
                boolean hurt = player.hurt(this.damageSources().mobAttack(this), attuned ? 10.0F : 17.0F);
                if (hurt && !attuned) {
                    // Amplifier 2 gives Slowness III for 100 ticks, applied only to players
                    // without the ability.
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 5 * 20, 2));
                }
            } else {
                confirmEvade(level, player, BossParticleTheme.ABYSS.body(), false);
            }
        }
    }

    /**
     * Rays start from the boss's facing; players within 12 blocks but outside every ray evade,
     * those inside take 19, or 11 with the ability, and unattuned players are blinded for 80
     * ticks.
     */
    private void releaseTrueSight(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 2.2F, 1.6F);
        ring(level, 6.0D, BossParticleTheme.MIRROR.body());
        level.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2.5D, this.getZ(), 2, 0.0D, 0.0D, 0.0D, 0.0D);
        Vec3 eye = attackOrigin();
        double baseAngle = trueSightBaseAngle();
        for (int i = 0; i < TRUE_SIGHT_RAY_COUNT; i++) {
            double angle = baseAngle + Math.PI * 2.0D * i / TRUE_SIGHT_RAY_COUNT;
            Vec3 dir = new Vec3(Math.cos(angle), -0.12D, Math.sin(angle));
            BossFx.sparkSpray(level, eye, dir, 9.0D, BossParticleTheme.MIRROR.spark());
        }

        for (ServerPlayer player : targets(level, 12.0D)) {
            if (!isInsideTrueSightRay(player)) {
                confirmEvade(level, player, BossParticleTheme.MIRROR.spark(), false);
                continue;
            }
            boolean attuned = hasAbility(player, EchoAbilityType.TRUE_SIGHT_ECHO);
            boolean hurt = player.hurt(this.damageSources().mobAttack(this), attuned ? 11.0F : 19.0F);
            if (hurt && !attuned) {
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 4 * 20, 0));
            }
        }
    }

    /**
     * Players on the ground or below the jump height take 23, or 13 with the ability, and a push
     * whose strength also depends on the ability.
     */
    private void releaseGravity(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5F, 0.55F);
        BossFx.groundShockwave(level, this.position().add(0.0D, 0.15D, 0.0D), 12.0D, BossParticleTheme.VOID_PROPHET.ember());
        BossFx.converge(level, attackOrigin(), 9.0D, 24, BossParticleTheme.VOID_PROPHET.body());
        BossFx.pillar(level, this.position().add(0.0D, 0.15D, 0.0D), 10.0D, BossParticleTheme.VOID_PROPHET.body());
        level.sendParticles(BossParticleTheme.VOID_PROPHET.spark(), this.getX(), this.getY() + 0.6D, this.getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);

        for (ServerPlayer player : targets(level, 15.0D)) {
            // Airborne players high enough above the boss avoid the crush.
            if (!player.onGround() && player.getY() - this.getY() >= GRAVITY_JUMP_HEIGHT) {
                confirmEvade(level, player, BossParticleTheme.VOID_PROPHET.spark(), false);
                continue;
            }
            boolean attuned = hasAbility(player, EchoAbilityType.GRAVITY_ECHO);
            if (!player.hurt(this.damageSources().mobAttack(this), attuned ? 13.0F : 23.0F)) {
                continue;
            }
            Vec3 away = horizontalAway(player);
            double force = attuned ? 0.30D : 0.85D;
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * force, attuned ? 0.18D : 0.80D, away.z * force));
            player.hurtMarked = true;
        }
    }

    /**
     * Only players within 3 blocks vertically who stand on one of the four ring bands are hit, for
     * 28, or 15 with the ability, plus Weakness II for 120 ticks without it.
     */
    private void releaseVoid(ServerLevel level) {
        level.playSound(null, this.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 2.4F, 0.8F);
        for (double radius : VOID_RING_RADII) {
            ring(level, radius, BossParticleTheme.RIFT.body());
        }
        Vec3 core = attackOrigin();
        level.sendParticles(BossParticleTheme.RIFT.body(), core.x, core.y, core.z, 40, 2.2D, 1.8D, 2.2D, 0.06D);
        level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 3, 0.0D, 0.0D, 0.0D, 0.0D);
        BossFx.groundShockwave(level, this.position().add(0.0D, 0.15D, 0.0D), 17.0D, BossParticleTheme.RIFT.ember());
        BossFx.pillar(level, this.position().add(0.0D, 0.15D, 0.0D), 11.0D, BossParticleTheme.RIFT.body());

        for (ServerPlayer player : targets(level, 22.0D)) {
            if (!isOnVoidRing(player)) {
                confirmEvade(level, player, BossParticleTheme.RIFT.body(), false);
                continue;
            }
            boolean attuned = hasAbility(player, EchoAbilityType.VOID_ECHO);
            boolean hurt = player.hurt(this.damageSources().mobAttack(this), attuned ? 15.0F : 28.0F);
            if (hurt && !attuned) {
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 6 * 20, 1));
            }
        }
    }

    private void renderTrueSightRayTelegraph(ServerLevel level) {
        Vec3 origin = attackOrigin();
        double baseAngle = trueSightBaseAngle();
        for (int ray = 0; ray < TRUE_SIGHT_RAY_COUNT; ray++) {
            double angle = baseAngle + Math.PI * 2.0D * ray / TRUE_SIGHT_RAY_COUNT;
            // Dots at 2, 3.35 and so on up to 10.1 blocks, sinking 0.08 per block to match the
            // downward tilt of the release sprays.
            for (double distance = 2.0D; distance <= 11.0D; distance += 1.35D) {
                Vec3 point = origin.add(Math.cos(angle) * distance, -0.08D * distance, Math.sin(angle) * distance);
                level.sendParticles(ParticleTypes.ENCHANT, point.x, point.y, point.z, 1, 0.035D, 0.035D, 0.035D, 0.0D);
            }
        }
    }

    /**
     * Adding 90 degrees to the yaw gives the boss's facing direction in this angle convention, so
     * ray 0 points ahead.
     */
    private double trueSightBaseAngle() {
        return Math.toRadians(this.getYRot() + 90.0F);
    }

    /**
     * A player between 2 and 12 blocks away is hit when they lie on the forward side of any ray
     * within 1.4 blocks of it; at 6 blocks, a player midway between two rays is about 2.3 blocks
     * off each and safe.
     */
    private boolean isInsideTrueSightRay(ServerPlayer player) {
        Vec3 offset = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
        double distance = offset.length();
        if (distance < 2.0D || distance > 12.0D) {
            return false;
        }
        double baseAngle = trueSightBaseAngle();
        for (int ray = 0; ray < TRUE_SIGHT_RAY_COUNT; ray++) {
            double angle = baseAngle + Math.PI * 2.0D * ray / TRUE_SIGHT_RAY_COUNT;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            double along = offset.dot(direction);
            // The 2D cross product of offset and unit direction is the perpendicular distance to
            // the ray.
            double lateral = Math.abs(offset.x * direction.z - offset.z * direction.x);
            if (along >= 0.0D && lateral <= TRUE_SIGHT_RAY_WIDTH) {
                return true;
            }
        }
        return false;
    }

    private void renderVoidRingTelegraph(ServerLevel level, Vec3 ground) {
        for (double radius : VOID_RING_RADII) {
            BossFx.ring(level, ground, radius, Math.max(28, (int) (radius * 4)), 0.12D, ParticleTypes.REVERSE_PORTAL);
        }
    }

    /**
     * True when the player is within 3 blocks vertically and within VOID_RING_HALF_WIDTH of any
     * ring radius.
     */
    private boolean isOnVoidRing(ServerPlayer player) {
        if (Math.abs(player.getY() - this.getY()) > 3.0D) {
            return false;
        }
        double distance = horizontalDistanceFromBoss(player);
        for (double radius : VOID_RING_RADII) {
            if (Math.abs(distance - radius) <= VOID_RING_HALF_WIDTH) {
                return true;
            }
        }
        return false;
    }

    /** The flat direction from the boss to the player, +Z when they stand on the same spot. */
    private Vec3 horizontalAway(ServerPlayer player) {
        Vec3 away = player.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D);
        return away.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : away.normalize();
    }

    private static boolean hasAbility(ServerPlayer player, EchoAbilityType ability) {
        return EchoAbilityManager.hasAbility(player, ability);
    }

    private double horizontalDistanceFromBoss(ServerPlayer player) {
        double dx = player.getX() - this.getX();
        double dz = player.getZ() - this.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Only the listed modes send an action-bar telegraph; the pitch rises with the mode's ordinal,
     * 0.9 for WIND and capped at 1.3 from VOID onward.
     */
    private void announceAttack(AttackMode mode) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        String key = switch (mode) {
            case WIND -> "message.unknown_echoes.world_echo.telegraph.wind";
            case TIDE -> "message.unknown_echoes.world_echo.telegraph.tide";
            case TRUE_SIGHT -> "message.unknown_echoes.world_echo.telegraph.true_sight";
            case GRAVITY -> "message.unknown_echoes.world_echo.telegraph.gravity";
            case VOID -> "message.unknown_echoes.world_echo.telegraph.void";
            case SKYFALL -> "message.unknown_echoes.world_echo.telegraph.skyfall";
            case WING_STORM -> "message.unknown_echoes.world_echo.telegraph.wing_storm";
            case PHASE -> "message.unknown_echoes.world_echo.telegraph.phase";
            case AERIAL_BARRAGE -> "message.unknown_echoes.world_echo.telegraph.aerial_barrage";
            case AERIAL_REAP -> "message.unknown_echoes.world_echo.telegraph.aerial_reap";
            default -> null;
        };
        if (key == null) {
            return;
        }
        // The phase telegraph names the aspect that the transition will open.
        Component message = mode == AttackMode.PHASE
            ? Component.translatable(key, Component.translatable(aspectTranslationKey(nextAspectIndex())))
            : Component.translatable(key);
        float pitch = 0.8F + Math.min(5, mode.ordinal()) * 0.1F;
        for (ServerPlayer player : combatAudience(level)) {
            player.displayClientMessage(message, true);
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 0.75F, pitch);
        }
    }

    /**
     * Visual and sound feedback that an attack missed the player; phase-lane evades get more
     * particles and a louder, higher chime.
     */
    private void confirmEvade(ServerLevel level, ServerPlayer player, ParticleOptions theme, boolean phaseShift) {
        level.sendParticles(theme, player.getX(), player.getY() + 0.8D, player.getZ(), phaseShift ? 14 : 8, 0.35D, 0.55D, 0.35D, 0.025D);
        level.sendParticles(ParticleTypes.GLOW, player.getX(), player.getY() + 1.0D, player.getZ(), phaseShift ? 10 : 5, 0.30D, 0.50D, 0.30D, 0.020D);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, phaseShift ? 0.9F : 0.55F, phaseShift ? 1.85F : 1.65F);
    }

    /**
     * Guides from the next aspect's pylon to the boss and draws the safe lane every third tick,
     * rings the pylon at ages 6, 16 and 22, and fires the release at 24 of 48.
     */
    private void tickPhaseTransition(ServerLevel level) {
        int nextAspect = nextAspectIndex();
        ParticleOptions theme = aspectParticle(nextAspect);
        Vec3 pylonTop = resonancePylonTop(level, nextAspect);
        if (pylonTop != null && this.attackAge % 3 == 0) {
            BossFx.guidanceFlow(level, pylonTop, attackOrigin(), ParticleTypes.GLOW, theme, this.attackAge);
            renderPhaseSafeLane(level, pylonTop, theme);
        }
        if (pylonTop != null && (this.attackAge == 6 || this.attackAge == 16 || this.attackAge == 22)) {
            double radius = 2.2D + this.attackAge * 0.12D;
            BossFx.ring(level, pylonTop.add(0.0D, -0.4D, 0.0D), radius, 36, 0.0D, theme);
            level.playSound(null, BlockPos.containing(pylonTop), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 2.2F, 0.72F + nextAspect * 0.10F);
        }
        if (this.attackAge == 24) {
            releasePhase(level);
        }
    }

    /**
     * With a pylon, every audience player outside the safe lane is hit; without one, only players
     * within 12 blocks are hit and no lane exists. Damage is 10 plus 2 per next aspect, so 12 when
     * opening aspect 1 and 18 for aspect 4.
     */
    private void releasePhase(ServerLevel level) {
        int nextAspect = nextAspectIndex();
        ParticleOptions theme = aspectParticle(nextAspect);
        level.playSound(null, this.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 2.4F, 0.55F);
        BossFx.groundShockwave(level, this.position().add(0.0D, 0.15D, 0.0D), 10.0D, theme);
        BossFx.pillar(level, this.position().add(0.0D, 0.15D, 0.0D), 12.0D, theme);
        BossFx.converge(level, attackOrigin(), 8.0D, 20, theme);
        Vec3 pylonTop = resonancePylonTop(level, nextAspect);
        if (pylonTop != null) {
            BossFx.pillar(level, pylonTop.add(0.0D, -8.0D, 0.0D), 12.0D, theme);
            BossFx.helix(level, pylonTop, attackOrigin(), 0.45D, theme);
            if (this.altarPos != null) {
                Vec3 arenaCenter = new Vec3(this.altarPos.getX() + 0.5D, this.altarPos.getY() + 0.15D, this.altarPos.getZ() + 0.5D);
                BossFx.groundShockwave(level, arenaCenter, Math.max(14.0D, arenaRadius() - 3.0D), theme);
            }
        }

        List<ServerPlayer> phaseTargets = pylonTop == null ? targets(level, 12.0D) : combatAudience(level);
        float damage = 10.0F + nextAspect * 2.0F;
        for (ServerPlayer player : phaseTargets) {
            if (pylonTop != null && isWithinPhaseSafeLane(player, pylonTop)) {
                confirmEvade(level, player, theme, true);
                continue;
            }
            if (!player.hurt(this.damageSources().mobAttack(this), damage)) {
                continue;
            }
            Vec3 away = horizontalAway(player);
            player.setDeltaMovement(player.getDeltaMovement().add(away.x * 0.65D, 0.35D, away.z * 0.65D));
            player.hurtMarked = true;
        }
    }

    /**
     * Marks the lane from the altar toward the pylon, starting 3 blocks out and ending 2 past the
     * pylon, with a center dot and glow edges every 1.25 blocks.
     */
    private void renderPhaseSafeLane(ServerLevel level, Vec3 pylonTop, ParticleOptions theme) {
        if (this.altarPos == null) {
            return;
        }
        Vec3 start = new Vec3(this.altarPos.getX() + 0.5D, this.altarPos.getY() + 0.15D, this.altarPos.getZ() + 0.5D);
        Vec3 delta = new Vec3(pylonTop.x - start.x, 0.0D, pylonTop.z - start.z);
        double length = delta.length();
        if (length < 1.0D) {
            return;
        }
        Vec3 direction = delta.scale(1.0D / length);
        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
        for (double distance = 3.0D; distance <= length + 2.0D; distance += 1.25D) {
            Vec3 center = start.add(direction.scale(distance));
            Vec3 left = center.add(side.scale(PHASE_SAFE_LANE_HALF_WIDTH));
            Vec3 right = center.add(side.scale(-PHASE_SAFE_LANE_HALF_WIDTH));
            level.sendParticles(theme, center.x, center.y, center.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.sendParticles(ParticleTypes.GLOW, left.x, left.y, left.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            level.sendParticles(ParticleTypes.GLOW, right.x, right.y, right.z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    /**
     * A player is in the lane when their projection falls between 12 and 112 percent of the
     * altar-to-pylon segment and within 3.2 blocks of it; for a pylon 20 blocks away, that is 2.4
     * to 22.4 blocks along.
     */
    private boolean isWithinPhaseSafeLane(ServerPlayer player, Vec3 pylonTop) {
        if (this.altarPos == null) {
            return false;
        }
        Vec3 start = new Vec3(this.altarPos.getX() + 0.5D, 0.0D, this.altarPos.getZ() + 0.5D);
        Vec3 delta = new Vec3(pylonTop.x - start.x, 0.0D, pylonTop.z - start.z);
        double lengthSqr = delta.lengthSqr();
        if (lengthSqr < 1.0D) {
            return false;
        }
        Vec3 offset = new Vec3(player.getX() - start.x, 0.0D, player.getZ() - start.z);
        double along = offset.dot(delta) / lengthSqr;
        if (along < 0.12D || along > 1.12D) {
            return false;
        }
        Vec3 nearest = delta.scale(along);
        return offset.distanceToSqr(nearest) <= PHASE_SAFE_LANE_HALF_WIDTH * PHASE_SAFE_LANE_HALF_WIDTH;
    }

    /**
     * Advances the stage by one, capped at PHASE_FLOORS.length, restarts the new deck from its
     * first entry and gives 30 ticks before the next special.
     */
    private void completePhaseTransition(ServerLevel level) {
        this.phaseTransitionActive = false;
        this.phaseGateStage = Math.min(PHASE_FLOORS.length, this.phaseGateStage + 1);
        this.attackCycle = 0;
        this.attackCooldown = 30;
        level.playSound(null, this.blockPosition(), ModSounds.WORLD_ECHO_PHASE.get(), SoundSource.HOSTILE, 2.2F, 1.0F);
        broadcastNearby(Component.translatable("message.unknown_echoes.world_echo.phase_open", Component.translatable(aspectTranslationKey(currentAspectIndex()))));
    }

    /**
     * Counts activations reported for this boss's altar while a transition is pending, at most one
     * per 20 ticks; the fifth starts the PHASE attack against the current or nearest player.
     */
    public void onPhasePylonActivated(ServerLevel level, BlockPos pylonPos) {
        if (!this.phaseTransitionPending || !this.isAlive() || this.altarPos == null) {
            return;
        }
        if (!this.altarPos.equals(pylonPos)) {
            return;
        }

        long now = level.getGameTime();
        if (now < this.phaseMechanismCooldownUntil) {
            return;
        }
        // Each accepted activation marks the next pylon slot as charged.
        int index = this.activatedPhasePylons.size();
        // Slots fill 0 to 4 in order of acceptance, which decides which pylons
        // drawPhaseMechanismGuidance stops marking.
        if (index < 5) {
            this.activatedPhasePylons.add(index);
        }
        // min(5, 4 + 1) is 5, so five accepted activations are needed, taking at least 80 ticks
        // given the cooldown.
        int required = Math.min(5, PHASE_FLOORS.length + 1);
        if (this.activatedPhasePylons.size() >= required) {
            LivingEntity target = this.getTarget();
            if (target == null || !target.isAlive()) {
                target = findNearestPlayer(level);
            }
            // With no player to target the slots stay charged, and a later activation can start
            // the transition.
            if (target != null) {
                resetFlightState();
                beginAttack(AttackMode.PHASE, 48, "phase", target);
                this.phaseTransitionPending = false;
                this.phaseTransitionActive = true;
                this.activatedPhasePylons.clear();
                this.phaseMechanismCooldownUntil = 0L;
                broadcastNearby(Component.translatable("message.unknown_echoes.world_echo.phase_locked"));
                announceAttack(AttackMode.PHASE);
            }
        }
        // Set after every accepted call, including the one that starts the transition, overriding
        // the reset to 0 above.
        this.phaseMechanismCooldownUntil = now + PHASE_MECHANISM_COOLDOWN_TICKS;
    }

    /**
     * Marks the altar and links it to the boss, then marks each pylon whose slot index is not yet
     * charged.
     */
    private void drawPhaseMechanismGuidance(ServerLevel level) {
        if (this.altarPos == null
            || !(level.getBlockEntity(this.altarPos) instanceof WorldResonanceAltarBlockEntity altar)) {
            return;
        }
        Vec3 altarCore = Vec3.atCenterOf(this.altarPos).add(0.0D, 0.65D, 0.0D);
        Vec3 bossCore = attackOrigin();
        BossFx.guidanceMarker(level, altarCore, currentEmber());
        BossFx.guidanceFlow(level, bossCore, altarCore, ParticleTypes.ENCHANT, currentEmber(), this.tickCount);
        List<Vec3> pylons = altar.resonancePylonTops();
        for (int index = 0; index < pylons.size(); index++) {
            if (this.activatedPhasePylons.contains(index)) {
                continue;
            }
            Vec3 pylon = pylons.get(index);
            BossFx.guidanceMarker(level, pylon, currentEmber());
            BossFx.guidanceFlow(level, altarCore, pylon, ParticleTypes.GLOW, currentEmber(), this.tickCount + index * 7L);
        }
    }

    /**
     * Ground ring around the boss with at least 32 points, or five per block of radius.
     */
    private void ring(ServerLevel level, double radius, ParticleOptions particle) {
        BossFx.ring(level, this.position().add(0.0D, 0.2D, 0.0D), radius, Math.max(32, (int) (radius * 5)), 0.12D, particle);
    }

    /**
     * The box query is only a bound; each player must also be eligible and within the radius of
     * the boss's position in 3D.
     */
    private List<ServerPlayer> targets(ServerLevel level, double radius) {
        return level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(radius),
            player -> isEligibleCombatPlayer(player) && player.distanceToSqr(this) <= radius * radius);
    }

    /** Players who see telegraphs and the boss bar; cached for the current tick. */
    private List<ServerPlayer> combatAudience(ServerLevel level) {
        // Repeated calls within one tick share the same list, so callers must not modify it.
        if (this.combatAudienceCacheTick == this.tickCount) {
            return this.combatAudienceCache;
        }
        this.combatAudienceCacheTick = this.tickCount;
        this.combatAudienceCache = level.getEntitiesOfClass(
            ServerPlayer.class,
            combatAudienceBounds(),
            this::isCombatAudiencePlayer
        );
        return this.combatAudienceCache;
    }

    /**
     * Bound bosses use the arena around the altar with 2 blocks of padding and 40 vertically;
     * unbound bosses use 32 blocks around themselves.
     */
    private AABB combatAudienceBounds() {
        if (this.altarPos == null || this.altarArenaId == null) {
            return this.getBoundingBox().inflate(32.0D);
        }
        double radius = arenaRadius() + 2.0D;
        return new AABB(this.altarPos).inflate(radius, 40.0D, radius);
    }

    /**
     * Requires the same level and eligibility, then the arena (with 2 blocks of padding) when
     * bound or 32 blocks when unbound.
     */
    private boolean isCombatAudiencePlayer(ServerPlayer player) {
        if (player.level() != this.level() || !isEligibleCombatPlayer(player)) {
            return false;
        }
        if (this.altarPos == null || this.altarArenaId == null) {
            return player.distanceToSqr(this) <= square(32.0D);
        }
        return isInsideBoundArena(player, 2.0D);
    }

    private void syncBossEventViewers(ServerLevel level) {
        // Iterates a copy because viewers are removed from the boss event during the loop.
        for (ServerPlayer viewer : List.copyOf(this.bossEvent.getPlayers())) {
            if (!isCombatAudiencePlayer(viewer)) {
                this.bossEvent.removePlayer(viewer);
            }
        }
        for (ServerPlayer player : combatAudience(level)) {
            this.bossEvent.addPlayer(player);
        }
    }

    /**
     * Handles altar availability and an empty arena: heals while empty and resets to dormant
     * after the grace period. Returns true when the rest of the tick should be skipped.
     */
    private boolean tickEncounterContinuity(ServerLevel level) {
        AltarBindingState bindingState = altarBindingState(level);
        if (bindingState == AltarBindingState.UNAVAILABLE) {
            pauseForUnavailableAltar();
            return true;
        }
        if (bindingState == AltarBindingState.INVALID) {
            this.discard();
            return true;
        }
        // An unbound boss skips arena continuity and fights normally.
        if (bindingState != AltarBindingState.VALID) {
            return false;
        }

        List<ServerPlayer> audience = combatAudience(level);
        if (!audience.isEmpty()) {
            // Remembered before clearing so the recovery message only shows after the arena was
            // empty for at least 20 ticks.
            int recoveredTicks = this.arenaEmptyTicks;
            this.arenaEmptyTicks = 0;
            for (ServerPlayer player : audience) {
                registerParticipant(player);
            }
            // A dormant boss wakes into a fresh entrance instead of resuming combat.
            if (this.encounterDormant) {
                wakeDormantEncounter(level, audience);
                return true;
            }
            if (recoveredTicks >= ARENA_RECOVERY_INTERVAL_TICKS) {
                for (ServerPlayer player : audience) {
                    player.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo.recovered"), true);
                }
            }
            return false;
        }

        this.setTarget(null);
        this.getNavigation().stop();
        if (this.encounterDormant) {
            return true;
        }

        this.arenaEmptyTicks = Math.min(ARENA_RESET_GRACE_TICKS, this.arenaEmptyTicks + 1);
        if (this.phaseTransitionActive) {
            // Abort the running transition; it is offered again as pending.
            this.phaseTransitionActive = false;
            this.phaseTransitionPending = true;
            finishAttack();
        }
        // Heals at 20, 40, 60 and 80 empty ticks; at 100 the encounter resets instead, so at most
        // 20 percent of max health is recovered before a full reset.
        if (this.arenaEmptyTicks < ARENA_RESET_GRACE_TICKS
            && this.arenaEmptyTicks % ARENA_RECOVERY_INTERVAL_TICKS == 0
            && this.getHealth() < this.getMaxHealth()) {
            this.heal(this.getMaxHealth() * ARENA_RECOVERY_FRACTION);
            BossFx.ring(
                level, attackOrigin(), 4.0D + this.arenaEmptyTicks / 20.0D, 44, 0.08D,
                aspectParticle(currentAspectIndex())
            );
            level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.4F, 0.65F);
        }
        if (this.arenaEmptyTicks >= ARENA_RESET_GRACE_TICKS) {
            resetDormantEncounter(level);
            return true;
        }
        // An attack already running keeps playing out, but an idle boss does nothing while the
        // arena is empty.
        return this.attackMode == AttackMode.NONE;
    }

    /**
     * Returns the boss to a fresh dormant state: stage, cycle, timers and participants reset,
     * health rescaled for one player and refilled, and the boss teleported to the arena spawn
     * point when one is free. Previous participants are told of the reset.
     */
    private void resetDormantEncounter(ServerLevel level) {
        Set<UUID> previousParticipants = Set.copyOf(this.participants);
        Vec3 collapseOrigin = attackOrigin();
        for (int aspect = 0; aspect < 5; aspect++) {
            Vec3 pylonTop = resonancePylonTop(level, aspect);
            if (pylonTop != null) {
                BossFx.guidanceFlow(level, collapseOrigin, pylonTop, ParticleTypes.REVERSE_PORTAL, aspectParticle(aspect), this.tickCount + aspect * 7);
            }
        }
        BossFx.ring(level, collapseOrigin, Math.min(18.0D, arenaRadius() - 2.0D), 80, 0.16D, ParticleTypes.REVERSE_PORTAL);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, collapseOrigin.x, collapseOrigin.y, collapseOrigin.z, 180, 2.5D, 3.0D, 2.5D, 0.28D);
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2.8F, 0.52F);

        this.phaseGateStage = 0;
        this.phaseTransitionPending = false;
        this.phaseTransitionActive = false;
        this.attackCycle = 0;
        this.attackCooldown = 50;
        this.arenaEmptyTicks = 0;
        this.encounterDormant = true;
        this.entranceTicksRemaining = 0;
        this.entranceFxPlayed = true;
        this.protectedMessageCooldown = 0;
        finishAttack();

        this.setTarget(null);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.setAggressive(false);
        this.removeAllEffects();
        this.participants.clear();
        this.scaledParticipants = 1;
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // Base health is 1400 times the world echo multiplier, then times the deep boss
            // multiplier, the same product updateDynamicScaling uses.
            maxHealth.setBaseValue(BASE_MAX_HEALTH * ServerConfig.WORLD_ECHO_HEALTH_MULTIPLIER.get());
            maxHealth.setBaseValue(maxHealth.getBaseValue() * ServerConfig.DEEP_BOSS_HEALTH_MULTIPLIER.get());
        }
        this.setHealth(this.getMaxHealth());
        this.bossEvent.setProgress(1.0F);

        Vec3 returnPoint = findArenaReturnPoint(level);
        if (returnPoint != null) {
            this.teleportTo(returnPoint.x, returnPoint.y, returnPoint.z);
            level.sendParticles(currentBody(), returnPoint.x, returnPoint.y + this.getBbHeight() * 0.5D, returnPoint.z, 80, 1.4D, 2.0D, 1.4D, 0.12D);
        }
        for (UUID participantId : previousParticipants) {
            Player participant = level.getPlayerByUUID(participantId);
            if (participant instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo.reset"), true);
            }
        }
    }

    /**
     * Restarts the 52 tick entrance so the returning players get the same protected window as at
     * the first spawn.
     */
    private void wakeDormantEncounter(ServerLevel level, List<ServerPlayer> audience) {
        this.encounterDormant = false;
        this.arenaEmptyTicks = 0;
        this.entranceTicksRemaining = ENTRANCE_DURATION_TICKS;
        this.entranceFxPlayed = true;
        this.attackCooldown = 50;
        this.setTarget(null);
        this.getNavigation().stop();
        playEntranceFx(level);
        for (ServerPlayer player : audience) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo.reawakened"), true);
        }
    }

    /**
     * Alive, not a spectator and not an invulnerable player.
     */
    private static boolean isCombatPlayer(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() && !player.getAbilities().invulnerable;
    }

    /**
     * Unbound bosses accept any combat player; bound bosses also require the summon permission or
     * the altar's admin test mode, and presence within the arena plus 2 blocks.
     */
    private boolean isEligibleCombatPlayer(ServerPlayer player) {
        if (!isCombatPlayer(player)) {
            return false;
        }
        if (this.altarPos == null || this.altarArenaId == null) {
            return true;
        }
        return (EchoPermission.canSummonWorldEcho(player) || isAdminTestCombatPlayer())
            && isInsideBoundArena(player, 2.0D);
    }

    /**
     * True only when the altar loaded at the bound position carries the same arena id and position
     * and is in admin test mode.
     */
    private boolean isAdminTestCombatPlayer() {
        if (!(this.level() instanceof ServerLevel level)
            || this.altarPos == null
            || !(level.getBlockEntity(this.altarPos) instanceof WorldResonanceAltarBlockEntity altar)) {
            return false;
        }
        return this.altarArenaId.equals(altar.getArenaId())
            && this.altarPos.equals(altar.getBlockPos())
            && altar.isAdminTestMode();
    }

    /**
     * Horizontal distance from the altar center within arena radius plus padding, and within 40
     * blocks of the altar's height.
     */
    private boolean isInsideBoundArena(ServerPlayer player, double padding) {
        return this.altarPos != null
            && horizontalDistanceSqr(player.position()) <= square(arenaRadius() + padding)
            && Math.abs(player.getY() - this.altarPos.getY()) <= 40.0D;
    }

    /**
     * Drops an ineligible player target every tick, refreshes the home restriction every 100 ticks
     * and checks the position every 5 ticks, teleporting the boss back if it is more than 4 blocks
     * past the radius or 24 blocks off the altar height.
     */
    private void enforceArenaBoundary(ServerLevel level) {
        if (this.altarPos == null || this.altarArenaId == null) {
            return;
        }
        if (this.getTarget() instanceof ServerPlayer player && !isEligibleCombatPlayer(player)) {
            this.setTarget(null);
        }
        double radius = arenaRadius();
        if (this.tickCount % 100 == 0) {
            restrictTo(this.altarPos, (int) Math.ceil(radius));
        }
        if (this.tickCount % 5 != 0) {
            return;
        }
        boolean insideHorizontally = horizontalDistanceSqr(this.position()) <= square(radius + 4.0D);
        boolean verticallyReachable = Math.abs(this.getY() - this.altarPos.getY()) <= 24.0D;
        if (insideHorizontally && verticallyReachable) {
            return;
        }
        Vec3 returnPoint = findArenaReturnPoint(level);
        // With no free return point the boss is left where it is and tried again five ticks later.
        if (returnPoint == null) {
            return;
        }
        this.teleportTo(returnPoint.x, returnPoint.y, returnPoint.z);
        this.getNavigation().stop();
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, returnPoint.x, returnPoint.y + this.getBbHeight() * 0.5D, returnPoint.z, 90, 2.0D, 2.5D, 2.0D, 0.2D);
    }

    /**
     * Asks the altar block for a spawn position and returns it only if the boss's box would fit
     * there without collisions and inside the world border.
     */
    @Nullable
    private Vec3 findArenaReturnPoint(ServerLevel level) {
        if (this.altarPos == null || this.altarArenaId == null
            || !(level.getBlockEntity(this.altarPos) instanceof WorldResonanceAltarBlockEntity altar)
            || !matchesAltar(altar.getArenaId(), this.altarPos)) {
            return null;
        }
        BlockPos returnPos = WorldResonanceAltarBlock.findSpawnPos(
            level, this.altarPos, altar.isGrandArena()
        );
        if (returnPos == null) {
            return null;
        }
        Vec3 target = Vec3.atBottomCenterOf(returnPos);
        AABB movedBounds = this.getBoundingBox().move(target.subtract(this.position()));
        return level.getWorldBorder().isWithinBounds(movedBounds) && level.noCollision(this, movedBounds) ? target : null;
    }

    /**
     * Every fifth tick links the current aspect's pylon to the boss, with a ring at the pylon each
     * second; skipped during the phase attack, which draws its own guidance.
     */
    private void tickArenaResonanceFx(ServerLevel level) {
        if (this.attackMode == AttackMode.PHASE || this.tickCount % 5 != 0) {
            return;
        }
        int aspect = currentAspectIndex();
        Vec3 pylonTop = resonancePylonTop(level, aspect);
        if (pylonTop == null) {
            return;
        }
        ParticleOptions theme = aspectParticle(aspect);
        BossFx.guidanceFlow(level, pylonTop, attackOrigin(), ParticleTypes.GLOW, theme, this.tickCount);
        if (this.tickCount % 20 == 0) {
            BossFx.ring(level, pylonTop.add(0.0D, -0.35D, 0.0D), 2.4D, 28, 0.0D, theme);
        }
    }

    /**
     * Pylons are indexed by aspect; an out-of-range index or a mismatched altar gives null.
     */
    private Vec3 resonancePylonTop(ServerLevel level, int aspect) {
        if (this.altarPos == null || this.altarArenaId == null
            || !(level.getBlockEntity(this.altarPos) instanceof WorldResonanceAltarBlockEntity altar)
            || !matchesAltar(altar.getArenaId(), this.altarPos)) {
            return null;
        }
        List<Vec3> pylons = altar.resonancePylonTops();
        return aspect >= 0 && aspect < pylons.size() ? pylons.get(aspect) : null;
    }

    /**
     * The stage clamped to 0 to 4, the five aspects with decks.
     */
    private int currentAspectIndex() {
        return Math.min(PHASE_ATTACK_DECKS.length - 1, Math.max(0, this.phaseGateStage));
    }

    /**
     * At the last aspect the next aspect is the same one, so phase visuals at stage 4 reuse aspect
     * 4.
     */
    private int nextAspectIndex() {
        return Math.min(PHASE_ATTACK_DECKS.length - 1, currentAspectIndex() + 1);
    }

    /**
     * Uses the grand or normal layout radius of the bound altar, and the normal radius when the
     * altar cannot be confirmed.
     */
    private double arenaRadius() {
        if (this.altarPos != null
            && this.level().getBlockEntity(this.altarPos) instanceof WorldResonanceAltarBlockEntity altar
            && matchesAltar(altar.getArenaId(), this.altarPos)) {
            return WorldResonanceLayout.arenaRadius(altar.isGrandArena());
        }
        return WorldResonanceLayout.arenaRadius(false);
    }

    /**
     * Returns 0 when unbound, so every distance check against the altar passes.
     */
    private double horizontalDistanceSqr(Vec3 position) {
        if (this.altarPos == null) {
            return 0.0D;
        }
        double dx = position.x - (this.altarPos.getX() + 0.5D);
        double dz = position.z - (this.altarPos.getZ() + 0.5D);
        return dx * dx + dz * dz;
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * Each duration is longer than the last release tick of its mode, leaving recovery ticks;
     * skyfall lands at 32 of 48.
     */
    private static int duration(AttackMode mode) {
        return switch (mode) {
            case NONE -> 0;
            case WIND -> 48;
            case TIDE -> 40;
            case TRUE_SIGHT -> 52;
            case GRAVITY -> 48;
            case VOID -> 56;
            case LANCE -> 36;
            case SLAM -> 44;
            case BARRAGE -> 36;
            case BEAM -> 52;
            case FLAME_IMPACT -> 44;
            case METEOR -> 56;
            case NOVA -> 48;
            case SKYFALL -> SKYFALL_IMPACT_TICK + 16;
            case WING_STORM -> 40;
            case PHASE -> 48;
            case AERIAL_BARRAGE -> AERIAL_BARRAGE_DESCENT_TICK + 10;
            case AERIAL_REAP -> AERIAL_REAP_STRIKE_TICK + 23;
        };
    }

    /**
     * These names must match the triggerableAnim names in registerControllers.
     */
    private static String trigger(AttackMode mode) {
        return switch (mode) {
            case NONE -> "true_sight";
            case WIND -> "wind";
            case TIDE -> "tide";
            case TRUE_SIGHT -> "true_sight";
            case GRAVITY -> "gravity";
            case VOID -> "void";
            case LANCE -> "lance";
            case SLAM -> "slam";
            case BARRAGE -> "barrage";
            case BEAM -> "beam";
            case FLAME_IMPACT -> "flame";
            case METEOR -> "meteor";
            case NOVA -> "nova";
            case SKYFALL -> "skyfall";
            case WING_STORM -> "wing_storm";
            case PHASE -> "phase";
            case AERIAL_BARRAGE -> "aerial_barrage";
            case AERIAL_REAP -> "aerial_reap";
        };
    }

    private static String castTranslationKey(AttackMode mode) {
        return switch (mode) {
            case NONE -> null;
            case WIND -> "gui.unknown_echoes.world_echo.cast.wind";
            case TIDE -> "gui.unknown_echoes.world_echo.cast.tide";
            case TRUE_SIGHT -> "gui.unknown_echoes.world_echo.cast.true_sight";
            case GRAVITY -> "gui.unknown_echoes.world_echo.cast.gravity";
            case VOID -> "gui.unknown_echoes.world_echo.cast.void";
            case LANCE -> "gui.unknown_echoes.world_echo.cast.lance";
            case SLAM -> "gui.unknown_echoes.world_echo.cast.slam";
            case BARRAGE -> "gui.unknown_echoes.world_echo.cast.barrage";
            case BEAM -> "gui.unknown_echoes.world_echo.cast.beam";
            case FLAME_IMPACT -> "gui.unknown_echoes.world_echo.cast.flame";
            case METEOR -> "gui.unknown_echoes.world_echo.cast.meteor";
            case NOVA -> "gui.unknown_echoes.world_echo.cast.nova";
            case SKYFALL -> "gui.unknown_echoes.world_echo.cast.skyfall";
            case WING_STORM -> "gui.unknown_echoes.world_echo.cast.wing_storm";
            case PHASE -> "gui.unknown_echoes.world_echo.cast.phase";
            case AERIAL_BARRAGE -> "gui.unknown_echoes.world_echo.cast.aerial_barrage";
            case AERIAL_REAP -> "gui.unknown_echoes.world_echo.cast.aerial_reap";
        };
    }

    /**
     * Counts down to 0 and never below.
     */
    private static int decrement(int value) {
        return value > 0 ? value - 1 : 0;
    }

    /**
     * Refuses all targets while dormant, during the entrance or when the altar is unavailable or
     * invalid, and refuses ineligible players when bound.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (this.encounterDormant || this.entranceTicksRemaining > 0 || isAltarCombatBlocked()) {
            return false;
        }
        if (target instanceof ServerPlayer player
            && this.altarPos != null && this.altarArenaId != null && !isEligibleCombatPlayer(player)) {
            return false;
        }
        return super.canAttack(target);
    }

    private boolean hasValidAltarBinding(ServerLevel level) {
        return altarBindingState(level) == AltarBindingState.VALID;
    }

    /**
     * Unbound without both fields; unavailable when the chunk is unloaded or only the altar block
     * is present; valid only when the loaded altar matches and still owns this boss's UUID;
     * anything else is invalid.
     */
    private AltarBindingState altarBindingState(ServerLevel level) {
        if (this.altarArenaId == null || this.altarPos == null) {
            return AltarBindingState.UNBOUND;
        }
        if (!level.hasChunkAt(this.altarPos)) {
            // An unloaded altar chunk is not evidence that the binding became invalid.
            return AltarBindingState.UNAVAILABLE;
        }
        if (level.getBlockEntity(this.altarPos)
            instanceof WorldResonanceAltarBlockEntity altar) {
            boolean valid = matchesAltar(altar.getArenaId(), this.altarPos)
                && altar.ownsActiveBoss(this.altarArenaId, this.getUUID());
            return valid ? AltarBindingState.VALID : AltarBindingState.INVALID;
        }
        return level.getBlockState(this.altarPos).getBlock() instanceof WorldResonanceAltarBlock
            ? AltarBindingState.UNAVAILABLE
            : AltarBindingState.INVALID;
    }

    /**
     * Combat is blocked only for UNAVAILABLE or INVALID bindings; unbound bosses fight normally.
     */
    private boolean isAltarCombatBlocked() {
        if (!(this.level() instanceof ServerLevel level)) {
            return false;
        }
        AltarBindingState state = altarBindingState(level);
        return state != AltarBindingState.UNBOUND && state != AltarBindingState.VALID;
    }

    /**
     * Drops the target and any running attack and restores gravity; an active transition becomes
     * pending again, so five activations are needed once the altar returns.
     */
    private void pauseForUnavailableAltar() {
        this.setTarget(null);
        this.getNavigation().stop();
        if (this.phaseTransitionActive) {
            // Resume the transition as pending once the altar is reachable again.
            this.phaseTransitionActive = false;
            this.phaseTransitionPending = true;
        }
        if (this.attackMode != AttackMode.NONE) {
            finishAttack();
        } else {
            resetFlightState();
        }
    }

    /**
     * The floor BossPhaseGate reads, 0 once every stage is passed.
     */
    @Override
    public float phaseDamageFloor() {
        return currentMechanicFloor();
    }

    /**
     * Tells the attacking player, at most once per 40 ticks, that damage was held at the floor.
     */
    @Override
    public void onPhaseDamageBlocked(DamageSource source) {
        if (this.protectedMessageCooldown <= 0
            && source.getEntity() instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo.guard_holds"), true);
            this.protectedMessageCooldown = 40;
        }
    }

    /**
     * Guards run in order: hostile mobs, an unavailable altar, dormancy, entrance, and ineligible
     * attackers in a bound arena, each refusing damage; all but the first let damage that bypasses
     * invulnerability through.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!this.level().isClientSide && source.getEntity() instanceof Enemy) {
            // Hostile mobs cannot damage the boss.
            return false;
        }
        if (!this.level().isClientSide
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
            && isAltarCombatBlocked()) {
            return false;
        }
        if (!this.level().isClientSide
            && this.encounterDormant
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (this.protectedMessageCooldown <= 0
                && source.getEntity() instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.world_echo.dormant_guard"
                ), true);
                this.protectedMessageCooldown = 40;
            }
            return false;
        }
        if (!this.level().isClientSide
            && this.entranceTicksRemaining > 0
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (this.protectedMessageCooldown <= 0
                && source.getEntity() instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable(
                    "message.unknown_echoes.world_echo.manifesting_guard"
                ), true);
                this.protectedMessageCooldown = 40;
            }
            return false;
        }
        // With a bound arena, damage from non-players is refused as well as damage from ineligible
        // players, though only players are told why.
        if (!this.level().isClientSide
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
            && this.altarPos != null && this.altarArenaId != null
            && (!(source.getEntity() instanceof ServerPlayer attacker)
                || !isEligibleCombatPlayer(attacker))) {
            if (source.getEntity() instanceof ServerPlayer attacker
                && this.protectedMessageCooldown <= 0) {
                attacker.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo.arena_reject"), true);
                this.protectedMessageCooldown = 40;
            }
            return false;
        }

        // A damaging player joins the participants and becomes the target if the boss has none.
        if (!this.level().isClientSide
            && source.getEntity() instanceof ServerPlayer attacker
            && !attacker.isSpectator()) {
            registerParticipant(attacker);
            if (this.getTarget() == null) {
                this.setTarget(attacker);
            }
        }

        // The floor is read before damage is applied, and pending is raised in the same tick the
        // floor is reached rather than waiting for aiStep. A hit during the transition attack,
        // whose stage is ending, arms nothing.
        float floor = currentMechanicFloor();
        boolean hurt = super.hurt(source, amount);
        if (!this.level().isClientSide
            && hurt
            && this.phaseGateStage < PHASE_FLOORS.length
            && !this.phaseTransitionActive
            && BossPhaseGate.reachedFloor(this, floor)) {
            // Pylon progress clears only on a new transition, not on repeated hits while one is
            // already pending.
            if (!this.phaseTransitionPending) {
                this.activatedPhasePylons.clear();
            }
            this.phaseTransitionPending = true;
        }
        return hurt;
    }

    /**
     * Melee is refused during a special attack as well as in the blocked states; a landed hit
     * delays the next special by at least 10 ticks.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        if (this.encounterDormant || this.entranceTicksRemaining > 0 || this.attackMode != AttackMode.NONE || isAltarCombatBlocked()) {
            return false;
        }
        if (target instanceof ServerPlayer player
            && this.altarPos != null && this.altarArenaId != null && !isEligibleCombatPlayer(player)) {
            return false;
        }
        boolean hit = super.doHurtTarget(target);
        if (hit && this.level() instanceof ServerLevel level) {
            this.attackCooldown = Math.max(this.attackCooldown, 10);
            this.triggerAnim("attack_controller", "melee");
            Vec3 impact = target.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, impact.x, impact.y, impact.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.CRIT, impact.x, impact.y, impact.z, 14, 0.45D, 0.55D, 0.45D, 0.12D);
            level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1.5F, 0.65F);
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        // Captured before super.die so the rest runs once, on the call that actually kills the
        // boss.
        boolean wasDead = this.dead;
        super.die(source);
        if (wasDead || !this.dead) {
            return;
        }
        resetFlightState();
        this.triggerAnim("attack_controller", "death");
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Rewards need a valid altar binding; without one the boss still plays its death effects
        // and notifies the altar.
        boolean validSettlement = hasValidAltarBinding(level);
        if (validSettlement) {
            boolean hasEligibleParticipant = false;
            // True when any recorded participant defeated the boss for the first time.
            boolean firstKillDrop = false;
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, combatAudienceBounds(),
                candidate -> !candidate.isSpectator())) {
                // A player earns rewards only if recorded as a participant, still inside the arena
                // and allowed to summon the boss.
                if (this.participants.contains(player.getUUID())
                    && isInsideBoundArena(player, 2.0D)
                    && EchoPermission.canSummonWorldEcho(player)) {
                    boolean firstKill = !EchoAbilityManager.hasDefeatedBoss(player, EchoPermission.WORLD_ECHO_ID);
                    hasEligibleParticipant = true;
                    // If the progress record cannot store the defeat, the player is told it is
                    // full and does not count toward the first-kill bonus.
                    if (!EchoAbilityManager.markBossDefeatedWithMechanisms(player, EchoPermission.WORLD_ECHO_ID, "ending:world_echo_reward_ready")) {
                        player.sendSystemMessage(Component.translatable("message.unknown_echoes.progress_record.full"));
                        continue;
                    }
                    firstKillDrop |= firstKill;
                }
            }
            // Loot drops once for the group, not per player, and doubles the first residue stack
            // when any player killed it for the first time.
            if (hasEligibleParticipant) {
                grantSharedCombatRewards(firstKillDrop);
            }
        }
        this.bossEvent.setProgress(0.0F);
        this.bossEvent.setName(Component.translatable("gui.unknown_echoes.world_echo.cast.silencing", this.getDisplayName()));
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
        level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, core.x, core.y, core.z, 64, 1.8D, 2.4D, 1.8D, 0.18D);
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2.6F, 0.55F);
        notifyAltarSettled(level);
    }

    /**
     * Drops one of five relics and one of four weapons at random, residue (4 on a first kill, else
     * 2, plus 5 to 8 more), fixed material ranges such as 6 to 10 alloy ingots and 4 to 8
     * diamonds, and chance drops at 45, 30 and 35 percent.
     */
    private void grantSharedCombatRewards(boolean firstKill) {
        ItemStack relic = new ItemStack(switch (this.random.nextInt(5)) {
            case 0 -> ModItems.WORLD_ECHO_WINGS.get();
            case 1 -> ModItems.RIFTWING_RELAY.get();
            case 2 -> ModItems.PERPETUAL_ECHO_CORE.get();
            case 3 -> ModItems.WORLD_RIFT_GREATSWORD.get();
            default -> ModItems.FIVEFOLD_STAR_SPEAR.get();
        });
        ItemStack weapon = new ItemStack(switch (this.random.nextInt(4)) {
            case 0 -> ModItems.GRAVITY_HAMMER.get();
            case 1 -> ModItems.RIFT_DAGGER.get();
            case 2 -> ModItems.ANCHOR_BLADE.get();
            default -> ModItems.FOLDED_GLAIVE.get();
        });
        BossMaterialRewards.drop(this, relic);
        BossMaterialRewards.drop(this, weapon);
        BossMaterialRewards.drop(this, new ItemStack(ModItems.WORLD_ECHO_RESIDUE.get(), firstKill ? 4 : 2));

        BossMaterialRewards.drop(this, new ItemStack(ModItems.DEEP_ALLOY_INGOT.get(), 6 + this.random.nextInt(5)));
        BossMaterialRewards.drop(this, new ItemStack(ModItems.WORLD_ECHO_RESIDUE.get(), 5 + this.random.nextInt(4)));
        BossMaterialRewards.drop(this, new ItemStack(ModItems.VOID_RIFT_SHARD.get(), 3 + this.random.nextInt(4)));
        BossMaterialRewards.drop(this, new ItemStack(ModItems.GRAVITY_CORE_FRAGMENT.get(), 2 + this.random.nextInt(4)));
        BossMaterialRewards.drop(this, new ItemStack(ModItems.ECHO_ARMOR_PLATE.get(), 2 + this.random.nextInt(3)));
        BossMaterialRewards.drop(this, new ItemStack(ModItems.ECHO_WEAPON_FRAME.get(), 1 + this.random.nextInt(2)));
        BossMaterialRewards.drop(this, new ItemStack(Items.DIAMOND, 4 + this.random.nextInt(5)));
        if (this.random.nextFloat() < 0.45F) {
            BossMaterialRewards.drop(this, new ItemStack(Items.NETHERITE_INGOT, 1 + this.random.nextInt(2)));
        }
        if (this.random.nextFloat() < 0.30F) {
            BossMaterialRewards.drop(this, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        }
        if (this.random.nextFloat() < 0.35F) {
            BossMaterialRewards.drop(this, new ItemStack(
                this.random.nextBoolean()
                    ? ModItems.GRAVITY_RESEARCH_RUBBING.get()
                    : ModItems.VOID_RESEARCH_RUBBING.get()
            ));
        }
    }

    /**
     * Replaces the standard death timer so the body stays 80 ticks for the cinematic before entity
     * event 60 and removal.
     */
    @Override
    protected void tickDeath() {
        ++this.deathTime;
        if (this.level().isClientSide() || this.isRemoved() || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        tickDeathCinematic(level);
        if (this.deathTime >= DEATH_CINEMATIC_TICKS) {
            this.level().broadcastEntityEvent(this, (byte) 60);
            this.remove(Entity.RemovalReason.KILLED);
        }
    }

    private void tickDeathCinematic(ServerLevel level) {
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.55D, 0.0D);
        // Five aspect particles 72 degrees apart spiral inward, the radius shrinking from 10.5 at
        // tick 0 to 2.4 at tick 72.
        if (this.deathTime <= 72 && (this.deathTime & 1) == 0) {
            double progress = this.deathTime / (double) DEATH_CINEMATIC_TICKS;
            double radius = 1.5D + (1.0D - progress) * 9.0D;
            double spin = -this.deathTime * 0.16D;
            for (int aspect = 0; aspect < 5; aspect++) {
                double angle = spin + aspect * Math.PI * 0.40D;
                level.sendParticles(
                    aspectParticle(aspect),
                    core.x + Math.cos(angle) * radius,
                    core.y + Math.sin(angle * 2.0D) * 1.2D,
                    core.z + Math.sin(angle) * radius,
                    2, 0.06D, 0.08D, 0.06D, 0.01D
                );
            }
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, core.x, core.y, core.z, 8, radius * 0.12D, 1.0D, radius * 0.12D, 0.08D);
        }
        if (this.deathTime % 12 == 0 && this.deathTime <= 60) {
            // Ticks 12, 24, 36, 48 and 60 release aspects 0 to 4 in turn.
            releaseDeathAspect(level, this.deathTime / 12 - 1);
        }
        if (this.deathTime == 72) {
            level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 4, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(currentBody(), core.x, core.y, core.z, 240, 4.0D, 4.2D, 4.0D, 0.34D);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, core.x, core.y, core.z, 320, 4.4D, 4.5D, 4.4D, 0.46D);
            BossFx.ring(level, this.position().add(0.0D, 0.25D, 0.0D), Math.min(24.0D, arenaRadius() - 2.0D), 96, 0.18D, currentEmber());
            level.playSound(null, this.blockPosition(), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 3.2F, 0.92F);
        }
    }

    /**
     * Rings grow with the aspect index and the pitch falls by 0.1 per aspect, from 1.15 for aspect
     * 0 to 0.75 for aspect 4.
     */
    private void releaseDeathAspect(ServerLevel level, int aspect) {
        Vec3 core = attackOrigin();
        Vec3 pylonTop = resonancePylonTop(level, aspect);
        ParticleOptions particle = aspectParticle(aspect);
        BossFx.ring(level, core, 3.5D + aspect * 1.8D, 44 + aspect * 6, 0.10D, particle);
        if (pylonTop != null) {
            BossFx.guidanceFlow(level, core, pylonTop, ParticleTypes.GLOW, particle, this.tickCount + aspect * 9);
            BossFx.ring(level, pylonTop.add(0.0D, -0.35D, 0.0D), 2.8D, 32, 0.08D, particle);
        }
        level.playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 2.2F, 1.15F - aspect * 0.10F);
    }

    /**
     * Existing participants are always kept; new ones join only while eligible and below the cap.
     */
    public void registerParticipant(ServerPlayer player) {
        if (isEligibleCombatPlayer(player)
            && (this.participants.contains(player.getUUID()) || this.participants.size() < BossNbtData.MAX_PARTICIPANTS)) {
            this.participants.add(player.getUUID());
        }
    }

    public boolean canBindToAltar() {
        return this.altarArenaId == null && this.altarPos == null;
    }

    /**
     * Binding to the same altar again is accepted; any other altar is rejected. The home
     * restriction covers the arena radius rounded up.
     */
    public boolean bindToAltar(UUID arenaId, BlockPos pos) {
        // Binding again to the same altar is accepted; any other altar is rejected.
        if (!canBindToAltar() && !matchesAltar(arenaId, pos)) {
            return false;
        }
        this.altarArenaId = arenaId;
        this.altarPos = pos.immutable();
        restrictTo(this.altarPos, (int) Math.ceil(arenaRadius()));
        return true;
    }

    /**
     * Both the arena id and the position must match the stored binding.
     */
    public boolean matchesAltar(UUID arenaId, BlockPos pos) {
        return arenaId != null && arenaId.equals(this.altarArenaId) && pos != null && pos.equals(this.altarPos);
    }

    /**
     * Tells the loaded altar that this boss's fight ended.
     */
    private void notifyAltarSettled(ServerLevel level) {
        if (this.altarArenaId == null || this.altarPos == null) {
            return;
        }
        if (level.getBlockEntity(this.altarPos)
            instanceof WorldResonanceAltarBlockEntity altar) {
            altar.onBossSettled(this.altarArenaId, getUUID());
        }
    }

    /**
     * Sends to non-spectators within the configured reward radius, measured as a sphere from the
     * boss.
     */
    private void broadcastNearby(Component message) {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        double radius = ServerConfig.BOSS_REWARD_RADIUS.get();
        AABB audienceArea = new AABB(this.position(), this.position()).inflate(radius);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, audienceArea, candidate -> !candidate.isSpectator())) {
            if (player.distanceToSqr(this) <= radius * radius) {
                player.displayClientMessage(message, true);
            }
        }
    }

    /**
     * Sets the manifesting label, triggers the spawn animation and draws three rings, the middle
     * one in the current aspect's particle.
     */
    private void playEntranceFx(ServerLevel level) {
        this.bossEvent.setName(Component.translatable("gui.unknown_echoes.world_echo.cast.manifesting", this.getDisplayName()));
        this.triggerAnim("attack_controller", "spawn");
        Vec3 core = this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D);
        level.playSound(null, this.blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 2.8F, 0.75F);
        for (double radius : new double[] {3.0D, 6.0D, 9.0D}) {
            ring(level, radius, radius == 6.0D ? currentBody() : ParticleTypes.REVERSE_PORTAL);
        }
        level.sendParticles(ParticleTypes.GLOW, core.x, core.y, core.z, 120, 2.2D, 2.8D, 2.2D, 0.14D);
    }

    /**
     * Holds the boss in place, keeping only vertical motion, and counts down; rings appear at 40,
     * 24 and 8 ticks left with radii 6.16, 9.04 and 11.92. The last tick sets at least 20 ticks of
     * cooldown and restores the bar label.
     */
    private boolean tickEntrance(ServerLevel level) {
        if (this.entranceTicksRemaining <= 0) {
            return false;
        }

        this.getNavigation().stop();
        this.setTarget(null);
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, movement.y, 0.0D);
        if (this.tickCount % 5 == 0) {
            renderEntranceConvergence(level);
        }

        if (this.entranceTicksRemaining == 40
            || this.entranceTicksRemaining == 24
            || this.entranceTicksRemaining == 8) {
            double radius = 4.0D + (ENTRANCE_DURATION_TICKS - this.entranceTicksRemaining) * 0.18D;
            BossFx.ring(level, this.position().add(0.0D, 0.25D, 0.0D), radius, 56, 0.12D, currentEmber());
            level.playSound(null, this.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 2.4F, 0.65F + (float) radius * 0.025F);
        }

        --this.entranceTicksRemaining;
        if (this.entranceTicksRemaining == 0) {
            this.attackCooldown = Math.max(this.attackCooldown, 20);
            updateBossEventName();
            Vec3 core = attackOrigin();
            level.sendParticles(ParticleTypes.FLASH, core.x, core.y, core.z, 3, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(currentBody(), core.x, core.y, core.z, 180, 3.0D, 3.6D, 3.0D, 0.24D);
            level.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.2F, 0.82F);
        }
        return true;
    }

    /**
     * Links every pylon of the matching altar to the boss with its aspect particle.
     */
    private void renderEntranceConvergence(ServerLevel level) {
        if (this.altarPos == null
            || this.altarArenaId == null
            || !(level.getBlockEntity(this.altarPos) instanceof WorldResonanceAltarBlockEntity altar)
            || !matchesAltar(altar.getArenaId(), this.altarPos)) {
            return;
        }

        List<Vec3> pylons = altar.resonancePylonTops();
        Vec3 core = attackOrigin();
        for (int aspect = 0; aspect < pylons.size(); aspect++) {
            BossFx.guidanceFlow(level, pylons.get(aspect), core, ParticleTypes.GLOW, aspectParticle(aspect), this.tickCount + aspect * 7);
        }
    }

    /**
     * The boss never despawns by distance or by the standard despawn check.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void checkDespawn() {}

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /**
     * Fall damage is ignored, since flying attacks and dives drop the boss from height.
     */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Only audience players get the bar when they start seeing the boss, while every player losing
     * sight of it is removed.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (isCombatAudiencePlayer(player)) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    /**
     * Keeps the bar label in step with a renamed boss.
     */
    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        updateBossEventName();
    }

    /**
     * Takes the deck entry at attackCycle and advances it; in phase 0 the deck of four gives WIND,
     * LANCE, SLAM, WIND, then starts over.
     */
    private AttackMode nextAttackMode() {
        AttackMode[] deck = PHASE_ATTACK_DECKS[currentAspectIndex()];
        return deck[Math.floorMod(this.attackCycle++, deck.length)];
    }

    private int specialCooldown() {
        return PHASE_COOLDOWNS[currentAspectIndex()];
    }

    private static ParticleOptions aspectParticle(int aspect) {
        return BossParticleTheme.forPhase(aspect).body();
    }

    private static ParticleOptions aspectSpark(int aspect) {
        return BossParticleTheme.forPhase(aspect).spark();
    }

    private static ParticleOptions aspectEmber(int aspect) {
        return BossParticleTheme.forPhase(aspect).ember();
    }

    private ParticleOptions currentBody() {
        return BossParticleTheme.forPhase(currentAspectIndex()).body();
    }

    private ParticleOptions currentSpark() {
        return BossParticleTheme.forPhase(currentAspectIndex()).spark();
    }

    private ParticleOptions currentEmber() {
        return BossParticleTheme.forPhase(currentAspectIndex()).ember();
    }

    /**
     * Aspect 4 and any higher index map to the void label.
     */
    private static String aspectTranslationKey(int aspect) {
        return switch (aspect) {
            case 0 -> "gui.unknown_echoes.world_echo.phase.wind";
            case 1 -> "gui.unknown_echoes.world_echo.phase.tide";
            case 2 -> "gui.unknown_echoes.world_echo.phase.true_sight";
            case 3 -> "gui.unknown_echoes.world_echo.phase.gravity";
            default -> "gui.unknown_echoes.world_echo.phase.void";
        };
    }

    /**
     * Adds eligible players within the configured reward radius.
     */
    private void registerNearbyParticipants(ServerLevel level) {
        double radius = ServerConfig.BOSS_REWARD_RADIUS.get();
        for (ServerPlayer player : targets(level, radius)) {
            registerParticipant(player);
        }
    }

    /**
     * Runs only when participants grew: max health is set for the new count and the boss heals by
     * the added share. Going from 1 to 3 with multipliers of 1 sets 2100 and heals 700.
     */
    private void updateDynamicScaling(ServerLevel level) {
        int count = Math.max(1, this.participants.size());
        if (count <= this.scaledParticipants) {
            return;
        }
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        int added = count - this.scaledParticipants;
        double scale = ServerConfig.WORLD_ECHO_HEALTH_MULTIPLIER.get()
            * ServerConfig.DEEP_BOSS_HEALTH_MULTIPLIER.get();
        maxHealth.setBaseValue((BASE_MAX_HEALTH + HEALTH_PER_EXTRA_PLAYER * (count - 1)) * scale);
        this.heal((float) (HEALTH_PER_EXTRA_PLAYER * added * scale));
        this.scaledParticipants = count;

        Vec3 core = attackOrigin();
        BossFx.ring(level, core, Math.min(12.0D, 4.0D + count), 56, 0.12D, currentEmber());
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.8F, Math.max(0.55F, 1.05F - count * 0.035F));
        for (ServerPlayer player : combatAudience(level)) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.world_echo.scaled", count), true);
        }
    }

    /**
     * Nearest eligible player within the reward radius, or null.
     */
    private LivingEntity findNearestPlayer(ServerLevel level) {
        double radius = ServerConfig.BOSS_REWARD_RADIUS.get();
        ServerPlayer nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : targets(level, radius)) {
            double distance = player.distanceToSqr(this);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * The current floor in health points, such as 1120 at stage 0 with 1400 max health.
     */
    private float currentMechanicFloor() {
        return this.phaseGateStage < PHASE_FLOORS.length
            ? this.getMaxHealth() * PHASE_FLOORS[this.phaseGateStage]
            : 0.0F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.WORLD_ECHO_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.WORLD_ECHO_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.WORLD_ECHO_DEATH.get();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("PhaseGateStage", this.phaseGateStage);
        // An active transition is saved as pending and must be triggered again after loading.
        tag.putBoolean("PhaseTransitionPending", this.phaseTransitionPending || this.phaseTransitionActive);
        tag.putLong("PhaseMechanismCooldownUntil", this.phaseMechanismCooldownUntil);
        tag.putInt("AttackCycle", this.attackCycle);
        tag.putInt("EntranceTicksRemaining", this.entranceTicksRemaining);
        tag.putInt("ScaledParticipants", this.scaledParticipants);
        tag.putInt("ArenaEmptyTicks", this.arenaEmptyTicks);
        tag.putBoolean("EncounterDormant", this.encounterDormant);

        ListTag participantsTag = new ListTag();
        for (UUID uuid : this.participants) {
            participantsTag.add(NbtUtils.createUUID(uuid));
        }
        tag.put("Participants", participantsTag);

        // The binding is saved only when both parts are set.
        if (this.altarArenaId != null && this.altarPos != null) {
            tag.putUUID("AltarArenaId", this.altarArenaId);
            tag.putLong("AltarPos", this.altarPos.asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clamped to 0 to PHASE_FLOORS.length so a bad save cannot index past the floors.
        this.phaseGateStage = Math.max(0, Math.min(PHASE_FLOORS.length, tag.getInt("PhaseGateStage")));
        this.phaseTransitionPending = tag.getBoolean("PhaseTransitionPending");
        long savedPhaseCooldown = tag.getLong("PhaseMechanismCooldownUntil");
        long phaseCooldownNow = level().getGameTime();
        // Guards against overflow when adding 20 to a very large game time.
        long maxPhaseCooldown = PHASE_MECHANISM_COOLDOWN_TICKS > Long.MAX_VALUE - phaseCooldownNow
            ? Long.MAX_VALUE
            : phaseCooldownNow + PHASE_MECHANISM_COOLDOWN_TICKS;
        // A saved cooldown is capped at 20 ticks from now, so a stale far-future value cannot
        // block pylons after a time change.
        this.phaseMechanismCooldownUntil = savedPhaseCooldown <= 0L
            ? 0L
            : Math.min(savedPhaseCooldown, maxPhaseCooldown);
        this.phaseTransitionActive = false;
        this.attackCycle = Math.max(0, tag.getInt("AttackCycle"));
        // A missing entry means no entrance, and saved values are clamped to 0 to 52.
        this.entranceTicksRemaining = tag.contains("EntranceTicksRemaining", Tag.TAG_INT)
            ? Math.max(0, Math.min(ENTRANCE_DURATION_TICKS, tag.getInt("EntranceTicksRemaining")))
            : 0;
        this.entranceFxPlayed = this.entranceTicksRemaining <= 0;
        // Any attack in progress at save time is dropped; the boss starts idle.
        finishAttack();

        BossNbtData.loadUuids(tag, "Participants", this.participants, BossNbtData.MAX_PARTICIPANTS);
        this.scaledParticipants = BossNbtData.clampParticipantScale(tag.getInt("ScaledParticipants"));
        this.arenaEmptyTicks = BossNbtData.clampTimer(tag.getInt("ArenaEmptyTicks"), ARENA_RESET_GRACE_TICKS);
        this.encounterDormant = tag.getBoolean("EncounterDormant");

        // The altar is restored only when its position lies within 128 blocks of the boss on every
        // axis; otherwise the arena id is dropped too, leaving the boss unbound.
        this.altarArenaId = tag.hasUUID("AltarArenaId") ? tag.getUUID("AltarArenaId") : null;
        this.altarPos = null;
        if (this.altarArenaId != null && tag.contains("AltarPos", Tag.TAG_LONG)) {
            BlockPos savedPos = BlockPos.of(tag.getLong("AltarPos"));
            BlockPos current = blockPosition();
            if (Math.abs((long) savedPos.getX() - current.getX()) <= 128L
                && Math.abs((long) savedPos.getY() - current.getY()) <= 128L
                && Math.abs((long) savedPos.getZ() - current.getZ()) <= 128L) {
                // Only accept a saved altar within 128 blocks of the boss on each axis.
                this.altarPos = savedPos;
                restrictTo(this.altarPos, (int) Math.ceil(arenaRadius()));
            } else {
                this.altarArenaId = null;
            }
        }
        // Restores the bar label; a dormant boss also restarts its empty-arena count.
        if (this.entranceTicksRemaining > 0) {
            this.bossEvent.setName(Component.translatable("gui.unknown_echoes.world_echo.cast.manifesting", this.getDisplayName()));
        } else if (this.encounterDormant) {
            this.arenaEmptyTicks = 0;
            updateBossEventName();
        }
    }

    /**
     * Movement switches between glide and idle with a 5 tick blend; the attack controller stays
     * stopped until one of its named animations is triggered.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5, state -> state.setAndContinue(state.isMoving() ? GLIDE : IDLE)));
        controllers.add(new AnimationController<>(this, "attack_controller", 0, state -> PlayState.STOP)
            .triggerableAnim("wind", WIND)
            .triggerableAnim("tide", TIDE)
            .triggerableAnim("true_sight", TRUE_SIGHT)
            .triggerableAnim("gravity", GRAVITY)
            .triggerableAnim("void", VOID)
            .triggerableAnim("lance", LANCE)
            .triggerableAnim("slam", SLAM)
            .triggerableAnim("barrage", BARRAGE)
            .triggerableAnim("melee", MELEE)
            .triggerableAnim("beam", BEAM)
            .triggerableAnim("flame", FLAME_IMPACT)
            .triggerableAnim("meteor", METEOR)
            .triggerableAnim("nova", NOVA)
            .triggerableAnim("skyfall", SKYFALL)
            .triggerableAnim("wing_storm", WING_STORM)
            .triggerableAnim("aerial_barrage", AERIAL_BARRAGE)
            .triggerableAnim("aerial_reap", AERIAL_REAP)
            .triggerableAnim("phase", PHASE)
            .triggerableAnim("spawn", SPAWN)
            .triggerableAnim("death", DEATH));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * Decoded synced values, usable on the client.
     */
    public AttackMode getSyncedAttackMode() {
        return AttackMode.byNetworkId(this.entityData.get(DATA_ATTACK_MODE));
    }

    public int getSyncedAttackAge() {
        return this.entityData.get(DATA_ATTACK_AGE);
    }

    public int getSyncedAttackDuration() {
        return this.entityData.get(DATA_ATTACK_DURATION);
    }

    /**
     * The raw synced values the visual state interface exposes.
     */
    @Override
    public int visualAttackMode() {
        return this.entityData.get(DATA_ATTACK_MODE);
    }

    @Override
    public int visualAttackAge() {
        return this.entityData.get(DATA_ATTACK_AGE);
    }

    @Override
    public int visualAttackDuration() {
        return this.entityData.get(DATA_ATTACK_DURATION);
    }

    /**
     * Each network id equals the constant's ordinal, which byNetworkId relies on when indexing
     * VALUES; unknown ids decode to NONE.
     */
    public enum AttackMode {
        NONE(0),
        WIND(1),
        TIDE(2),
        TRUE_SIGHT(3),
        GRAVITY(4),
        VOID(5),
        LANCE(6),
        SLAM(7),
        BARRAGE(8),
        BEAM(9),
        FLAME_IMPACT(10),
        METEOR(11),
        NOVA(12),
        SKYFALL(13),
        WING_STORM(14),
        PHASE(15),
        AERIAL_BARRAGE(16),
        AERIAL_REAP(17);

        private static final AttackMode[] VALUES = values();

        private final int networkId;

        AttackMode(int networkId) {
            this.networkId = networkId;
        }

        public int networkId() {
            return this.networkId;
        }

        public static AttackMode byNetworkId(int networkId) {
            return networkId < 0 || networkId >= VALUES.length ? NONE : VALUES[networkId];
        }
    }
}
