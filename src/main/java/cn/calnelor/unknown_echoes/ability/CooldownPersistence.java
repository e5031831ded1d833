/*
 * Copies cooldown deadlines from one player's persistent data to another's. A key is copied only
 * if it starts with ue_, ends with _until or _ready_at, and holds a long tag. A copied value
 * overwrites the target's value. Int duration keys ending in _duration are not matched.
 */
package cn.calnelor.unknown_echoes.ability;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/** Copies persisted cooldown deadlines from one player to another. */
public final class CooldownPersistence {
    private static final List<String> DEADLINE_SUFFIXES = List.of("_until", "_ready_at");

    private CooldownPersistence() {}

    public static void copyCooldownDeadlines(Player source, Player target) {
        CompoundTag from = source.getPersistentData();
        CompoundTag to = target.getPersistentData();
        for (String key : from.getAllKeys()) {
            // Checking the tag type as well skips keys with a matching name but a different tag
            // type, so getLong never reads a non-long tag.
            if (isDeadlineKey(key) && from.contains(key, Tag.TAG_LONG)) {
                to.putLong(key, from.getLong(key));
            }
        }
    }

    private static boolean isDeadlineKey(String key) {
        if (!key.startsWith("ue_")) {
            return false;
        }
        for (String suffix : DEADLINE_SUFFIXES) {
            if (key.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
