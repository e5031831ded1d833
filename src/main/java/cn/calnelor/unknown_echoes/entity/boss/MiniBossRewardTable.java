package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.registry.ModItems;

import net.minecraft.world.item.ItemStack;

/**
 * What each mini-boss drops when it is defeated: one set per kill, whatever the number of
 * participants, with a second piece of its signature material on a first kill.
 */
public final class MiniBossRewardTable {
    private MiniBossRewardTable() {
    }

    /** The ash script mechanism (two on a first kill) and 1 to 2 deep ore scrap. */
    public static void grantAshScribe(MiniBossEntity boss, boolean firstKill) {
        BossMaterialRewards.drop(boss, new ItemStack(ModItems.ASH_SCRIPT_MECHANISM.get(), firstKill ? 2 : 1));
        BossMaterialRewards.drop(boss, new ItemStack(ModItems.DEEP_ORE_SCRAP.get(), 1 + boss.getRandom().nextInt(2)));
    }

    /** The inverted bow limb (two on a first kill) and 1 to 2 gravity core fragments. */
    public static void grantInvertedGatekeeper(MiniBossEntity boss, boolean firstKill) {
        BossMaterialRewards.drop(boss, new ItemStack(ModItems.INVERTED_BOW_LIMB.get(), firstKill ? 2 : 1));
        BossMaterialRewards.drop(boss, new ItemStack(ModItems.GRAVITY_CORE_FRAGMENT.get(), 1 + boss.getRandom().nextInt(2)));
    }
}
