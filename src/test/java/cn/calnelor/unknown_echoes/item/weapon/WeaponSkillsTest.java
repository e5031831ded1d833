/*
 * Tests weapon skills by calling the WeaponSkill methods directly on the held stack, as the skill
 * key payloads would. Targets are placed relative to the player, who faces east, so each area
 * shape can be checked: the hammer's 6-block slam, the oathblade's forward cone, and the
 * greatsword's line with the spear's 20-block reach. Assertions cover artifact energy spent,
 * separate cooldowns for primary and secondary, weapon wear, and status effects that bosses are
 * spared. The last test shoots a bow and a crossbow using arrows from inventory slot 8. fighter,
 * skill and foe are package-visible helpers that MeleeHitsTest shares.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.TestFoe;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * The weapons' skills, as the weapon skill keys' payloads run them on the held weapon, and their
 * shots. The player stands at the spawn looking east (+x).
 */
class WeaponSkillsTest {
    /**
     * In Minecraft's yaw convention −90 faces +x, so positive x offsets given to foe lie straight
     * ahead.
     */
    static ServerPlayer fighter(ExampleBoot boot, String name) {
        ServerPlayer player = boot.login(name);
        player.setYRot(-90.0F);
        return player;
    }

    /**
     * A new stack is put in hand only when a different item is held, so repeated calls act on the
     * same stack and keep its wear and cooldown data. The item must implement WeaponSkill or the
     * cast fails; secondary selects activateSecondarySkill over activateSkill.
     */
    static boolean skill(ServerPlayer player, Item item, boolean secondary) {
        if (!player.getMainHandItem().is(item)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
        WeaponSkill weapon = (WeaponSkill) item;
        ItemStack stack = player.getMainHandItem();
        return secondary ? weapon.activateSecondarySkill(player.serverLevel(), player, stack, InteractionHand.MAIN_HAND)
                : weapon.activateSkill(player.serverLevel(), player, stack, InteractionHand.MAIN_HAND);
    }

    /**
     * The offsets are added to the player's x and z at the player's own height, so a foe at (3, 0)
     * is three blocks ahead.
     */
    static TestFoe foe(ServerPlayer player, double x, double z) {
        return TestFoe.spawn(TestFoe.PLAIN, player.level(), player.getX() + x, player.getY(), player.getZ() + z);
    }

    @Test
    void deepWeaponSkillsSpendEnergyCoolDownWearTheWeaponAndSpareBossesTheirSlowness() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = fighter(boot, "Hammer");
        TestFoe foe = foe(player, 3, 0);
        TestFoe boss = TestFoe.spawn(TestFoe.BOSS, player.level(), player.getX() - 3, player.getY(), player.getZ());
        TestFoe far = foe(player, 7, 0);
        assertTrue(skill(player, ModItems.GRAVITY_HAMMER.get(), false));
        // The slam deals 22 to a 20-health plain foe, so it dies.
        assertFalse(foe.isAlive(), "22 damage");
        assertFalse(boss.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(20.0F, far.getHealth(), "beyond the 6-block slam");
        // The energy left after one primary skill, together with two points of weapon wear, is the
        // skill's measurable cost.
        assertEquals(86, ArtifactManager.getEnergy(player));
        assertEquals(2, player.getMainHandItem().getDamageValue());

        // Reusing the primary at once fails with the cooldown message and spends nothing.
        assertFalse(skill(player, ModItems.GRAVITY_HAMMER.get(), false));
        assertEquals("message.unknown_echoes.weapon_skill.cooldown", player.receivedMessages.getLast().getKey());
        assertTrue(skill(player, ModItems.GRAVITY_HAMMER.get(), true), "the secondary cools down on its own");
        // The secondary's Slowness at amplifier 2 (level III) reaches the foe seven blocks away
        // that the slam missed. The energy falling from 86 to 58 puts its cost at 28.
        assertEquals(2, far.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(58, ArtifactManager.getEnergy(player));
    }

    @Test
    void oathbladeJudgmentStrikesTheConeAheadAndBulwarkShieldsOnlyWhenItWouldHelp() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = fighter(boot, "Oath");
        TestFoe ahead = foe(player, 3, 0);
        TestFoe behind = foe(player, -3, 0);
        assertTrue(skill(player, ModItems.ECHO_OATHBLADE.get(), false));
        // Judgment takes 12 from the foe ahead (20 → 8) and leaves the one behind at full health,
        // so the cone follows the facing.
        assertEquals(8.0F, ahead.getHealth());
        assertEquals(20.0F, behind.getHealth());
        assertTrue(skill(player, ModItems.ECHO_OATHBLADE.get(), true));
        // Bulwark gives 8 absorption.
        assertEquals(8.0F, player.getAbsorptionAmount());
        // 240 ticks outlast Bulwark's cooldown, so the later refusal comes from the stronger
        // Resistance II and Absorption III effects, not from the cooldown.
        boot.tick(240);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 2));
        assertFalse(skill(player, ModItems.ECHO_OATHBLADE.get(), true), "stronger shields are still fresh");
    }

    @Test
    void palimpsestSaberMarksWhatItCutsAndItsReplayConsumesTheMarkForMoreDamage() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = fighter(boot, "Saber");
        TestFoe marked = foe(player, 3, 0);
        TestFoe unmarked = foe(player, -3, 0);
        assertTrue(skill(player, ModItems.PALIMPSEST_SABER.get(), false));
        // The cut takes 15 (20 → 5) and marks the foe ahead.
        assertEquals(5.0F, marked.getHealth());
        // Health is reset to 20 so the replay's 28 is measured against a full foe, while the mark
        // stays on it.
        marked.setHealth(20.0F);
        assertTrue(skill(player, ModItems.PALIMPSEST_SABER.get(), true));
        assertFalse(marked.isAlive(), "28 damage on the marked");
        // The foe behind was never marked, so the replay deals it only 10.
        assertEquals(10.0F, unmarked.getHealth());
    }

    @Test
    void worldEchoGreatswordRendsTheLineAheadAndThrowsItBack() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = fighter(boot, "Rift");
        TestFoe inLine = foe(player, 10, 0);
        TestFoe aside = foe(player, 10, 5);
        assertTrue(skill(player, ModItems.WORLD_RIFT_GREATSWORD.get(), false));
        // The foe ten blocks straight ahead takes 20 and dies, while the one five blocks to the
        // side is outside the line.
        assertFalse(inLine.isAlive(), "20 damage");
        assertEquals(20.0F, aside.getHealth());
        assertEquals(82, ArtifactManager.getEnergy(player));
        // skill swaps the spear in for the greatsword. The side foe, about 11.2 blocks away (√(10²
        // + 5²)), is inside the spear's 20-block reach.
        assertTrue(skill(player, ModItems.FIVEFOLD_STAR_SPEAR.get(), true));
        assertEquals(0.0F, aside.getHealth(), "32 damage within 20 blocks");
    }

    @Test
    void bowAndCrossbowShootArrowsFromAmmunitionAndTheirSkillsNeedACharge() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = fighter(boot, "Archer");
        ServerLevel level = player.serverLevel();
        // Slot 8 is the last hotbar slot; its 3 arrows are the only ammunition, so the count after
        // each shot shows exactly what was used.
        player.getInventory().items.set(8, new ItemStack(Items.ARROW, 3));
        TestFoe target = foe(player, 12, 0);
        target.setPos(target.getX(), target.getY() - 0.5D, target.getZ());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GRAVITY_INVERSION_BOW.get()));
        // Bow skills need a drawn charge, so activating one with the bow at rest fails with
        // require_charge.
        assertFalse(skill(player, ModItems.GRAVITY_INVERSION_BOW.get(), false));
        assertEquals("message.unknown_echoes.weapon_skill.require_charge", player.receivedMessages.getLast().getKey());
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        boot.tick(15);
        player.releaseUsingItem();
        // The arrow is looked up within 8 blocks of the player right after release, before it can
        // fly out of that box.
        AbstractArrow arrow = level.getEntitiesOfClass(AbstractArrow.class, player.getBoundingBox().inflate(8), entity -> true).getFirst();
        // The shot consumes one arrow (3 → 2) and carries a base damage of 4.6.
        assertEquals(4.6D, arrow.getBaseDamage());
        assertEquals(2, player.getInventory().items.get(8).getCount());
        // Five ticks of flight are enough to reach the target twelve blocks ahead.
        boot.tick(5);
        assertTrue(target.getHealth() < 20.0F, "the arrow struck");
        // Removing the bow's arrow leaves the crossbow's bolt as the only arrow near the player
        // when getFirst runs below.
        arrow.discard();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ASH_SCRIPT_CROSSBOW.get()));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // After 18 ticks of drawing, seven short of the vanilla crossbow's 25, the crossbow is
        // already loaded.
        boot.tick(18);
        player.releaseUsingItem();
        assertTrue(CrossbowItem.isCharged(player.getMainHandItem()), "loaded seven ticks early");
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        arrow = level.getEntitiesOfClass(AbstractArrow.class, player.getBoundingBox().inflate(8), entity -> true).getFirst();
        assertEquals(5.4D, arrow.getBaseDamage());
        // The crossbow's bolt hits harder than the bow's arrow (5.4 against 4.6) and is set alight
        // for 80 ticks; firing empties the crossbow.
        assertEquals(80, arrow.getRemainingFireTicks());
        assertFalse(CrossbowItem.isCharged(player.getMainHandItem()));
    }
}
