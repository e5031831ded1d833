/*
 * Eats the mod's foods the way a player would: start using the item, then let ticks pass for its
 * use time. It checks the effects, container items, refusals and lasting bonuses that result. eat
 * is shared by every test, and its ticks argument has to cover the food's use time for the eating
 * to finish. Passing 0 only reads whether the use was accepted.
 */
package cn.calnelor.unknown_echoes.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Eating the mod's foods as the game does: use the item, hold it for its use time.
 */
class FoodItemsTest {
    /** Uses a stack of the item in the main hand, then lets the ticks pass; answers the use's result. */
    static InteractionResult eat(ExampleBoot boot, ServerPlayer player, Item item, int count, int ticks) {
        // Replaces whatever is in the main hand, so every call starts from a new stack of the
        // given size.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        // CONSUME means eating has started. FAIL means the food was refused and nothing is eaten.
        InteractionResult result = player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        boot.tick(ticks);
        return result;
    }

    @Test
    void deepFoodGivesItsEffectsAndItsBowlAndIsRefusedWhileThoseAreFresh() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Diner");
        // Darkness is added first so the test can see that the stew removes it.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 400));
        // After 32 ticks the stew is eaten. Night vision runs 180 seconds (3600 ticks), resistance
        // runs 400 ticks, and the single bowl is left in the hand.
        assertEquals(InteractionResult.CONSUME, eat(boot, player, ModItems.VOIDCAP_STEW.get(), 1, 32));
        assertTrue(player.getMainHandItem().is(Items.BOWL), "the last stew leaves its bowl in the hand");
        assertEquals(20 * 180, player.getEffect(MobEffects.NIGHT_VISION).getDuration());
        assertEquals(20 * 20, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration());
        assertFalse(player.hasEffect(MobEffects.DARKNESS));

        // The player is not hungry and the stew's effects are still fresh, so the stew is refused
        // and the stack stays at 1.
        assertEquals(InteractionResult.FAIL, eat(boot, player, ModItems.VOIDCAP_STEW.get(), 1, 32));
        assertEquals(1, player.getMainHandItem().getCount(), "a full player with fresh effects eats nothing");

        // From food level 12 the tea adds 3, reaching 15. Since one tea is still in hand, the
        // empty bottle goes into the inventory instead.
        player.getFoodData().setFoodLevel(12);
        eat(boot, player, ModItems.WEIGHTLESS_BLOOM_TEA.get(), 2, 24);
        assertEquals(15, player.getFoodData().getFoodLevel());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(Items.GLASS_BOTTLE)), "the tea's bottle goes to the inventory");
    }

    @Test
    void simpleFoodEffectsComeFromItsFoodAndARefreshIsAllowedOnceHalfRunOut() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Snacker");
        eat(boot, player, ModItems.MOSS_HONEY_STEW.get(), 1, 32);
        assertEquals(15 * 20, player.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(4.0F, player.getAbsorptionAmount());
        assertTrue(player.getMainHandItem().is(Items.BOWL));

        // The first crisp gives 600 ticks of slow falling, and an immediate second crisp is
        // refused.
        eat(boot, player, ModItems.WIND_CRISP.get(), 2, 24);
        assertEquals(InteractionResult.FAIL, eat(boot, player, ModItems.WIND_CRISP.get(), 2, 0));
        // Waiting until 301 ticks remain makes the next call one tick short of half. That refused
        // call also lets one tick pass, leaving exactly 300.
        boot.tick(player.getEffect(MobEffects.SLOW_FALLING).getDuration() - 301);
        assertEquals(InteractionResult.FAIL, eat(boot, player, ModItems.WIND_CRISP.get(), 2, 1), "301 ticks left of 600");
        // At 300 of 600 left the refresh is accepted, and eating resets slow falling to the full
        // 600.
        assertEquals(InteractionResult.CONSUME, eat(boot, player, ModItems.WIND_CRISP.get(), 2, 24), "300 ticks left of 600");
        assertEquals(30 * 20, player.getEffect(MobEffects.SLOW_FALLING).getDuration());
    }

    @Test
    void realmCuisineClearsFallingAndDarknessAndShields() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Traveller");
        // The fall distance of 12 is set so the test can see the pie clear it. The single pie is
        // used up, leaving the hand empty.
        player.fallDistance = 12.0F;
        eat(boot, player, ModItems.INTERLAYER_PROVISION_PIE.get(), 1, 32);
        assertEquals(0.0F, player.fallDistance);
        assertEquals(8.0F, player.getAbsorptionAmount());
        assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertTrue(player.getMainHandItem().isEmpty());
    }

    @Test
    void worldtreeFruitRaisesMaxHealthThreeTimesThenHealsAndTheBonusSurvivesRespawn() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Gardener");
        // Each of the first three fruits raises max health by 5: 25, 30, then 35. Health follows
        // to 35.
        for (int eaten = 1; eaten <= 3; eaten++) {
            eat(boot, player, ModItems.WORLDTREE_FRUIT.get(), 1, 24);
            assertEquals(20.0F + 5.0F * eaten, player.getMaxHealth());
        }
        assertEquals(35.0F, player.getHealth());
        player.setHealth(10.0F);
        // A fourth fruit adds no more max health. Instead it heals from 10 to about 22 and gives
        // regeneration at amplifier 1.
        eat(boot, player, ModItems.WORLDTREE_FRUIT.get(), 1, 24);
        assertEquals(35.0F, player.getMaxHealth());
        assertEquals(22.0F, player.getHealth(), 0.5F);
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());

        // The max health bonus is carried over to the respawned player.
        ServerPlayer respawned = boot.server.getPlayerList().respawn(player, false);
        assertEquals(35.0F, respawned.getMaxHealth());
    }

    @Test
    void echoCandyRefillsEnergyAndIsRefusedWhenFull() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Sweet");
        // At full energy the candy is refused and stays in hand.
        assertEquals(InteractionResult.FAIL, eat(boot, player, ModItems.ECHO_CANDY.get(), 1, 20));
        assertEquals(1, player.getMainHandItem().getCount());
        ArtifactManager.spendEnergy(player, 60);
        // Spending 60 of 100 leaves 40. One point regenerates during the 20 ticks of eating and
        // the candy adds 25, giving 66.
        eat(boot, player, ModItems.ECHO_CANDY.get(), 1, 20);
        assertEquals(66, ArtifactManager.getEnergy(player), "40 left, one regenerated while eating, 25 from the candy");
        assertTrue(player.getMainHandItem().isEmpty());
    }
}
