package net.minecraft.server;

/**
 * Stand-in for Minecraft's TickTask, not the class: work handed to the server's queue, with the
 * server tick at which it was handed in.
 */
public class TickTask implements Runnable {
    /** The tick the task was handed in at; the stand-in's server never runs late, so it goes unread. */
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.runnable.run();
    }
}
