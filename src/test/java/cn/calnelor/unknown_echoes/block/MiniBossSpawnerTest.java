/*
 * Drives the mod's spawn eggs through the server's item-use path. useOn places the stack in the
 * main hand and clicks the top face of a block, so the same stack object can be checked for
 * consumption afterwards. The first test runs every registered egg once on a brick floor. The
 * second covers a mini-boss spawner: the egg sets its boss, and the test then checks the defeat
 * cooldown and how a saved spawner, reloaded after its boss is removed, summons again.
 */
package cn.calnelor.unknown_echoes.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.block.boss.MiniBossSpawnerBlockEntity;
import cn.calnelor.unknown_echoes.entity.boss.InvertedGatekeeper;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModBlocks;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The mod's spawn eggs, used on a floor and on a mini-boss spawner, as a player uses them.
 */
class MiniBossSpawnerTest {
    private static void useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is on the upper face at the block's centre, not inside the block, as a player
        // looking down would click.
        player.gameMode.useItemOn(player, player.serverLevel(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void eachSpawnEggPutsItsEntityOnTheClickedBlockAndIsUsedUp() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerPlayer player = boot.login("Hatcher");
        BlockPos floor = new BlockPos(3, 63, 3);
        player.serverLevel().setBlockAndUpdate(floor, ModBlocks.ECHO_STONE_BRICKS.get().defaultBlockState());
        // Takes every registered item whose id path ends in _spawn_egg, from any namespace, and
        // expects 48; the cast below requires each one to be a SpawnEggItem.
        List<Item> eggs = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getPath().endsWith("_spawn_egg"))
                .map(BuiltInRegistries.ITEM::get).toList();
        assertEquals(48, eggs.size());
        for (Item egg : eggs) {
            // A stack of two lets consumption show as a count of one rather than an empty stack.
            ItemStack stack = new ItemStack(egg, 2);
            useOn(player, stack, floor);
            // The search covers only the block space directly above the floor, so the entity must
            // stand at y 64.
            List<Entity> spawned = player.serverLevel().getEntitiesOfClass(Entity.class, new AABB(floor.above()),
                    entity -> entity.getType() == ((SpawnEggItem) egg).getType(stack));
            assertEquals(1, spawned.size(), egg.toString());
            assertEquals(64.0D, spawned.getFirst().getY());
            assertEquals(1, stack.getCount());
            // Discarding each entity keeps the next egg's search to its own spawn.
            spawned.getFirst().discard();
        }
    }

    @Test
    void aSpawnerSetByAnEggSummonsItsBossOnceRestsAfterTheDefeatAndReplaysOutcomesWhenItLoads() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = boot.overworld();
        ServerPlayer player = boot.login("Summoner");
        BlockPos spawnerPos = new BlockPos(4, 64, 4);
        level.setBlockAndUpdate(spawnerPos, ModBlocks.MINIBOSS_SPAWNER.get().defaultBlockState());
        // The egg used on the spawner sets the boss it summons; 20 ticks are enough for one boss
        // to appear.
        useOn(player, new ItemStack(ModItems.INVERTED_GATEKEEPER_SPAWN_EGG.get()), spawnerPos);
        boot.tick(20);
        List<InvertedGatekeeper> bosses = level.getEntitiesOfClass(InvertedGatekeeper.class, new AABB(spawnerPos).inflate(8), boss -> true);
        assertEquals(1, bosses.size(), "one boss on top of the spawner");
        // After the kill, 40 ticks pass with no boss, because the spawner rests.
        bosses.getFirst().hurt(new DamageSource(DamageTypes.GENERIC_KILL), 1000.0F);
        boot.tick(40);
        assertTrue(level.getEntitiesOfClass(InvertedGatekeeper.class, new AABB(spawnerPos).inflate(8), boss -> true).isEmpty(),
                "no new boss during the rechallenge cooldown");

        // A second spawner 3000 blocks away has its boss set directly and only runs once the
        // player stands five blocks from it.
        BlockPos farPos = new BlockPos(3000, 64, 3000);
        level.setBlockAndUpdate(farPos, ModBlocks.MINIBOSS_SPAWNER.get().defaultBlockState());
        MiniBossSpawnerBlockEntity far = (MiniBossSpawnerBlockEntity) level.getBlockEntity(farPos);
        far.setEntityId(BuiltInRegistries.ENTITY_TYPE.get(InvertedGatekeeper.MINIBOSS_ID), level.getRandom());
        player.teleportTo(level, 3000.5, 64, 3005.5, 0, 0);
        boot.tick(20);
        InvertedGatekeeper boss = level.getEntitiesOfClass(InvertedGatekeeper.class, new AABB(farPos).inflate(8), found -> true).getFirst();
        player.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        // The tag is saved while the boss is alive; after the discard, a fresh block entity loaded
        // from it must learn of the removal and summon a new boss.
        CompoundTag saved = far.saveWithoutMetadata(HolderLookup.Provider.builtIn());
        boss.discard();
        MiniBossSpawnerBlockEntity reloaded = new MiniBossSpawnerBlockEntity(farPos, level.getBlockState(farPos));
        reloaded.loadWithComponents(saved, HolderLookup.Provider.builtIn());
        level.setBlockEntity(reloaded);
        player.teleportTo(level, 3000.5, 64, 3005.5, 0, 0);
        boot.tick(20);
        assertEquals(1, level.getEntitiesOfClass(InvertedGatekeeper.class, new AABB(farPos).inflate(8), found -> found != boss).size(),
                "the removal queued while the spawner was unloaded freed it once it loaded");
    }
}
