package net.minecraft.server;

/**
 * Stand-in for Minecraft's TickTask, not the class: work handed to the server's queue.
 */
public class TickTask implements Runnable {
    private final Runnable runnable;

    /** @param tick the tick the task was handed in at; the stand-in's server never runs late, so it is not kept */
    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.runnable.run();
    }
}
