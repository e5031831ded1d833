package cn.calnelor.unknown_echoes.worldevent;

/**
 * The world events of the realms. The first three draw the realm's flora and residents toward
 * them (travel events); the last three only change the air around them (ambient events).
 */
public enum WorldEventType {
    FAR_BELL_PROCESSION("far_bell_procession"),
    MEMORY_FIREFLY_TIDE("memory_firefly_tide"),
    INTERLAYER_RESPITE("interlayer_respite"),
    METEOR_AFTERGLOW("meteor_afterglow"),
    ECHO_STORM("echo_storm"),
    STRATA_AFTERSHOCK("strata_aftershock");

    private final String id;

    WorldEventType(String id) {
        this.id = id;
    }

    /** The id used in message keys. */
    public String getId() {
        return this.id;
    }
}
