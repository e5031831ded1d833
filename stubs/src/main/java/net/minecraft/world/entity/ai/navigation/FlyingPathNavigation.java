package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's FlyingPathNavigation, not the class: the navigation of a flying mob,
 * which reaches its end in all three axes. Doors stand in no straight path, so the door settings
 * are kept only.
 */
public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean reached(Vec3 offset) {
        double reach = Math.max(0.5D, this.mob.getBbWidth() / 2.0D);
        return offset.lengthSqr() < reach * reach;
    }
}
