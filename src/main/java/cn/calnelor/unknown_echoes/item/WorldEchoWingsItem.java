/*
 * A chestplate armour item on the resonator material whose bonuses are described by a static
 * modifier set for the chest slot. It has an enchantment glint and tooltips that show the player's
 * current jump and sneak key bindings. createAttributes only builds the modifiers; they take
 * effect where the result is attached to an item.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.registry.ModArmorMaterials;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class WorldEchoWingsItem extends ArmorItem {
	/**
	 * Flat amounts added while worn, because their modifiers use ADD_VALUE.
	 */
	private static final double ARMOR = 18.0D;
	private static final double TOUGHNESS = 8.0D;
	private static final double KNOCKBACK_RESISTANCE = 0.35D;
	private static final double MAX_HEALTH = 8.0D;
	/**
	 * Applied with ADD_MULTIPLIED_BASE, so it adds 15 percent of the base speed: a base of 0.1
	 * becomes 0.115 before other modifiers.
	 */
	private static final double MOVEMENT_SPEED = 0.15D;

	public WorldEchoWingsItem(Item.Properties properties) {
		super(ModArmorMaterials.RESONATOR, ArmorItem.Type.CHESTPLATE, properties);
	}

	public static ItemAttributeModifiers createAttributes() {
		EquipmentSlotGroup slot = EquipmentSlotGroup.CHEST;
		// Every modifier is bound to the CHEST slot group, so they count only while the item is
		// worn there.
		return ItemAttributeModifiers.builder()
			.add(
				Attributes.ARMOR,
				new AttributeModifier(UnknownEchoes.id("world_echo_wings.armor"), ARMOR, AttributeModifier.Operation.ADD_VALUE),
				slot
			)
			.add(
				Attributes.ARMOR_TOUGHNESS,
				new AttributeModifier(UnknownEchoes.id("world_echo_wings.toughness"), TOUGHNESS, AttributeModifier.Operation.ADD_VALUE),
				slot
			)
			.add(
				Attributes.KNOCKBACK_RESISTANCE,
				new AttributeModifier(UnknownEchoes.id("world_echo_wings.knockback_resistance"), KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE),
				slot
			)
			.add(
				Attributes.MAX_HEALTH,
				new AttributeModifier(UnknownEchoes.id("world_echo_wings.max_health"), MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE),
				slot
			)
			.add(
				Attributes.MOVEMENT_SPEED,
				new AttributeModifier(UnknownEchoes.id("world_echo_wings.movement_speed"), MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
				slot
			)
			.build();
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		return true;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		// Keybind components render as whatever key the player has bound, so the text stays
		// correct after rebinding.
		tooltipComponents.add(Component.translatable("tooltip.unknown_echoes.world_echo_wings.skill", Component.keybind("key.jump")).withStyle(ChatFormatting.AQUA));
		tooltipComponents.add(Component.translatable(
			"tooltip.unknown_echoes.world_echo_wings.controls",
			Component.keybind("key.jump"),
			Component.keybind("key.sneak")
		).withStyle(ChatFormatting.GRAY));
		tooltipComponents.add(Component.translatable("tooltip.unknown_echoes.world_echo_wings.detail").withStyle(ChatFormatting.GRAY));
	}
}
