/*
 * Server-side contract for items with a key-triggered main skill and an optional alternate one.
 * The defaults declare no alternate skill, and calling it returns false, meaning nothing happened.
 */
package cn.calnelor.unknown_echoes.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public interface ItemActiveSkill {
    boolean activateItemSkill(ServerLevel serverLevel, ServerPlayer serverPlayer, ItemStack stack, InteractionHand hand);

    default boolean hasAlternateItemSkill() {
        return false;
    }

    default boolean activateAlternateItemSkill(ServerLevel serverLevel, ServerPlayer serverPlayer, ItemStack stack, InteractionHand hand) {
        return false;
    }
}
