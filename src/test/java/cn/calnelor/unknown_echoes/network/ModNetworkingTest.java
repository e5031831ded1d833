/*
 * Drives a simulated client through ClientRun and checks that its key presses and jumps reach the
 * server and that server state or effects come back to the client. Each test builds a fresh
 * ClientRun, sets up the server player (held items, armour, unlocked abilities, ground contact),
 * and advances the server with run.boot.tick. It then presses keys with run.press or holds them
 * with setDown. Assertions read server-side results, such as energy, effects, persistent data,
 * velocity and inventory, alongside client-side results, such as the cooldown cache, the flight
 * flag, shown messages, the open screen and rendered fills. Key mappings and other state in
 * ClientGameEvents and ClientAbilityCooldownCache are static, so a test reads them directly and
 * must leave any key it holds down released.
 */
package cn.calnelor.unknown_echoes.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ClientRun;
import cn.calnelor.unknown_echoes.RealmTestSupport;
import cn.calnelor.unknown_echoes.ability.DeepEchoAbilityHandler;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.client.ClientAbilityCooldownCache;
import cn.calnelor.unknown_echoes.client.ClientGameEvents;
import cn.calnelor.unknown_echoes.client.gui.overview.EchoOverviewScreen;
import cn.calnelor.unknown_echoes.entity.boss.BossFx;
import cn.calnelor.unknown_echoes.entity.mob.LostTraveler;
import cn.calnelor.unknown_echoes.item.weapon.WeaponSkill;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The client's keys, through the payloads' codecs and ModNetworking, to the server's handlers;
 * and the server's payloads back to the client.
 */
class ModNetworkingTest {
    /** A weapon with a primary skill only, which notes the hand of each activation. */
    private static final class Blade extends Item implements WeaponSkill {
        /**
         * Each hand passed to activateSkill is appended in call order, so the list's contents show
         * which hand acted and its size counts activations.
         */
        final List<InteractionHand> uses = new ArrayList<>();

        Blade() {
            super(new Item.Properties());
        }

        /**
         * Blade overrides only this method and always succeeds, so a press of the secondary skill
         * key is expected to leave uses unchanged.
         */
        @Override
        public boolean activateSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand) {
            this.uses.add(hand);
            return true;
        }
    }

    /**
     * The gravity key is tried while locked and then after unlocking. The item skill keys are then
     * tried with a chisel held, after one tick has passed since equipping it.
     */
    @Test
    void abilityAndItemSkillKeysRunTheirSkills() {
        ClientRun run = new ClientRun("Skills");
        run.press(ClientGameEvents.GRAVITY_ATTUNE);
        // The press comes before unlockAbility, so the locked message is the only one.
        assertEquals("[message.unknown_echoes.gravity_active.locked]", run.messages());
        EchoAbilityManager.unlockAbility(run.player, EchoAbilityType.GRAVITY_ECHO);
        run.press(ClientGameEvents.GRAVITY_ATTUNE);
        // Energy is read straight after the press; 70 is what the activation is expected to leave.
        assertEquals(70, ArtifactManager.getEnergy(run.player), "the field took its energy");
        assertTrue(ClientAbilityCooldownCache.hasGravityCooldown(), "the cooldown reached the client");

        run.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ARCHIVE_CHISEL.get()));
        run.boot.tick(1);
        run.press(ClientGameEvents.ITEM_ALTERNATE_SKILL);
        // Haste stays absent, which shows the alternate key neither ran a skill nor fell back to
        // the active one.
        assertFalse(run.player.hasEffect(MobEffects.DIG_SPEED), "no alternate skill, and no fallback to the skill");
        run.press(ClientGameEvents.ITEM_ACTIVE_SKILL);
        assertTrue(run.player.hasEffect(MobEffects.DIG_SPEED));
    }

    /**
     * 1000 damage kills the player outright, and twenty ticks pass before the player list respawns
     * them.
     */
    @Test
    void afterDeathAndRespawnTheGravityKeyReachesTheRespawnedPlayer() {
        ClientRun run = new ClientRun("Phoenix");
        EchoAbilityManager.unlockAbility(run.player, EchoAbilityType.GRAVITY_ECHO);
        run.player.hurt(run.player.damageSources().generic(), 1000.0F);
        run.boot.tick(20);
        // respawn answers a new ServerPlayer, and the assertions query that object, so the key
        // must act on the current player and not the dead run.player.
        ServerPlayer respawned = run.boot.server.getPlayerList().respawn(run.player, false);
        run.press(ClientGameEvents.GRAVITY_ATTUNE);
        assertTrue(DeepEchoAbilityHandler.isGravityAttuned(respawned));
        assertTrue(ClientAbilityCooldownCache.hasGravityCooldown(), "the cooldown reached the client");
    }

    /**
     * The oathblade shows both skill keys working. The Blade then shows off-hand use, the
     * one-activation-per-tick limit and a missing secondary skill.
     */
    @Test
    void weaponSkillsActOnceATickForTheHandHoldingTheWeapon() {
        ClientRun run = new ClientRun("Blades");
        run.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_OATHBLADE.get()));
        run.player.setHealth(10.0F);
        run.boot.tick(1);
        run.press(ClientGameEvents.WEAPON_SKILL);
        run.press(ClientGameEvents.WEAPON_SECONDARY_SKILL);
        // Each skill records a deadline under its own persistent-data key, and a value above zero
        // means the skill ran.
        assertTrue(run.player.getPersistentData().getLong("ue_weapon_skill_echo_oathblade_primary_until") > 0L);
        assertTrue(run.player.getPersistentData().getLong("ue_weapon_skill_echo_oathblade_secondary_until") > 0L);

        // The main hand is emptied, so the off hand holds the only weapon and OFF_HAND is the hand
        // expected in uses.
        run.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Blade blade = new Blade();
        run.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(blade));
        run.boot.tick(1);
        // Going down and up without a tick leaves a press pending, and the run.press that follows
        // is a second press in the same tick. Between them, uses records a single activation.
        ClientGameEvents.WEAPON_SKILL.setDown(true);
        ClientGameEvents.WEAPON_SKILL.setDown(false);
        run.press(ClientGameEvents.WEAPON_SKILL);
        assertEquals(List.of(InteractionHand.OFF_HAND), blade.uses, "the second press of the tick is turned away");
        // uses growing from one to two shows that this later primary press acted, while the
        // secondary press added nothing.
        run.press(ClientGameEvents.WEAPON_SKILL);
        run.press(ClientGameEvents.WEAPON_SECONDARY_SKILL);
        assertEquals(2, blade.uses.size(), "a weapon without a secondary skill does nothing");
    }

    /**
     * A 3 by 3 wall of bricks is built at z 3, spanning x -1 to 1 and y 64 to 66, and its centre
     * at (0, 65, 3) is then broken in three situations.
     */
    @Test
    void theToolSkillKeyHeldMinesTheAreaAroundABrokenBlock() {
        ClientRun run = new ClientRun("Miner");
        run.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_PICKAXE.get()));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, 64, 3), new BlockPos(1, 66, 3))) {
            run.level.setBlockAndUpdate(pos, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        }
        run.boot.tick(1);
        run.player.gameMode.destroyBlock(new BlockPos(0, 65, 3));
        // With the key not held, only the broken block goes, so the count falls from 9 to 8.
        assertEquals(8, remaining(run.level));

        run.level.setBlockAndUpdate(new BlockPos(0, 65, 3), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        // One tick with the key down lets the held state reach the server before the block is
        // broken.
        ClientGameEvents.ECHO_TOOL_SKILL.setDown(true);
        run.boot.tick(1);
        run.player.gameMode.destroyBlock(new BlockPos(0, 65, 3));
        assertEquals(0, remaining(run.level), "the eight around it in the plane facing the player go too");

        // Only the centre and the block below it are refilled. With the key released, breaking the
        // centre leaves just (0, 64, 3), so the count is 1.
        run.level.setBlockAndUpdate(new BlockPos(0, 65, 3), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        run.level.setBlockAndUpdate(new BlockPos(0, 64, 3), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        ClientGameEvents.ECHO_TOOL_SKILL.setDown(false);
        run.boot.tick(1);
        run.player.gameMode.destroyBlock(new BlockPos(0, 65, 3));
        assertEquals(1, remaining(run.level), "released, one block at a time again");
    }

    /**
     * Counts the non-air blocks in the same 3 by 3 by 1 box as the test's wall, so the answer runs
     * from 0 to 9.
     */
    private static int remaining(ServerLevel level) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, 64, 3), new BlockPos(1, 66, 3))) {
            count += level.getBlockState(pos).isAir() ? 0 : 1;
        }
        return count;
    }

    /**
     * The wings sit in the chest slot and the player is in the air. A jump press must turn on both
     * the server's flying ability and the client's flag, and two ticks on the ground must turn
     * both off.
     */
    @Test
    void jumpInTheAirStartsWingsFlightAndLandingEndsIt() {
        ClientRun run = new ClientRun("Wings");
        run.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.WORLD_ECHO_WINGS.get()));
        run.player.setOnGround(false);
        run.boot.tick(1);
        run.press(run.client.options.keyJump);
        assertTrue(run.player.getAbilities().flying);
        assertTrue(ClientGameEvents.isWorldEchoFlying());
        run.player.setOnGround(true);
        run.boot.tick(2);
        assertFalse(run.player.getAbilities().flying);
        assertFalse(ClientGameEvents.isWorldEchoFlying());
    }

    /**
     * Jump is held for exactly one tick on the ground, which gives the plain 0.42 jump. The next
     * press is made in the air and still gives the 0.6 double jump.
     */
    @Test
    void aJumpFromTheGroundSpendsNoDoubleJump() {
        ClientRun run = new ClientRun("Jumper");
        EchoAbilityManager.unlockAbility(run.player, EchoAbilityType.WIND_ECHO);
        run.client.options.keyJump.setDown(true);
        run.boot.tick(1);
        run.client.options.keyJump.setDown(false);
        assertEquals(0.42D, run.player.getDeltaMovement().y, 1.0E-9D, "an ordinary jump");
        run.press(run.client.options.keyJump);
        assertEquals(0.6D, run.player.getDeltaMovement().y, 1.0E-9D, "the double jump is still there");
    }

    /**
     * Covers in order: refusal while locked, the single double jump, the glide while jump is held,
     * the end of the glide on release, and the reset on landing.
     */
    @Test
    void windMovesNeedTheWindEchoAndAllowOneDoubleJumpALeap() {
        ClientRun run = new ClientRun("Wind");
        run.player.setOnGround(false);
        run.boot.tick(1);
        run.press(run.client.options.keyJump);
        assertEquals("[message.unknown_echoes.wind_glide.locked]", shown(run));
        run.player.setDeltaMovement(0.0D, -0.6D, 0.0D);
        run.client.options.keyJump.setDown(true);
        run.boot.tick(3);
        run.client.options.keyJump.setDown(false);
        // shown cleared the earlier message, so three ticks of held jump while falling add exactly
        // one locked message.
        assertEquals("[message.unknown_echoes.wind_glide.locked]", shown(run), "a refused glide is not asked for again while jump is held");

        EchoAbilityManager.unlockAbility(run.player, EchoAbilityType.WIND_ECHO);
        // The first press after unlocking is the double jump, giving a vertical speed of 0.6. A
        // second press in the same flight is refused with the used message.
        run.press(run.client.options.keyJump);
        assertEquals(0.6D, run.player.getDeltaMovement().y, 1.0E-9D);
        run.press(run.client.options.keyJump);
        assertEquals("[message.unknown_echoes.wind_glide.used]", shown(run));

        run.player.setDeltaMovement(0.0D, -0.6D, 0.0D);
        run.client.options.keyJump.setDown(true);
        run.boot.tick(2);
        // After two ticks of falling at -0.6 with jump held, the vertical speed is -0.08.
        assertEquals(-0.08D, run.player.getDeltaMovement().y, 1.0E-9D, "held while falling, the glide slows the fall");
        run.client.options.keyJump.setDown(false);
        run.boot.tick(1);
        // After release and one more tick, a speed of -0.6 set before the next tick is still -0.6
        // after it, so the glide has stopped.
        run.player.setDeltaMovement(0.0D, -0.6D, 0.0D);
        run.boot.tick(1);
        assertEquals(-0.6D, run.player.getDeltaMovement().y, 1.0E-9D);

        // One tick on the ground, then one in the air, before the press. A double jump of 0.6
        // shows that landing restored it.
        run.player.setOnGround(true);
        run.boot.tick(1);
        run.player.setOnGround(false);
        run.boot.tick(1);
        run.press(run.client.options.keyJump);
        assertEquals(0.6D, run.player.getDeltaMovement().y, 1.0E-9D, "landing gives the double jump back");
    }

    /**
     * Joins the strings of the client player's shown messages in the List toString form, for
     * example "[a]", and then clears them. Each call therefore reports only the messages added
     * since the previous call.
     */
    private static String shown(ClientRun run) {
        String shown = run.client.player.shownMessages.stream().map(message -> message.getString()).toList().toString();
        run.client.player.shownMessages.clear();
        return shown;
    }

    /**
     * Opening the trader shows a screen with two rows, and the first row's button is used as the
     * trade.
     */
    @Test
    void aLostTravelerTradesWhatThePlayerCanPayAndIsForgottenWhenItsScreenClosesOrItIsGone() {
        ClientRun run = new ClientRun("Buyer");
        LostTraveler trader = RealmTestSupport.spawn(run.level, ModEntities.LOST_TRAVELER.get(), 2.5, 0.5);
        run.player.interactOn(trader, InteractionHand.MAIN_HAND);
        EchoOverviewScreen screen = assertInstanceOf(EchoOverviewScreen.class, run.client.screen);
        assertEquals(2, screen.children().size());

        // The slot starts with 12 shards. One trade succeeds and the second is refused, and 4
        // shards remain, so the trade took 8 and gave one echo core.
        run.player.getInventory().items.set(5, new ItemStack(ModItems.ECHO_SHARD.get(), 12));
        run.boot.tick(1);
        screen.children().getFirst().onPress();
        assertEquals("[message.unknown_echoes.trade.done]", run.messages());
        run.boot.tick(1);
        screen.children().getFirst().onPress();
        assertEquals("[message.unknown_echoes.trade.cannot_afford]", run.messages());
        assertEquals(4, run.player.getInventory().items.get(5).getCount());
        assertEquals(1, run.player.getInventory().items.stream().filter(stack -> stack.is(ModItems.ECHO_CORE.get())).count());

        // The trader is moved to x 11.5 and 8 shards are offered in slot 6. The press yields no
        // message and the shards stay untouched.
        trader.setPos(11.5, 64, 0.5);
        run.player.getInventory().items.set(6, new ItemStack(ModItems.ECHO_SHARD.get(), 8));
        run.boot.tick(1);
        screen.children().getFirst().onPress();
        assertEquals("[]", run.messages(), "a trader out of reach makes no trade");
        assertEquals(8, run.player.getInventory().items.get(6).getCount());

        // With the screen closed, the overview key opens a screen with no rows. Opening the trader
        // again brings back two rows, and discarding it plus one tick removes them from the open
        // screen.
        run.client.setScreen(null);
        run.press(ClientGameEvents.OVERVIEW);
        assertTrue(run.client.screen.children().isEmpty(), "the closed trader's rows are gone from the next screen");
        run.player.interactOn(trader, InteractionHand.MAIN_HAND);
        assertEquals(2, run.client.screen.children().size());
        trader.discard();
        run.boot.tick(1);
        assertTrue(run.client.screen.children().isEmpty(), "a trader gone takes its rows along");
    }

    /**
     * The test expects its client to lie outside the 30 radius of an impact at x 300 and inside
     * the radius of one at x 4.
     */
    @Test
    void aBossImpactShakesAndTintsOnlyTheClientsWithinItsRadius() {
        ClientRun run = new ClientRun("Witness");
        BossFx.cinematicImpact(run.level, new Vec3(300.0D, 64.0D, 0.0D), 30.0D, 0.9F, 10, 0x7C4DC3);
        run.boot.tick(1);
        assertTrue(run.client.render(0.5F).fills().isEmpty());
        assertEquals(0.0F, run.client.gameRenderer.getMainCamera().getRoll());

        BossFx.cinematicImpact(run.level, new Vec3(4.0D, 64.0D, 0.0D), 30.0D, 0.9F, 10, 0x7C4DC3);
        run.boot.tick(1);
        // The near impact renders 13 fills and sets a non-zero camera roll.
        assertEquals(13, run.client.render(0.5F).fills().size(), "a wash and three framed bands");
        assertNotEquals(0.0F, run.client.gameRenderer.getMainCamera().getRoll());
        // Ten ticks match the impact's int argument, and afterwards the roll is back to zero.
        run.boot.tick(10);
        run.client.render(0.5F);
        assertEquals(0.0F, run.client.gameRenderer.getMainCamera().getRoll(), "the shake is over");
    }
}
