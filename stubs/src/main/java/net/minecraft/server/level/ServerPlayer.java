package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Stand-in for Minecraft's ServerPlayer, not the class: a player connected to the server, with its
 * game mode, recipe book and advancements. What the server sends it (payloads, messages) is kept
 * in lists that a check can read.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** The payloads the server sent to this player, in order, as they arrived. */
    public final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();
    /** The sounds played to this player alone, in order. */
    public final List<SoundEvent> notifiedSounds = new ArrayList<>();
    /** The chat and action-bar messages shown to this player, in order. */
    public final List<Component> receivedMessages = new ArrayList<>();
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    GameType gameType = GameType.SURVIVAL;
    /** Dispatches the player's actions (use an item, use one on a block, break a block). */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** The height the player stood at in its last tick; a teleport sets it, so only a move since counts as a fall. */
    private double lastTickY = Double.NaN;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public void setGameMode(GameType gameMode) {
        this.gameType = gameMode;
        gameMode.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
    }

    @Override
    public boolean isSpectator() {
        return this.gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return this.gameType == GameType.CREATIVE;
    }

    /** Takes the move since the last tick (as the client's move packets bring it), which may be a fall or a landing, then ticks. */
    @Override
    public void tick() {
        checkFallDamage(getY() - this.lastTickY, onGround());
        this.lastTickY = getY();
        super.tick();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        this.receivedMessages.add(message);
    }

    /** Plays a sound that only this player hears; the stand-in keeps it. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        this.notifiedSounds.add(sound);
    }

    /** A chat message from the server; kept with the others. */
    public void sendSystemMessage(Component message) {
        this.receivedMessages.add(message);
    }

    public ServerRecipeBook getRecipeBook() {
        return this.recipeBook;
    }

    /** Unlocks recipes in the player's book; answers how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        return this.recipeBook.addRecipes(recipes);
    }

    public PlayerAdvancements getAdvancements() {
        return this.server.getPlayerList().getPlayerAdvancements(this);
    }

    /**
     * Moves the player to a position of a level, facing the given way. A move to another level
     * posts PlayerChangedDimensionEvent.
     */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (level != from) {
            from.removePlayerImmediately(this);
            setLevel(level);
            level.addDuringTeleport(this);
        }
        setPos(x, y, z);
        this.lastTickY = y;
        setYRot(yRot);
        setXRot(xRot);
        if (level != from) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }

    /**
     * Takes over what a player who died (or returned from the End, when keepEverything) carries:
     * the recipe book and the data attachments that copy on death (all of them when nothing was
     * lost).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        this.recipeBook.copyOverData(that.recipeBook);
        this.gameType = that.gameType;
        this.gameType.updatePlayerAbilities(getAbilities());
        that.copyAttachmentsTo(this, !keepEverything);
    }
}
