package cn.calnelor.unknown_echoes.artifact;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The procedural particle vocabulary for the artifacts.
 *
 * <p>Every effect is drawn from the same handful of primitives  - rings that
 * scale with a radius, spirals, linear motion, single bursts.  The palettes
 * that colour them live in {@link ArtifactFxTheme}.
 *
 * <p>All functions are {@code static} and take the {@link ServerLevel} plus any
 * {@link ServerPlayer} participants.  Each function is one logical effect that
 * callers may combine.
 *
 * <p>Particles are sent from the server level to watching clients.
 */
final class ArtifactFx {

    private ArtifactFx() {
    }

    private static final double TAU = Math.PI * 2.0;

    /** Caps that keep particle cost bounded regardless of the radius passed in. */
    private static final int MAX_RING_POINTS = 30;
    private static final int MAX_SPIRAL_STEPS = 26;
    private static final int MAX_BEAM_POINTS = 20;
    private static final int MAX_COLUMN_POINTS = 14;

    /**
     * Widest target (block units) that still gets a glint at its waist.
     */
    private static final float WIDE_TARGET_WIDTH = 1.6F;

    /** Dots used to mark the silhouette of any entity. */
    private static final int MARK_RING_POINTS = 6;

    /**
     * The mark radius is the entity's half width plus a margin of at least 0.25 blocks, or 35% of
     * the half width once that is larger. The switch happens at a half width of about 0.714. Width
     * 0.6 gives 0.3 + 0.25 = 0.55; width 2.0 gives 1.0 + 0.35 = 1.35.
     */
    private static double markRadiusOf(final Entity target) {
        final double halfWidth = target.getBbWidth() * 0.5D;
        return halfWidth + Math.max(0.25D, halfWidth * 0.35D);
    }

    /**
     * This sends one particle with zero spread and zero speed, so it appears exactly at p.
     */
    private static void at(final ServerLevel level, final ParticleOptions particle, final Vec3 p) {
        level.sendParticles(particle, p.x, p.y, p.z, 1, 0D, 0D, 0D, 0D);
    }

    /**
     * Two opposite strands spiral up around the player's body, with glints
     * rising along the centreline.
     *
     * @param radius      horizontal radius of the helix, measured from the
     *                    player's centreline.
     * @param turns       turns completed by the time the helix passes the
     *                    player's height; also adds spiral steps.
     */
    static void liftSpiral(
            final ServerLevel level,
            final ServerPlayer player,
            final ArtifactFxTheme.Theme theme,
            final double radius,
            final int turns) {
        // Steps are 14 plus 3 per turn, capped at 26. Turns 0 gives 14 steps and turns 4 gives 26;
        // anything higher stays at 26. Negative turns count as 0.
        final int steps = Math.min(MAX_SPIRAL_STEPS, 14 + Math.max(0, turns) * 3);
        // At least one full turn is drawn, so a turns value of zero or less still gives a helix
        // rather than a vertical line.
        final int arcs = Math.max(1, turns);
        // The helix rises 0.9 blocks above the top of the player's bounding box.
        final double height = player.getBbHeight() + 0.9D;
        final Vec3 feet = player.position();
        final ParticleOptions trace = theme.trace(1.3F);
        for (int i = 0; i < steps; i++) {
            // t runs over [0, 1), so the last step stops just short of the full height.
            final double t = (double) i / steps;
            final double a = TAU * arcs * t;
            final double y = height * t;
            at(level, trace, feet.add(Math.cos(a) * radius, y, Math.sin(a) * radius));
            // The half-turn offset puts the second strand directly opposite the first.
            at(level, theme.edgeDust(1.0F), feet.add(Math.cos(a + Math.PI) * radius, y, Math.sin(a + Math.PI) * radius));
            // A glint appears on every fourth step, so 14 steps give 4 glints (i = 0, 4, 8, 12).
            if (i % 4 == 0) {
                at(level, theme.glint(), feet.add(0D, y + 0.25D, 0D));
            }
        }
    }

    /**
     * A dome over the player: three rings whose radius shrinks toward the
     * top, with a motif dot at the player's chest.
     *
     * @param radius      approximate dome radius at the equator.
     */
    static void mendDome(
            final ServerLevel level,
            final ServerPlayer player,
            final ArtifactFxTheme.Theme theme,
            final double radius) {
        final Vec3 feet = player.position();
        final int rings = 3;
        final ParticleOptions trace = theme.trace(1.4F);
        for (int ring = 0; ring < rings; ring++) {
            // t is 1/6, 1/2 and 5/6, which centres the three rings within the player's height.
            final double t = (ring + 0.5D) / rings;
            final double y = player.getBbHeight() * t;
            // The cosine factor shrinks the upper rings. For radius 2 the rings come out at about
            // 1.95, 1.58 and 0.91.
            final double r = radius * Math.cos(t * Math.PI * 0.42D);
            // Larger rings get more points, capped at 30. For example, r = 1.95 gives 8 + 11 = 19
            // points.
            final int points = Math.min(MAX_RING_POINTS, 8 + (int) (r * 6));
            for (int i = 0; i < points; i++) {
                // Each ring is rotated by 0.35 rad per level so its points do not stack vertically
                // over the ring below.
                final double a = TAU * i / points + ring * 0.35D;
                at(level, trace, feet.add(Math.cos(a) * r, y, Math.sin(a) * r));
                if (i % 3 == 0) {
                    at(level, theme.residue(), feet.add(Math.cos(a) * r * 0.6D, y, Math.sin(a) * r * 0.6D));
                }
            }
        }
        at(level, theme.glint(), feet.add(0D, player.getBbHeight() * 0.6D, 0D));
    }

    /**
     * A flat deployment ring at the player's feet, with a concentric inner ring
     * and a sparse residue scatter.
     *
     * @param radius      ring radius in blocks.
     */
    static void fieldRing(
            final ServerLevel level,
            final ServerPlayer player,
            final ArtifactFxTheme.Theme theme,
            final double radius) {
        final Vec3 feet = player.position();
        // Three rings: outer trace, a residue ring just inside it, and an
        // inner coreDust ring.
        final int points = Math.min(MAX_RING_POINTS, 12 + (int) (radius * 1.6));
        final ParticleOptions trace = theme.trace(1.7F);
        // Radius 5 gives 12 + 8 = 20 points, and the 30-point cap is reached from a radius of
        // 11.25.
        for (int i = 0; i < points; i++) {
            final double a = TAU * i / points;
            final double cos = Math.cos(a);
            final double sin = Math.sin(a);
            at(level, trace, feet.add(cos * radius, 0.18D, sin * radius));
            if (i % 3 == 0) {
                at(level, theme.coreDust(1.2F), feet.add(cos * radius * 0.55D, 0.34D, sin * radius * 0.55D));
            }
            if (i % 4 == 0) {
                at(level, theme.residue(), feet.add(cos * radius * 0.85D, 0.1D, sin * radius * 0.85D));
            }
        }
    }

    /**
     * A forward beam whose side dust narrows toward the far end.  The caller
     * provides origin and a (pre-normalised or not) forward vector; the
     * lateral axis is made here.
     *
     * @param length      how far the beam reaches.
     */
    static void sightBeam(
            final ServerLevel level,
            final ArtifactFxTheme.Theme theme,
            final Vec3 origin,
            final Vec3 direction,
            final double length) {
        // A near-zero direction (length under 0.01) falls back to +Z, so normalize never runs on a
        // zero vector.
        final Vec3 dir = direction.lengthSqr() < 1.0E-4D ? new Vec3(0D, 0D, 1D) : direction.normalize();
        // When the beam is nearly vertical, the horizontal perpendicular shrinks toward zero
        // length, so a fixed X axis is used as the side instead.
        final Vec3 side = Math.abs(dir.y) > 0.92D ? new Vec3(1D, 0D, 0D) : new Vec3(-dir.z, 0D, dir.x).normalize();
        // There is about one point per 0.9 blocks, at least 3 and at most 20. Length 9 gives 10
        // points; length 30 gives 20.
        final int steps = Math.min(MAX_BEAM_POINTS, Math.max(3, (int) (length / 0.9D)));
        final ParticleOptions trace = theme.trace(1.2F);
        for (int i = 0; i < steps; i++) {
            // Sampling at segment centres (i + 0.5) keeps points off both the exact origin and the
            // exact far end.
            final Vec3 p = origin.add(dir.scale(length * (i + 0.5D) / steps));
            at(level, trace, p);
            // Side dust is widest at the origin and narrows toward the far end.
            final double spread = 0.30D * (1D - (double) i / steps) + 0.05D;
            if (i % 3 == 0) {
                at(level, theme.edgeDust(0.9F), p.add(side.scale(spread)));
                at(level, theme.edgeDust(0.9F), p.add(side.scale(-spread)));
            }
            if (i % 5 == 0) {
                at(level, theme.glint(), p);
            }
        }
    }

    /**
     * A fading mark ring around {@code target}'s waist.  Targets no wider than
     * {@code WIDE_TARGET_WIDTH} additionally get a motif dot at the waist.
     */
    static void targetMark(
            final ServerLevel level,
            final Entity target,
            final ArtifactFxTheme.Theme theme) {
        final Vec3 waist = target.position().add(0D, target.getBbHeight() * 0.55D, 0D);
        final double radius = markRadiusOf(target);
        final ParticleOptions fade = theme.fade(1.5F);
        // The ring always has six dots whatever the target's size; only the radius scales.
        for (int i = 0; i < MARK_RING_POINTS; i++) {
            final double a = TAU * i / MARK_RING_POINTS;
            at(level, fade, waist.add(Math.cos(a) * radius, 0D, Math.sin(a) * radius));
        }
        // Single centred motif dot, only for targets up to the width limit.
        if (target.getBbWidth() <= WIDE_TARGET_WIDTH) {
            at(level, theme.glint(), waist);
        }
    }

    /**
     * A planted column at {@code center}: a ground rim, a light pillar
     * rising several blocks, and motif dots along its axis.
     *
     * @param radius      footprint radius of the column.
     */
    static void portalColumn(
            final ServerLevel level,
            final ArtifactFxTheme.Theme theme,
            final Vec3 center,
            final double radius) {
        // Ground rim - trace and residue.
        final int points = Math.min(MAX_RING_POINTS, 14 + (int) (radius * 6));
        // Radius 1 gives 14 + 6 = 20 rim points.
        final ParticleOptions trace = theme.trace(1.5F);
        for (int i = 0; i < points; i++) {
            final double a = TAU * i / points;
            at(level, trace, center.add(Math.cos(a) * radius, 0.1D, Math.sin(a) * radius));
            if (i % 4 == 0) {
                at(level, theme.residue(), center.add(Math.cos(a) * radius * 0.7D, 0.05D, Math.sin(a) * radius * 0.7D));
            }
        }
        // The pillar - drawn with the core dust so it reads as concentrated colour.
        for (int i = 0; i < MAX_COLUMN_POINTS; i++) {
            // Fourteen points 0.22 apart put the pillar top at 0.15 + 13 * 0.22 = 3.01 blocks.
            final double y = 0.15D + i * 0.22D;
            // Dividing by 7 makes the pillar wind two full turns over its 14 points.
            final double a = TAU * i / 7D;
            final double r = radius * 0.28D;
            at(level, theme.coreDust(1.3F), center.add(Math.cos(a) * r, y, Math.sin(a) * r));
            // Glints sit at i = 0, 4, 8 and 12, giving four along the axis.
            if (i % 4 == 0) {
                at(level, theme.glint(), center.add(0D, y, 0D));
            }
        }
    }

    /**
     * Scatters a residue burst around {@code target}'s waist.
     */
    static void releaseMark(
            final ServerLevel level,
            final Entity target,
            final ArtifactFxTheme.Theme theme) {
        final Vec3 waist = target.position().add(0D, target.getBbHeight() * 0.55D, 0D);
        final double spread = markRadiusOf(target) * 0.8D;
        // The spread values are passed as per-axis offsets, so the burst scales with the target's
        // width.
        level.sendParticles(theme.edgeDust(1.1F), waist.x, waist.y, waist.z, 5, spread, 0.2D, spread, 0.02D);
        level.sendParticles(theme.residue(), waist.x, waist.y, waist.z, 2, spread * 0.5D, 0.15D, spread * 0.5D, 0.01D);
    }

    /**
     * A short "a presence just left this place" wisp at {@code origin}.
     */
    static void departureWisp(
            final ServerLevel level,
            final ArtifactFxTheme.Theme theme,
            final Vec3 origin) {
        level.sendParticles(theme.fade(1.4F), origin.x, origin.y + 0.9D, origin.z, 8, 0.3D, 0.6D, 0.3D, 0.03D);
        level.sendParticles(theme.residue(), origin.x, origin.y + 0.5D, origin.z, 3, 0.25D, 0.3D, 0.25D, 0.01D);
    }

    /**
     * A four-point crosshair at {@code center} with a glint above it.
     */
    static void revealCross(
            final ServerLevel level,
            final ArtifactFxTheme.Theme theme,
            final Vec3 center) {
        final ParticleOptions trace = theme.trace(1.1F);
        at(level, trace, center);
        for (int axis = 0; axis < 4; axis++) {
            // The four arms lie at 0, 90, 180 and 270 degrees, each 0.3 blocks out.
            final double a = TAU * axis / 4D;
            at(level, trace, center.add(Math.cos(a) * 0.3D, 0D, Math.sin(a) * 0.3D));
        }
        at(level, theme.glint(), center.add(0D, 0.2D, 0D));
    }
}
