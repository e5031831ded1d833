package cn.calnelor.unknown_echoes.artifact;

import javax.annotation.Nullable;

/**
 * The six artifacts. Switches over them have no default, so the set is fixed.
 */
public enum ArtifactType {
    STORM_COMPASS("storm_compass"),
    TIDE_LANTERN("tide_lantern"),
    ECHO_LENS("echo_lens"),
    TIME_HOURGLASS("time_hourglass"),
    DIMENSION_ANCHOR("dimension_anchor"),
    RIFT_ANCHOR("rift_anchor");

    private final String id;

    ArtifactType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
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
