/*
 * Runs a flying mini-boss that orbits its target and fires one of three timed area attacks. It
 * learns which kinds of player damage hit it most and resists them more. At a quarter of its
 * health it stops and waits until players activate three void stabilizer blocks laid out in a set
 * pattern around the arena anchor. That starts a burn phase, and afterwards it hits harder and
 * more often and no longer adapts. aiStep handles the phases in a fixed order: the pending gate,
 * then the burn countdown, then the active attack, then flight and attack choice. The attack state
 * and cooldowns are fields shared between aiStep and the resolve methods.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.deep.VoidStabilizerBlock;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AshScribe extends MiniBossEntity implements PhaseGatedBoss {
    public static final ResourceLocation MINIBOSS_ID = UnknownEchoes.id("ash_scribe");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.ash_scribe.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.ash_scribe.walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().then("animation.ash_scribe.attack", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation TRANSCRIBE = RawAnimation.begin().then("animation.ash_scribe.transcribe", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation INKCUT = RawAnimation.begin().then("animation.ash_scribe.inkcut", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation PAGESTORM = RawAnimation.begin().then("animation.ash_scribe.pagestorm", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation BURN = RawAnimation.begin().then("animation.ash_scribe.burn", Animation.LoopType.PLAY_ONCE);
    /**
     * Returned by arenaRadius. tickCombatFlight uses its own, tighter horizontal limit of 13
     * blocks from the anchor.
     */
    private static final int ARENA_RADIUS = 15;
    /**
     * Durations are in server ticks. tickBurn and tickAttack each count one down per aiStep call.
     */
    private static final int BURN_DURATION = 44;
    private static final int REWRITE_DURATION = 40;
    private static final int INKCUT_DURATION = 18;
    private static final int PAGESTORM_DURATION = 32;
    /**
     * Must equal the number of DamageCategory values, because their index fields address
     * damageSamples directly.
     */
    private static final int CATEGORY_COUNT = 4;
    /**
     * Caps each category's count. 12 / 3 gives tier 4, so adaptationReduction tops out at
     * min(0.45, 4 × 0.12) = 0.45.
     */
    private static final int MAX_SAMPLES = 12;

    private enum AttackMode {
        NONE, REWRITE, INKCUT, PAGESTORM
    }

    /**
     * index must stay a distinct value from 0 to CATEGORY_COUNT - 1, since it is used as an array
     * subscript into damageSamples and the saved sample array.
     */
    private enum DamageCategory {
        MELEE(0),
        PROJECTILE(1),
        MAGIC(2),
        EXPLOSION(3);

        private final int index;

        DamageCategory(int index) {
            this.index = index;
        }
    }

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Counts damaging player hits per category, indexed by DamageCategory.index and capped at
     * MAX_SAMPLES. It drives both the damage reduction in hurt and the choice of REWRITE effect.
     */
    private final int[] damageSamples = new int[CATEGORY_COUNT];
    private AttackMode attackMode = AttackMode.NONE;
    /**
     * attackOrigin and attackTarget are captured once in startAttack. Every later tick and the
     * resolve step use these fixed points, so a target that moves after the wind-up is not
     * followed.
     */
    private Vec3 attackOrigin = Vec3.ZERO;
    private Vec3 attackTarget = Vec3.ZERO;
    /**
     * burnTriggered stays true for the rest of the fight once the burn starts. burnPending marks
     * the wait for stabilizers. burnTicks counts the burn animation down.
     */
    private boolean burnTriggered;
    private boolean burnPending;
    private int burnTicks;
    private int attackTicks;
    /**
     * These starting values are the tick delays before each attack can first be chosen. The
     * resolve methods set the later values.
     */
    private int inkcutCooldown = 65;
    private int pagestormCooldown = 130;
    private int rewriteCooldown = 110;
    private int transcribeCooldown;
    /**
     * Distinct stabilizer positions activated during the current pending phase. It is cleared when
     * the phase begins and again once three are reached.
     */
    private final Set<BlockPos> extinguishingMechanisms = new HashSet<>();

    /**
     * Each entry is an {x, z} offset from the arena anchor. nearbyExtinguishingMechanisms tries
     * all four quarter-turn rotations of the whole pattern.
     */
    private static final int[][] EXTINGUISHING_OFFSETS = {
            {0, -7},
            {6, 4},
            {-6, 4}
    };
    private static final int EXTINGUISHING_Y_OFFSET = -2;

    public AshScribe(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level, BossEvent.BossBarColor.RED);
        this.xpReward = 55;
        // The second argument, 14, is the maximum turn rate passed to FlyingMoveControl. The true
        // flag lets the mob hover in place instead of falling when no target position is set.
        this.moveControl = new FlyingMoveControl(this, 14 , true);
        // A malus of 0 lets paths cross fire-danger cells freely, while -1 marks water as
        // impassable.
        this.setPathfindingMalus(PathType.DANGER_FIRE, 0.0F);
        this.setPathfindingMalus(PathType.WATER, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 330.0)
                .add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FLYING_SPEED, 0.48)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.FOLLOW_RANGE, 42.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanFloat(true);
        navigation.setCanOpenDoors(false);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomFlyingGoal(this, 0.75));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected ResourceLocation minibossId() {
        return MINIBOSS_ID;
    }

    @Override
    protected int arenaRadius() {
        return ARENA_RADIUS;
    }

    @Override
    protected boolean isDamageGuarded() {
        // Reports the boss as guarded to MiniBossEntity for the whole gate: while waiting for
        // stabilizers and during the burn countdown.
        return burnPending || burnTicks > 0;
    }

    @Override
    protected String guardedHintKey() {
        return "message.unknown_echoes.ash_scribe.burning";
    }

    @Override
    protected void tickMechanicGuidance(ServerLevel level) {
        if (!this.burnPending) return;
        // Markers are drawn only while burnPending is set. Each stabilizer found in the
        // best-matching rotation gets a marker and a link to a point 58% of the way up the boss's
        // body.
        Vec3 core = this.position().add(0.0, this.getBbHeight() * 0.58, 0.0);
        for (BlockPos pos : nearbyExtinguishingMechanisms(level)) {
            Vec3 stabilizer = Vec3.atCenterOf(pos).add(0.0, 0.55, 0.0);
            MiniBossFx.objectiveMarker(level, stabilizer, this.fxTheme(), level.getGameTime());
            MiniBossFx.objectiveLink(level, stabilizer, core, this.fxTheme(), level.getGameTime());
        }
    }

    @Override
    protected void grantSettlement(boolean firstKill) {
        MiniBossRewardTable.grantAshScribe(this, firstKill);
    }

    @Override
    public float phaseDamageFloor() {
        // Until the burn starts this returns a quarter of max health (330 × 0.25 = 82.5 at base
        // health). After that it returns 0.
        return this.burnTriggered ? 0.0F : this.getMaxHealth() * 0.25F;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Cooldowns and phase logic run only on the server, and not while the spawner binding is
        // paused.
        if (this.isSpawnerBindingPaused() || this.level().isClientSide || !(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Reapplied every tick so the boss always stays airborne, whatever else changes the
        // gravity flag.
        this.setNoGravity(true);
        if (this.inkcutCooldown > 0) this.inkcutCooldown--;
        if (this.pagestormCooldown > 0) this.pagestormCooldown--;
        if (this.rewriteCooldown > 0) this.rewriteCooldown--;
        if (this.transcribeCooldown > 0) this.transcribeCooldown--;

        // Fires once per fight. burnTriggered blocks re-entry after the burn, and burnPending
        // blocks it during the wait. At 330 max health it trips at or below 82.5.
        if (!this.burnTriggered && !this.burnPending && this.getHealth() <= this.getMaxHealth() * 0.25F) {
            this.burnPending = true;
            this.extinguishingMechanisms.clear();
            this.broadcastHint(level, "message.unknown_echoes.ash_scribe.phase_locked");
        }
        // While pending, the boss halts and bleeds 65% of its velocity each tick. The early return
        // means no flight, no attack ticking and no attack selection until startBurn runs.
        if (this.burnPending) {
            this.getNavigation().stop();
            this.setDeltaMovement(this.getDeltaMovement().scale(0.35));
            return;
        }
        // Burn, then the attack in progress, then idle behaviour: each branch returns, so exactly
        // one of them runs per tick.
        if (this.burnTicks > 0) {
            this.tickBurn(level);
            return;
        }
        if (this.attackMode != AttackMode.NONE) {
            this.tickAttack(level);
            return;
        }
        this.tickCombatFlight();
        this.selectAttack(level);
    }

    /**
     * Every 12 ticks this aims for a point circling the target at radius 5.5 and 3.2 blocks above
     * it, with the angle advancing 0.045 rad per tick. If that point lies more than 13 blocks (169
     * = 13²) horizontally from the arena anchor, it is pulled in to 13 blocks along the same
     * bearing. Its height then becomes anchor height + 3.2 instead of target height + 3.2.
     */
    private void tickCombatFlight() {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.tickCount % 12 != 0) return;
        Vec3 anchor = Vec3.atCenterOf(this.arenaAnchor());
        double angle = this.tickCount * 0.045;
        Vec3 desired = target.position().add(Math.cos(angle) * 5.5, 3.2, Math.sin(angle) * 5.5);
        Vec3 horizontal = desired.subtract(anchor).multiply(1.0, 0.0, 1.0);
        if (horizontal.lengthSqr() > 169.0) {
            horizontal = horizontal.normalize().scale(13.0);
            desired = anchor.add(horizontal.x, 3.2, horizontal.z);
        }
        // Flight speed rises from 0.95 to 1.25 once the burn has happened.
        this.moveControl.setWantedPosition(desired.x, desired.y, desired.z, this.burnTriggered ? 1.25 : 0.95);
    }

    /**
     * Clears the pending flag and sets burnTriggered before anything else, so aiStep moves to the
     * burn branch on the next tick and the 25% check never fires again. Adaptations are wiped
     * because hurt and recordDamageCategory stop using them after this point.
     */
    private void startBurn(ServerLevel level) {
        this.burnPending = false;
        this.burnTriggered = true;
        this.burnTicks = BURN_DURATION;
        this.attackMode = AttackMode.NONE;
        this.attackTicks = 0;
        this.clearAdaptations();
        this.getNavigation().stop();
        this.triggerAnim("attack_controller", "burn");
        this.broadcastHint(level, "message.unknown_echoes.ash_scribe.burn");
        level.playSound(null, this.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 2.1F, 0.65F);
        BossFx.cinematicImpact(level, this.position().add(0.0, 1.0, 0.0), 28.0, 0.58F, 8, 0xFF9E4D);
    }

    /**
     * Ignores the call unless the boss is alive and waiting. The position must be within 48
     * Manhattan blocks of the anchor, still hold a VoidStabilizerBlock, and belong to the rotation
     * that currently matches best. A position outside that rotation does not count even if it is a
     * stabilizer.
     */
    public void onExtinguishingMechanismActivated(ServerLevel level, BlockPos pos) {
        if (!this.burnPending || !this.isAlive()) {
            return;
        }
        
        // Make sure the mechanism is nearby
        if (this.arenaAnchor().distManhattan(pos) > 48) {
            return;
        }
        
        // Re-reads the block so the position is only counted if a stabilizer is actually there
        // when the call arrives.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof VoidStabilizerBlock)) {
            return;
        }

        // Validate it matches the relative shape
        List<BlockPos> nearby = nearbyExtinguishingMechanisms(level);
        if (!nearby.contains(pos)) {
            return;
        }

        // The set ignores repeats, so activating the same block twice still counts once. Three
        // distinct positions are needed, and the pattern has exactly three offsets.
        this.extinguishingMechanisms.add(pos.immutable());
        if (this.extinguishingMechanisms.size() >= 3) {
            this.extinguishingMechanisms.clear();
            this.startBurn(level);
        }
    }

    public boolean isAwaitingExtinguishingMechanism() {
        return this.burnPending;
    }

    /**
     * Tests each of the four rotations of the pattern and keeps the one with the most stabilizers
     * found. With a strict > a tie keeps the earlier rotation, so with no stabilizers at all the
     * result is an empty list. Positions in unloaded chunks are skipped rather than loaded.
     * Example: with the anchor at (100, 64, 100), rotation 1 turns {0, -7} into {7, 0}, giving
     * (107, 62, 100).
     */
    private List<BlockPos> nearbyExtinguishingMechanisms(ServerLevel level) {
        BlockPos center = this.arenaAnchor();
        List<BlockPos> best = List.of();

        for (int rotation = 0; rotation < 4; ++rotation) {
            List<BlockPos> candidates = new ArrayList<>(EXTINGUISHING_OFFSETS.length);
            for (int[] offset : EXTINGUISHING_OFFSETS) {
                int[] rotated = rotateOffset(offset[0], offset[1], rotation);
                BlockPos pos = center.offset(rotated[0], EXTINGUISHING_Y_OFFSET, rotated[1]);
                if (!level.hasChunkAt(pos)) {
                    continue;
                }

                BlockState state = level.getBlockState(pos);
                if (state.getBlock() instanceof VoidStabilizerBlock) {
                    candidates.add(pos.immutable());
                }
            }

            if (candidates.size() > best.size()) {
                best = candidates;
            }
        }
        return best;
    }

    /**
     * Rotates {x, z} by quarter turns. For example, {6, 4} becomes {-4, 6} at rotation 1, {-6, -4}
     * at 2 and {4, -6} at 3. The & 3 keeps any int in 0–3, negatives included.
     */
    private static int[] rotateOffset(int x, int z, int rotation) {
        return switch (rotation & 3) {
            case 1 -> new int[]{-z, x};
            case 2 -> new int[]{-x, -z};
            case 3 -> new int[]{z, -x};
            default -> new int[]{x, z};
        };
    }

    /**
     * Called while burnTicks is above 0, so it runs BURN_DURATION (44) times. The == 1 check lands
     * on the second-to-last call. The decrement to 0 happens on the last call, and the following
     * aiStep returns to normal combat.
     */
    private void tickBurn(ServerLevel level) {
        this.burnTicks--;
        this.getNavigation().stop();
        // Damps velocity and adds a slight lift each tick, so the boss drifts slowly upward during
        // the burn.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.55).add(0.0, 0.025, 0.0));
        if (this.tickCount % 3 == 0) {
            level.sendParticles(this.fxTheme().glint(), this.getX(), this.getY() + 1.2, this.getZ(), 4, 0.6, 0.8, 0.6, 0.02);
        }
        if (this.burnTicks == 1) {
            // Inkcut and pagestorm get short cooldowns after the burn, while rewriteCooldown keeps
            // whatever value it had.
            this.inkcutCooldown = 15;
            this.pagestormCooldown = 45;
            level.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.8F, 0.75F);
        }
    }

    /**
     * Starts at most one attack per tick, in a fixed priority. REWRITE needs at least one recorded
     * sample and the target within 20 blocks (400 = 20²). PAGESTORM needs the target within 18
     * (324 = 18²). INKCUT needs the target within 22 (484 = 22²) and in line of sight.
     */
    private void selectAttack(ServerLevel level) {
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        double distanceSq = this.distanceToSqr(target);
        if (this.rewriteCooldown <= 0 && this.totalSamples() > 0 && distanceSq <= 400.0) {
            // REWRITE plays the "transcribe" animation. There is no separate rewrite animation
            // registered.
            this.startAttack(level, AttackMode.REWRITE, REWRITE_DURATION, target, "transcribe");
        } else if (this.pagestormCooldown <= 0 && distanceSq <= 324.0) {
            this.startAttack(level, AttackMode.PAGESTORM, PAGESTORM_DURATION, target, "pagestorm");
        } else if (this.inkcutCooldown <= 0 && distanceSq <= 484.0 && this.hasLineOfSight(target)) {
            this.startAttack(level, AttackMode.INKCUT, INKCUT_DURATION, target, "inkcut");
        }
    }

    /**
     * Sets the mode and duration that tickAttack counts down. It captures the origin at 65% of the
     * boss's height and the aim point at 45% of the target's height.
     */
    private void startAttack(ServerLevel level, AttackMode mode, int duration, LivingEntity target, String animation) {
        this.attackMode = mode;
        this.attackTicks = duration;
        this.attackOrigin = this.position().add(0.0, this.getBbHeight() * 0.65, 0.0);
        this.attackTarget = target.position().add(0.0, target.getBbHeight() * 0.45, 0.0);
        this.getNavigation().stop();
        this.triggerAnim("attack_controller", animation);
        level.playSound(null, this.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.HOSTILE, 1.5F,
                mode == AttackMode.INKCUT ? 1.25F : 0.7F);
    }

    /**
     * Each attack resolves once, partway through its countdown. REWRITE resolves at 12 ticks left
     * (28 ticks in), INKCUT at 5 left (13 in), and PAGESTORM at 32 - 21 = 11 left (21 in). The
     * cooldowns are set inside the resolve methods, not when the attack starts.
     */
    private void tickAttack(ServerLevel level) {
        this.attackTicks--;
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().scale(0.65));

        if (this.attackMode == AttackMode.REWRITE) {
            if (this.tickCount % 4 == 0) {
                MiniBossFx.objectiveLink(level, this.position().add(0.0, 1.0, 0.0), this.attackTarget, this.fxTheme(), level.getGameTime());
            }
            if (this.attackTicks == 12) {
                this.resolveRewrite(level);
            }
        } else if (this.attackMode == AttackMode.INKCUT) {
            // When origin and target coincide, normalize yields a zero vector here. resolveInkcut
            // checks for this case separately.
            Vec3 direction = this.attackTarget.subtract(this.attackOrigin).normalize();
            double distance = this.attackOrigin.distanceTo(this.attackTarget);
            if (this.tickCount % 3 == 0) {
                MiniBossFx.pierceBeam(level, this.attackOrigin, direction, this.fxTheme(), distance);
            }
            if (this.attackTicks == 5) {
                this.resolveInkcut(level);
            }
        } else if (this.attackMode == AttackMode.PAGESTORM) {
            // Progress runs from 0 toward 1 across the storm. For example, with 16 ticks left it
            // is (32 - 16) / 32 = 0.5, which sizes the telegraph zone.
            double progress = (PAGESTORM_DURATION - this.attackTicks) / (double) PAGESTORM_DURATION;
            if (this.tickCount % 3 == 0) {
                MiniBossFx.impactZone(level, this.attackTarget, this.fxTheme(), 5.0, progress);
            }
            if (this.attackTicks == PAGESTORM_DURATION - 21) {
                this.resolvePagestorm(level);
            }
        }

        // Returns to NONE after the last tick, so selectAttack can pick again on the next aiStep
        // once cooldowns allow.
        if (this.attackTicks <= 0) {
            this.attackMode = AttackMode.NONE;
        }
    }

    /**
     * Shapes the strike after the category hit most often. The base damage is 52% of attack
     * damage, which is 7.8 at the base 15, and the explosion variant does 8.58. MELEE is centred
     * on the boss and the other variants on the captured target point. A larger radius comes with
     * a stronger knockback.
     */
    private void resolveRewrite(ServerLevel level) {
        this.rewriteCooldown = this.burnTriggered ? 75 : 125;
        DamageCategory category = this.mostRecordedCategory();
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.52F;
        switch (category) {
            case MELEE -> {
                Vec3 center = this.position().add(0.0, 0.6, 0.0);
                this.damageRewriteArea(level, center, 4.2, damage, 0.8);
                MiniBossFx.groundRing(level, center, this.fxTheme(), 4.8);
                MiniBossFx.coneSpray(level, center, this.getLookAngle(), this.fxTheme(), 4.5, Math.PI / 3.0);
            }
            case PROJECTILE -> {
                Vec3 origin = this.position().add(0.0, 1.1, 0.0);
                Vec3 direction = this.attackTarget.subtract(origin);
                // Skips the beam when the target point is within 0.01 blocks of the origin, where
                // normalize would not give a usable direction.
                if (direction.lengthSqr() > 1.0E-4) {
                    direction = direction.normalize();
                    // Resolve runs on a single tick, so the beam appears only when that tick
                    // number is even.
                    if (this.tickCount % 2 == 0) {
                        MiniBossFx.pierceBeam(level, origin, direction, this.fxTheme(), 14.0);
                    }
                }
                this.damageRewriteArea(level, this.attackTarget, 2.2, damage, 0.25);
            }
            case MAGIC -> {
                this.damageRewriteArea(level, this.attackTarget, 3.2, damage, 0.45);
                MiniBossFx.impactZone(level, this.attackTarget, this.fxTheme(), 3.2, 1.0);
            }
            case EXPLOSION -> {
                this.damageRewriteArea(level, this.attackTarget, 4.8, damage * 1.1F, 1.0);
                MiniBossFx.groundRing(level, this.attackTarget, this.fxTheme(), 4.8);
            }
        }
        BossFx.cinematicImpact(level, this.attackTarget, 22.0, 0.30F, 4, MiniBossFxTheme.packedCore(this.fxTheme()));
        level.playSound(null, BlockPos.containing(this.attackTarget), ModSounds.ASH_SCRIBE_ATTACK.get(), SoundSource.HOSTILE, 1.7F, 1.0F);
    }

    /**
     * First gathers candidates in a box of ±radius horizontally and ±3 vertically. It then keeps
     * only those within a horizontal circle of the given radius. Knockback points outward from the
     * centre with a fixed 0.25 upward kick, and applies only when hurt succeeds. A victim standing
     * exactly on the centre takes damage but gets no push.
     */
    private void damageRewriteArea(ServerLevel level, Vec3 center, double radius, float damage, double pushStrength) {
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius, 3.0, radius),
                e -> e != this && e.isAlive() && !e.isSpectator() && !(e instanceof Enemy));
        for (LivingEntity victim : targets) {
            Vec3 offset = victim.position().subtract(center).multiply(1.0, 0.0, 1.0);
            if (offset.lengthSqr() <= radius * radius && victim.hurt(this.damageSources().mobAttack(this), damage)) {
                MiniBossFx.hitMark(level, victim, this.fxTheme());
                if (offset.lengthSqr() > 1.0E-4) {
                    Vec3 push = offset.normalize().scale(pushStrength);
                    victim.setDeltaMovement(victim.getDeltaMovement().add(push.x, 0.25, push.z));
                    // Setting hurtMarked makes the server send the changed velocity to the client.
                    victim.hurtMarked = true;
                }
            }
        }
    }

    /**
     * The cooldown is set first, so it applies even when the line is too short to fire. The line
     * is capped at 22 blocks and deals 72% of attack damage (10.8 at base).
     */
    private void resolveInkcut(ServerLevel level) {
        this.inkcutCooldown = this.burnTriggered ? 58 : 88;
        Vec3 direction = this.attackTarget.subtract(this.attackOrigin);
        double length = Math.min(22.0, direction.length());
        if (length < 0.1) {
            return;
        }
        direction = direction.normalize();
        Vec3 end = this.attackOrigin.add(direction.scale(length));
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.72F;
        // The box is a coarse pre-filter. The real hit test is a capsule: the victim's centre must
        // project onto the segment between 0 and length. Its perpendicular distance must also be
        // at most 1.15 plus half its width, which is 1.45 for a 0.6-wide player.
        AABB bounds = new AABB(this.attackOrigin, end).inflate(1.15);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, bounds,
                e -> e != this && e.isAlive() && !e.isSpectator() && !(e instanceof Enemy));
        for (LivingEntity victim : targets) {
            Vec3 center = victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0);
            Vec3 offset = center.subtract(this.attackOrigin);
            double along = offset.dot(direction);
            double radius = 1.15 + victim.getBbWidth() * 0.5;
            if (along < 0.0 || along > length || offset.subtract(direction.scale(along)).lengthSqr() > radius * radius) {
                continue;
            }
            if (victim.hurt(this.damageSources().mobAttack(this), damage)) {
                MiniBossFx.hitMark(level, victim, this.fxTheme());
                // After the burn, hits also set fire to at least 3 seconds (60 ticks) without
                // shortening a longer existing burn.
                if (this.burnTriggered) {
                    victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 60));
                }
            }
        }
        level.playSound(null, BlockPos.containing(end), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.8F, 0.6F);
    }

    /**
     * Fires 9 rays, or 12 after the burn, evenly spaced and rotated by a phase taken from
     * tickCount. Each hit deals 62% of attack damage (9.3 at base) out to 10 blocks. The beams are
     * drawn only on even ticks, but damage is checked either way.
     */
    private void resolvePagestorm(ServerLevel level) {
        this.pagestormCooldown = this.burnTriggered ? 105 : 165;
        Vec3 center = this.position().add(0.0, 0.9, 0.0);
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.62F;
        int rays = this.burnTriggered ? 12 : 9;
        double range = 10.0;
        double phase = this.tickCount * 0.15;
        for (int ray = 0; ray < rays; ray++) {
            double angle = phase + Math.PI * 2.0 * ray / rays;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            if (this.tickCount % 2 == 0) {
                MiniBossFx.pierceBeam(level, center, direction, this.fxTheme(), range);
            }
        }
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(range, 3.5, range),
                e -> e != this && e.isAlive() && !e.isSpectator() && !(e instanceof Enemy));
        for (LivingEntity victim : targets) {
            Vec3 offset = victim.position().subtract(center).multiply(1.0, 0.0, 1.0);
            double distance = offset.length();
            // Victims within 0.2 blocks of the centre are skipped, which keeps the later normalize
            // away from a near-zero vector.
            if (distance > range || distance < 0.2) {
                continue;
            }
            double victimAngle = Math.atan2(offset.z, offset.x) - phase;
            double sector = Math.PI * 2.0 / rays;
            // IEEEremainder gives the signed angle to the closest ray, between -sector/2 and
            // +sector/2. With 9 rays the sector is 40°. At 8 blocks, a victim 20° off is sin(20°)
            // × 8 ≈ 2.74 from the ray and is missed against a 1.55 limit for a 0.6-wide body. A
            // victim 5° off is ≈ 0.70 away and is hit.
            double nearest = Math.abs(Math.IEEEremainder(victimAngle, sector));
            if (Math.sin(nearest) * distance <= 1.25 + victim.getBbWidth() * 0.5
                    && victim.hurt(this.damageSources().mobAttack(this), damage)) {
                MiniBossFx.hitMark(level, victim, this.fxTheme());
                Vec3 push = offset.normalize().scale(0.65);
                victim.setDeltaMovement(victim.getDeltaMovement().add(push.x, 0.30, push.z));
                victim.hurtMarked = true;
                if (this.burnTriggered) {
                    victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 45));
                }
            }
        }
        MiniBossFx.groundRing(level, center, this.fxTheme(), range);
        BossFx.cinematicImpact(level, center, 30.0, 0.52F, 7, MiniBossFxTheme.packedCore(this.fxTheme()));
        level.playSound(null, this.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 2.0F, 0.8F);
    }

    /**
     * Before the burn, player damage is reduced by the learned resistance for its category. The
     * hit is recorded only if it actually landed, on the server side. For example, with 6 melee
     * samples the tier is 2, a 24% cut, so 10 damage becomes 7.6.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        DamageCategory category = this.classifyPlayerDamage(source);
        float adjusted = amount;
        if (category != null && !this.burnTriggered) {
            adjusted *= 1.0F - this.adaptationReduction(category);
        }
        boolean hurt = super.hurt(source, adjusted);
        if (hurt && !this.level().isClientSide && category != null && !this.burnTriggered) {
            this.recordDamageCategory(category);
        }
        return hurt;
    }

    /**
     * getEntity is the responsible entity, such as the shooter for projectiles, so only damage
     * caused by players is classified. The order matters: an explosive projectile counts as
     * EXPLOSION. Damage that is none of these tags falls back to MELEE.
     */
    private DamageCategory classifyPlayerDamage(DamageSource source) {
        if (!(source.getEntity() instanceof Player)) {
            return null;
        }
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return DamageCategory.EXPLOSION;
        if (source.is(DamageTypeTags.IS_PROJECTILE)) return DamageCategory.PROJECTILE;
        if (source.is(DamageTypeTags.WITCH_RESISTANT_TO)) return DamageCategory.MAGIC;
        return DamageCategory.MELEE;
    }

    /**
     * Three samples per tier at 12% each: 3 samples give 0.12, 6 give 0.24, 9 give 0.36 and 12
     * give 0.45, capped.
     */
    private float adaptationReduction(DamageCategory category) {
        int tier = Math.min(4, this.damageSamples[category.index] / 3);
        return Math.min(0.45F, tier * 0.12F);
    }

    private int totalSamples() {
        int total = 0;
        for (int samples : this.damageSamples) total += samples;
        return total;
    }

    /**
     * Only a strictly higher count replaces the current pick, so ties go to the earlier category
     * in declaration order. With all counts at zero the result is MELEE, but selectAttack never
     * starts REWRITE in that state.
     */
    private DamageCategory mostRecordedCategory() {
        DamageCategory result = DamageCategory.MELEE;
        for (DamageCategory category : DamageCategory.values()) {
            if (this.damageSamples[category.index] > this.damageSamples[result.index]) result = category;
        }
        return result;
    }

    /**
     * The transcribe cue plays only when a count crosses a multiple of three (3, 6, 9 or 12). It
     * is skipped while an attack or burn is running and when the 40-tick cooldown is active. At
     * the cap the count stops growing, so no further tier is crossed.
     */
    private void recordDamageCategory(DamageCategory category) {
        int previousTier = this.damageSamples[category.index] / 3;
        this.damageSamples[category.index] = Math.min(MAX_SAMPLES, this.damageSamples[category.index] + 1);
        int newTier = this.damageSamples[category.index] / 3;
        if (newTier > previousTier && this.transcribeCooldown <= 0 && this.attackMode == AttackMode.NONE && this.burnTicks <= 0) {
            this.transcribeCooldown = 40;
            this.triggerAnim("attack_controller", "transcribe");
            if (this.level() instanceof ServerLevel level) {
                this.broadcastHint(level, "message.unknown_echoes.ash_scribe.transcribe");
                level.playSound(null, this.blockPosition(), ModSounds.ASH_SCRIBE_TRANSCRIBE.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
            }
        }
    }

    private void clearAdaptations() {
        for (int i = 0; i < this.damageSamples.length; i++) {
            this.damageSamples[i] = 0;
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The attack animation and hit effect play only when the melee hit succeeds.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            this.triggerAnim("attack_controller", "attack");
            if (target instanceof LivingEntity living && this.level() instanceof ServerLevel level) {
                MiniBossFx.hitMark(level, living, this.fxTheme());
            }
        }
        return hit;
    }

    /**
     * The inflated box only pre-filters candidates, and the squared-distance check then limits the
     * message to a sphere. Passing true to displayClientMessage shows it on the action bar instead
     * of in chat.
     */
    private void broadcastHint(ServerLevel level, String key) {
        double radius = this.settlementRadius();
        List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class, this.getBoundingBox().inflate(radius),
                player -> !player.isSpectator() && player.distanceToSqr(this) <= radius * radius);
        for (ServerPlayer player : players) {
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.ASH_SCRIBE_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ASH_SCRIBE_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ASH_SCRIBE_DEATH.get();
    }

    /**
     * Saves the phase flags, the burn countdown and the adaptation counts. Cooldowns, the active
     * attack and the activated-stabilizer set are not written.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("BurnTriggered", this.burnTriggered);
        compound.putBoolean("BurnPending", this.burnPending);
        compound.putInt("BurnTicks", this.burnTicks);
        compound.putIntArray("DamageSamples", this.damageSamples);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.burnTriggered = compound.getBoolean("BurnTriggered");
        this.burnPending = compound.getBoolean("BurnPending");
        this.burnTicks = BossNbtData.clampTimer(compound.getInt("BurnTicks"), BURN_DURATION);
        int[] saved = compound.getIntArray("DamageSamples");
        // Copies only as many entries as both arrays hold and clamps each to 0–12. If the tag is
        // missing, the array is empty and the counts stay zero.
        for (int i = 0; i < this.damageSamples.length && i < saved.length; i++) {
            this.damageSamples[i] = Math.max(0, Math.min(MAX_SAMPLES, saved[i]));
        }
        // Keeps loaded data consistent with startBurn by dropping adaptations once the burn has
        // happened. Any attack that was in progress is discarded on load.
        if (this.burnTriggered) this.clearAdaptations();
        this.attackMode = AttackMode.NONE;
        this.attackTicks = 0;
        this.setNoGravity(true);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops walk or idle depending on movement, with a 5-tick blend between them.
        controllers.add(new AnimationController<>(this, "movement", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Returns STOP every tick, so this controller plays only triggered animations. Its names
        // must match the strings passed to triggerAnim, and REWRITE reuses "transcribe".
        controllers.add(new AnimationController<>(this, "attack_controller", 0, state ->
                PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("transcribe", TRANSCRIBE)
                .triggerableAnim("inkcut", INKCUT)
                .triggerableAnim("pagestorm", PAGESTORM)
                .triggerableAnim("burn", BURN));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
