package cn.calnelor.unknown_echoes.ability;

import cn.calnelor.unknown_echoes.registry.ModArmorMaterials;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Counts the pieces of an armor set a player wears: armor of the set's material in the four
 * armor slots. The World Echo wings are resonator armor too.
 */
public final class EchoArmorSets {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private EchoArmorSets() {
    }

    public static int resonatorPieces(ServerPlayer player) {
        return pieces(player, ModArmorMaterials.RESONATOR);
    }

    public static int abyssWalkerPieces(ServerPlayer player) {
        return pieces(player, ModArmorMaterials.ABYSS_WALKER);
    }

    /** The full resonator set strengthens the deep abilities. */
    public static boolean hasResonatorAbilityBonus(ServerPlayer player) {
        return resonatorPieces(player) >= 4;
    }

    private static int pieces(ServerPlayer player, DeferredHolder<ArmorMaterial, ArmorMaterial> material) {
        int pieces = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            if (player.getItemBySlot(slot).getItem() instanceof ArmorItem armor && armor.getMaterial().is(material.getId())) {
                pieces++;
            }
        }
        return pieces;
    }
}
