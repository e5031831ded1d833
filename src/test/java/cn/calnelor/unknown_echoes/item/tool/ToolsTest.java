/*
 * Tests the echo tools on a booted server. It checks destroy speed on blocks in each tool's
 * mineable tags, which is 1.0 on other blocks, and durability. Area mining is checked on a 1×5×5
 * brick wall at x 3, with the tool-skill key state set through the handler registered for
 * ToolSkillStatePayload. The igniter test presses the client key instead, and the key decides
 * whether the igniter places fire or light. bricksLeft counts only the bricks remaining in that
 * wall, so each assertion shows how many blocks a single destroyBlock call removed.
 */
package cn.calnelor.unknown_echoes.item.tool;

import static cn.calnelor.unknown_echoes.RealmTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ClientRun;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.network.ToolSkillStatePayload;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/**
 * The tools: mining speed by tier and by the data's mineable tags, and area mining.
 */
class ToolsTest {
    @Test
    void toolsMineTheirTaggedBlocksAtTheirTiersSpeed() {
        // The boot is needed here only so the registries and data tags are loaded; no player or
        // level is used.
        ExampleBoot.boot();
        BlockState bricks = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
        BlockState shale = ModBlocks.GRAVITY_SHALE.get().defaultBlockState();
        BlockState log = ModBlocks.ECHO_LOG.get().defaultBlockState();
        assertEquals(6.0F, new ItemStack(ModItems.ECHO_PICKAXE.get()).getDestroySpeed(bricks));
        assertEquals(9.0F, new ItemStack(ModItems.DEEP_ALLOY_PICKAXE.get()).getDestroySpeed(bricks));
        // A pickaxe on a log, which is outside its mineable tag, falls back to 1.0 however high
        // its tier.
        assertEquals(1.0F, new ItemStack(ModItems.DEEP_ALLOY_PICKAXE.get()).getDestroySpeed(log));
        assertEquals(9.0F, new ItemStack(ModItems.DEEP_ALLOY_AXE.get()).getDestroySpeed(log));
        assertEquals(14.0F, new ItemStack(ModItems.GRAVITY_HAMMER.get()).getDestroySpeed(shale));
        assertEquals(1.0F, new ItemStack(ModItems.GRAVITY_HAMMER.get()).getDestroySpeed(bricks));
        assertEquals(1800, new ItemStack(ModItems.DEEP_ALLOY_SHOVEL.get()).getMaxDamage());
    }

    @Test
    void withTheToolSkillKeyHeldAToolBreaksTheWallAroundTheBlockItMines() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Miner");
        ServerLevel level = player.serverLevel();
        // A yaw of -90 faces east (+x), toward the wall at x 3, so the area is mined in the y-z
        // plane of that wall.
        player.setYRot(-90.0F);
        BlockState bricks = ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(3, 63, -2), new BlockPos(3, 67, 2))) {
            level.setBlock(pos, bricks, 3);
        }
        // The wall holds 25 bricks; replacing (3, 65, 1) with a log leaves 24 and puts one
        // non-brick inside the later 3×3 area.
        level.setBlock(new BlockPos(3, 65, 1), ModBlocks.ECHO_LOG.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_PICKAXE.get()));
        // Without the key only the corner brick breaks: 24 − 1 = 23.
        player.gameMode.destroyBlock(new BlockPos(3, 67, 2));
        assertEquals(23, bricksLeft(level, bricks), "one block without the key");

        keyPressed(player, true);
        player.gameMode.destroyBlock(new BlockPos(3, 65, 0));
        // The 3×3 around (3, 65, 0) spans y 64–66 and z −1..1. That is 9 positions, one of them
        // the log, so 8 bricks go: 23 − 8 = 15.
        assertEquals(15, bricksLeft(level, bricks), "the eight around it but the log");
        assertEquals(9, player.getMainHandItem().getDamageValue(), "one a block mined: the first, then the block and the seven around it");
        keyPressed(player, false);
        player.gameMode.destroyBlock(new BlockPos(3, 63, -2));
        // With the key released, the corner at (3, 63, −2) again removes a single brick: 15 − 1 =
        // 14.
        assertEquals(14, bricksLeft(level, bricks));
    }

    @Test
    void theIgniterSetsFireOnTheFloorAndWithTheToolSkillKeyHeldLightWithoutFire() {
        // The igniter reads the client-side ECHO_TOOL_SKILL key, so this test runs a ClientRun
        // with its own client player rather than sending payloads by hand.
        ClientRun run = new ClientRun("Lighter");
        run.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_IGNITER.get()));
        // A tick follows each change of the held item or the key before the igniter is used.
        run.boot.tick(1);
        use(run.player, new BlockPos(3, 63, 0));
        // Fire goes in the air block above the clicked floor block, (3, 64, 0).
        assertTrue(run.level.getBlockState(new BlockPos(3, 64, 0)).is(Blocks.FIRE));
        assertEquals(1, run.player.getMainHandItem().getDamageValue(), "one use of its 128");

        ClientGameEvents.ECHO_TOOL_SKILL.setDown(true);
        run.boot.tick(1);
        use(run.player, new BlockPos(-3, 63, 0));
        assertTrue(run.level.getBlockState(new BlockPos(-3, 64, 0)).is(Blocks.LIGHT));
        assertEquals(2, run.player.getMainHandItem().getDamageValue());
        // ECHO_TOOL_SKILL is a static key mapping, so it is released here to keep later tests from
        // seeing it held.
        ClientGameEvents.ECHO_TOOL_SKILL.setDown(false);
    }

    /** The client tells the server the tool-skill key went down or up. */
    @SuppressWarnings("unchecked")
    private static void keyPressed(ServerPlayer player, boolean active) {
        // The unchecked cast is needed because the registrar returns the handler with no payload
        // type. Calling it directly with a lambda that supplies the player as the context runs the
        // same server-side state change that a client packet would.
        IPayloadHandler<ToolSkillStatePayload> handler = (IPayloadHandler<ToolSkillStatePayload>) PayloadRegistrar.get(ToolSkillStatePayload.TYPE.id()).handler();
        handler.handle(new ToolSkillStatePayload(active), () -> player);
    }

    /**
     * Blocks are compared to the default bricks state by identity, which works because block
     * states are shared instances.
     */
    private static int bricksLeft(ServerLevel level, BlockState bricks) {
        int left = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(3, 63, -2), new BlockPos(3, 67, 2))) {
            left += level.getBlockState(pos) == bricks ? 1 : 0;
        }
        return left;
    }
}
