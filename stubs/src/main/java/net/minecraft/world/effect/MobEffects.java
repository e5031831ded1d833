package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Stand-in for Minecraft's MobEffects, not the class: the vanilla effects the mod gives, checks
 * and removes, registered under "minecraft:" when this class loads. Absorption raises its holder's
 * max absorption and gives that extra health when it starts; when it ends the cap falls back and
 * the absorption left is held to it.
 */
public final class MobEffects {
    private static final ResourceLocation ABSORPTION_MODIFIER_ID = ResourceLocation.withDefaultNamespace("effect.absorption");
    /**
     * These plain effects change nothing on their holder, unlike Minecraft, where speed, haste,
     * strength, slowness, mining fatigue, weakness and luck carry attribute modifiers and
     * regeneration heals each tick.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect());
    public static final Holder<MobEffect> DIG_SPEED = register("haste", new MobEffect());
    public static final Holder<MobEffect> JUMP = register("jump_boost", new MobEffect());
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect());
    public static final Holder<MobEffect> LEVITATION = register("levitation", new MobEffect());
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect());
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect());
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect());
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect());
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", new MobEffect());
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect());
    public static final Holder<MobEffect> LUCK = register("luck", new MobEffect());
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect());
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", new MobEffect());
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect());
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect());
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect());
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect());
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect());
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect());
    /**
     * Absorption here lasts its whole duration, unlike Minecraft, where it ends early once its
     * holder's absorption reaches zero.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect() {
        @Override
        public void onEffectAdded(LivingEntity entity, int amplifier) {
            entity.getAttribute(Attributes.MAX_ABSORPTION).addOrReplacePermanentModifier(
                    new AttributeModifier(ABSORPTION_MODIFIER_ID, 4.0D * (amplifier + 1), AttributeModifier.Operation.ADD_VALUE));
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4.0F * (amplifier + 1)));
        }

        @Override
        public void onEffectRemoved(LivingEntity entity, int amplifier) {
            entity.getAttribute(Attributes.MAX_ABSORPTION).removeModifier(ABSORPTION_MODIFIER_ID);
            entity.setAbsorptionAmount(entity.getAbsorptionAmount());
        }
    });

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name), effect);
    }
}
