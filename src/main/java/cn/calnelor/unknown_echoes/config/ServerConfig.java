/*
 * Builds one ModConfigSpec from a single builder, with static blocks between the field
 * initialisers that open the bosses, abilities and artifacts sections in turn. Java runs static
 * initialisers in source order, so each value lands in the section opened above it. Moving a field
 * past a push or pop moves its key into another section.
 */
package cn.calnelor.unknown_echoes.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Settings of the server's world: bosses, deep abilities, artifacts and puzzles. Durations are in
 * ticks and never below 0.
 */
public final class ServerConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        BUILDER.push("bosses");
    }

    /** Players within this many blocks of a defeated boss share its reward. */
    public static final ModConfigSpec.DoubleValue BOSS_REWARD_RADIUS = BUILDER
            .defineInRange("bossRewardRadius", 64.0D, 1.0D, 256.0D);
    /**
     * Both health multipliers accept values from 0.1 to 100 and default to 1.0.
     */
    public static final ModConfigSpec.DoubleValue DEEP_BOSS_HEALTH_MULTIPLIER = BUILDER
            .defineInRange("deepBossHealthMultiplier", 1.0D, 0.1D, 100.0D);
    public static final ModConfigSpec.BooleanValue BOSS_DYNAMIC_SCALING = BUILDER
            .comment("Whether bosses grow tougher with the number of players nearby.")
            .define("bossDynamicScaling", true);
    /**
     * 24_000 ticks is one in-game day at 20 ticks per second, which is 20 minutes, and the world
     * echo's 72_000 is three days.
     */
    public static final ModConfigSpec.LongValue BOSS_RECHALLENGE_COOLDOWN_TICKS = BUILDER
            .defineInRange("bossRechallengeCooldownTicks", 24_000L, 0L, Long.MAX_VALUE);
    public static final ModConfigSpec.LongValue WORLD_ECHO_RECHALLENGE_COOLDOWN_TICKS = BUILDER
            .defineInRange("worldEchoRechallengeCooldownTicks", 72_000L, 0L, Long.MAX_VALUE);
    public static final ModConfigSpec.DoubleValue WORLD_ECHO_HEALTH_MULTIPLIER = BUILDER
            .defineInRange("worldEchoHealthMultiplier", 1.0D, 0.1D, 100.0D);
    /** A fraction of max health healed every 20 ticks once out of combat; 0 turns it off. */
    public static final ModConfigSpec.DoubleValue MINIBOSS_OUT_OF_COMBAT_REGEN_PERCENT = BUILDER
            .defineInRange("miniBossOutOfCombatRegenPercent", 0.05D, 0.0D, 1.0D);
    /**
     * The default of 100 ticks is 5 seconds.
     */
    public static final ModConfigSpec.IntValue MINIBOSS_OUT_OF_COMBAT_DELAY_TICKS = BUILDER
            .defineInRange("miniBossOutOfCombatDelayTicks", 100, 0, Integer.MAX_VALUE);

    static {
        // pop closes the bosses section before push opens abilities. Each push needs a matching
        // pop, or the sections after it nest inside it.
        BUILDER.pop().push("abilities");
    }

    /**
     * The 400-tick cooldown is 20 seconds, and the 100-tick duration below is 5 seconds.
     */
    public static final ModConfigSpec.IntValue GRAVITY_ACTIVE_COOLDOWN_TICKS = BUILDER
            .defineInRange("gravityActiveCooldownTicks", 400, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue GRAVITY_ACTIVE_DURATION_TICKS = BUILDER
            .defineInRange("gravityActiveDurationTicks", 100, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue GRAVITY_ACTIVE_ENERGY_COST = BUILDER
            .defineInRange("gravityActiveEnergyCost", 30, 0, 1_000);
    public static final ModConfigSpec.DoubleValue GRAVITY_ACTIVE_RADIUS = BUILDER
            .defineInRange("gravityActiveRadius", 6.0D, 1.0D, 32.0D);
    public static final ModConfigSpec.IntValue VOID_STEP_COOLDOWN_TICKS = BUILDER
            .defineInRange("voidStepCooldownTicks", 200, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue VOID_STEP_ENERGY_COST = BUILDER
            .defineInRange("voidStepEnergyCost", 20, 0, 1_000);
    public static final ModConfigSpec.DoubleValue VOID_STEP_DISTANCE = BUILDER
            .defineInRange("voidStepDistance", 8.0D, 1.0D, 16.0D);
    public static final ModConfigSpec.IntValue VOID_WARD_DURATION_TICKS = BUILDER
            .defineInRange("voidWardDurationTicks", 100, 0, Integer.MAX_VALUE);

    static {
        BUILDER.pop().push("artifacts");
    }

    /**
     * The default of 6_000 ticks is 5 minutes.
     */
    public static final ModConfigSpec.LongValue RIFT_ANCHOR_LIFETIME_TICKS = BUILDER
            .defineInRange("riftAnchorLifetimeTicks", 6_000L, 0L, Long.MAX_VALUE);
    public static final ModConfigSpec.IntValue ENERGY_REFILL_PUZZLE = BUILDER
            .comment("Echo energy refilled for players nearby when a puzzle is solved.")
            .defineInRange("energyRefillPuzzle", 25, 0, 1_000);

    /**
     * The final pop closes the artifacts section before build. SPEC must stay after every defined
     * value, since it is built when this initialiser runs.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    private ServerConfig() {
    }
}
