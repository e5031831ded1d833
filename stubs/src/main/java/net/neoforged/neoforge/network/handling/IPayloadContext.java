package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for NeoForge's IPayloadContext, not the class: the receiving side of a payload, with
 * the player it concerns (the sender on the server, the local player on a client).
 */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the game thread; the stand-in has one thread, so it runs now. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
