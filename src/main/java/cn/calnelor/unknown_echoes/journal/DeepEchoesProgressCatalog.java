/*
 * Holds fixed lists of ability types, boss, biome, structure and mob ids, artifact types and a
 * page-id range, plus counters that report how many entries of a list appear in a player's known
 * set. Each *_IDS list holds the string form of UnknownEchoes.id(path) for every path, so it
 * matches ids stored as strings.
 */
package cn.calnelor.unknown_echoes.journal;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.ability.EchoAbilityType;
import cn.calnelor.unknown_echoes.artifact.ArtifactType;
import cn.calnelor.unknown_echoes.world.DeepEchoesBiomeCatalog;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class DeepEchoesProgressCatalog {
    public static final List<EchoAbilityType> ABILITIES = List.of(
            EchoAbilityType.GRAVITY_ECHO,
            EchoAbilityType.VOID_ECHO
    );

    public static final List<String> BOSS_PATHS = List.of(
            "void_prophet",
            "rift_warden",
            "world_echo",
            "inverted_gatekeeper",
            "ash_scribe"
    );
    /**
     * Static fields initialize in declaration order, so BOSS_KEYS and BOSS_IDS must stay below
     * BOSS_PATHS; placed above it, they would read a null list.
     */
    public static final List<ResourceLocation> BOSS_KEYS = BOSS_PATHS.stream().map(UnknownEchoes::id).toList();
    public static final List<String> BOSS_IDS = ids(BOSS_PATHS);

    /**
     * The same list object as DeepEchoesBiomeCatalog.IDS, not a copy.
     */
    public static final List<String> BIOME_IDS = DeepEchoesBiomeCatalog.IDS;

    public static final List<String> STRUCTURE_PATHS = List.of(
            "folded_archive",
            "calibration_hall",
            "inverted_mountains",
            "inverted_chasm_bridge",
            "silent_abyss_anchor",
            "spatial_rift",
            "void_vein_chamber",
            "folded_waystation",
            "gravity_shard_spire",
            "hushed_refuge",
            "misfiled_catalog_well",
            "folded_scriptorium",
            "inverted_archive_tower",
            "suspended_survey_station",
            "fractured_anchor_station",
            "severed_archive_vault",
            "resonance_foundry",
            "gravity_crown_observatory",
            "voidscar_bastion",
            "shattered_codex_vault",
            "weightless_orrery_court",
            "hushed_cathedral",
            "riftglass_citadel",
            "folded_celestial_archive",
            "inverted_pendulum_palace",
            "riftworn_memorial_court",
            "palimpsest_ecology_dome",
            "interlayer_expedition_ring",
            "world_resonance_hall"
    );
    public static final List<String> STRUCTURE_IDS = ids(STRUCTURE_PATHS);

    public static final List<String> MOB_PATHS = List.of(
            "foldpage_bug",
            "anchor_shell_beast",
            "abyss_lurker",
            "void_wanderer"
    );
    public static final List<String> MOB_IDS = ids(MOB_PATHS);

    public static final List<ArtifactType> ARTIFACTS = List.of(
            ArtifactType.TIME_HOURGLASS,
            ArtifactType.DIMENSION_ANCHOR,
            ArtifactType.RIFT_ANCHOR
    );

    /**
     * The range is inclusive at both ends, so 128 to 207 gives PAGE_COUNT 80.
     */
    public static final int FIRST_PAGE_ID = 128;
    public static final int LAST_PAGE_ID = 207;
    public static final int PAGE_COUNT = LAST_PAGE_ID - FIRST_PAGE_ID + 1;

    private DeepEchoesProgressCatalog() {
    }

    /**
     * Counts entries of expected found in known; an id repeated in expected counts each time, and
     * an empty expected gives 0. Each step calls known.contains, so a set keeps the cost low.
     */
    public static int countKnown(Collection<String> known, Collection<String> expected) {
        int count = 0;
        for (String id : expected) {
            if (known.contains(id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts ids inside the inclusive page range; ids outside it are ignored, and a repeated id
     * counts each time it occurs.
     */
    public static int countPages(Collection<Integer> unlockedPageIds) {
        int count = 0;
        for (int pageId : unlockedPageIds) {
            if (pageId >= FIRST_PAGE_ID && pageId <= LAST_PAGE_ID) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps each path through UnknownEchoes.id and toString into an unmodifiable list, keeping the
     * paths' order.
     */
    private static List<String> ids(List<String> paths) {
        return paths.stream().map(path -> UnknownEchoes.id(path).toString()).toList();
    }
}
