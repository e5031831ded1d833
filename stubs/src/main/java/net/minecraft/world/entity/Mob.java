package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Mob, not the class: a living entity with a mind. On the server each
 * tick runs its target selector and goal selector, then its navigation, move and look controls;
 * then it moves by its motion, falling unless it has no gravity, stopped by blocks that block
 * motion (whole cubes), and slowed by friction. It plays its ambient sound now and then.
 */
public abstract class Mob extends LivingEntity {
    private static final double GRAVITY = 0.08D;

    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    @Nullable
    private LivingEntity target;
    /** The experience the mob drops when a player kills it. */
    protected int xpReward;
    private int ambientSoundTime;
    private boolean aggressive;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private int restrictRadius = -1;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    /** The attributes every mob has: the living ones and follow range 16. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    /**
     * Readies a mob that is about to spawn; the stand-in's mobs take nothing from the difficulty
     * and keep the group data as they were given it.
     */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    /** Keeps the mob from despawning; the stand-in despawns no mob, so there is nothing to keep. */
    public void setPersistenceRequired() {
    }

    /** Whether the mob may despawn far from players (which the stand-in never has it do). */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    /** The level's despawn check of the mob; the stand-in's levels despawn nothing. */
    public void checkDespawn() {
    }

    /** Whether a lead can be tied to the mob. */
    public boolean canBeLeashed() {
        return true;
    }

    /** Gives the mob a home whose radius its wandering keeps within. */
    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    /** Whether a position lies within the mob's home; any does when it has none. */
    public boolean isWithinRestriction(BlockPos pos) {
        return this.restrictRadius == -1 || this.restrictCenter.distSqr(pos) < (double) this.restrictRadius * this.restrictRadius;
    }

    /** Adds the mob's goals; called once, when it is made on the server. */
    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public MoveControl getMoveControl() {
        return this.moveControl;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    @Nullable
    public LivingEntity getTarget() {
        return this.target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** Marks the mob as set on attacking (its arms raised, for those that show it). */
    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** Whether the mob is on a lead; nothing leashes a mob in the stand-in. */
    public boolean isLeashed() {
        return false;
    }

    /** How much the mob avoids a kind of ground; -1 keeps it out. */
    public void setPathfindingMalus(PathType type, float malus) {
        this.pathfindingMalus.put(type, malus);
    }

    /** Strikes a target with the mob's attack damage; true when the hit landed. */
    public boolean doHurtTarget(Entity target) {
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** A player's right click reaches the mob here. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        if (isAlive() && this.random.nextInt(1000) < this.ambientSoundTime++) {
            this.ambientSoundTime = -80;
            playVoice(getAmbientSound());
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && !isDeadOrDying()) {
            this.sensing.tick();
            this.targetSelector.tick();
            this.goalSelector.tick();
            this.navigation.tick();
            this.moveControl.tick();
            this.lookControl.tick();
        }
        travel();
    }

    /** Moves by the motion (a fall lands on the ground), then lets gravity and friction act on it. */
    private void travel() {
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) {
            motion = motion.add(0.0D, -GRAVITY, 0.0D);
        }
        AABB box = getBoundingBox();
        double dy = clip(box, 1, motion.y);
        box = box.move(0.0D, dy, 0.0D);
        double dx = clip(box, 0, motion.x);
        box = box.move(dx, 0.0D, 0.0D);
        double dz = clip(box, 2, motion.z);
        setOnGround(motion.y < 0.0D && dy != motion.y);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        checkFallDamage(dy, onGround());
        double friction = onGround() ? 0.546D : 0.91D;
        setDeltaMovement((dx == motion.x ? motion.x : 0.0D) * friction,
                (dy == motion.y ? motion.y : 0.0D) * (isNoGravity() ? 0.91D : 0.98D),
                (dz == motion.z ? motion.z : 0.0D) * friction);
    }

    /** How far the box may go along one axis (0 x, 1 y, 2 z) before it meets a block face. */
    private double clip(AABB box, int axis, double delta) {
        if (delta == 0.0D || level().noCollision(this, offset(box, axis, delta))) {
            return delta;
        }
        double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
        double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        double toFace = delta < 0.0D ? Math.ceil(min + delta) - min : Math.floor(max + delta) - max;
        return toFace * delta > 0.0D && level().noCollision(this, offset(box, axis, toFace)) ? toFace : 0.0D;
    }

    private static AABB offset(AABB box, int axis, double delta) {
        return box.move(axis == 0 ? delta : 0.0D, axis == 1 ? delta : 0.0D, axis == 2 ? delta : 0.0D);
    }
}
