package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's DefaultAttributes, not the class: the attribute supplier of each
 * living entity type, as EntityAttributeCreationEvent filled them in. Players have theirs; a type
 * with none gets the living entity's own.
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    /** Sets the supplier of a type; called by EntityAttributeCreationEvent. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        if (type == EntityType.PLAYER) {
            return SUPPLIERS.computeIfAbsent(type, ignored -> Player.createAttributes().build());
        }
        return SUPPLIERS.computeIfAbsent(type, ignored -> LivingEntity.createLivingAttributes().build());
    }
}
