/*
 * Decides whether reapplying an effect or absorption would change anything, and applies absorption
 * without cutting short a stronger one. Throughout, an effect counts as nearly expired when its
 * remaining duration is non-negative and at most half the desired duration (at least 1). A
 * negative duration, which Minecraft uses for infinite effects, never counts as expiring.
 */
package cn.calnelor.unknown_echoes.item;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class FoodEffectSupport {
    private FoodEffectSupport() {
    }

    public static boolean needsEffectRefresh(LivingEntity entity, Holder<MobEffect> effectHolder, int desiredDuration, int desiredAmplifier) {
        return needsEffectRefresh(entity.getEffect(effectHolder), desiredDuration, desiredAmplifier);
    }

    public static boolean needsEffectRefresh(MobEffectInstance current, int desiredDuration, int desiredAmplifier) {
        // A missing effect or one weaker than desired always needs refreshing.
        if (current == null || current.getAmplifier() < desiredAmplifier) {
            return true;
        }
        // With a desired 900 ticks, a same-or-stronger effect is refreshed only when 0 to 450
        // ticks remain. A desired 1 tick gives a threshold of max(1, 0) = 1.
        return current.getDuration() >= 0 && current.getDuration() <= Math.max(1, desiredDuration / 2);
    }

    public static boolean needsAbsorptionRefresh(LivingEntity entity, int desiredDuration, int desiredAmplifier, float targetHealth) {
        MobEffectInstance current = entity.getEffect(MobEffects.ABSORPTION);
        if (current == null || current.getAmplifier() < desiredAmplifier) {
            return true;
        }
        // A stronger absorption is refreshed only when nearly expired, whatever its remaining
        // hearts.
        if (current.getAmplifier() > desiredAmplifier) {
            return current.getDuration() >= 0 && current.getDuration() <= Math.max(1, desiredDuration / 2);
        }
        // At the same level it also needs refreshing when its hearts are drained below the target.
        // The 0.01 tolerance absorbs float rounding, so 7.995 against 8.0 does not count as
        // drained.
        return entity.getAbsorptionAmount() + 0.01F < targetHealth
                || current.getDuration() >= 0 && current.getDuration() <= Math.max(1, desiredDuration / 2);
    }

    public static void applyAbsorption(LivingEntity entity, int desiredDuration, int desiredAmplifier, float targetHealth) {
        MobEffectInstance current = entity.getEffect(MobEffects.ABSORPTION);
        // A drained absorption of the same level is removed so the new effect below is added from
        // scratch.
        if (current != null && current.getAmplifier() == desiredAmplifier && entity.getAbsorptionAmount() + 0.01F < targetHealth) {
            entity.removeEffect(MobEffects.ABSORPTION);
            current = null;
        }

        boolean higherAmplifierNearlyExpired = current != null
                && current.getAmplifier() > desiredAmplifier
                && current.getDuration() >= 0
                && current.getDuration() <= Math.max(1, desiredDuration / 2);
        // A stronger absorption with plenty of time left is kept untouched. A missing, equal or
        // weaker one, or a stronger one nearly expired, is replaced.
        if (current == null || current.getAmplifier() <= desiredAmplifier || higherAmplifierNearlyExpired) {
            // A weaker absorption is removed before the new one is added.
            if (current != null && current.getAmplifier() < desiredAmplifier) {
                entity.removeEffect(MobEffects.ABSORPTION);
            }
            // Uses the same flags as the foods' effects: ambient, no particles, icon shown.
            entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, desiredDuration, desiredAmplifier, true, false, true));
        }
    }
}
