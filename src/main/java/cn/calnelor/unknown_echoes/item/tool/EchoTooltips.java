package cn.calnelor.unknown_echoes.item.tool;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Tooltip lines for the echo tools: the detail line, showing the key bound to the tool skill.
 */
final class EchoTooltips {
    private EchoTooltips() {
    }

    /** Adds tooltip.unknown_echoes.tool.<key>.detail; the line is the one DeepTooltips.add builds. */
    static void addWithSkillKey(List<Component> tooltip, String key) {
        DeepTooltips.add(tooltip, key);
    }
}
