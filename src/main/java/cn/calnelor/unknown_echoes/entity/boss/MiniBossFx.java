/*
 * Draws the mini-boss attack telegraphs and markers as server-side particles, with every colour
 * and accent particle taken from a `MiniBossFxTheme.Theme`. Each public method works out the
 * points of one shape (ring, beam, cone, column, link) and sends them one particle at a time
 * through `at`. The `MAX_*` caps limit how many particles one call can send, however large the
 * radius, length or range. Methods that take `progress` clamp it to 0..1. Methods that take `age`
 * change their output as `age` changes, so they animate only when called again with a new value.
 */
package cn.calnelor.unknown_echoes.entity.boss;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MiniBossFx {
    private static final double TAU = Math.PI * 2.0;
    private static final int MAX_RING_POINTS = 28;
    private static final int MAX_BEAM_POINTS = 26;
    private static final int MAX_ZONE_POINTS = 18;
    private static final int MAX_LINK_POINTS = 8;
    private static final int MAX_CONE_ARMS = 5;
    private static final float WIDE_TARGET_WIDTH = 1.6F;
    private static final int MARK_POINTS = 8;

    private MiniBossFx() {
    }

    /**
     * Sends a single particle with zero spread and zero speed, so it appears exactly at `point`.
     */
    private static void at(ServerLevel level, ParticleOptions particle, Vec3 point) {
        level.sendParticles(particle, point.x, point.y, point.z, 1, 0, 0, 0, 0);
    }

    public static void groundRing(ServerLevel level, Vec3 center, MiniBossFxTheme.Theme theme, double radius) {
        // Bigger rings get more points, up to the cap: radius 5 gives 12 + 10 = 22 points, and
        // radius 8 or more gives 28.
        int points = Math.min(MAX_RING_POINTS, 12 + (int) (radius * 2.0));
        ParticleOptions trace = theme.trace(1.6F);
        for (int i = 0; i < points; i++) {
            double angle = TAU * i / points;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            at(level, trace, center.add(cos * radius, 0.18, sin * radius));
            // Every third point adds a core-coloured dust at 55% of the radius, and every fourth
            // adds the residue particle at 85%, giving an inner ring and an outer ring.
            if (i % 3 == 0) {
                at(level, theme.coreDust(1.1F), center.add(cos * radius * 0.55, 0.32, sin * radius * 0.55));
            }
            if (i % 4 == 0) {
                at(level, theme.residue(), center.add(cos * radius * 0.85, 0.1, sin * radius * 0.85));
            }
        }
    }

    public static void expandingRing(ServerLevel level, Vec3 center, MiniBossFxTheme.Theme theme, double radius, double progress) {
        double phase = Math.max(0.0, Math.min(1.0, progress));
        int points = Math.min(MAX_RING_POINTS, 12 + (int) (radius * 2.0));
        // `progress` only chooses the particle, switching to the edge-to-core fade after 60%. The
        // ring is drawn at whatever radius the caller passes.
        ParticleOptions edge = phase > 0.6 ? theme.fade(1.2F) : theme.trace(1.5F);
        for (int i = 0; i < points; i++) {
            double angle = TAU * i / points;
            at(level, edge, center.add(Math.cos(angle) * radius, 0.2, Math.sin(angle) * radius));
        }
    }

    public static void pierceBeam(ServerLevel level, Vec3 origin, Vec3 direction, MiniBossFxTheme.Theme theme, double length) {
        // A near-zero direction falls back to +Z rather than normalizing a zero-length vector.
        Vec3 dir = direction.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : direction.normalize();
        // For a near-vertical beam the horizontal perpendicular collapses toward zero, so the X
        // axis is used as the side vector instead.
        Vec3 side = Math.abs(dir.y) > 0.92 ? new Vec3(1, 0, 0) : new Vec3(-dir.z, 0, dir.x).normalize();
        // Length 10 gives 12 steps, length 1 gives the minimum of 3, and length 30 is capped at
        // 26.
        int steps = Math.min(MAX_BEAM_POINTS, Math.max(3, (int) (length / 0.8)));
        ParticleOptions trace = theme.trace(1.3F);
        for (int i = 0; i < steps; i++) {
            // Each point sits at the middle of its segment, so neither end of the beam gets a
            // point exactly on it.
            Vec3 point = origin.add(dir.scale(length * (i + 0.5) / steps));
            at(level, trace, point);
            // The side dust starts 0.40 out at the origin and tapers toward 0.06 at the far end.
            double spread = 0.34 * (1.0 - (double) i / steps) + 0.06;
            if (i % 2 == 0) {
                at(level, theme.edgeDust(0.9F), point.add(side.scale(spread)));
                at(level, theme.edgeDust(0.9F), point.add(side.scale(-spread)));
            }
            if (i % 4 == 0) {
                at(level, theme.glint(), point);
            }
        }
    }

    public static void impactZone(ServerLevel level, Vec3 center, MiniBossFxTheme.Theme theme, double radius, double progress) {
        double phase = Math.max(0.0, Math.min(1.0, progress));
        // Radius 2 gives 8 + 6 = 14 points, and the count is capped at 18.
        int points = Math.min(MAX_ZONE_POINTS, 8 + (int) (radius * 3.0));
        ParticleOptions trace = theme.trace(1.4F);
        for (int i = 0; i < points; i++) {
            // The ring turns by up to 1.6 radians as progress goes from 0 to 1.
            double angle = TAU * i / points + phase * 1.6;
            at(level, trace, center.add(Math.cos(angle) * radius, 0.14, Math.sin(angle) * radius));
        }
        // The central column grows from 1 particle to 4 once progress reaches 1.
        int column = 1 + (int) (phase * 3.0);
        for (int i = 0; i < column; i++) {
            at(level, theme.coreDust(1.2F), center.add(0, 0.25 + i * 0.4, 0));
        }
    }

    public static void coneSpray(ServerLevel level, Vec3 origin, Vec3 facing, MiniBossFxTheme.Theme theme, double range, double halfAngle) {
        Vec3 dir = facing.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : facing.normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        double span = Math.max(0.001, halfAngle);
        // Evaluates to 5 arms. The divisor `arms - 1` on the angle line is therefore 4 and never
        // zero.
        int arms = Math.min(MAX_CONE_ARMS, MAX_BEAM_POINTS);
        // Steps per arm are capped at 26 / 5 = 5: range 3 gives 2 steps, and range 9 gives min(5,
        // 7) = 5.
        int steps = Math.min(MAX_BEAM_POINTS / arms, Math.max(2, (int) (range / 1.2)));
        ParticleOptions trace = theme.trace(1.3F);
        for (int arm = 0; arm < arms; arm++) {
            double angle = -span + (2.0 * span * arm / (arms - 1));
            Vec3 lane = dir.scale(Math.cos(angle)).add(side.scale(Math.sin(angle)));
            for (int i = 0; i < steps; i++) {
                double distance = range * (i + 1) / steps;
                Vec3 point = origin.add(lane.scale(distance));
                // Only the middle arm (index 2) uses the trace particle; the outer arms use edge
                // dust.
                at(level, arm == arms / 2 ? trace : theme.edgeDust(1.0F), point);
            }
        }
        at(level, theme.glint(), origin.add(dir.scale(0.8)));
    }

    public static void hitMark(ServerLevel level, LivingEntity target, MiniBossFxTheme.Theme theme) {
        // The mark is centred at 55% of the target's height.
        Vec3 waist = target.position().add(0, target.getBbHeight() * 0.55, 0);
        double radius = markRadiusOf(target);
        ParticleOptions fade = theme.fade(1.4F);
        for (int i = 0; i < MARK_POINTS; i++) {
            double angle = TAU * i / MARK_POINTS;
            at(level, fade, waist.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
        }
        // The glint is only added for targets at most 1.6 blocks wide.
        if (target.getBbWidth() <= WIDE_TARGET_WIDTH) {
            at(level, theme.glint(), waist);
        }
    }

    /**
     * Half the width plus at least 0.25 of padding: width 0.6 gives 0.3 + 0.25 = 0.55, and width 4
     * gives 2 + 0.7 = 2.7.
     */
    private static double markRadiusOf(LivingEntity target) {
        double half = target.getBbWidth() * 0.5;
        return half + Math.max(0.25, half * 0.35);
    }

    public static void chargeConverge(ServerLevel level, Vec3 center, MiniBossFxTheme.Theme theme, double radius, double progress) {
        double phase = Math.max(0.0, Math.min(1.0, progress));
        int points = Math.min(MAX_ZONE_POINTS, 10 + (int) (radius * 2.0));
        ParticleOptions trace = theme.trace(1.2F);
        for (int i = 0; i < points; i++) {
            double angle = TAU * i / points + phase * 2.4;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // With a count of 0, `sendParticles` treats the offsets as a motion direction scaled
            // by the speed argument, so each particle drifts inward toward the centre.
            level.sendParticles(trace, center.x + cos * radius, center.y + 0.4, center.z + sin * radius,
                    0, -cos, 0.04, -sin, 0.22);
        }
        // The glint rises from 0.6 to 1.2 above the centre as progress goes from 0 to 1.
        at(level, theme.glint(), center.add(0, 0.6 + phase * 0.6, 0));
    }

    public static void breachAura(ServerLevel level, LivingEntity self, MiniBossFxTheme.Theme theme, long age) {
        double radius = self.getBbWidth() * 0.6 + 0.35;
        double height = self.getBbHeight();
        ParticleOptions fade = theme.fade(1.3F);
        for (int arm = 0; arm < 2; arm++) {
            // Two particles on opposite sides of the boss orbit at 0.28 radians per unit of age.
            double angle = age * 0.28 + arm * Math.PI;
            // The height loops every 20 age units from the feet to the top: age 30 gives 10 / 20,
            // which is half the height.
            double rise = (age % 20L) / 20.0 * height;
            at(level, fade, self.position().add(Math.cos(angle) * radius, rise, Math.sin(angle) * radius));
        }
    }

    public static void objectiveMarker(ServerLevel level, Vec3 center, MiniBossFxTheme.Theme theme, long age) {
        double radius = 0.62;
        ParticleOptions fade = theme.fade(1.2F);
        for (int i = 0; i < 4; i++) {
            // Four points turn 0.06 radians per unit of age.
            double angle = TAU * i / 4 + age * 0.06;
            at(level, fade, center.add(Math.cos(angle) * radius, 0.12, Math.sin(angle) * radius));
        }
        at(level, theme.glint(), center.add(0, 0.55, 0));
    }

    public static void objectiveLink(ServerLevel level, Vec3 from, Vec3 to, MiniBossFxTheme.Theme theme, long age) {
        Vec3 span = to.subtract(from);
        // Between 3 and 8 steps: a 12-block span gives ceil(5) = 5 steps.
        int steps = Math.max(3, Math.min(MAX_LINK_POINTS, (int) Math.ceil(span.length() / 2.4)));
        ParticleOptions trace = theme.trace(1.0F);
        // The bound is inclusive, so `steps + 1` points cover both endpoints.
        for (int i = 0; i <= steps; i++) {
            at(level, trace, from.add(span.scale((double) i / steps)));
        }
        // The dust moves 6% of the span per unit of age and wraps after 100: age 10 puts it at
        // 60%. `floorMod` keeps a negative age inside 0..1.
        double phase = Math.floorMod(age * 6L, 100L) / 100.0;
        at(level, theme.coreDust(1.3F), from.add(span.scale(phase)));
    }

    public static void pillarBeam(ServerLevel level, Vec3 base, MiniBossFxTheme.Theme theme, double height) {
        // Points are 0.18 apart: height 2 gives 11 steps, and height 5 is capped at 26, so the
        // column tops out near 4.7.
        int steps = Math.min(MAX_BEAM_POINTS, Math.max(2, (int) (height / 0.18)));
        ParticleOptions trace = theme.trace(1.4F);
        for (int i = 0; i < steps; i++) {
            at(level, trace, base.add(0, i * 0.18, 0));
        }
        // The glint sits one spacing above the last trace point, not necessarily at `height`.
        at(level, theme.glint(), base.add(0, steps * 0.18, 0));
    }

    public static void solvedMark(ServerLevel level, Vec3 center, MiniBossFxTheme.Theme theme) {
        at(level, theme.fade(1.1F), center);
        at(level, theme.edgeDust(0.9F), center.add(0, 0.22, 0));
    }
}
