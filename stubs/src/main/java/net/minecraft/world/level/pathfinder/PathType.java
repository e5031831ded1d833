package net.minecraft.world.level.pathfinder;

/**
 * Stand-in for Minecraft's PathType, not the class: a kind of ground a path may cross, with the
 * malus a mob gives it unless it sets its own. The stand-in's navigation goes straight, so the
 * malus is kept but not weighed.
 */
public enum PathType {
    WATER(8.0F),
    DANGER_FIRE(8.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return this.malus;
    }
}
