package cn.calnelor.unknown_echoes.client;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.client.gui.overview.EchoOverviewScreen;
import cn.calnelor.unknown_echoes.item.ItemActiveSkill;
import cn.calnelor.unknown_echoes.item.weapon.WeaponSkill;
import cn.calnelor.unknown_echoes.network.ArtifactUsePayload;
import cn.calnelor.unknown_echoes.network.DoubleJumpPayload;
import cn.calnelor.unknown_echoes.network.EchoAbilityActionPayload;
import cn.calnelor.unknown_echoes.network.ItemActiveSkillPayload;
import cn.calnelor.unknown_echoes.network.SecondaryWeaponSkillPayload;
import cn.calnelor.unknown_echoes.network.ToolSkillStatePayload;
import cn.calnelor.unknown_echoes.network.WeaponSkillPayload;
import cn.calnelor.unknown_echoes.network.WorldEchoFlightPayload;
import cn.calnelor.unknown_echoes.registry.ModDataComponents;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client's keys and what they send. Each key acts for the main hand, or for the off hand when
 * only that one holds what the key is for.
 * <ul>
 *   <li>artifact_use: uses the artifact held; item_alternate_skill binds an anchor or turns the
 *       storm compass to its gale when an artifact is held, and otherwise runs the item's
 *       alternate skill; item_active_skill runs the item's skill.</li>
 *   <li>weapon_skill, weapon_secondary_skill: the weapon's skills.</li>
 *   <li>echo_tool_skill: held down, the tool's skill (area mining); its press and release go to
 *       the server.</li>
 *   <li>gravity_attune, void_step: the deep abilities.</li>
 *   <li>overview: opens the overview screen.</li>
 *   <li>Jump, in the air: with the World Echo wings worn, starts or stops their flight (landing
 *       stops it); without them, a wind double jump, and held while falling, a wind glide.</li>
 * </ul>
 */
@EventBusSubscriber(modid = UnknownEchoes.MODID, value = Dist.CLIENT)
public final class ClientGameEvents {
    private static final String CATEGORY = "key.categories.unknown_echoes";
    // Default keys are GLFW key codes.
    public static final KeyMapping ARTIFACT_USE = key("artifact_use", 82);
    public static final KeyMapping ITEM_ACTIVE_SKILL = key("item_active_skill", 86);
    public static final KeyMapping ITEM_ALTERNATE_SKILL = key("item_alternate_skill", 66);
    public static final KeyMapping ECHO_TOOL_SKILL = key("echo_tool_skill", 71);
    public static final KeyMapping WEAPON_SKILL = key("weapon_skill", 90);
    public static final KeyMapping WEAPON_SECONDARY_SKILL = key("weapon_secondary_skill", 88);
    public static final KeyMapping GRAVITY_ATTUNE = key("gravity_attune", 67);
    public static final KeyMapping VOID_STEP = key("void_step", 89);
    public static final KeyMapping OVERVIEW = key("overview", 74);
    private static final List<KeyMapping> KEYS = List.of(ARTIFACT_USE, ITEM_ACTIVE_SKILL, ITEM_ALTERNATE_SKILL,
            ECHO_TOOL_SKILL, WEAPON_SKILL, WEAPON_SECONDARY_SKILL, GRAVITY_ATTUNE, VOID_STEP, OVERVIEW);

    private static boolean toolSkillSent;
    private static boolean worldEchoFlying;
    private static boolean gliding;
    private static boolean glideDenied;

    private ClientGameEvents() {
    }

    private static KeyMapping key(String name, int defaultKey) {
        return new KeyMapping("key." + UnknownEchoes.MODID + "." + name, defaultKey, CATEGORY);
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        KEYS.forEach(event::register);
    }

    /** Before the tick's move, so a jump reads the ground the player jumped from and spends no air jump. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        Predicate<ItemStack> artifact = stack -> stack.has(ModDataComponents.ARTIFACT_ID.get());
        Predicate<ItemStack> itemSkill = stack -> stack.getItem() instanceof ItemActiveSkill;
        Predicate<ItemStack> weapon = stack -> stack.getItem() instanceof WeaponSkill;
        while (ARTIFACT_USE.consumeClick()) {
            PacketDistributor.sendToServer(new ArtifactUsePayload(hand(player, artifact) == 1, false));
        }
        while (ITEM_ALTERNATE_SKILL.consumeClick()) {
            if (artifact.test(player.getMainHandItem()) || artifact.test(player.getOffhandItem())) {
                PacketDistributor.sendToServer(new ArtifactUsePayload(hand(player, artifact) == 1, true));
            } else {
                PacketDistributor.sendToServer(new ItemActiveSkillPayload(hand(player, itemSkill), true));
            }
        }
        while (ITEM_ACTIVE_SKILL.consumeClick()) {
            PacketDistributor.sendToServer(new ItemActiveSkillPayload(hand(player, itemSkill), false));
        }
        while (WEAPON_SKILL.consumeClick()) {
            PacketDistributor.sendToServer(new WeaponSkillPayload(hand(player, weapon)));
        }
        while (WEAPON_SECONDARY_SKILL.consumeClick()) {
            PacketDistributor.sendToServer(new SecondaryWeaponSkillPayload(hand(player, weapon)));
        }
        while (GRAVITY_ATTUNE.consumeClick()) {
            PacketDistributor.sendToServer(EchoAbilityActionPayload.GRAVITY_ATTUNE);
        }
        while (VOID_STEP.consumeClick()) {
            PacketDistributor.sendToServer(EchoAbilityActionPayload.VOID_STEP);
        }
        while (OVERVIEW.consumeClick()) {
            minecraft.setScreen(new EchoOverviewScreen(null, null));
        }
        if (ECHO_TOOL_SKILL.isDown() != toolSkillSent) {
            toolSkillSent = ECHO_TOOL_SKILL.isDown();
            PacketDistributor.sendToServer(new ToolSkillStatePayload(toolSkillSent));
        }
        tickJump(minecraft, player);
    }

    private static void tickJump(Minecraft minecraft, LocalPlayer player) {
        boolean jumped = false;
        while (minecraft.options.keyJump.consumeClick()) {
            jumped = true;
        }
        boolean wings = player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.WORLD_ECHO_WINGS.get());
        if (player.onGround()) {
            if (worldEchoFlying) {
                worldEchoFlying = false;
                PacketDistributor.sendToServer(new WorldEchoFlightPayload(false));
            }
            gliding = false;
            glideDenied = false;
            return;
        }
        if (jumped && wings) {
            worldEchoFlying = !worldEchoFlying;
            PacketDistributor.sendToServer(new WorldEchoFlightPayload(worldEchoFlying));
        } else if (jumped) {
            PacketDistributor.sendToServer(new DoubleJumpPayload(DoubleJumpPayload.Mode.DOUBLE_JUMP));
        }
        glideDenied &= minecraft.options.keyJump.isDown();
        boolean glide = !glideDenied && !wings && minecraft.options.keyJump.isDown() && player.getDeltaMovement().y < 0.0D;
        if (glide != gliding) {
            gliding = glide;
            PacketDistributor.sendToServer(new DoubleJumpPayload(glide ? DoubleJumpPayload.Mode.GLIDE_START
                    : DoubleJumpPayload.Mode.GLIDE_STOP));
        }
    }

    /** 0 for the main hand, 1 for the off hand when only it holds what the key is for. */
    private static byte hand(LocalPlayer player, Predicate<ItemStack> wanted) {
        return !wanted.test(player.getMainHandItem()) && wanted.test(player.getOffhandItem()) ? (byte) 1 : (byte) 0;
    }

    /**
     * The server refused a wind move: the glide ends and the player is told why. A refused glide
     * is not asked for again until jump is released; a spent double jump ("used") leaves it free.
     */
    public static void onGlideDenied(String reason) {
        gliding = false;
        glideDenied = !"used".equals(reason);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.displayClientMessage(Component.translatable("message.unknown_echoes.wind_glide." + reason), true);
        }
    }

    /** The server's word on a player's wings flight; for the local player it replaces the client's own. */
    public static void onWorldEchoFlightState(UUID playerId, boolean flying) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.getUUID().equals(playerId)) {
            worldEchoFlying = flying;
        }
    }

    public static boolean isWorldEchoFlying() {
        return worldEchoFlying;
    }

    /** Leaving the server forgets its state: key states, flights, cooldowns and the open trader. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        toolSkillSent = false;
        worldEchoFlying = false;
        gliding = false;
        glideDenied = false;
        ClientWorldEchoFlightCache.clear();
        ClientAbilityCooldownCache.clear();
        ClientTradeCache.clear();
    }
}
