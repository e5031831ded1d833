package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ClientLevel, not the class: the client's copy of the level the player
 * is in, whose game time follows the server's.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** Sets the game time, as the server's time updates do. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
