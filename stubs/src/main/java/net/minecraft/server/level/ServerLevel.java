package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Stand-in for Minecraft's ServerLevel, not the class: a level of the server. Each tick posts the
 * level tick events around the ticks of its entities, players included, and advances game time;
 * the chunks within view of a player are built before the player's tick.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private final GameRules gameRules = new GameRules();
    /** The particles sent in this level, in order. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.savedDataTags(dimension));
        this.chunkSource = new ServerChunkCache(this, generator, server.getSeed());
    }

    /** The difficulty at the place; the stand-in has no difficulty settings, so every place gets a plain one. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    public ServerChunkCache getChunkSource() {
        return this.chunkSource;
    }

    public long getSeed() {
        return this.server.getSeed();
    }

    public RegistryAccess registryAccess() {
        return this.server.registryAccess();
    }

    /** The first height above the column's highest block that stops motion; the level's bottom when there is none. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = 319; y >= -64; y--) {
            if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) {
                return y + 1;
            }
        }
        return -64;
    }

    /** The rules of the server's worlds. */
    public GameRules getGameRules() {
        return this.gameRules;
    }

    /** Where players respawn. */
    public BlockPos getSharedSpawnPos() {
        return this.sharedSpawnPos;
    }

    /**
     * Sends particles to the players within 32 blocks; the stand-in draws nothing and keeps what
     * was sent. Answers how many players it went to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        this.sentParticles.add(new SentParticles(type, new Vec3(x, y, z), count, new Vec3(xDist, yDist, zDist), speed));
        int players = 0;
        for (ServerPlayer player : players()) {
            if (player.position().distanceToSqr(new Vec3(x, y, z)) < 32.0D * 32.0D) {
                players++;
            }
        }
        return players;
    }

    /** Takes a player out of this level at once (it leaves the server, respawns or moves away). */
    public void removePlayerImmediately(ServerPlayer player) {
        this.entities.remove(player);
    }

    /** Takes in an entity that arrives from another level. */
    public void addDuringTeleport(Entity entity) {
        this.entities.add(entity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    /** The players in this level that pass the filter. */
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return players().stream().filter(filter).collect(Collectors.toList());
    }

    /** One server tick of this level. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        this.gameTime++;
        runScheduledTicks();
        for (Entity entity : new ArrayList<>(this.entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof Player player) {
                this.chunkSource.generateAround(player.blockPosition(), VIEW_DISTANCE);
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            } else {
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            }
            entity.tick();
            checkInsideBlocks(entity);
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            } else {
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        this.entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Tells each block whose space the entity's box meets that the entity is inside it. */
    private void checkInsideBlocks(Entity entity) {
        AABB box = entity.getBoundingBox();
        BlockPos min = BlockPos.containing(box.minX + 1.0E-7D, box.minY + 1.0E-7D, box.minZ + 1.0E-7D);
        BlockPos max = BlockPos.containing(box.maxX - 1.0E-7D, box.maxY - 1.0E-7D, box.maxZ - 1.0E-7D);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (entity.isRemoved()) {
                return;
            }
            BlockState state = getBlockState(pos);
            state.getBlock().invokeEntityInside(state, this, pos.immutable(), entity);
        }
    }

    /** Runs the block ticks that are due, if their block is still in place. */
    private void runScheduledTicks() {
        List<ScheduledTick> due = this.scheduledTicks.stream().filter(tick -> tick.dueTime() <= this.gameTime).toList();
        this.scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                tick.block().invokeTick(state, this, tick.pos(), this.random);
            }
        }
    }

    /** Ticks each block entity whose block gives a ticker for it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(this.blockEntities.values())) {
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    /** The level's saved data; its tags live with the server, so a level made again reads them back. */
    public DimensionDataStorage getDataStorage() {
        return this.dataStorage;
    }

    @Override
    public MinecraftServer getServer() {
        return this.server;
    }

    /** Particles that were sent: the kind, where, how many and how far they spread. */
    public record SentParticles(ParticleOptions type, Vec3 position, int count, Vec3 spread, double speed) {
    }
}
