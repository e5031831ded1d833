package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Stand-in for Minecraft's ServerLevel, not the class: a level of the server. Each tick posts the
 * level tick events around the ticks of its entities, players included, and advances game time.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    /** The particles sent in this level, in order. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return this.server;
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

    /** One server tick of this level. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        this.gameTime++;
        for (Entity entity : new ArrayList<>(this.entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            } else {
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            }
            entity.tick();
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            } else {
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
        this.entities.removeIf(Entity::isRemoved);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Particles that were sent: the kind, where, how many and how far they spread. */
    public record SentParticles(ParticleOptions type, Vec3 position, int count, Vec3 spread, double speed) {
    }
}
