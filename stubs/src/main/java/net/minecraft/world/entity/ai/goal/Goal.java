package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Stand-in for Minecraft's Goal, not the class: one thing a mob may do. Its selector starts it
 * when it can be used and no goal of higher priority holds one of its flags, ticks it while it
 * runs, and stops it when it can no longer continue or a higher one takes its flags.
 */
public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags = EnumSet.copyOf(flags);
    }

    public EnumSet<Flag> getFlags() {
        return this.flags;
    }

    /** What a goal controls; two running goals never share one. */
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
