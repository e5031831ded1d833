/*
 * Checks the main bosses' arenas in the Echo Realm by booting a fresh server per test, logging
 * players in and driving everything through teleports, ticks and simulated right-clicks. The
 * helpers build on one another: arena locates a generated arena and its altar, bosses lists that
 * arena's boss entities inside its box, useAltar clicks the altar and returns the chat message it
 * caused, slay kills a boss by repeated strikes, and items counts dropped items around the altar.
 * The first test walks the three arenas in order and then waits out the cooldown, so each later
 * assertion depends on the world state the earlier steps left behind.
 */
package cn.calnelor.unknown_echoes.world.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.ability.EchoAbilityManager;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.ability.EchoPermission;
import cn.calnelor.unknown_echoes.block.beacon.DeepEchoTeleporter;
import cn.calnelor.unknown_echoes.block.beacon.EchoBeaconBlock;
import cn.calnelor.unknown_echoes.entity.boss.AbyssWatcher;
import cn.calnelor.unknown_echoes.entity.boss.ForgottenColossus;
import cn.calnelor.unknown_echoes.entity.boss.MirrorGuardian;
import cn.calnelor.unknown_echoes.entity.boss.RechallengeBoundBoss;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The main bosses' arenas in the Echo Realm: a player walking in meets the arena's boss; one who
 * slays it gets its echo at the altar, which otherwise summons the boss again once the altar's
 * cooldown has run out.
 */
class BossRechallengeTest {
    /**
     * path is the structure path handed to BeaconStructureTest.visit; messages is the whole
     * translation-key prefix, to which the tests append "active", "cooldown" or "failed"; box is
     * the structure's bounding box; altar is the first altar block found in it.
     */
    private record Arena(String path, Class<? extends Mob> boss, String messages, BoundingBox box, BlockPos altar) {
    }

    /** Visits the arena nearest the Echo Realm's origin and finds its altar. */
    private static Arena arena(ExampleBoot boot, ServerPlayer player, String path, Class<? extends Mob> boss, String messages) {
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        // The StructureStart returned here supplies the box that is scanned for the altar below.
        StructureStart start = BeaconStructureTest.visit(boot, player, realm, path);
        BoundingBox box = start.getBoundingBox();
        // Scans every block of the inclusive box; betweenClosed hands out one reused mutable
        // position, which is why the match is copied with immutable() before it is stored.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            Block block = realm.getBlockState(pos).getBlock();
            // Any of the three altar blocks counts, and the first one met in scan order wins, so
            // an arena is expected to hold a single altar.
            if (block == ModBlocks.REWARD_ALTAR.get() || block == ModBlocks.TIDE_CORE_ALTAR.get() || block == ModBlocks.TRUE_SIGHT_ALTAR.get()) {
                // For example, messages "colossus" becomes the prefix
                // "message.unknown_echoes.colossus_rechallenge.".
                return new Arena(path, boss, "message.unknown_echoes." + messages + "_rechallenge.", box, pos.immutable());
            }
        }
        // Failing here fails the test outright, rather than handing the caller a null altar.
        throw new AssertionError("no altar in " + path);
    }

    private static List<Mob> bosses(ServerLevel level, Arena arena) {
        BoundingBox box = arena.box();
        List<Mob> found = new ArrayList<>();
        // BoundingBox maxima are inclusive block coordinates, so adding 1 makes the AABB cover the
        // last block's full extent; the class predicate also accepts subclasses of the boss type.
        for (Entity entity : level.getEntities(null, new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1),
                arena.boss()::isInstance)) {
            found.add((Mob) entity);
        }
        return found;
    }

    /** Stands beside the altar and uses it with an empty hand; the message shown, if any. */
    private static Component useAltar(ServerPlayer player, ServerLevel level, BlockPos altar) {
        // Places the player two blocks south of the altar's centre at its height, close enough to
        // reach it.
        player.teleportTo(level, altar.getX() + 0.5D, altar.getY(), altar.getZ() + 2.5D, 0.0F, 0.0F);
        // The message count is taken first so that only a message produced by this click is
        // returned; if none arrives, the result is null.
        int before = player.receivedMessages.size();
        // An empty stack on the main hand, aimed at the altar's top face, simulates an ordinary
        // bare-handed right-click.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false));
        // getLast is the newest message; comparing sizes keeps an older message from being
        // mistaken for the altar's reply.
        return player.receivedMessages.size() > before ? player.receivedMessages.getLast() : null;
    }

    /** A player logged in, in creative mode, so that the bosses leave it be. */
    private static ServerPlayer creative(ExampleBoot boot, String name) {
        ServerPlayer player = boot.login(name);
        // Every test player except the one in the altar-removal test is made this way.
        player.setGameMode(GameType.CREATIVE);
        return player;
    }

    /** The player, with a fresh oathblade, strikes the boss from beside it until it dies. */
    private static void slay(ExampleBoot boot, ServerPlayer player, Mob boss) {
        // Replaces whatever the player held, so each slaying starts with a new oathblade.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ECHO_OATHBLADE.get()));
        // Gives up after 100 strikes, and stops early once the boss is dead or dying; the
        // assertion below then fails the test if it still lives.
        for (int hit = 0; hit < 100 && !boss.isDeadOrDying(); hit++) {
            // The boss moves between strikes, so the player is put two blocks east of it again
            // before each attack.
            player.teleportTo((ServerLevel) boss.level(), boss.getX() + 2.0D, boss.getY(), boss.getZ(), 0.0F, 0.0F);
            // Ticking between strikes lets the world advance and lets the player's attack charge
            // refill before the next hit.
            boot.tick(13);
            player.attack(boss);
        }
        assertTrue(boss.isDeadOrDying());
    }

    private static int items(ServerLevel level, Arena arena, Item item) {
        // inflate(64) grows the one-block box around the altar into a 129-block cube, wide enough
        // to catch a core dropped anywhere in the arena.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(arena.altar()).inflate(64.0D), entity -> entity.getItem().is(item)).size();
    }

    @Test
    void eachArenaBossSlainGivesItsSlayerTheEchoAtTheAltarAndTheEchoesOpenDeepEchoes() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        ServerPlayer hero = creative(boot, "Challenger");
        ServerPlayer bystander = creative(boot, "Bystander");
        // The hero visits all three arenas in turn; index i ties each arena to its entry in echoes
        // and cores, so the three lists must stay in the same order.
        List<Arena> arenas = List.of(arena(boot, hero, "memory_pillar_courtyard", ForgottenColossus.class, "colossus"),
                arena(boot, hero, "sunken_temple", AbyssWatcher.class, "watcher"),
                arena(boot, hero, "mirror_temple", MirrorGuardian.class, "guardian"));
        List<EchoAbilityType> echoes = List.of(EchoAbilityType.WIND_ECHO, EchoAbilityType.TIDE_ECHO, EchoAbilityType.TRUE_SIGHT_ECHO);
        List<Item> cores = List.of(ModItems.COLOSSUS_MEMORY_CORE.get(), ModItems.TIDE_CORE.get(), ModItems.MIRROR_GUARDIAN_CORE.get());

        for (int i = 0; i < arenas.size(); i++) {
            Arena arena = arenas.get(i);
            // The hero stands two blocks south of the altar and the bystander four, both inside
            // the arena, and 20 ticks later the arena's boss should be present.
            hero.teleportTo(realm, arena.altar().getX() + 0.5D, arena.altar().getY(), arena.altar().getZ() + 2.5D, 0.0F, 0.0F);
            bystander.teleportTo(realm, arena.altar().getX() + 0.5D, arena.altar().getY(), arena.altar().getZ() + 4.5D, 0.0F, 0.0F);
            boot.tick(20);
            List<Mob> first = bosses(realm, arena);
            assertEquals(1, first.size(), "walking into the " + arena.path() + " meets its boss");
            // While the boss lives, clicking the altar only reports the active key.
            assertEquals(arena.messages() + "active", useAltar(hero, realm, arena.altar()).getKey());
            slay(boot, hero, first.getFirst());
            // Exactly one core: the drop is counted within 64 blocks of the altar.
            assertEquals(1, items(realm, arena, cores.get(i)), "the boss's core lies on the ground");

            // After the kill the slayer's click is silent, but it grants the echo and plays the
            // respawn-anchor sound as the absorb ceremony.
            assertNull(useAltar(hero, realm, arena.altar()));
            assertTrue(EchoAbilityManager.hasAbility(hero, echoes.get(i)));
            assertEquals(SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, realm.playedSounds.getLast().sound(), "the absorb ceremony");
            // The bystander never struck the boss, so the altar answers with the cooldown key,
            // whose first argument is the time left: 24,000 ticks at 20 per second gives 1200
            // seconds.
            Component cooldown = useAltar(bystander, realm, arena.altar());
            assertEquals(arena.messages() + "cooldown", cooldown.getKey(), "one who did not fight only asks for the boss");
            assertEquals(1200L, cooldown.getArgs()[0], "a day of cooldown, in seconds");
            assertFalse(EchoAbilityManager.hasAbility(bystander, echoes.get(i)));
            // After 20 more ticks the dead boss's body has been removed from the arena.
            boot.tick(20);
            assertTrue(bosses(realm, arena).isEmpty(), "the body leaves after its death ticks");
        }

        // An altar placed by hand in the overworld at (3, 64, 3) lies in no arena; a REWARD_ALTAR
        // answers with the colossus prefix.
        BlockPos stray = new BlockPos(3, 64, 3);
        boot.overworld().setBlock(stray, ModBlocks.REWARD_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.unknown_echoes.colossus_rechallenge.failed", useAltar(bystander, boot.overworld(), stray).getKey(),
                "an altar outside its arena summons nothing");

        // 24,000 ticks is the 1200-second cooldown reported above, so every altar is ready again.
        boot.tick(24_000);
        for (Arena arena : arenas) {
            // The echo holder's click summons a fresh boss without any message; the boss records
            // this altar as its rechallenge altar, and the bystander then sees the active key.
            assertNull(useAltar(hero, realm, arena.altar()), "the echo's holder summons the boss again, silently");
            List<Mob> summoned = bosses(realm, arena);
            assertEquals(1, summoned.size(), arena.path());
            assertEquals(arena.altar(), ((RechallengeBoundBoss) summoned.getFirst()).rechallengeAltar());
            assertEquals(arena.messages() + "active", useAltar(bystander, realm, arena.altar()).getKey());
        }

        StructureStart resonance = BeaconStructureTest.visit(boot, hero, boot.overworld(), "resonance_beacon");
        // The resonance beacon is taken to stand 15, 4 and 15 blocks from the structure's minimum
        // corner; it is clicked once, and its reply is not checked.
        BlockPos resonanceBeacon = new BlockPos(resonance.getBoundingBox().minX() + 15, resonance.getBoundingBox().minY() + 4, resonance.getBoundingBox().minZ() + 15);
        useAltar(hero, boot.overworld(), resonanceBeacon);
        StructureStart abyss = BeaconStructureTest.visit(boot, hero, realm, "abyss_beacon");
        // The abyss beacon is taken to stand at offset (24, 5, 24) from its structure's minimum
        // corner.
        BlockPos abyssBeacon = new BlockPos(abyss.getBoundingBox().minX() + 24, abyss.getBoundingBox().minY() + 5, abyss.getBoundingBox().minZ() + 24);
        // Four clicks (calibration 0 to 3), each followed by 63 ticks, end with the hero moved
        // into the Deep Echoes level, which needs all three echoes.
        for (int calibration = 0; calibration <= 3; calibration++) {
            useAltar(hero, realm, abyssBeacon);
            boot.tick(63);
        }
        assertSame(boot.server.getLevel(DeepEchoTeleporter.DEEP_ECHOES), hero.serverLevel(), "wind, tide and true sight calibrated");
    }

    @Test
    void aDefeatCountsOnlyForStrikersInTheRewardRadiusAndEachAltarReadsItsOwnBoss() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        ServerPlayer deserter = creative(boot, "Deserter");
        ServerPlayer slayer = creative(boot, "Slayer");
        Arena arena = arena(boot, slayer, "memory_pillar_courtyard", ForgottenColossus.class, "colossus");
        slayer.teleportTo(realm, arena.altar().getX() + 0.5D, arena.altar().getY(), arena.altar().getZ() + 2.5D, 0.0F, 0.0F);
        boot.tick(20);
        Mob colossus = bosses(realm, arena).getFirst();
        // The deserter strikes once from two blocks away and is then moved 100 blocks east,
        // outside the reward radius, before the slayer finishes the colossus.
        deserter.teleportTo(realm, colossus.getX() + 2.0D, colossus.getY(), colossus.getZ(), 0.0F, 0.0F);
        deserter.attack(colossus);
        deserter.teleportTo(realm, colossus.getX() + 100.0D, colossus.getY(), colossus.getZ(), 0.0F, 0.0F);
        slay(boot, slayer, colossus);
        // After the killing blow plus 19 ticks the body is still in the world, while the defeat is
        // already recorded for the slayer alone.
        boot.tick(19);
        assertFalse(colossus.isRemoved(), "the body lies through its death ticks");
        assertTrue(EchoAbilityManager.hasDefeatedBoss(slayer, EchoPermission.FORGOTTEN_COLOSSUS_ID));
        assertFalse(EchoAbilityManager.hasDefeatedBoss(deserter, EchoPermission.FORGOTTEN_COLOSSUS_ID), "struck, but gone beyond the radius");

        // A tide-core altar placed by hand outside any arena answers with the watcher prefix's
        // failed key, and the colossus kill grants no tide echo.
        BlockPos tideAltar = new BlockPos(3, 64, 3);
        boot.overworld().setBlock(tideAltar, ModBlocks.TIDE_CORE_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.unknown_echoes.watcher_rechallenge.failed", useAltar(slayer, boot.overworld(), tideAltar).getKey());
        assertFalse(EchoAbilityManager.hasAbility(slayer, EchoAbilityType.TIDE_ECHO), "the colossus's defeat gives no tide");

        boot.tick(24_000);
        // After the cooldown, the deserter's click leaves a colossus in the arena, which is then
        // killed outright by generic damage, with no player striking it.
        useAltar(deserter, realm, arena.altar());
        bosses(realm, arena).getFirst().hurt(realm.damageSources().generic(), Float.MAX_VALUE);
        assertEquals(1, items(realm, arena, ModItems.COLOSSUS_MEMORY_CORE.get()), "a boss no player struck drops no core");
    }

    @Test
    void aBoundBossIsRemovedWhenACopyReturnsOrItsAltarIsBroken() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        ServerPlayer player = boot.login("Witness");
        Arena arena = arena(boot, player, "mirror_temple", MirrorGuardian.class, "guardian");
        player.teleportTo(realm, arena.altar().getX() + 0.5D, arena.altar().getY(), arena.altar().getZ() + 2.5D, 0.0F, 0.0F);
        boot.tick(20);
        MirrorGuardian guardian = (MirrorGuardian) bosses(realm, arena).getFirst();

        // A saved copy read back (as from a chunk saved twice) keeps its altar but not the altar's slot.
        MirrorGuardian copy = (MirrorGuardian) guardian.getType().create(realm);
        copy.load(guardian.saveWithoutId(new CompoundTag()));
        copy.setPos(guardian.getX() + 4.0D, guardian.getY(), guardian.getZ());
        assertEquals(arena.altar(), copy.rechallengeAltar());
        // Adding the copy leaves it removed at once, and the altar's arena still holds only the
        // original guardian.
        realm.addFreshEntity(copy);
        assertTrue(copy.isRemoved(), "the altar keeps the guardian it recorded");
        assertEquals(List.of(guardian), bosses(realm, arena));

        // Breaking the altar block (not as a piston move) removes the bound guardian within one
        // tick.
        realm.removeBlock(arena.altar(), false);
        boot.tick(1);
        assertTrue(guardian.isRemoved(), "a boss whose altar is gone leaves");
    }
}
