/*
 * Food items of three kinds share this class and are told apart by the Kind value, which sets use
 * duration, the gate on eating and the server-side effects. Both use and finishUsingItem call
 * canBenefit. A player with a full hunger bar can only start or finish eating while at least one
 * of the kind's effects would be refreshed or a condition it clears is present. Tooltip text comes
 * from a translation key built from tooltipKey.
 */
package cn.calnelor.unknown_echoes.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class RealmCuisineItem extends Item {
	/**
	 * Each constant picks one branch in getUseDuration, finishUsingItem and canBenefit. A new
	 * constant needs a case in the two switch expressions or compilation fails, and a case in the
	 * finishUsingItem switch statement or it grants nothing.
	 */
	public enum Kind {
		FAR_BELL_TRAIL_LOAF,
		PRISMATIC_CANOPY_TART,
		INTERLAYER_PROVISION_PIE
	}

	private final Kind kind;
	private final String tooltipKey;

	public RealmCuisineItem(Kind kind, String tooltipKey, Item.Properties properties) {
		super(properties);
		this.kind = kind;
		this.tooltipKey = tooltipKey;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// Failing here leaves the held stack as it is and stops eating from starting.
		if (!canBenefit(player)) {
			return InteractionResultHolder.fail(player.getItemInHand(hand));
		}

		return super.use(level, player, hand);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity livingEntity) {
		// Values are ticks: 28 is 1.4 seconds and 32 is 1.6 seconds at 20 ticks per second.
		return switch (this.kind) {
			case FAR_BELL_TRAIL_LOAF, PRISMATIC_CANOPY_TART -> 28;
			case INTERLAYER_PROVISION_PIE -> 32;
		};
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Checked again at the end because hunger or effects can change during the eating ticks.
		// Returning the stack untouched skips super, so nothing is eaten or consumed. Non-player
		// entities skip the check.
		if (entity instanceof Player player && !canBenefit(player)) {
			return stack;
		}

		ItemStack finishedStack = super.finishUsingItem(stack, level, entity);
		// Effects are added only on the server; the client just gets the consumed stack.
		if (level.isClientSide) {
			return finishedStack;
		}

		switch (this.kind) {
			case FAR_BELL_TRAIL_LOAF -> {
				// Durations are ticks: 30 * 60 = 1800 is 90 seconds and 20 * 60 = 1200 is 60
				// seconds. The trailing flags mark the effect ambient, hide its particles and show
				// its icon.
				entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30 * 60, 0, true, false, true));
				entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 20 * 60, 0, true, false, true));
			}
			case PRISMATIC_CANOPY_TART -> {
				entity.removeEffect(MobEffects.BLINDNESS);
				entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 180 * 20, 0, true, false, true));
				// Amplifier 1 is level II; 10 * 20 = 200 ticks is 10 seconds.
				entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 10 * 20, 1, true, false, true));
			}
			case INTERLAYER_PROVISION_PIE -> {
				entity.removeEffect(MobEffects.DARKNESS);
				// Clearing the fall distance means a fall already under way deals no damage for
				// the height fallen so far.
				entity.fallDistance = 0.0f;
				FoodEffectSupport.applyAbsorption(entity, 90 * 20, 1, 8.0f);
				entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 30 * 20, 0, true, false, true));
			}
		}

		return finishedStack;
	}

	private boolean canBenefit(Player player) {
		// 20 is a full hunger bar; below it the food is edible like ordinary food.
		if (player.getFoodData().getFoodLevel() < 20) {
			return true;
		}

		// With a full bar, each kind checks the same effects, durations and amplifiers it grants,
		// plus the condition it removes (blindness, darkness or accumulated fall), so eating is
		// allowed only when it would change something.
		return switch (this.kind) {
			case FAR_BELL_TRAIL_LOAF -> needsEffectRefresh(player, MobEffects.MOVEMENT_SPEED, 30 * 60, 0)
				|| needsEffectRefresh(player, MobEffects.DIG_SPEED, 20 * 60, 0);
			case PRISMATIC_CANOPY_TART -> player.hasEffect(MobEffects.BLINDNESS)
				|| needsEffectRefresh(player, MobEffects.NIGHT_VISION, 180 * 20, 0)
				|| needsEffectRefresh(player, MobEffects.REGENERATION, 10 * 20, 1);
			case INTERLAYER_PROVISION_PIE -> player.hasEffect(MobEffects.DARKNESS)
				|| player.fallDistance > 0.0f
				|| FoodEffectSupport.needsAbsorptionRefresh(player, 90 * 20, 1, 8.0f)
				|| needsEffectRefresh(player, MobEffects.DAMAGE_RESISTANCE, 30 * 20, 0);
		};
	}

	private static boolean needsEffectRefresh(LivingEntity livingEntity, Holder<MobEffect> effect, int duration, int amplifier) {
		return FoodEffectSupport.needsEffectRefresh(livingEntity, effect, duration, amplifier);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		tooltipComponents.add(Component.translatable("tooltip.unknown_echoes.food." + this.tooltipKey + ".effect").withStyle(ChatFormatting.AQUA));
	}
}
