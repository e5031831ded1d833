package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's AttributeMap, not the class: the attributes one entity has, made from
 * its type's supplier.
 */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((attribute, base) -> this.instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    /** The entity's instance of an attribute, or null when its type does not have it. */
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return this.instances.get(attribute);
    }
}
