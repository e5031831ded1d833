/*
 * Shared static helpers for weapon skills. begin gates a skill: it checks a cooldown deadline
 * stored as an absolute overworld game time in the player's persistent data under the caller's
 * key, then a benefit check, then artifact energy. requireBowDraw and requireCrossbowCharge check
 * how long the weapon was drawn, and finish ends use, applies wear and records the use. The target
 * queries return hostile living entities sorted nearest first and capped by a limit, and hurt
 * routes damage through WeaponEffectGuard.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import cn.calnelor.unknown_echoes.artifact.ArtifactManager;
import cn.calnelor.unknown_echoes.item.FoodEffectSupport;

import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class WeaponSkillSupport {
	private WeaponSkillSupport() {
	}

	static boolean begin(ServerPlayer player, String key, int cooldownTicks, int energyCost) {
		// With no benefit check given, the check always passes.
		return begin(player, key, cooldownTicks, energyCost, () -> true);
	}

	/**
	 * Starts a cooldown only after every readiness precondition passes.
	 *
	 * A failed benefit check or missing artifact energy therefore never starts the cooldown.
	 */
	static boolean begin(
			ServerPlayer player,
			String key,
			int cooldownTicks,
			int energyCost,
			BooleanSupplier benefitCheck
	) {
		// The overworld clock is used so a deadline means the same tick in every dimension.
		long now = player.server.overworld().getGameTime();
		long readyAt = normalizeCooldownDeadline(player, key, now, cooldownTicks);
		if (readyAt > now) {
			// Remaining ticks are rounded up to whole seconds at 20 ticks per second; for example,
			// 21 ticks left shows (21 + 19) / 20 = 2 seconds.
			long seconds = Math.max(1L, (readyAt - now + 19L) / 20L);
			player.displayClientMessage(
					Component.translatable("message.unknown_echoes.weapon_skill.cooldown", seconds),
					true
			);
			return false;
		}
		// The order matters: energy is spent only after the benefit check passes, and the deadline
		// is written last, so any failure leaves the cooldown key untouched.
		if (!benefitCheck.getAsBoolean()) {
			return false;
		}
		if (energyCost > 0 && !ArtifactManager.spendEnergy(player, energyCost)) {
			return false;
		}
		player.getPersistentData().putLong(key, safeDeadline(now, cooldownTicks));
		return true;
	}

	static boolean requireBowDraw(
			ServerPlayer player,
			ItemStack stack,
			InteractionHand hand,
			int requiredDrawTicks
	) {
		// Remaining use ticks count down from the use duration, so this holds once the same item
		// in the same hand has been held for at least requiredDrawTicks. For example, duration
		// 72000 and 20 required ticks need remaining ≤ 71980.
		if (player.isUsingItem()
				&& player.getUsedItemHand() == hand
				&& player.getUseItem().getItem() == stack.getItem()
				&& player.getUseItemRemainingTicks() <= stack.getUseDuration(player) - requiredDrawTicks) {
			return true;
		}
		tellChargeRequired(player);
		return false;
	}

	static boolean requireCrossbowCharge(
			ServerPlayer player,
			ItemStack stack,
			InteractionHand hand,
			int requiredChargeTicks
	) {
		// A crossbow that is already loaded passes without any draw check.
		if (CrossbowItem.isCharged(stack)) {
			return true;
		}
		if (player.isUsingItem()
				&& player.getUsedItemHand() == hand
				&& player.getUseItem().getItem() == stack.getItem()
				&& player.getUseItemRemainingTicks() <= stack.getUseDuration(player) - requiredChargeTicks) {
			return true;
		}
		tellChargeRequired(player);
		return false;
	}

	private static void tellChargeRequired(ServerPlayer player) {
		player.displayClientMessage(
				Component.translatable("message.unknown_echoes.weapon_skill.require_charge"),
				true
		);
	}

	/**
	 * Removing the charged-projectiles component unloads the crossbow; other item kinds are left
	 * alone.
	 */
	static void consumeCrossbowCharge(ItemStack stack) {
		if (stack.getItem() instanceof CrossbowItem) {
			stack.remove(DataComponents.CHARGED_PROJECTILES);
		}
	}

	static long normalizeCooldownDeadline(
			ServerPlayer player,
			String key,
			long now,
			int maximumDuration
	) {
		// A missing key reads as 0, so a player with no stored deadline is ready at once.
		long readyAt = player.getPersistentData().getLong(key);
		long maximumReadyAt = safeDeadline(now, maximumDuration);
		// A deadline more than maximumDuration ahead is cut back and saved. For example, now 1000,
		// maximum 200 and stored 5000 becomes 1200.
		if (readyAt > maximumReadyAt) {
			readyAt = maximumReadyAt;
			player.getPersistentData().putLong(key, readyAt);
		}
		return readyAt;
	}

	static boolean needsEffectRefresh(
			LivingEntity entity,
			Holder<MobEffect> effect,
			int durationTicks,
			int amplifier
	) {
		return FoodEffectSupport.needsEffectRefresh(entity, effect, durationTicks, amplifier);
	}

	static boolean needsAbsorptionRefresh(
			LivingEntity entity,
			int durationTicks,
			int amplifier,
			float absorptionHealth
	) {
		return FoodEffectSupport.needsAbsorptionRefresh(entity, durationTicks, amplifier, absorptionHealth);
	}

	static void applyAbsorption(ServerPlayer player, int durationTicks, int amplifier, float absorptionHealth) {
		FoodEffectSupport.applyAbsorption(player, durationTicks, amplifier, absorptionHealth);
	}

	/**
	 * Negative durations count as zero, and the sum saturates at Long.MAX_VALUE instead of
	 * wrapping negative.
	 */
	static long safeDeadline(long now, long duration) {
		long boundedDuration = Math.max(0L, duration);
		return now > Long.MAX_VALUE - boundedDuration ? Long.MAX_VALUE : now + boundedDuration;
	}

	static void finish(ServerPlayer player, ItemStack stack, InteractionHand hand, int durabilityCost) {
		Item item = stack.getItem();
		// Use is stopped only when the player is using this same item in this hand; a durability
		// cost of zero or less skips wear.
		if (player.isUsingItem()
				&& player.getUsedItemHand() == hand
				&& player.getUseItem().getItem() == item) {
			player.stopUsingItem();
		}
		if (durabilityCost > 0) {
			stack.hurtAndBreak(
					durabilityCost,
					player,
					ServerPlayer.getSlotForHand(hand)
			);
		}
		player.swing(hand, true);
		player.awardStat(Stats.ITEM_USED.get(item));
	}

	static List<LivingEntity> radiusTargets(
			ServerLevel level,
			ServerPlayer player,
			double radius,
			int limit
	) {
		// The inflated box is a coarse first filter; the exact sphere test uses the distance to
		// each entity's position. Results are sorted nearest first and cut to limit, and a
		// negative limit makes Stream.limit throw.
		return level.getEntitiesOfClass(
						LivingEntity.class,
						player.getBoundingBox().inflate(radius),
						target -> isHostile(player, target) && player.distanceToSqr(target) <= radius * radius
				).stream()
				.sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(limit)
				.toList();
	}

	static List<LivingEntity> coneTargets(
			ServerLevel level,
			ServerPlayer player,
			double range,
			double minDot,
			int limit
	) {
		Vec3 origin = player.getEyePosition();
		Vec3 look = player.getLookAngle().normalize();
		return level.getEntitiesOfClass(
						LivingEntity.class,
						new AABB(origin, origin.add(look.scale(range))).inflate(range * 0.55D),
						target -> isHostile(player, target)
				).stream()
				.filter(target -> {
					Vec3 offset = target.getBoundingBox().getCenter().subtract(origin);
					double distance = offset.length();
					// Requiring a positive distance avoids dividing by zero. The unit offset must
					// be within the cone; for example, minDot 0.5 accepts centres up to 60 degrees
					// off the look direction.
					return distance > 0.0D
							&& distance <= range
							&& offset.scale(1.0D / distance).dot(look) >= minDot
							&& player.hasLineOfSight(target);
				})
				.sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(limit)
				.toList();
	}

	static List<LivingEntity> lineTargets(
			ServerLevel level,
			ServerPlayer player,
			double range,
			double width,
			int limit
	) {
		Vec3 origin = player.getEyePosition();
		Vec3 direction = player.getLookAngle().normalize();
		Vec3 end = origin.add(direction.scale(range));
		return level.getEntitiesOfClass(
						LivingEntity.class,
						new AABB(origin, end).inflate(width),
						target -> isHostile(player, target)
				).stream()
				.filter(target -> {
					Vec3 offset = target.getBoundingBox().getCenter().subtract(origin);
					// along projects the centre onto the ray. The perpendicular distance must be
					// within half the target's width plus width; for example, width 0.5 and a
					// 0.6-wide target allow 0.8. Centres less than 0.25 ahead of the eye are
					// skipped.
					double along = offset.dot(direction);
					double targetRadius = target.getBbWidth() * 0.5D + width;
					return along >= 0.25D
							&& along <= range
							&& offset.subtract(direction.scale(along)).lengthSqr()
								<= targetRadius * targetRadius
							&& player.hasLineOfSight(target);
				})
				.sorted(Comparator.comparingDouble(player::distanceToSqr))
				.limit(limit)
				.toList();
	}

	static boolean hurt(ServerPlayer player, LivingEntity target, float damage) {
		// A one-element array lets the lambda store the result; it stays false if the guard never
		// runs the lambda.
		boolean[] hurt = {false};
		WeaponEffectGuard.run(
				player,
				() -> hurt[0] = target.hurt(player.damageSources().playerAttack(player), damage)
		);
		return hurt[0];
	}

	/**
	 * Only entities whose class implements Enemy qualify, besides being alive, not spectating and
	 * not allied to the player.
	 */
	static boolean isHostile(ServerPlayer player, LivingEntity target) {
		return target != player
				&& target.isAlive()
				&& !target.isSpectator()
				&& !target.isAlliedTo(player)
				&& target instanceof Enemy;
	}
}
