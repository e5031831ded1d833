package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's GameRules, not the class: the rules of a server's worlds. The
 * stand-in has no commands to change them, so each rule keeps the value a new world starts with.
 */
public class GameRules {
    /** Whether mobs may change the world's blocks (set fire, break or place them). */
    public static final Key RULE_MOBGRIEFING = new Key("mobGriefing", true);

    public boolean getBoolean(Key key) {
        return key.defaultValue();
    }

    /** A rule: its name and the value a new world starts with. */
    public record Key(String id, boolean defaultValue) {
    }
}
