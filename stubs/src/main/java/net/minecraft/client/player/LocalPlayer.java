package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Stand-in for Minecraft's LocalPlayer, not the class: the player this client plays.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** This client's own player. */
    public boolean isLocalPlayer() {
        return true;
    }
}
