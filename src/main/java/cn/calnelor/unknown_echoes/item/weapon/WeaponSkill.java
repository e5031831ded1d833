/*
 * Weapons implement this interface to run skills on the server. activateSkill is required; a
 * secondary skill is off by default, and its activation returns false unless overridden.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Shared server-side entry point for weapon skills.
 */
public interface WeaponSkill {
	boolean activateSkill(ServerLevel level, ServerPlayer player, ItemStack stack, InteractionHand hand);

	default boolean hasSecondarySkill() {
		return false;
	}

	default boolean activateSecondarySkill(
			ServerLevel level,
			ServerPlayer player,
			ItemStack stack,
			InteractionHand hand
	) {
		return false;
	}
}
