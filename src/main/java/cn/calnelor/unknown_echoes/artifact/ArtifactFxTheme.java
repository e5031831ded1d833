package cn.calnelor.unknown_echoes.artifact;

import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared particle palettes for the artifacts.
 *
 * <p>Every effect is drawn from the same handful of primitives in
 * {@link ArtifactFx}; what changes between items is the <b>palette</b>: a core
 * colour, an edge colour, a motif particle and a residue particle.
 *
 * <ul>
 *   <li>{@code trace} and {@code fade} are the same two colours as a
 *       {@link DustColorTransitionOptions}, running in opposite directions.</li>
 *   <li>{@code coreDust} and {@code edgeDust} are plain dust of either colour.</li>
 * </ul>
 */
final class ArtifactFxTheme {

    private ArtifactFxTheme() {
    }

    /**
     * Colours are RGB components in the 0 to 1 range produced by rgb(). Glint and residue are
     * particle options used as given.
     */
    record Theme(
            Vector3f core,
            Vector3f edge,
            ParticleOptions glint,
            ParticleOptions residue) {

        /** Ordered motion: starts at {@code core}, turns into {@code edge}. */
        DustColorTransitionOptions trace(final float scale) {
            // Trace shifts from core to edge colour; fade below swaps the two and so runs from
            // edge to core.
            return new DustColorTransitionOptions(this.core, this.edge, scale);
        }

        /** Ordered motion drifting the other way. */
        DustColorTransitionOptions fade(final float scale) {
            return new DustColorTransitionOptions(this.edge, this.core, scale);
        }

        /**
         * Each call builds a new option, so scale can differ per use.
         */
        DustParticleOptions coreDust(final float scale) {
            return new DustParticleOptions(this.core, scale);
        }

        DustParticleOptions edgeDust(final float scale) {
            return new DustParticleOptions(this.edge, scale);
        }
    }

    /**
     * fromRGB24 splits 0xRRGGBB into components divided by 255. For example, 0xFF8000 becomes
     * (1.0, 0.502, 0.0).
     */
    private static Vector3f rgb(final int packed) {
        return Vec3.fromRGB24(packed).toVector3f();
    }

    private static Theme theme(
            final int core,
            final int edge,
            final ParticleOptions glint,
            final ParticleOptions residue) {
        return new Theme(rgb(core), rgb(edge), glint, residue);
    }

    // One theme per artifact type.

    static final Theme STORM_COMPASS = theme(
            0xF2C878, 0x0E6E70,
            ParticleTypes.GUST, ParticleTypes.CLOUD);

    static final Theme TIDE_LANTERN = theme(
            0x87F1D1, 0x0086B8,
            ParticleTypes.NAUTILUS, ParticleTypes.UNDERWATER);

    static final Theme ECHO_LENS = theme(
            0xDA9FFD, 0x8C10BC,
            ParticleTypes.END_ROD, ParticleTypes.GLOW);

    static final Theme TIME_HOURGLASS = theme(
            0xE868F0, 0x5040A0,
            ParticleTypes.ENCHANT, ParticleTypes.GLOW);

    /**
     * This palette shares its glint and residue with ECHO_LENS and differs only in colour.
     */
    static final Theme DIMENSION_ANCHOR = theme(
            0x5CF2EC, 0x7C6398,
            ParticleTypes.END_ROD, ParticleTypes.GLOW);

    /**
     * Rift Anchor palette - electric sparks with smoke residue.
     */
    static final Theme RIFT_ANCHOR = theme(
            0xC8FBFF, 0x6B21C4,
            ParticleTypes.ELECTRIC_SPARK, ParticleTypes.SMOKE);

    /**
     * The switch expression has no default, so a new ArtifactType constant fails to compile until
     * it gets a case here. A null type throws.
     */
    static Theme of(final ArtifactType type) {
        return switch (type) {
            case STORM_COMPASS -> STORM_COMPASS;
            case TIDE_LANTERN -> TIDE_LANTERN;
            case ECHO_LENS -> ECHO_LENS;
            case TIME_HOURGLASS -> TIME_HOURGLASS;
            case DIMENSION_ANCHOR -> DIMENSION_ANCHOR;
            case RIFT_ANCHOR -> RIFT_ANCHOR;
        };
    }
}
