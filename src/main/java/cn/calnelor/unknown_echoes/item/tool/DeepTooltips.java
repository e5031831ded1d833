/*
 * Builds the tooltip lines for the deep-alloy tools. Each tool-specific method appends an aqua
 * detail line and then a gray trigger line. The trigger line's argument is a keybind component, so
 * the text shows the player's current binding for the tool skill key rather than a fixed key name.
 */
package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

final class DeepTooltips {
    private DeepTooltips() {
    }

    /**
     * Generic form: the detail key is built from the given name, e.g. "deep_alloy_axe" gives
     * tooltip.unknown_echoes.tool.deep_alloy_axe.detail. The keybind goes to this single aqua
     * line.
     */
    static void add(List<Component> tooltip, String key) {
        tooltip.add(Component.translatable(
                        "tooltip.unknown_echoes.tool." + key + ".detail",
                        Component.keybind("key.unknown_echoes.echo_tool_skill"))
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Adds two lines in fixed order, detail then trigger; only the trigger carries the keybind
     * argument.
     */
    static void addHoe(List<Component> tooltip) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_hoe.detail").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_hoe.trigger",
                Component.keybind("key.unknown_echoes.echo_tool_skill")).withStyle(ChatFormatting.GRAY));
    }

    static void addShovel(List<Component> tooltip) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_shovel.detail")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_shovel.trigger",
                Component.keybind("key.unknown_echoes.echo_tool_skill")).withStyle(ChatFormatting.GRAY));
    }

    static void addAxe(List<Component> tooltip) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_axe.detail")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_axe.trigger",
                Component.keybind("key.unknown_echoes.echo_tool_skill")).withStyle(ChatFormatting.GRAY));
    }

    static void addPickaxe(List<Component> tooltip) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_pickaxe.detail")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool.deep_alloy_pickaxe.trigger",
                Component.keybind("key.unknown_echoes.echo_tool_skill")).withStyle(ChatFormatting.GRAY));
    }
}
