package cn.calnelor.unknown_echoes;

import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A booted server with a stone floor at y 63 (from -12 to 12) and one player at 0.5, 64, 0.5 on
 * it, whose client has joined; keys are pressed as a keyboard does.
 */
public final class ClientRun {
    public final ExampleBoot boot = ExampleBoot.boot();
    public final ServerLevel level = this.boot.overworld();
    public final ServerPlayer player;
    public final Minecraft client;

    public ClientRun(String name) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-12, 63, -12), new BlockPos(12, 63, 12))) {
            this.level.setBlockAndUpdate(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        }
        this.player = this.boot.login(name);
        this.player.setOnGround(true);
        this.client = this.boot.joinClient(this.player);
        this.boot.tick(1);
    }

    /** Presses and releases the key, then runs a tick (the client acts on it in its tick). */
    public void press(KeyMapping key) {
        key.setDown(true);
        key.setDown(false);
        this.boot.tick(1);
    }

    /** The action-bar and chat messages the player got since the last call, as their keys. */
    public String messages() {
        String messages = this.player.receivedMessages.stream().map(message -> message.getString()).toList().toString();
        this.player.receivedMessages.clear();
        return messages;
    }
}
