package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Stand-in for Minecraft's Level, not the class: a world with its dimension key, side, game time,
 * entities, block states (air where nothing was set), block entities and scheduled block ticks.
 * Chunks within the view distance of a player are loaded. Sounds played are kept in a list.
 */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** The chunk radius around each player that is loaded. */
    protected static final int VIEW_DISTANCE = 10;
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    protected long gameTime;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockState> blockStates = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Block ticks waiting for their game time: the position, the block and the time due. */
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    public final RandomSource random = RandomSource.create();
    /** Particles added on this side (a client's own effects), in order. */
    public final List<AddedParticle> addedParticles = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    /** The sounds played in this level, in order. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    /** Chunks loaded by getChunk, which stay loaded; the packed chunk x and z. */
    private final Set<Long> loadedChunks = new HashSet<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    public boolean isClientSide() {
        return this.isClientSide;
    }

    public long getGameTime() {
        return this.gameTime;
    }

    /**
     * Adds an entity to this level and tells it so; it ticks with the level from then on. Refused (false) when the
     * entity was removed, when one with its UUID is here already, or, for all but players, when
     * its chunk is not loaded: the stand-in keeps no entities in unloaded chunks. A taken entity
     * hears onAddedToLevel, and EntityJoinLevelEvent is posted.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null
                || !(entity instanceof Player) && !hasChunkAt(entity.blockPosition())) {
            return false;
        }
        entity.setLevel(this);
        this.entities.add(entity);
        entity.onAddedToLevel();
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public List<? extends Player> players() {
        return this.entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    /** The entity with this network id in the level, or null. */
    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : this.entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity entity : this.entities) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /** The player of this level with the UUID, or null. */
    @Nullable
    public Player getPlayerByUUID(UUID id) {
        return getEntity(id) instanceof Player player ? player : null;
    }

    /**
     * Tells the clients that watch the entity of an event of it (such as the smoke of a death);
     * the stand-in has no clients, so nothing is sent.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** The entities of a class, still in the level, whose boxes meet the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    /** The entities but one (if given), still in the level, whose boxes meet the area and that pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, entity -> entity != except && filter.test(entity));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = this.blockStates.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Sets the state at a position; the flags (which clients and neighbours to update) change
     * nothing here. A replaced block's onRemove runs (dropping its block entity), and a block that
     * keeps a block entity gets a new one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState previous = getBlockState(pos);
        if (previous == state) {
            return false;
        }
        if (state.isAir()) {
            this.blockStates.remove(pos.asLong());
        } else {
            this.blockStates.put(pos.asLong(), state);
        }
        if (previous.getBlock() != state.getBlock()) {
            previous.getBlock().invokeOnRemove(previous, this, pos, state);
        }
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        return true;
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return this.blockEntities.get(pos.asLong());
    }

    /** Puts a block entity at its position in this level and loads it. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = this.blockEntities.put(blockEntity.getBlockPos().asLong(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = this.blockEntities.remove(pos.asLong());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Asks for the block's tick after the delay, if the block is still there then. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        this.scheduledTicks.add(new ScheduledTick(pos.immutable(), block, this.gameTime + delay));
    }

    /** Whether any neighbour sends a redstone signal into the position. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            BlockState state = getBlockState(neighbour);
            if (state.getBlock().invokeGetSignal(state, this, neighbour, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Tells clients the block changed; the stand-in has no connection to send it on. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.addedParticles.add(new AddedParticle(particle, new Vec3(x, y, z), new Vec3(xSpeed, ySpeed, zSpeed)));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * The light at a position, leaving out the time of day: the sky's 15 where no block that
     * occludes stands above it, else 0. The stand-in's sky light does not spread sideways, and
     * no block gives light of its own.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        for (int y = pos.getY() + 1; y < 320; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) {
                return 0;
            }
        }
        return 15;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_BUILD_HEIGHT && pos.getY() < MAX_BUILD_HEIGHT && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public RandomSource getRandom() {
        return this.random;
    }

    /** The server of a server level; null on a client. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public WorldBorder getWorldBorder() {
        return this.worldBorder;
    }

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    /** The y just above the highest block of the column that counts for the kind of height; the bottom when none does. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    /** Loads the chunk at these chunk coordinates; it stays loaded. The stand-in keeps no chunk objects to answer. */
    public void getChunk(int chunkX, int chunkZ) {
        this.loadedChunks.add(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL));
    }

    /**
     * Whether the chunk at these chunk coordinates is loaded: within view distance of a player
     * here, or loaded by getChunk.
     */
    public boolean hasChunk(int chunkX, int chunkZ) {
        if (this.loadedChunks.contains(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL))) {
            return true;
        }
        for (Player player : players()) {
            BlockPos pos = player.blockPosition();
            if (Math.abs((pos.getX() >> 4) - chunkX) <= VIEW_DISTANCE && Math.abs((pos.getZ() >> 4) - chunkZ) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /** Whether a box meets no colliding block. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        for (int x = Mth.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Follows a ray block by block and stops at the first block whose shape it meets, on the face
     * it entered; a ray that starts inside such a block stops where it starts. Otherwise it misses
     * at its end.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        Direction mainDirection = nearest(delta);
        Direction face = mainDirection.getOpposite();
        double t = 0.0D;
        while (t <= 1.0D) {
            BlockPos pos = new BlockPos(x, y, z);
            if (context.stopsAt(getBlockState(pos))) {
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, t == 0.0D);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(context.getTo(), mainDirection, BlockPos.containing(context.getTo()));
    }

    private static Direction nearest(Vec3 vector) {
        double ax = Math.abs(vector.x);
        double ay = Math.abs(vector.y);
        double az = Math.abs(vector.z);
        if (ax >= ay && ax >= az) {
            return vector.x >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return vector.y >= 0.0D ? Direction.UP : Direction.DOWN;
        }
        return vector.z >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    public DamageSources damageSources() {
        return this.damageSources;
    }

    /** Plays a sound at the centre of a block, for everyone near but the given player. */
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.playedSounds.add(new PlayedSound(except, new Vec3(x, y, z), sound, source, volume, pitch));
    }

    /** A sound that was played, with where and how. */
    /** A block tick waiting for its time. */
    public record ScheduledTick(BlockPos pos, Block block, long dueTime) {
    }

    /** A particle added on this side. */
    public record AddedParticle(ParticleOptions particle, Vec3 position, Vec3 speed) {
    }

    public record PlayedSound(@Nullable Player except, Vec3 position, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
