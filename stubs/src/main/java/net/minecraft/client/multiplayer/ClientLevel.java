package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ClientLevel, not the class: the client's copy of the level the player
 * is in, whose game time follows the server's. Its entities are the server's own, as the
 * connection shows them while the client's player is in their level.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** Sets the game time, as the server's time updates do. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    @Nullable
    @Override
    public Entity getEntity(int id) {
        ServerPlayer source = Minecraft.getInstance().connectedPlayer();
        return source == null || source.level().dimension() != dimension() ? null : source.level().getEntity(id);
    }
}
