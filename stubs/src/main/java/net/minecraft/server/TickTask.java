package net.minecraft.server;

/**
 * Stand-in for Minecraft's TickTask, not the class: work handed to the server's queue.
 */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    /** @param tick the tick the task was handed in at; the server's queue runs it at once all the same */
    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() {
        return this.tick;
    }

    @Override
    public void run() {
        this.runnable.run();
    }
}
