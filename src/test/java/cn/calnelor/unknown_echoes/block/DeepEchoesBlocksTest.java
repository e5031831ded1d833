/*
 * Plays through the Deep Echoes progression as the server dispatches block use. A resonance beacon
 * takes the player to the Echo Realm, and three calibrations at the abyss beacon unlock entry.
 * Entry builds a hall around the arrival point and records a return anchor, and the hall beacon
 * leads back. Other tests cover the order of calibration refusals, the route nodes and space
 * anchors that gate later stages, the provision brazier's one-fuel cycle, deep plants, and the
 * per-player altar scan limit; most read the single message key a use produced.
 */
package cn.calnelor.unknown_echoes.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.block.beacon.EchoBeaconBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepAltarScanLimiter;
import cn.calnelor.unknown_echoes.block.deep.DeepProvisionBrazierBlock;
import cn.calnelor.unknown_echoes.block.deep.DeepRouteNodeBlock;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The abyss beacon and the way into Deep Echoes, and the Deep Echoes route, anchor, brazier and
 * plant blocks, used by a player as the game dispatches it.
 */
class DeepEchoesBlocksTest {
    /** The abyss beacon of the Echo Realm platform, on a pedestal above a floor at y 62. */
    private static final BlockPos BEACON = new BlockPos(0, 64, 0);

    @Test
    void calibratingTheAbyssBeaconInOrderOpensDeepEchoesAndItsHallBeaconLeadsBack() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Diver");
        ServerLevel realm = echoRealmPlatform(boot);
        // This test never activates the resonance route by hand. Using this overworld beacon with
        // an empty hand is what moves the player into the realm and lets the calibrations below
        // pass the mainline check.
        boot.overworld().setBlock(new BlockPos(2, 64, 0), ModBlocks.RESONANCE_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);
        use(player, new BlockPos(2, 64, 0), ItemStack.EMPTY);
        assertSame(realm, player.serverLevel(), "the resonance beacon takes the player into the Echo Realm");

        // Calibrations go wind, tide, then true sight, each unlocked just before its use. One tick
        // after each use the particle count is sampled, and the next 62 ticks must add more
        // particles. That 63-tick gap also outlasts the settling refusal seen in the next test.
        for (EchoAbilityType ability : List.of(EchoAbilityType.WIND_ECHO, EchoAbilityType.TIDE_ECHO, EchoAbilityType.TRUE_SIGHT_ECHO)) {
            EchoAbilityManager.unlockAbility(player, ability);
            use(player, BEACON, ItemStack.EMPTY);
            boot.tick(1);
            int sent = realm.sentParticles.size();
            boot.tick(62);
            assertTrue(realm.sentParticles.size() > sent, ability + "'s calibration frames play on over the next ticks");
        }
        assertTrue(EchoPermission.canEnterDeepEchoes(player));

        // A fourth use, once entry is allowed, moves the player into Deep Echoes on the next tick
        // at x 0, z 0 of the hall. The hall beacon stands at (+5, +5), and the wind and tide route
        // nodes stand five blocks north and west, each one block above the floor.
        use(player, BEACON, ItemStack.EMPTY);
        boot.tick(1);
        ServerLevel deep = boot.server.getLevel(DeepEchoTeleporter.DEEP_ECHOES);
        assertSame(deep, player.serverLevel());
        BlockPos floor = player.blockPosition().below();
        assertEquals(new BlockPos(0, floor.getY(), 0), floor);
        assertTrue(deep.getBlockState(floor.offset(5, 1, 5)).is(ModBlocks.ABYSS_BEACON.get()));
        assertEquals(DeepRouteNodeBlock.Route.WIND, deep.getBlockState(floor.offset(0, 1, -5)).getValue(DeepRouteNodeBlock.ROUTE));
        assertEquals(DeepRouteNodeBlock.Route.TIDE, deep.getBlockState(floor.offset(-5, 1, 0)).getValue(DeepRouteNodeBlock.ROUTE));
        // The return anchor is keyed by the abyss beacon's own position, 0,64,0.
        assertTrue(EchoAbilityManager.hasActivatedMechanism(player, "abyss_return_anchor:0,64,0"));
        assertTrue(advancementDone(boot, player, "deep_echoes_entry"));

        // Using the hall beacon returns the player to the realm, standing on the y 62 floor within
        // √50 ≈ 7.1 blocks of the abyss beacon's column.
        use(player, floor.offset(5, 1, 5), ItemStack.EMPTY);
        boot.tick(1);
        assertSame(realm, player.serverLevel());
        assertEquals(63, player.blockPosition().getY());
        assertTrue(player.distanceToSqr(0.5D, 63.0D, 0.5D) <= 50.0D, "back beside the abyss beacon");

        // One block of the hall's tide arm is swapped for bricks before the player enters again.
        // Finding it tide smooth stone afterwards shows that each entry lays the hall anew.
        deep.setBlock(floor.offset(-1, 0, 1), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
        boot.tick(62);
        use(player, BEACON, ItemStack.EMPTY);
        boot.tick(1);
        assertSame(deep, player.serverLevel());
        assertTrue(deep.getBlockState(floor.offset(-1, 0, 1)).is(ModBlocks.TIDE_SMOOTH_STONE.get()), "a broken tide arm is laid again");
    }

    @Test
    void eachCalibrationIsRefusedOutOfItsRealmBeforeTheMainLineWithoutItsAbilityOrWhileSettling() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Novice");
        // An abyss beacon outside the Echo Realm answers wrong_realm before any other check.
        boot.overworld().setBlock(BEACON, ModBlocks.ABYSS_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.unknown_echoes.abyss_beacon.wrong_realm", useForMessage(player, BEACON));

        // In the realm, refusals come in order. The beacon answers mainline_required until the
        // resonance route is active, then need_wind while only tide is unlocked.
        player.teleportTo(echoRealmPlatform(boot), 2.5D, 63.0D, 0.5D, 0.0F, 0.0F);
        assertEquals("message.unknown_echoes.abyss_beacon.mainline_required", useForMessage(player, BEACON));
        EchoAbilityManager.activateBeaconRoute(player, EchoPermission.RESONANCE_BEACON_ID, EchoPermission.ECHO_REALM_ID);
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.TIDE_ECHO);
        assertEquals("message.unknown_echoes.abyss_beacon.need_wind", useForMessage(player, BEACON), "tide cannot come before wind");

        EchoAbilityManager.unlockAbility(player, EchoAbilityType.WIND_ECHO);
        // Right after the wind calibration a second use is refused as settling. The use 25 ticks
        // later goes through as the tide calibration, since 25 ticks after that the reply asks for
        // true sight rather than tide.
        use(player, BEACON, ItemStack.EMPTY);
        assertEquals("message.unknown_echoes.abyss_beacon.calibration_settling", useForMessage(player, BEACON));
        boot.tick(25);
        use(player, BEACON, ItemStack.EMPTY);
        boot.tick(25);
        assertEquals("message.unknown_echoes.abyss_beacon.need_true_sight", useForMessage(player, BEACON));
        // With true sight missing, the two calibrations done do not allow entry.
        assertFalse(EchoPermission.canEnterDeepEchoes(player));
    }

    @Test
    void withoutAReturnAnchorTheHallBeaconBringsThePlayerToTheEchoRealmAboveIt() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Tester");
        ServerLevel realm = echoRealmPlatform(boot);
        // teleportForTesting enters Deep Echoes without using the abyss beacon, so no return
        // anchor is recorded.
        DeepEchoTeleporter.teleportForTesting(player);
        boot.tick(1);
        // The hall beacon stands at (+5, +5) of the player's feet position. Without an anchor,
        // using it lands the player at that same x and z in the Echo Realm, on top of the y 62
        // floor.
        BlockPos hallBeacon = player.blockPosition().offset(5, 0, 5);

        use(player, hallBeacon, ItemStack.EMPTY);
        assertSame(realm, player.serverLevel());
        assertEquals(new BlockPos(5, 63, 5), player.blockPosition());
    }

    @Test
    void routeNodesCompleteTheFractureHallAndThreeAnchorsSetTheVoidRouteReady() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Surveyor");
        BlockPos wind = new BlockPos(0, 64, 3);
        // Outside Deep Echoes, a route node only reports dormant.
        boot.overworld().setBlock(wind, ModBlocks.DEEP_ROUTE_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.unknown_echoes.deep_route.dormant", useForMessage(player, wind));

        ServerLevel deep = boot.server.getLevel(DeepEchoTeleporter.DEEP_ECHOES);
        player.teleportTo(deep, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        // The abyss-beacon route into Deep Echoes is activated directly, without calibrating.
        EchoAbilityManager.activateBeaconRoute(player, EchoPermission.ABYSS_BEACON_ID, EchoPermission.DEEP_ECHOES_ID);
        List<BlockPos> nodes = List.of(wind, new BlockPos(3, 64, 0), new BlockPos(-3, 64, 0));
        // Each route value is placed at the list position matching its ordinal. With no ability
        // unlocked, the node at the first position answers missing_wind.
        for (DeepRouteNodeBlock.Route route : DeepRouteNodeBlock.Route.values()) {
            deep.setBlock(nodes.get(route.ordinal()), ModBlocks.DEEP_ROUTE_NODE.get().defaultBlockState()
                    .setValue(DeepRouteNodeBlock.ROUTE, route), Block.UPDATE_ALL);
        }
        assertEquals("message.unknown_echoes.deep_route.missing_wind", useForMessage(player, wind));
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.WIND_ECHO);
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.TIDE_ECHO);
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.TRUE_SIGHT_ECHO);
        // A node already used answers already_wind. Two of the three nodes leave the hall
        // incomplete, and the third both completes it and allows starting the Void Prophet.
        use(player, wind, ItemStack.EMPTY);
        assertEquals("message.unknown_echoes.deep_route.already_wind", useForMessage(player, wind));
        use(player, nodes.get(1), ItemStack.EMPTY);
        assertFalse(DeepRouteNodeBlock.hasCompletedHall(player));
        assertEquals("message.unknown_echoes.deep_route.hall_complete", useForMessage(player, nodes.get(2)));
        assertTrue(EchoPermission.canStartVoidProphet(player));
        assertTrue(advancementDone(boot, player, "fracture_hall"));

        // The three space anchors refuse as locked, and record space_anchor_locked as the last
        // failure reason. This lasts until gravity echo is unlocked and the deep:gravity_trial
        // mechanism is active.
        List<BlockPos> anchors = List.of(new BlockPos(20, 64, 0), new BlockPos(15, 64, 9), new BlockPos(25, 64, 9));
        anchors.forEach(pos -> deep.setBlock(pos, ModBlocks.SPACE_ANCHOR.get().defaultBlockState(), Block.UPDATE_ALL));
        assertEquals("message.unknown_echoes.space_anchor.locked", useForMessage(player, anchors.get(0)));
        assertEquals("space_anchor_locked", EchoAbilityManager.getData(player).getLastFailureReason());
        EchoAbilityManager.unlockAbility(player, EchoAbilityType.GRAVITY_ECHO);
        EchoAbilityManager.activateMechanism(player, "deep:gravity_trial");
        use(player, anchors.get(0), ItemStack.EMPTY);
        use(player, anchors.get(1), ItemStack.EMPTY);
        // After two anchors, the last message's first argument is the count so far, 2. The third
        // anchor completes the set and readies the void route.
        assertEquals(2, player.receivedMessages.getLast().getArgs()[0], "two of the three anchors");
        assertEquals("message.unknown_echoes.space_anchor.completed", useForMessage(player, anchors.get(2)));
        assertTrue(EchoPermission.hasVoidRouteReady(player));
        assertTrue(advancementDone(boot, player, "space_anchors"));
    }

    @Test
    void theBrazierBurnsOneFuelForPlayersNearbyAndRefusesMoreUntilItResets() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Camper");
        // The second player stands at x 20.5, about 18.6 blocks from the brazier at (2, 64, 2).
        ServerPlayer far = boot.login("Wanderer");
        far.teleportTo(boot.overworld(), 20.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        BlockPos brazier = new BlockPos(2, 64, 2);
        boot.overworld().setBlock(brazier, ModBlocks.DEEP_PROVISION_BRAZIER.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.unknown_echoes.deep_provision_brazier.hint", useForMessage(player, brazier));

        ItemStack fuel = new ItemStack(ModItems.FOLDED_SPOREBLOOM.get(), 2);
        // useItemOn works on the caller's own two-item stack, so consumption shows as 2 becoming
        // 1. The folded sporebloom sets the FOLDED mode and gives speed for EFFECT_TICKS, plus
        // haste.
        use(player, brazier, fuel);
        assertEquals(1, fuel.getCount());
        assertEquals(DeepProvisionBrazierBlock.Mode.FOLDED, boot.overworld().getBlockState(brazier).getValue(DeepProvisionBrazierBlock.MODE));
        assertEquals(DeepProvisionBrazierBlock.EFFECT_TICKS, player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        assertTrue(player.hasEffect(MobEffects.DIG_SPEED));
        assertFalse(far.hasEffect(MobEffects.MOVEMENT_SPEED), "only players within eight blocks");
        // The remaining fuel goes back in hand. While burning, the brazier answers cooling and
        // takes nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, fuel);
        assertEquals("message.unknown_echoes.deep_provision_brazier.cooling", useForMessage(player, brazier));
        assertEquals(1, fuel.getCount(), "a burning brazier keeps the fuel");

        // After ACTIVE_TICKS the brazier returns to IDLE. A creative player then lights it with
        // hush thorn, gains invisibility, and the stack does not shrink.
        boot.tick(DeepProvisionBrazierBlock.ACTIVE_TICKS);
        assertEquals(DeepProvisionBrazierBlock.Mode.IDLE, boot.overworld().getBlockState(brazier).getValue(DeepProvisionBrazierBlock.MODE));
        player.setGameMode(GameType.CREATIVE);
        ItemStack thorn = new ItemStack(ModItems.HUSH_THORN.get());
        use(player, brazier, thorn);
        assertEquals(1, thorn.getCount(), "creative players keep their fuel");
        assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
    }

    @Test
    void deepPlantsGrowOnTheirGroundAndGiveTheirItemToBoneMealAndToAnEmptyHand() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Gardener");
        ServerLevel level = boot.overworld();
        BlockPos ground = new BlockPos(1, 63, 1);
        // Abyssal stone and dirt take the voidcap but echo stone bricks do not. Of three voidcaps,
        // two are planted and the brick attempt returns FAIL.
        level.setBlock(ground, ModBlocks.ABYSSAL_STONE.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos bricks = ground.offset(1, 0, 0);
        BlockPos dirt = ground.offset(-1, 0, 0);
        level.setBlock(bricks, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack voidcaps = new ItemStack(ModItems.VOIDCAP.get(), 3);
        assertEquals(InteractionResult.FAIL, use(player, bricks, voidcaps));
        use(player, ground, voidcaps);
        use(player, dirt, voidcaps);
        assertTrue(level.getBlockState(ground.above()).is(ModBlocks.VOIDCAP.get()));
        assertTrue(level.getBlockState(dirt.above()).is(ModBlocks.VOIDCAP.get()), "soil takes every plant");
        assertEquals(1, voidcaps.getCount());

        // Bone meal on the planted voidcap uses one meal, leaves the plant standing and adds one
        // voidcap item to the inventory.
        ItemStack meal = new ItemStack(Items.BONE_MEAL, 2);
        use(player, ground.above(), meal);
        assertEquals(1, meal.getCount());
        assertTrue(level.getBlockState(ground.above()).is(ModBlocks.VOIDCAP.get()), "bone meal leaves the plant");
        assertEquals(1, count(player, ModItems.VOIDCAP.get()));

        // Using the plant with an empty hand removes it and gives a second voidcap.
        use(player, ground.above(), ItemStack.EMPTY);
        assertTrue(level.getBlockState(ground.above()).isAir());
        assertEquals(2, count(player, ModItems.VOIDCAP.get()));
    }

    @Test
    void theAltarScanLimiterAllowsOneScanInTenTicksAndForgetsAPlayerWhoLeaves() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Scanner");
        // A second scan in the same tick is refused, while logging out and back in under the same
        // name clears the limit. After that fresh scan, nine ticks still refuse and the tenth
        // allows again.
        assertTrue(DeepAltarScanLimiter.allow(player));
        assertFalse(DeepAltarScanLimiter.allow(player));
        boot.server.logout(player);
        ServerPlayer back = boot.login("Scanner");
        assertTrue(DeepAltarScanLimiter.allow(back));
        boot.tick(9);
        assertFalse(DeepAltarScanLimiter.allow(back));
        boot.tick(1);
        assertTrue(DeepAltarScanLimiter.allow(back));
    }

    /** A floor at y 62 of the Echo Realm with the abyss beacon on a pedestal above its centre. */
    private static ServerLevel echoRealmPlatform(ExampleBoot boot) {
        // The floor covers x and z from −6 to 6, 169 bricks in all, so the (5, 5) landing and the
        // near-centre return points tested above have ground under them.
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                realm.setBlock(new BlockPos(x, 62, z), ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The pedestal at y 63 lifts the beacon to y 64, the position in BEACON.
        realm.setBlock(BEACON.below(), ModBlocks.ECHO_CLIFF_STONE.get().defaultBlockState(), Block.UPDATE_ALL);
        realm.setBlock(BEACON, ModBlocks.ABYSS_BEACON.get().defaultBlockState(), Block.UPDATE_ALL);
        return realm;
    }

    /** The player uses the stack (in the main hand) on the top of the block. */
    private static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        // useItemOn is handed the caller's own stack, so tests can read its count afterwards to
        // see what the use consumed.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Uses the block with what is in hand and answers the message it showed. */
    private static String useForMessage(ServerPlayer player, BlockPos pos) {
        // Requiring exactly one new message makes the test fail on a silent use, or on one that
        // sends two messages, rather than return a stale key.
        int shown = player.receivedMessages.size();
        use(player, pos, player.getMainHandItem());
        assertEquals(shown + 1, player.receivedMessages.size());
        return player.receivedMessages.getLast().getKey();
    }

    private static boolean advancementDone(ExampleBoot boot, ServerPlayer player, String path) {
        // Looks up the mod's advancement by path and reports whether the player's progress on it
        // is complete.
        return player.getAdvancements().getOrStartProgress(boot.advancements.get(UnknownEchoes.id(path))).isDone();
    }

    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        // Sums counts over the inventory's main item list, so several partial stacks of the item
        // add up.
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
