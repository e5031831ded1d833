package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Tooltip lines for the echo tools: the tool's detail line, naming the key of its tool skill.
 */
final class EchoTooltips {
    private EchoTooltips() {
    }

    /** Adds tooltip.unknown_echoes.tool.<key>.detail with the echo_tool_skill key. */
    static void addWithSkillKey(List<Component> tooltip, String key) {
        tooltip.add(Component.translatable("tooltip.unknown_echoes.tool." + key + ".detail",
                Component.keybind("key.unknown_echoes.echo_tool_skill")).withStyle(ChatFormatting.AQUA));
    }
}
