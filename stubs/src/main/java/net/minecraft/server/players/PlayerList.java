package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Stand-in for Minecraft's PlayerList, not the class: the players on the server. A player's data
 * is saved when it leaves and read back when it joins again; its advancements are kept by UUID.
 * Respawning replaces the player entity with a new one that takes over what a respawn keeps.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : this.players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return this.advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements());
    }

    /** A player joins at a position of a level, with the data it left with; posts PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(String name, ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this.server, level, name);
        CompoundTag saved = this.savedPlayerData.get(player.getUUID());
        if (saved != null) {
            player.load(saved);
        }
        player.setPos(x, y, z);
        level.addFreshEntity(player);
        this.players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: posts PlayerLoggedOutEvent, saves its data and takes it out of its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        this.savedPlayerData.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        this.players.remove(player);
        player.serverLevel().removePlayerImmediately(player);
        player.discard();
    }

    /**
     * Brings a player back as a new entity at the overworld's spawn: it takes over what a respawn
     * keeps (everything when keepEverything, as after the End), PlayerEvent.Clone is posted, the old
     * entity leaves, the client playing it (if any) follows the new one and PlayerRespawnEvent is posted.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        ServerLevel level = this.server.overworld();
        ServerPlayer respawned = new ServerPlayer(this.server, level, player.getScoreboardName());
        respawned.restoreFrom(player, keepEverything);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player));
        player.serverLevel().removePlayerImmediately(player);
        player.discard();
        this.players.set(this.players.indexOf(player), respawned);
        respawned.setPos(level.getSharedSpawnPos().getX() + 0.5D, level.getSharedSpawnPos().getY(), level.getSharedSpawnPos().getZ() + 0.5D);
        level.addFreshEntity(respawned);
        if (Minecraft.getInstance().connectedPlayer() == player) {
            Minecraft.getInstance().respawn(respawned);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
        return respawned;
    }
}
