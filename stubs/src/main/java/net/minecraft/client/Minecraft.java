package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's Minecraft, not the class: the client, one per run. It holds the state
 * the client side reads: the local player and level (null until one joins), the open screen, the
 * options, the font, the window, the camera, the model, block, block entity and entity renderers
 * and the HUD's layers.
 *
 * <p>A client joins a server as one of its players (joinServer); the connection then carries
 * payloads both ways (PacketDistributor). Each client tick first takes the server's updates of the
 * local player (position, motion, ground, game mode, held items and armor) and the level's time, posts
 * ClientTickEvent.Pre, ages the local player a tick and moves it (jump held on the ground jumps,
 * a move the connection hands on to the server's player), ticks the open screen, then posts
 * ClientTickEvent.Post. A frame (render) posts the camera angles event, draws the HUD's layers
 * and posts the HUD event.
 */
public class Minecraft {
    private static Minecraft instance;
    /** The upward motion a jump gives. */
    private static final double JUMP_POWER = 0.42D;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** 854x480 at GUI scale 2. */
    private final Window window = new Window(854, 480, 2);
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this.gameRenderer.getMainCamera());
    private final LayeredDraw guiLayers = new LayeredDraw();
    /** The server's side of this client's connection, while joined. */
    @Nullable
    private ServerPlayer connectedPlayer;

    private Minecraft() {
    }

    /** The client, made on first use. */
    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** True while a screen that pauses the game is open (the stand-in's client plays singleplayer). */
    public boolean isPaused() {
        return this.screen != null && this.screen.isPauseScreen();
    }

    public Window getWindow() {
        return this.window;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return this.blockEntityRenderDispatcher;
    }

    /** The HUD's layers, which mods add to (RegisterGuiLayersEvent). */
    public LayeredDraw guiLayers() {
        return this.guiLayers;
    }

    /** Removes the open screen, then opens one (sized to the window, its widgets built), or none with null. */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    /** Joins the server as the client of one of its players, leaving any server joined before. */
    public void joinServer(ServerPlayer serverPlayer) {
        disconnect();
        this.connectedPlayer = serverPlayer;
        this.level = new ClientLevel(serverPlayer.level().dimension());
        this.player = new LocalPlayer(this.level, serverPlayer.getScoreboardName());
        receiveUpdates();
    }

    /** The server respawned the joined player as a new entity: a new local player plays it; the rest of the client stays. */
    public void respawn(ServerPlayer respawned) {
        this.connectedPlayer = respawned;
        this.player = new LocalPlayer(this.level, respawned.getScoreboardName());
        receiveUpdates();
    }

    /** Leaves the server: posts LoggingOut, then drops the player, level, screen and connection. */
    public void disconnect() {
        if (this.connectedPlayer == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        this.connectedPlayer = null;
        this.player = null;
        this.level = null;
        this.screen = null;
    }

    /** The player on the server whose client this is, or null when not joined. */
    @Nullable
    public ServerPlayer connectedPlayer() {
        return this.connectedPlayer;
    }

    /** One client tick. */
    public void tick() {
        if (this.connectedPlayer != null) {
            receiveUpdates();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (this.connectedPlayer != null) {
            this.player.tickCount++;
            if (this.options.keyJump.isDown() && this.player.onGround()) {
                jump(this.player);
                jump(this.connectedPlayer);
            }
        }
        if (this.screen != null) {
            this.screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static void jump(Entity entity) {
        entity.setDeltaMovement(entity.getDeltaMovement().x, JUMP_POWER, entity.getDeltaMovement().z);
        entity.setOnGround(false);
    }

    /**
     * Draws one frame: the camera looks from the player's eyes the way the player does, turned by the
     * angles event; then the HUD's layers, the HUD event and the open screen. Answers what the frame
     * drew.
     */
    public GuiGraphics render(float partialTick) {
        float yaw = this.player == null ? 0.0F : this.player.getYRot();
        float pitch = this.player == null ? 0.0F : this.player.getXRot();
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(partialTick, yaw, pitch, 0.0F);
        NeoForge.EVENT_BUS.post(angles);
        this.gameRenderer.getMainCamera().setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        if (this.player != null) {
            this.gameRenderer.getMainCamera().setPosition(this.player.getEyePosition());
        }
        GuiGraphics guiGraphics = new GuiGraphics(this);
        this.guiLayers.render(guiGraphics, new DeltaTracker() {
        });
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(guiGraphics));
        if (this.screen != null) {
            this.screen.render(guiGraphics, 0, 0, partialTick);
        }
        return guiGraphics;
    }

    /** The server's updates of the local player and its level, as the connection brings them. */
    private void receiveUpdates() {
        ServerPlayer source = this.connectedPlayer;
        if (this.level.dimension() != source.level().dimension()) {
            this.level = new ClientLevel(source.level().dimension());
            this.player.setLevel(this.level);
        }
        this.level.setGameTime(source.level().getGameTime());
        this.player.setPos(source.getX(), source.getY(), source.getZ());
        this.player.setYRot(source.getYRot());
        this.player.setXRot(source.getXRot());
        this.player.setDeltaMovement(source.getDeltaMovement());
        this.player.setOnGround(source.onGround());
        this.player.gameType = source.gameMode.getGameModeForPlayer();
        this.player.getInventory().selected = source.getInventory().selected;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.player.setItemSlot(slot, source.getItemBySlot(slot).copy());
        }
    }
}
