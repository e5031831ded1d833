package cn.calnelor.unknown_echoes.world.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.block.beacon.EchoBeaconBlock;
import cn.calnelor.unknown_echoes.entity.boss.AbyssWatcher;
import cn.calnelor.unknown_echoes.entity.boss.ForgottenColossus;
import cn.calnelor.unknown_echoes.entity.boss.MirrorGuardian;
import cn.calnelor.unknown_echoes.entity.boss.RechallengeBoundBoss;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The main bosses' arenas in the Echo Realm: a player walking in meets the arena's boss, and its
 * altar summons it again once it is defeated and the altar's cooldown has run out.
 */
class BossRechallengeTest {
    private record Arena(String path, Class<? extends Mob> boss, String messages, BoundingBox box, BlockPos altar) {
    }

    /** Visits the arena nearest the Echo Realm's origin and finds its altar. */
    private static Arena arena(ExampleBoot boot, ServerPlayer player, String path, Class<? extends Mob> boss, String messages) {
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        StructureStart start = BeaconStructureTest.visit(boot, player, realm, path);
        BoundingBox box = start.getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()), new BlockPos(box.maxX(), box.maxY(), box.maxZ()))) {
            Block block = realm.getBlockState(pos).getBlock();
            if (block == ModBlocks.REWARD_ALTAR.get() || block == ModBlocks.TIDE_CORE_ALTAR.get() || block == ModBlocks.TRUE_SIGHT_ALTAR.get()) {
                return new Arena(path, boss, "message.unknown_echoes." + messages + "_rechallenge.", box, pos.immutable());
            }
        }
        throw new AssertionError("no altar in " + path);
    }

    private static List<Mob> bosses(ServerLevel level, Arena arena) {
        BoundingBox box = arena.box();
        List<Mob> found = new ArrayList<>();
        for (Entity entity : level.getEntities(null, new AABB(box.minX(), box.minY(), box.minZ(), box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1),
                arena.boss()::isInstance)) {
            found.add((Mob) entity);
        }
        return found;
    }

    /** Stands beside the altar and uses it with an empty hand; the message shown, if any. */
    private static Component useAltar(ServerPlayer player, ServerLevel level, BlockPos altar) {
        player.teleportTo(level, altar.getX() + 0.5D, altar.getY(), altar.getZ() + 2.5D, 0.0F, 0.0F);
        int before = player.receivedMessages.size();
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false));
        return player.receivedMessages.size() > before ? player.receivedMessages.getLast() : null;
    }

    @Test
    void eachAltarSummonsItsBossAgainOnlyAfterTheCooldownAndNeverWhileOneIsActive() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel realm = boot.server.getLevel(EchoBeaconBlock.ECHO_REALM);
        ServerPlayer player = boot.login("Challenger");
        List<Arena> arenas = List.of(arena(boot, player, "memory_pillar_courtyard", ForgottenColossus.class, "colossus"),
                arena(boot, player, "sunken_temple", AbyssWatcher.class, "watcher"),
                arena(boot, player, "mirror_temple", MirrorGuardian.class, "guardian"));

        for (Arena arena : arenas) {
            player.teleportTo(realm, arena.altar().getX() + 0.5D, arena.altar().getY(), arena.altar().getZ() + 2.5D, 0.0F, 0.0F);
            boot.tick(20);
            List<Mob> first = bosses(realm, arena);
            assertEquals(1, first.size(), "walking into the " + arena.path() + " meets its boss");
            assertEquals(arena.messages() + "active", useAltar(player, realm, arena.altar()).getKey());
            first.getFirst().hurt(realm.damageSources().playerAttack(player), Float.MAX_VALUE);
            Component cooldown = useAltar(player, realm, arena.altar());
            assertEquals(arena.messages() + "cooldown", cooldown.getKey());
            assertEquals(1200L, cooldown.getArgs()[0], "a day of cooldown, in seconds");
            boot.tick(20);
            assertTrue(bosses(realm, arena).isEmpty(), "the body leaves after its death ticks");
        }

        BlockPos stray = new BlockPos(3, 64, 3);
        boot.overworld().setBlock(stray, ModBlocks.REWARD_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.unknown_echoes.colossus_rechallenge.failed", useAltar(player, boot.overworld(), stray).getKey(),
                "an altar outside its arena summons nothing");

        boot.tick(24_000);
        for (Arena arena : arenas) {
            assertNull(useAltar(player, realm, arena.altar()), "a summons says nothing");
            List<Mob> summoned = bosses(realm, arena);
            assertEquals(1, summoned.size(), arena.path());
            assertEquals(arena.altar(), ((RechallengeBoundBoss) summoned.getFirst()).rechallengeAltar());
            assertEquals(arena.messages() + "active", useAltar(player, realm, arena.altar()).getKey());
        }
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
        realm.addFreshEntity(copy);
        assertTrue(copy.isRemoved(), "the altar keeps the guardian it recorded");
        assertEquals(List.of(guardian), bosses(realm, arena));

        realm.removeBlock(arena.altar(), false);
        boot.tick(1);
        assertTrue(guardian.isRemoved(), "a boss whose altar is gone leaves");
    }
}
