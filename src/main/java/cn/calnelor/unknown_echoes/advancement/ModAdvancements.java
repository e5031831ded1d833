package cn.calnelor.unknown_echoes.advancement;

import cn.calnelor.unknown_echoes.UnknownEchoes;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/**
 * Awards the mod's advancements (data/unknown_echoes/advancement), which the code grants rather
 * than a trigger.
 */
public final class ModAdvancements {
    /** The advancement for first reaching Deep Echoes. */
    private static final String DEEP_ECHOES_ENTRY = "deep_echoes_entry";

    private ModAdvancements() {
    }

    /** Grants every criterion of unknown_echoes:&lt;path&gt;; an advancement the data lacks is skipped. */
    public static void award(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.server.getAdvancements().get(UnknownEchoes.id(path));
        if (advancement == null) {
            UnknownEchoes.LOGGER.warn("Unknown advancement {}", UnknownEchoes.id(path));
            return;
        }
        PlayerAdvancements progress = player.getAdvancements();
        for (String criterion : progress.getOrStartProgress(advancement).getRemainingCriteria()) {
            progress.award(advancement, criterion);
        }
    }

    public static void recordDeepEchoesEntry(ServerPlayer player) {
        award(player, DEEP_ECHOES_ENTRY);
    }
}
