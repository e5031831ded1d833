package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stand-in for Minecraft's MinecraftServer, not the class: the server with its levels, its
 * players and the recipes and advancements the data loaded. Each tick posts the server tick events around the ticks of every level.
 */
public class MinecraftServer {
    private final RecipeManager recipeManager;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ServerAdvancementManager advancements;
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    /** The saved-data tags of each dimension, as the world's files would hold them. */
    private final Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData = new HashMap<>();
    private final RegistryAccess registryAccess;
    private final long seed;
    /** Tasks handed to the server thread (execute, tell), run in the gap after its current tick. */
    private final Deque<Runnable> pendingTasks = new ArrayDeque<>();
    private boolean stopped;

    public MinecraftServer(RecipeManager recipeManager) {
        this(recipeManager, new ServerAdvancementManager());
    }

    public MinecraftServer(RecipeManager recipeManager, ServerAdvancementManager advancements) {
        this(recipeManager, advancements, RegistryAccess.of(), 0L);
    }

    public MinecraftServer(RecipeManager recipeManager, ServerAdvancementManager advancements, RegistryAccess registryAccess, long seed) {
        this.recipeManager = recipeManager;
        this.advancements = advancements;
        this.registryAccess = registryAccess;
        this.seed = seed;
    }

    /** The built-in registries and those the data filled. */
    public RegistryAccess registryAccess() {
        return this.registryAccess;
    }

    /** The world seed every level generates from. */
    public long getSeed() {
        return this.seed;
    }

    /** Hands a task to the server thread; it runs in the gap after the current tick. */
    public void execute(Runnable task) {
        this.pendingTasks.add(task);
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public ServerAdvancementManager getAdvancements() {
        return this.advancements;
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public RecipeManager getRecipeManager() {
        return this.recipeManager;
    }

    /** Creates the level of a dimension, one that places no structures; the overworld is the first one made. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return createLevel(dimension, new ChunkGenerator(List.of()));
    }

    /** Creates the level of a dimension whose chunks the generator makes. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, ChunkGenerator generator) {
        return this.levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key, generator));
    }

    /** The saved-data tags of a dimension, which its level reads and writes. */
    public Map<String, CompoundTag> savedDataTags(ResourceKey<Level> dimension) {
        return this.savedData.computeIfAbsent(dimension, key -> new HashMap<>());
    }

    public ServerLevel overworld() {
        return this.levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public List<ServerPlayer> getPlayers() {
        return this.playerList.getPlayers();
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /** Logs a player in at a position of a level (see PlayerList.placeNewPlayer). */
    public ServerPlayer login(String name, ServerLevel level, double x, double y, double z) {
        return this.playerList.placeNewPlayer(name, level, x, y, z);
    }

    /** Logs a player out (see PlayerList.remove). */
    public void logout(ServerPlayer player) {
        this.playerList.remove(player);
    }

    /**
     * Queues a task. The server runs its queue in the spare time after a tick, whatever tick a
     * task names (the game holds a task back only while a tick is late).
     */
    public void tell(TickTask task) {
        this.pendingTasks.add(task);
    }

    /** One server tick, then the queued tasks, those queued while they run included. */
    public void tickServer() {
        this.tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : this.levels.values()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        Runnable task;
        while ((task = this.pendingTasks.poll()) != null) {
            task.run();
        }
    }

    /** Logs every player out and posts the stopping and stopped events. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(this.playerList.getPlayers())) {
            logout(player);
        }
        for (ServerLevel level : this.levels.values()) {
            level.getDataStorage().save();
        }
        this.stopped = true;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
