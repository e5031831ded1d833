package cn.calnelor.unknown_echoes.artifact;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The six artifacts, each with the tuning words a tuning station accepts for it. Switches over
 * them have no default, so the set is fixed.
 */
public enum ArtifactType {
    STORM_COMPASS("storm_compass"),
    TIDE_LANTERN("tide_lantern"),
    ECHO_LENS("echo_lens"),
    TIME_HOURGLASS("time_hourglass"),
    DIMENSION_ANCHOR("dimension_anchor", "dual_anchor"),
    RIFT_ANCHOR("rift_anchor", "twin_spike", "lingering");

    private final String id;
    private final List<String> tunings;

    ArtifactType(String id, String... tunings) {
        this.id = id;
        this.tunings = List.of(tunings);
    }

    public String getId() {
        return this.id;
    }

    /** The tuning words this artifact accepts (dual_anchor keeps two dimension anchors, and so on). */
    public List<String> getTunings() {
        return this.tunings;
    }

    /** The artifact of an id, or null for an unknown or null id. */
    @Nullable
    public static ArtifactType byId(@Nullable String id) {
        for (ArtifactType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
