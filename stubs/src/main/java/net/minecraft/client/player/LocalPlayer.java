package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's LocalPlayer, not the class: the player this client plays.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** The messages shown to this player, in order. */
    public final List<Component> shownMessages = new ArrayList<>();
    /** The game mode the server gave this player. */
    public GameType gameType = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public boolean isSpectator() {
        return this.gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return this.gameType == GameType.CREATIVE;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        this.shownMessages.add(message);
    }

    /** This client's own player. */
    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
