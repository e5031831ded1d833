package cn.calnelor.unknown_echoes.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Settings shared by both sides.
 */
public final class CommonConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** When false, the abyss beacon refuses to open the way into Deep Echoes. */
    public static final ModConfigSpec.BooleanValue ENABLE_DEEP_ECHOES = BUILDER
            .comment("Whether the abyss beacon can take players into Deep Echoes.")
            .define("enableDeepEchoes", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private CommonConfig() {
    }
}
