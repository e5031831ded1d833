package net.minecraft.world.food;

/**
 * Stand-in for Minecraft's FoodData, not the class: a player's food level (0 to 20) and
 * saturation, which never exceeds the food level.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int getFoodLevel() {
        return this.foodLevel;
    }

    /** Eating: food rises by the nutrition, saturation by twice the nutrition times the modifier. */
    public void eat(int nutrition, float saturationModifier) {
        this.foodLevel = Math.clamp(this.foodLevel + nutrition, 0, 20);
        this.saturationLevel = Math.clamp(this.saturationLevel + nutrition * saturationModifier * 2.0F, 0.0F, this.foodLevel);
    }
}
