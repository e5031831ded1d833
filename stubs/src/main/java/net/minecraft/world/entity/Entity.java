package net.minecraft.world.entity;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Stand-in for Minecraft's Entity, not the class: the base of everything that lives in a level,
 * with its type, level, identity, position, facing, motion, box, age in ticks, burning time, the mods'
 * persistent data and NeoForge data attachments, and the synced values its subclasses define.
 * Nothing rides anything in the stand-in, and its levels hold no fluids: water is a plain block.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB boundingBox = new AABB(0, 0, 0, 0, 0, 0);
    public int tickCount;
    public float fallDistance;
    /** Set when the server changed the motion, so it is sent to the client. */
    public boolean hurtMarked;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private boolean removed;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private boolean noGravity;
    @Nullable
    private Component customName;
    private boolean onGround;
    /** Set when the motion was changed from outside, so it is sent to the client. */
    public boolean hasImpulse;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    /** Defines the entity's synced values with their defaults; subclasses add theirs. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public EntityType<?> getType() {
        return this.type;
    }

    /** The entity's number, unique in the running game. */
    public int getId() {
        return this.id;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public String getStringUUID() {
        return this.uuid.toString();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** The custom name when one is set, else the type's translated name. */
    public Component getDisplayName() {
        return this.customName != null ? this.customName : Component.translatable(this.type.getDescriptionId());
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /** The squared distance from this entity's feet to a point. */
    public double distanceToSqr(double x, double y, double z) {
        return this.position.distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Entity other) {
        return this.position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 point) {
        return this.position.distanceToSqr(point);
    }

    /** Whether the other entity is on this one's side; the stand-in has no teams, so none is. */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.position);
    }

    /** Moves the entity and remakes its box there. */
    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.boundingBox = makeBoundingBox();
    }

    /** The box at the entity's position: the type's width square and its height. */
    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    /** Places the entity and turns it to the yaw and pitch. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** NeoForge's hook, called once the level has taken the entity in. */
    public void onAddedToLevel() {
    }

    /**
     * Called when a player begins to see (track) this entity, and stopSeenByPlayer when it stops.
     * The stand-in keeps no tracking, so nothing calls them.
     */
    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Adds to the motion, as a hit or a blast does. */
    public void push(double x, double y, double z) {
        setDeltaMovement(this.deltaMovement.add(x, y, z));
        this.hasImpulse = true;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Whether the entity stood on a block after its last move. */
    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Whether water stands at the entity's feet. */
    public boolean isInWater() {
        return this.level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    /** Moves the entity within its level. */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** A player's right click on this entity; the default does nothing. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    /** Sneak held or let go, as the player's input sets it (the projector on a plate needs it). */
    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Crouching: the stand-in has no poses, so an entity crouches while it holds sneak. */
    public boolean isCrouching() {
        return isShiftKeyDown();
    }

    /** Whether the entity is hidden; plain entities never are. */
    public boolean isInvisible() {
        return false;
    }

    /** Whether this is the player of the client drawing it (only a LocalPlayer is). */
    public boolean isLocalPlayer() {
        return false;
    }

    /** The horizontal direction the entity faces, from its yaw (0 is south). */
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(this.yRot / 90.0F + 0.5F), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** The pitch: positive looks down. */
    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getLookAngle() {
        float pitch = this.xRot * Mth.DEG_TO_RAD;
        float yaw = -this.yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** The way the entity looks, as getLookAngle (the stand-in does not blend between ticks). */
    public Vec3 getViewVector(float partialTicks) {
        return getLookAngle();
    }

    /** The height of the eyes above the feet. */
    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return this.position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    public AABB getBoundingBox() {
        return this.boundingBox;
    }

    public void setBoundingBox(AABB boundingBox) {
        this.boundingBox = boundingBox;
    }

    public boolean isAlive() {
        return !this.removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPassenger() {
        return false;
    }

    /** A hit; entities that do not live ignore it here. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** Whether something rides this entity; nothing rides anything in the stand-in. */
    public boolean isVehicle() {
        return false;
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    /** One game tick of this entity; subclasses add their behaviour. A burning entity takes 1 damage a second. */
    public void tick() {
        this.tickCount++;
        if (this.remainingFireTicks > 0) {
            if (this.remainingFireTicks % 20 == 0) {
                hurt(damageSources().onFire(), 1.0F);
            }
            this.remainingFireTicks--;
        }
    }

    public int getRemainingFireTicks() {
        return this.remainingFireTicks;
    }

    public void setRemainingFireTicks(int remainingFireTicks) {
        this.remainingFireTicks = remainingFireTicks;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    /** Takes the entity out of its level without a death (a despawn, a command, its own choice). */
    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Takes the entity out of its level; its level drops it at the end of the tick. */
    public void remove(RemovalReason reason) {
        this.removed = true;
    }

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED,
        DISCARDED
    }

    /** Data that mods keep on the entity; it is saved with it but not carried to a respawned player. */
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    /** The entity's value of an attachment type, made from the type's default on first use. */
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> attachmentType = type.get();
        return (T) this.attachments.computeIfAbsent(attachmentType, AttachmentType::createDefault);
    }

    /** Writes what the entity keeps: its own values, its persistent data and its serializable attachments. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        addAdditionalSaveData(tag);
        if (this.persistentData != null) {
            tag.put("NeoForgeData", this.persistentData.copy());
        }
        CompoundTag attachmentsTag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : this.attachments.entrySet()) {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(entry.getKey());
            if (id != null && entry.getKey().isSerializable()) {
                attachmentsTag.put(id.toString(), entry.getKey().write(entry.getValue(), registryAccess()));
            }
        }
        if (!attachmentsTag.isEmpty()) {
            tag.put("neoforge:attachments", attachmentsTag);
        }
        return tag;
    }

    /** Reads what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        readAdditionalSaveData(tag);
        if (tag.contains("NeoForgeData")) {
            this.persistentData = tag.getCompound("NeoForgeData").copy();
        }
        CompoundTag attachmentsTag = tag.getCompound("neoforge:attachments");
        for (String key : attachmentsTag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null) {
                this.attachments.put(type, type.read(attachmentsTag.get(key), registryAccess()));
            }
        }
    }

    /** Carries the attachments that copy on death (or all, when nothing was lost) to a new entity. */
    protected void copyAttachmentsTo(Entity target, boolean onlyCopyOnDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : this.attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (type.isSerializable() && (!onlyCopyOnDeath || type.copyOnDeath())) {
                target.attachments.put(type, type.read(type.write(entry.getValue(), registryAccess()), registryAccess()));
            }
        }
    }

    /** Writes the values a subclass keeps. */
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Reads the values addAdditionalSaveData wrote. */
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.builtIn();
    }
}
