package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * Stand-in for NeoForge's NeoForgeMod, not the class: the attributes NeoForge adds. A player
 * whose creative flight is above zero may fly.
 */
public final class NeoForgeMod {
    public static final Holder<Attribute> CREATIVE_FLIGHT = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("neoforge", "creative_flight"), new Attribute(0.0D, 0.0D, 1.0D));

    private NeoForgeMod() {
    }
}
