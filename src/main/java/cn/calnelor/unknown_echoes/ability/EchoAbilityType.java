package cn.calnelor.unknown_echoes.ability;

/**
 * The five echo abilities. The order is fixed: switches, ability bitmasks (bit = ordinal) and the
 * altar renderer rely on it.
 */
public enum EchoAbilityType {
    WIND_ECHO("wind_echo"),
    TIDE_ECHO("tide_echo"),
    TRUE_SIGHT_ECHO("true_sight_echo"),
    GRAVITY_ECHO("gravity_echo"),
    VOID_ECHO("void_echo");

    private final String id;

    EchoAbilityType(String id) {
        this.id = id;
    }

    /** The id used in keys such as ability.unknown_echoes.&lt;id&gt;. */
    public String getId() {
        return this.id;
    }
}
