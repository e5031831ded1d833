/*
 * Adds an artifact's tooltip lines to the list the caller passes in. Each artifact gets one aqua
 * line that fills its translated skill text with the artifact-use keybind and its active-effect
 * text. The storm compass and the two anchor types get a second aqua line that names the
 * alternate-skill keybind.
 */
package cn.calnelor.unknown_echoes.item;

import cn.calnelor.unknown_echoes.artifact.ArtifactType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class ArtifactTooltip {
    private ArtifactTooltip() {
    }

    public static void add(List<Component> tooltip, ArtifactType type) {
        // The key prefix comes from the type id, so an id "x" reads
        // "tooltip.unknown_echoes.artifact.x.skill" and
        // "tooltip.unknown_echoes.artifact.x.active_effect".
        String key = "tooltip.unknown_echoes.artifact." + type.getId();
        tooltip.add(Component.translatable(key + ".skill",
                Component.keybind("key.unknown_echoes.artifact_use"),
                Component.translatable(key + ".active_effect"))
                .withStyle(ChatFormatting.AQUA));
        // Any other type gets only the single skill line.
        if (type == ArtifactType.STORM_COMPASS) {
            tooltip.add(Component.translatable("tooltip.unknown_echoes.artifact.storm_compass.alternate",
                            Component.keybind("key.unknown_echoes.item_alternate_skill"))
                    .withStyle(ChatFormatting.AQUA));
        } else if (type == ArtifactType.DIMENSION_ANCHOR || type == ArtifactType.RIFT_ANCHOR) {
            tooltip.add(Component.translatable("tooltip.unknown_echoes.artifact.anchor.alternate",
                            Component.keybind("key.unknown_echoes.item_alternate_skill"))
                    .withStyle(ChatFormatting.AQUA));
        }
    }
}
