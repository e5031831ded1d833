/*
 * A generic food item whose tooltipKey builds the tooltip translation key and also selects
 * behaviour. It decides which effects must need refreshing before a full player may eat, and which
 * keys get absorption when eaten. Use duration and animation are fixed per instance, and an
 * optional container item is handed back after eating. Both use and finishUsingItem gate on
 * canBenefit, and the container is returned only on the server for non-creative players.
 */
package cn.calnelor.unknown_echoes.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class SimpleEchoFoodItem extends Item {
	/**
	 * Compared against string literals in canBenefit and finishUsingItem. A key missing from
	 * canBenefit is always edible, and one missing from finishUsingItem gets no extra effect here.
	 */
	private final String tooltipKey;
	/**
	 * Null means no item is handed back after eating.
	 */
	private final Item container;
	private final int useDurationTicks;
	private final UseAnim useAnimation;

	public SimpleEchoFoodItem(String tooltipKey, int useDurationTicks, Item.Properties properties) {
		// Shorthand for foods without a container, using the standard eating animation.
		this(tooltipKey, null, useDurationTicks, UseAnim.EAT, properties);
	}

	public SimpleEchoFoodItem(String tooltipKey, Item container, int useDurationTicks, UseAnim useAnimation, Item.Properties properties) {
		super(properties);
		this.tooltipKey = tooltipKey;
		this.container = container;
		this.useDurationTicks = useDurationTicks;
		this.useAnimation = useAnimation;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		if (!canBenefit(player)) {
			return InteractionResultHolder.fail(player.getItemInHand(hand));
		}

		return super.use(level, player, hand);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity livingEntity) {
		return this.useDurationTicks;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return this.useAnimation;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Rechecked at the end since hunger or effects can change during the use. Returning the
		// stack skips super, so nothing is consumed. Non-player entities skip the check.
		if (entity instanceof Player player && !canBenefit(player)) {
			return stack;
		}

		ItemStack finishedStack = super.finishUsingItem(stack, level, entity);
		if (!level.isClientSide) {
			// Only these two keys apply effects in this method, at amplifier 0 with the 4.0f cap
			// that canBenefit also checks. The stew gets absorption for 20 * 20 = 400 ticks (20
			// seconds) and the tart for 600 ticks (30 seconds).
			switch (this.tooltipKey) {
				case "moss_honey_stew" -> FoodEffectSupport.applyAbsorption(entity, 20 * 20, 0, 4.0f);
				case "dream_nectar_tart" -> FoodEffectSupport.applyAbsorption(entity, 30 * 20, 0, 4.0f);
				default -> {
				}
			}
		}
		// Creative players (instabuild) receive no container, and the client never creates one.
		if (!level.isClientSide && this.container != null && entity instanceof Player player && !player.getAbilities().instabuild) {
			ItemStack remainder = new ItemStack(this.container);
			// When the last item was eaten, the container replaces it in the hand. Otherwise it
			// goes into the inventory, or is dropped from the player if the inventory has no room.
			if (finishedStack.isEmpty()) {
				return remainder;
			}
			if (!player.getInventory().add(remainder)) {
				player.drop(remainder, false);
			}
			return finishedStack;
		}
		return finishedStack;
	}

	private boolean canBenefit(Player player) {
		// Below 20 the hunger bar is not full, so the food is edible like ordinary food.
		if (player.getFoodData().getFoodLevel() < 20) {
			return true;
		}

		// With a full bar, each key checks the effect durations and amplifiers tied to it. For
		// example, star_mist_petal allows eating only if slow falling for 12 * 20 = 240 ticks
		// would need refreshing. Unlisted keys fall to true and are always edible.
		return switch (this.tooltipKey) {
			case "wind_crisp" -> needsEffectRefresh(player, MobEffects.SLOW_FALLING, 30 * 20, 0);
			case "tide_salted_fish" -> needsEffectRefresh(player, MobEffects.WATER_BREATHING, 45 * 20, 0);
			case "glow_fruit_jam" -> needsEffectRefresh(player, MobEffects.NIGHT_VISION, 90 * 20, 0);
			case "star_mist_petal" -> needsEffectRefresh(player, MobEffects.SLOW_FALLING, 12 * 20, 0);
			case "mirror_lotus_root" -> needsEffectRefresh(player, MobEffects.WATER_BREATHING, 30 * 20, 0)
				|| needsEffectRefresh(player, MobEffects.NIGHT_VISION, 30 * 20, 0);
			case "moss_honey_stew" -> needsEffectRefresh(player, MobEffects.REGENERATION, 15 * 20, 0)
				|| FoodEffectSupport.needsAbsorptionRefresh(player, 20 * 20, 0, 4.0f);
			case "tide_glass_eel" -> needsEffectRefresh(player, MobEffects.WATER_BREATHING, 20 * 20, 0);
			case "mirror_tail_fish" -> needsEffectRefresh(player, MobEffects.NIGHT_VISION, 30 * 20, 0);
			case "dream_nectar_tart" -> needsEffectRefresh(player, MobEffects.REGENERATION, 12 * 20, 0)
				|| FoodEffectSupport.needsAbsorptionRefresh(player, 30 * 20, 0, 4.0f);
			case "tide_kelp_wrap" -> needsEffectRefresh(player, MobEffects.WATER_BREATHING, 90 * 20, 0)
				|| needsEffectRefresh(player, MobEffects.DOLPHINS_GRACE, 15 * 20, 0);
			case "echo_cuttlefish_strip" -> needsEffectRefresh(player, MobEffects.WATER_BREATHING, 30 * 20, 0);
			case "pearlback_fillet" -> needsEffectRefresh(player, MobEffects.DOLPHINS_GRACE, 15 * 20, 0);
			default -> true;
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
