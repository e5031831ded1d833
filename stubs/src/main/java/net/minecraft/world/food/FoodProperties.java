package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;

/**
 * Stand-in for Minecraft's FoodProperties, not the class: what eating an item gives: food,
 * saturation (nutrition times the modifier, twice), the effects it may give with their chances,
 * how long eating takes, and whether it may be eaten when full.
 */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds, List<PossibleEffect> effects) {
    public int eatDurationTicks() {
        return (int) (this.eatSeconds * 20.0F);
    }

    /** An effect that eating gives with a chance from 0 to 1; each eat gets a new instance. */
    public record PossibleEffect(Supplier<MobEffectInstance> effect, float probability) {
    }

    /** Builds food properties; eating takes 1.6 seconds unless set otherwise. */
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private float eatSeconds = 1.6F;
        private final List<PossibleEffect> effects = new ArrayList<>();

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        /** May be eaten at full hunger. */
        public Builder alwaysEdible() {
            this.canAlwaysEat = true;
            return this;
        }

        public Builder effect(Supplier<MobEffectInstance> effect, float probability) {
            this.effects.add(new PossibleEffect(effect, probability));
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(this.nutrition, this.nutrition * this.saturationModifier * 2.0F, this.canAlwaysEat, this.eatSeconds,
                    List.copyOf(this.effects));
        }
    }
}
