/*
 * Tests melee hits with echo weapons through Player.attack against TestFoe targets of the plain,
 * deep and boss kinds. It uses the fighter and foe helpers from WeaponSkillsTest, so the player
 * faces east. Damage is checked as health lost from the foe's starting health, and the worked sums
 * in the assertion messages break it into base, kind, tier and bonus parts. wield swaps the weapon
 * in and waits 30 ticks so each measured hit is at full strength. Between hits the tests tick only
 * as needed to show strength scaling, passive rests and the dagger's step cooldown.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestFoe;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * A player's melee attacks with the echo weapons, as the game dispatches them (Player.attack):
 * the weapon's damage scaled by the attack's strength, its bonus, and its on-hit effects.
 */
class MeleeHitsTest {
    /** Takes the weapon and waits until the next attack is at full strength. */
    static void wield(ExampleBoot boot, ServerPlayer player, Item weapon) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon));
        boot.tick(30);
    }

    @Test
    void oathbladeFullStrengthHitSweepsNearbyEnemiesAndGainsTheDeepBonus() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = WeaponSkillsTest.fighter(boot, "Sweeper");
        TestFoe deep = TestFoe.spawn(TestFoe.DEEP, player.level(), 2.5, 64, 0.5);
        TestFoe nearby = WeaponSkillsTest.foe(player, 3, 1);
        TestFoe boss = TestFoe.spawn(TestFoe.BOSS, player.level(), 0.5, 64, 3.5);
        wield(boot, player, ModItems.ECHO_OATHBLADE.get());
        player.attack(deep);
        // The attack charge stored in the player's persistent data records the strength of the
        // last hit; 1.0 shows that the 30-tick wait reached full strength.
        assertEquals(1.0F, player.getPersistentData().getFloat("ue_attack_charge"));
        // Starting from 20 health, 8 base damage plus 4 bonus against a deep creature is 12,
        // leaving 8.
        assertEquals(8.0F, deep.getHealth(), "1 + 5 + 2 for the iron tier, and 3 + 1 against a deep creature");
        // The plain foe at offset (3, 1) is close enough to the target to take the 4-point sweep:
        // 20 − 4 = 16.
        assertEquals(16.0F, nearby.getHealth(), "swept for 4");
        assertEquals(1, player.getMainHandItem().getDamageValue(), "a sword wears by one a hit");

        player.attack(nearby);
        // Attacking again with no wait gives a charge below 0.9; the unchanged deep foe health
        // shows that a weak hit does not sweep.
        assertTrue(player.getPersistentData().getFloat("ue_attack_charge") < 0.9F);
        assertEquals(8.0F, deep.getHealth(), "a weak hit does not sweep");
        // The 30 ticks restore full strength, so the boss hit differs from the first hit only in
        // the missing deep bonus.
        boot.tick(30);
        player.attack(boss);
        assertEquals(12.0F, boss.getHealth(), "no bonus against a boss");
    }

    @Test
    void toolsHitWithTheirKindsAndTiersDamage() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = WeaponSkillsTest.fighter(boot, "Miner");
        TestFoe foe = WeaponSkillsTest.foe(player, 2, 0);
        wield(boot, player, ModItems.ECHO_PICKAXE.get());
        player.attack(foe);
        // A pickaxe hits for 1 + 1 + 2 = 4, so the plain foe goes from 20 to 16.
        assertEquals(16.0F, foe.getHealth(), "1 + 1 + 2 for the iron tier");
        wield(boot, player, ModItems.DEEP_ALLOY_AXE.get());
        player.attack(foe);
        // The deep alloy axe hits the same foe for 10: 16 − 10 = 6.
        assertEquals(6.0F, foe.getHealth(), "1 + 5 + 4 for deep alloy");
    }

    @Test
    void deepWeaponPassivesHitOnMeleeAndCoolDownButSkillHitsDoNotTriggerThem() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = WeaponSkillsTest.fighter(boot, "Passive");
        TestFoe foe = WeaponSkillsTest.foe(player, 2, 0);
        // The anchor blade's secondary skill hits and returns true, yet it leaves no
        // "ue_anchor_blade_effect_until" key, so skill hits neither apply the passive nor start
        // its rest.
        assertTrue(WeaponSkillsTest.skill(player, ModItems.ANCHOR_BLADE.get(), true));
        assertFalse(player.getPersistentData().contains("ue_anchor_blade_effect_until"));

        wield(boot, player, ModItems.ANCHOR_BLADE.get());
        player.attack(foe);
        // The melee passive applies 100 ticks of Weakness.
        assertEquals(100, foe.getEffect(MobEffects.WEAKNESS).getDuration());
        foe.removeEffect(MobEffects.WEAKNESS);
        // 20 ticks is well inside the 60-tick rest, so the next hit applies no new Weakness.
        boot.tick(20);
        player.attack(foe);
        assertFalse(foe.hasEffect(MobEffects.WEAKNESS), "the passive rests for 60 ticks");
    }

    @Test
    void riftDaggerExposingHitStrikesHarderAndStepsBack() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = WeaponSkillsTest.fighter(boot, "Dagger");
        // A brick floor from x −6 to x 3 at y 63 gives ground under both the foe and the path of
        // the backward step.
        for (int x = -6; x <= 3; x++) {
            player.level().setBlock(new BlockPos(x, 63, 0), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(), 3);
        }
        TestFoe deep = TestFoe.spawn(TestFoe.DEEP, player.level(), 2.5, 64, 0.5);
        wield(boot, player, ModItems.RIFT_DAGGER.get());
        player.attack(deep);
        // From 20 health, 6 base plus 3 for exposure is 9 damage, leaving 11.
        assertEquals(11.0F, deep.getHealth(), "1 + 1 + 4 for deep alloy, and 3 for exposing it");
        // The player moves from x 0.5 to −3.5, four blocks west, opposite the eastward facing.
        assertEquals(-3.5D, player.getX(), "stepped four blocks back");
        assertTrue(deep.hasEffect(MobEffects.GLOWING));
        boot.tick(30);
        player.attack(deep);
        // With the step resting, the hit is the plain 6: 11 − 6 = 5.
        assertEquals(5.0F, deep.getHealth(), "no exposure while the step rests");
    }
}
