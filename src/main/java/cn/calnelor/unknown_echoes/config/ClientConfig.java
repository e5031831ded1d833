package cn.calnelor.unknown_echoes.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Settings of the client alone: how much boss effects draw.
 */
public final class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLE_BOSS_PARTICLES = BUILDER
            .comment("Whether boss attacks and impacts draw their particles.")
            .define("enableBossParticles", true);

    /** Scales the particle counts of boss effects; 1.0 is the full count. */
    public static final ModConfigSpec.DoubleValue BOSS_PARTICLE_DENSITY = BUILDER
            .comment("Scale of boss particle counts, 1.0 for the full count.")
            .defineInRange("bossParticleDensity", 1.0D, 0.0D, 2.0D);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }
}
