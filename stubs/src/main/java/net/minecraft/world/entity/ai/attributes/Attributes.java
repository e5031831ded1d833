package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's Attributes, not the class: the vanilla attributes the mod reads and
 * modifies, registered under "minecraft:" when this class loads.
 */
public final class Attributes {
    /**
     * Each attribute here holds only a default and a range, while the game's attributes also carry
     * flags, such as being synced to clients, that this stub never sets.
     */
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", new Attribute(20.0D, 1.0D, 1024.0D));
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", new Attribute(0.7D, 0.0D, 1024.0D));
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", new Attribute(2.0D, 0.0D, 2048.0D));
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("generic.attack_knockback", new Attribute(0.0D, 0.0D, 5.0D));
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", new Attribute(4.0D, 0.0D, 1024.0D));
    public static final Holder<Attribute> ARMOR = register("generic.armor", new Attribute(0.0D, 0.0D, 30.0D));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", new Attribute(0.0D, 0.0D, 20.0D));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", new Attribute(0.0D, 0.0D, 1.0D));
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", new Attribute(32.0D, 0.0D, 2048.0D));
    public static final Holder<Attribute> FLYING_SPEED = register("generic.flying_speed", new Attribute(0.4D, 0.0D, 1024.0D));
    public static final Holder<Attribute> STEP_HEIGHT = register("generic.step_height", new Attribute(0.6D, 0.0D, 10.0D));
    public static final Holder<Attribute> MAX_ABSORPTION = register("generic.max_absorption", new Attribute(0.0D, 0.0D, 2048.0D));

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, Attribute attribute) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(name), attribute);
    }
}
