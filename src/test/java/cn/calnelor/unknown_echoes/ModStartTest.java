/*
 * Boots the mod through the example's boot and checks, in order, that the mod object is built,
 * that the item, block and sound registries hold the mod's entries under its ids, that the server
 * side loaded its configs and not the client one, and that a logged-in player ticks along with the
 * level.
 */
package cn.calnelor.unknown_echoes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.config.ClientConfig;
import cn.calnelor.unknown_echoes.config.ServerConfig;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;
import cn.calnelor.unknown_echoes.registry.ModSounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;

import org.junit.jupiter.api.Test;

/**
 * Starts the mod as the game does, through the example's boot.
 */
class ModStartTest {
    @Test
    void bootConstructsTheModFillsRegistriesLoadsConfigsAndTicksAPlayer() {
        ExampleBoot boot = ExampleBoot.boot();

        assertInstanceOf(UnknownEchoes.class, boot.mod);
        assertSame(ModItems.ECHO_SHARD.get(), BuiltInRegistries.ITEM.get(UnknownEchoes.id("echo_shard")));
        // The cast holds because the bricks' id resolves to a block item, and the next two lines
        // tie that item and the block to each other in both directions.
        BlockItem bricks = (BlockItem) BuiltInRegistries.ITEM.get(UnknownEchoes.id("echo_stone_bricks"));
        assertSame(ModBlocks.ECHO_STONE_BRICKS.get(), bricks.getBlock());
        assertSame(bricks, ModBlocks.ECHO_STONE_BRICKS.get().asItem());
        assertEquals(UnknownEchoes.id("world_echo.phase"), ModSounds.WORLD_ECHO_PHASE.get().getLocation());

        // A dedicated server loads the common and server configs, never the client one.
        assertEquals(24_000L, ServerConfig.BOSS_RECHALLENGE_COOLDOWN_TICKS.get());
        // Reading a value from a config that was never loaded throws, so this line shows the
        // client config stayed unloaded.
        assertThrows(IllegalStateException.class, ClientConfig.ENABLE_BOSS_PARTICLES::get);

        ServerPlayer player = boot.login("Tester");
        boot.tick(20);
        // A fresh boot starts at game time 0, so 20 ticks give game time 20 and a tickCount of 20
        // for the player logged in before them.
        assertEquals(20, boot.overworld().getGameTime());
        assertTrue(boot.overworld().players().contains(player));
        assertEquals(20, player.tickCount);
    }
}
