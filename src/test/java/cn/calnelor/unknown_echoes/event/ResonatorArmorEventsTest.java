/*
 * Checks the resonator armour set: the bonuses it applies on its 40-tick refresh, how it cuts
 * falling and incoming damage, and what it gives back when the wearer kills a creature. The second
 * test removes the pieces and expects the bonuses gone, health clamped to the new maximum and only
 * the set's own night vision released.
 */
package cn.calnelor.unknown_echoes.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestAnimal;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The resonator set's bonuses, refreshed every 40 player ticks, and its damage rules.
 */
class ResonatorArmorEventsTest {
    @Test
    void twoAndFourPiecesGiveTheirBonusesCutLandingsAndIncomingDamageAndAKillHeals() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Resonant");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.RESONATOR_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.RESONATOR_CHESTPLATE.get()));
        // Forty ticks reach a refresh. With two pieces, max health is 28 (8 over the default 20)
        // and speed is 0.11 against the player's base 0.1. Armour is still 0.
        boot.tick(40);
        assertEquals(28.0F, player.getMaxHealth());
        assertEquals(0.11D, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
        assertEquals(0.0D, player.getAttributeValue(Attributes.ARMOR));
        // The player is moved down from 77 to 70 to 64 over three ticks and then set on the
        // ground, which counts as a 13-block fall. 13 - 3 = 10 damage, times 0.6 is 6, taking the
        // health of 20 left from login down to 14.
        player.teleportTo(player.serverLevel(), 0.5D, 77.0D, 0.5D, 0.0F, 0.0F);
        boot.tick(1);
        player.setPos(0.5D, 70.0D, 0.5D);
        boot.tick(1);
        player.setPos(0.5D, 64.0D, 0.5D);
        boot.tick(1);
        player.setOnGround(true);
        boot.tick(1);
        assertEquals(14.0F, player.getHealth(), "a 13-block fall lands for 10 blocks of damage times 0.6");

        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.RESONATOR_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.RESONATOR_BOOTS.get()));
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400));
        // Forty ticks refresh the four-piece bonus: max health 36, armour 4, night vision and fire
        // resistance. The weakness added just before is cleared.
        boot.tick(40);
        assertEquals(36.0F, player.getMaxHealth());
        assertEquals(4.0D, player.getAttributeValue(Attributes.ARMOR));
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertNull(player.getEffect(MobEffects.WEAKNESS));

        player.setHealth(30.0F);
        // A fall of 10 is 7 damage after the usual 3-block allowance. 7 × 0.2 = 1.4, rounded up to
        // 2, so 30 becomes 28.
        player.causeFallDamage(10.0F, 1.0F, player.damageSources().fall());
        assertEquals(28.0F, player.getHealth(), "7 blocks of fall damage times 0.2, rounded up");
        TestAnimal mob = TestAnimal.spawn(boot.overworld(), 2, 64, 2);
        // A 10-point mob hit costs 7 (28 to 21). A generic 10 costs 6.5 (21 to 14.5). A player's
        // 10 costs the full 10 (14.5 to 4.5).
        player.hurt(player.damageSources().mobAttack(mob), 10.0F);
        assertEquals(21.0F, player.getHealth());
        player.hurt(player.damageSources().generic(), 10.0F);
        assertEquals(14.5F, player.getHealth());
        player.hurt(player.damageSources().playerAttack(boot.login("Rival")), 10.0F);
        assertEquals(4.5F, player.getHealth(), "player damage is never reduced");

        // With the full set, 8 damage against a creature becomes 8 × 1.25 = 10, leaving the animal
        // at 10.
        mob.hurt(player.damageSources().playerAttack(player), 8.0F);
        assertEquals(10.0F, mob.getHealth(), "a full set deals 25% more to creatures");
        // The kill heals the wearer by 4 (4.5 to 8.5) and gives 4 absorption.
        mob.hurt(player.damageSources().playerAttack(player), 100.0F);
        assertFalse(mob.isAlive());
        assertEquals(8.5F, player.getHealth());
        assertEquals(4.0F, player.getAbsorptionAmount());
    }

    @Test
    void takingPiecesOffRemovesTheBonusesAndClampsHealth() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Unarmored");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.RESONATOR_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.RESONATOR_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.RESONATOR_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.RESONATOR_BOOTS.get()));
        boot.tick(40);
        player.setHealth(36.0F);
        // Clearing every armour slot and waiting for a refresh drops max health back to 20. The
        // health of 36 is clamped to 20 with it.
        player.getInventory().armor.clear();
        boot.tick(40);
        assertEquals(20.0F, player.getMaxHealth());
        assertEquals(20.0F, player.getHealth());
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION), "the sustained night vision is released");

        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.RESONATOR_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.RESONATOR_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.RESONATOR_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.RESONATOR_BOOTS.get()));
        boot.tick(40);
        // Food is lowered to 12 so the tart can be eaten. The 30 ticks let the eating finish
        // before the armour comes off.
        player.getFoodData().setFoodLevel(12);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PRISMATIC_CANOPY_TART.get()));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        boot.tick(30);
        player.getInventory().armor.clear();
        boot.tick(40);
        // This night vision comes from the tart, not from the set, so releasing the set's claim
        // leaves it in place.
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION), "the canopy tart's three minutes outlast the released claim");
    }
}
