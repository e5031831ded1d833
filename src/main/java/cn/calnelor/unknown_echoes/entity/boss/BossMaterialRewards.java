package cn.calnelor.unknown_echoes.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Drops a boss's reward where the boss stands; a drop that can't be spawned now is queued and
 * spawned once its place is loaded.
 */
public final class BossMaterialRewards {
    private BossMaterialRewards() {
    }

    public static void drop(LivingEntity boss, ItemStack stack) {
        if (boss.level() instanceof ServerLevel level) {
            BossRewardDropData.dropOrQueue(level, boss.getX(), boss.getY() + 0.5D, boss.getZ(), stack);
        }
    }
}
