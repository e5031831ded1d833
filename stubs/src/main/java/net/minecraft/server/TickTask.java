package net.minecraft.server;

/**
 * Stand-in for Minecraft's TickTask, not the class: work handed to the server (tell) to run once
 * its tick count reaches the task's tick.
 */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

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
