package cn.calnelor.unknown_echoes.entity.boss;

import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Each mini-boss's colour palette and the particles shared by their effects.
 *
 * Two dust colours: trails fade {@code core -> edge}, fades run {@code edge -> core}.
 * {@code glint} is a bright accent particle; {@code residue} is a particle left behind
 * by ground effects.
 *
 * Nothing here fires particles; this class only describes what the boss looks like.
 */
public final class MiniBossFxTheme {
    private MiniBossFxTheme() {
    }

    /**
     * Palette plus the two non-dust particles a boss reaches for.
     */
    public record Theme(Vector3f core, Vector3f edge, ParticleOptions glint, ParticleOptions residue) {
        /**
         * Every call builds new dust options. The scale is passed through unchanged.
         */
        public DustColorTransitionOptions trace(float scale) {
            return new DustColorTransitionOptions(core, edge, scale);
        }

        public DustColorTransitionOptions fade(float scale) {
            return new DustColorTransitionOptions(edge, core, scale);
        }

        public DustParticleOptions coreDust(float scale) {
            return new DustParticleOptions(core, scale);
        }

        public DustParticleOptions edgeDust(float scale) {
            return new DustParticleOptions(edge, scale);
        }
    }

    // Converts a packed 24-bit RGB colour into the vector form dust particles consume.
    private static Vector3f rgb(int packed) {
        return Vec3.fromRGB24(packed).toVector3f();
    }

    /** The declarative form: packed core then edge, then the particle pair. */
    private static Theme theme(int core, int edge, ParticleOptions glint, ParticleOptions residue) {
        return new Theme(rgb(core), rgb(edge), glint, residue);
    }

    public static final Theme ASH_SCRIBE = theme(0xFF6929, 0xB3400F, ParticleTypes.SMALL_FLAME, ParticleTypes.ASH);

    public static final Theme BROKEN_BELL_KEEPER = theme(0xFF9500, 0xA35F00, ParticleTypes.CRIT, ParticleTypes.POOF);

    public static final Theme CRYSTAL_SONGKEEPER = theme(0x00D6C4, 0x008579, ParticleTypes.NOTE, ParticleTypes.GLOW);

    public static final Theme DREAM_BLOOM_KEEPER = theme(0xFF528B, 0xB30F45, ParticleTypes.SPORE_BLOSSOM_AIR, ParticleTypes.CHERRY_LEAVES);

    public static final Theme INVERTED_GATEKEEPER = theme(0x9E7AFF, 0x3B0FB3, ParticleTypes.ELECTRIC_SPARK, ParticleTypes.GLOW);

    public static final Theme LOST_RECORDER_CHIEF = theme(0x39EFB5, 0x0A7B57, ParticleTypes.ENCHANT, ParticleTypes.SQUID_INK);

    public static final Theme MIRROR_DUST_BUTLER = theme(0x00AEFF, 0x0F7FB3, ParticleTypes.END_ROD, ParticleTypes.ASH);

    public static final Theme SILENT_PRIEST = theme(0x00FF77, 0x00A34C, ParticleTypes.SOUL_FIRE_FLAME, ParticleTypes.SMOKE);

    public static final Theme STORM_WEAVER = theme(0x2982FF, 0x0F53B3, ParticleTypes.GUST, ParticleTypes.CLOUD);

    public static final Theme TIDE_LANTERN_KEEPER = theme(0x29E6FF, 0x0090A3, ParticleTypes.NAUTILUS, ParticleTypes.BUBBLE_POP);

    /**
     * The packed 24-bit RGB of a theme's core. Rounded, not truncated, so a channel cannot
     * come back a bit darker than it was written.
     */
    public static int packedCore(Theme theme) {
        // This inverts rgb, so packedCore(ASH_SCRIBE) returns 0xFF6929. Each channel must stay
        // within 0..1, or it spills into the neighbouring byte.
        return Math.round(theme.core().x() * 255.0F) << 16
                | Math.round(theme.core().y() * 255.0F) << 8
                | Math.round(theme.core().z() * 255.0F);
    }

    /**
     * The theme for a mini-boss, by registry path. Unknown paths fall back to {@link #ASH_SCRIBE}.
     */
    public static Theme of(String path) {
        // Matching is exact and case-sensitive. "ash_scribe" reaches ASH_SCRIBE only through the
        // default branch, and a null path throws NullPointerException.
        return switch (path) {
            case "broken_bell_keeper" -> BROKEN_BELL_KEEPER;
            case "crystal_songkeeper" -> CRYSTAL_SONGKEEPER;
            case "dream_bloom_keeper" -> DREAM_BLOOM_KEEPER;
            case "inverted_gatekeeper" -> INVERTED_GATEKEEPER;
            case "lost_recorder_chief" -> LOST_RECORDER_CHIEF;
            case "mirror_dust_butler" -> MIRROR_DUST_BUTLER;
            case "silent_priest" -> SILENT_PRIEST;
            case "storm_weaver" -> STORM_WEAVER;
            case "tide_lantern_keeper" -> TIDE_LANTERN_KEEPER;
            default -> ASH_SCRIBE;
        };
    }
}
