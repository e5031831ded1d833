/*
 * Checks that a boss reward dropped where no chunk is loaded produces no item entities until a
 * player comes near, then appears as full stacks and is not dropped a second time. The boss is
 * created but never added to the level, so it only supplies the drop position.
 */
package cn.calnelor.unknown_echoes.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calnelor.unknown_echoes.entity.boss.BossMaterialRewards;
import cn.calnelor.unknown_echoes.entity.mob.AbyssLurker;
import cn.calnelor.unknown_echoes.example.ExampleBoot;
import cn.calnelor.unknown_echoes.registry.ModEntities;
import cn.calnelor.unknown_echoes.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * A reward dropped where no chunk is loaded waits in the level's queue until a player comes.
 */
class BossRewardsTest {
    @Test
    void aRewardThatCannotDropIsQueuedAndDroppedInStacksOnceItsPlaceIsLoaded() {
        ExampleBoot boot = ExampleBoot.boot();
        ServerLevel level = boot.overworld();
        ServerPlayer player = boot.login("Collector");
        AbyssLurker boss = ModEntities.ABYSS_LURKER.get().create(level);
        // At x and z 4000.5 the spot is far from the spawn area, so its chunk is not loaded when
        // the reward is dropped.
        boss.setPos(4000.5, 64, 4000.5);
        AABB place = new AABB(boss.blockPosition()).inflate(4);

        // 150 scrap is more than two full stacks, which lets the later assertion see how the stack
        // is split.
        BossMaterialRewards.drop(boss, new ItemStack(ModItems.DEEP_ORE_SCRAP.get(), 150));
        boot.tick(40);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, place, drop -> true).isEmpty());

        // Ten blocks south of the boss is close enough for the player to load the boss's chunk, so
        // the queued reward can now be dropped.
        player.teleportTo(level, 4000.5, 64, 4010.5, 0, 0);
        boot.tick(20);
        List<Integer> counts = level.getEntitiesOfClass(ItemEntity.class, place, drop -> true).stream()
                .map(drop -> drop.getItem().getCount()).sorted().toList();
        // 150 splits into stacks of at most 64, giving 64 + 64 + 22; sorting puts the 22 first.
        assertEquals(List.of(22, 64, 64), counts);
        boot.tick(40);
        // Forty more ticks still find exactly three stacks, so the queued entry was removed when
        // it dropped.
        assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, place, drop -> true).size(), "a dropped reward leaves the queue");
    }
}
