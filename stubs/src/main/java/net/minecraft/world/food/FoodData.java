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

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.clamp(foodLevel, 0, 20);
        this.saturationLevel = Math.min(this.saturationLevel, this.foodLevel);
    }

    /** Whether the player is hungry at all (below 20). */
    public boolean needsFood() {
        return this.foodLevel < 20;
    }

    /** Eating: food rises by the nutrition, saturation by twice the nutrition times the modifier. */
    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, nutrition * saturationModifier * 2.0F);
    }

    /** Eating a food item: its nutrition and saturation. */
    public void eat(FoodProperties food) {
        add(food.nutrition(), food.saturation());
    }

    private void add(int nutrition, float saturation) {
        this.foodLevel = Math.clamp(this.foodLevel + nutrition, 0, 20);
        this.saturationLevel = Math.clamp(this.saturationLevel + saturation, 0.0F, this.foodLevel);
    }
}
