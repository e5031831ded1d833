/*
 * Builds each particle type as a plain object named by its id in the minecraft namespace.
 */
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's ParticleTypes, not the class: the vanilla particles the mod shows.
 */
public final class ParticleTypes {
    public static final SimpleParticleType GLOW = simple("glow");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType FLASH = simple("flash");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType WAX_ON = simple("wax_on");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType WAX_OFF = simple("wax_off");
    public static final SimpleParticleType GUST_EMITTER_LARGE = simple("gust_emitter_large");
    public static final SimpleParticleType DRAGON_BREATH = simple("dragon_breath");
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");
    public static final SimpleParticleType NOTE = simple("note");
    public static final SimpleParticleType NAUTILUS = simple("nautilus");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType GUST = simple("gust");
    public static final SimpleParticleType DOLPHIN = simple("dolphin");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType UNDERWATER = simple("underwater");
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = simple("spore_blossom_air");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType CHERRY_LEAVES = simple("cherry_leaves");
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType SCULK_CHARGE_POP = simple("sculk_charge_pop");
    public static final SimpleParticleType SCRAPE = simple("scrape");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");

    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION =
            new ParticleType<>(ResourceLocation.withDefaultNamespace("dust_color_transition")) {
            };

    private ParticleTypes() {
    }

    /**
     * Only names the type and registers it nowhere, unlike Minecraft, where each of these types is
     * registered in BuiltInRegistries.PARTICLE_TYPE.
     */
    private static SimpleParticleType simple(String name) {
        return new SimpleParticleType(ResourceLocation.withDefaultNamespace(name));
    }
}
