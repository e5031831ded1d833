package cn.calnelor.unknown_echoes.entity.boss;

import cn.calnelor.unknown_echoes.network.BossImpactPayload;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side particle shapes for the main bosses and the deep blocks. Each shape sends a bounded
 * number of particles, so a large radius or length cannot flood the level. Directions may be
 * given unnormalised.
 */
public final class BossFx {
    private static final double TAU = Math.PI * 2.0D;

    private BossFx() {
    }

    /** One particle exactly at a point. */
    private static void at(ServerLevel level, ParticleOptions particle, Vec3 point) {
        level.sendParticles(particle, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /** Evenly spaced particles on the segment between two points, both ends included. */
    private static void line(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, int points) {
        for (int i = 0; i <= points; i++) {
            at(level, particle, from.add(to.subtract(from).scale(i / (double) points)));
        }
    }

    /** A horizontal unit vector along a direction; south when the direction has no horizontal part. */
    private static Vec3 flat(Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        return horizontal.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
    }

    /**
     * Sends the camera shake and tint of an impact to every player of the level within its radius.
     */
    public static void cinematicImpact(ServerLevel level, Vec3 center, double radius, float strength, int durationTicks, int rgb) {
        BossImpactPayload payload = new BossImpactPayload(center.x, center.y, center.z, (float) radius, strength, durationTicks, rgb);
        for (ServerPlayer player : level.players()) {
            if (player.getEyePosition().distanceToSqr(center) < radius * radius) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /** A horizontal ring; each point spreads by the given amount. */
    public static void ring(ServerLevel level, Vec3 center, double radius, int points, double spread, ParticleOptions particle) {
        int count = Math.max(1, Math.min(points, 96));
        for (int i = 0; i < count; i++) {
            double angle = TAU * i / count;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y, center.z + Math.sin(angle) * radius,
                    1, spread, spread * 0.5D, spread, 0.0D);
        }
    }

    /** Three rings on the ground, out to the radius. */
    public static void groundShockwave(ServerLevel level, Vec3 center, double radius, ParticleOptions particle) {
        Vec3 ground = center.add(0.0D, 0.1D, 0.0D);
        for (int band = 1; band <= 3; band++) {
            double bandRadius = radius * band / 3.0D;
            ring(level, ground, bandRadius, 8 + (int) (bandRadius * 4.0D), 0.05D, particle);
        }
    }

    /** A tight burst at a point. */
    public static void impactBurst(ServerLevel level, Vec3 center, ParticleOptions particle) {
        level.sendParticles(particle, center.x, center.y, center.z, 24, 0.4D, 0.4D, 0.4D, 0.15D);
    }

    /** A wide, low burst over an area. */
    public static void areaBurst(ServerLevel level, Vec3 center, ParticleOptions particle) {
        level.sendParticles(particle, center.x, center.y, center.z, 40, 1.6D, 0.5D, 1.6D, 0.06D);
    }

    /** Three arms turning around a point as the tick advances, as a charge builds. */
    public static void chargeSpiral(ServerLevel level, Vec3 center, double tick, ParticleOptions particle) {
        for (int arm = 0; arm < 3; arm++) {
            double angle = tick * 0.35D + arm * TAU / 3.0D;
            double radius = 1.2D + 0.4D * Math.sin(tick * 0.2D + arm);
            at(level, particle, center.add(Math.cos(angle) * radius, 0.3D * Math.sin(tick * 0.15D + arm), Math.sin(angle) * radius));
        }
    }

    /** Points on a ring around the centre, drawn in toward it. */
    public static void converge(ServerLevel level, Vec3 center, double radius, int points, ParticleOptions particle) {
        int count = Math.max(1, Math.min(points, 64));
        for (int i = 0; i < count; i++) {
            double angle = TAU * i / count;
            Vec3 start = center.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            line(level, particle, start, center, 2);
        }
    }

    /** A rising column that turns with the tick and narrows toward its top. */
    public static void vortex(ServerLevel level, Vec3 center, double radius, double height, double tick, ParticleOptions particle) {
        for (int step = 0; step < 12; step++) {
            double rise = step / 12.0D;
            double angle = tick * 0.3D + step * 0.6D;
            double stepRadius = radius * (1.0D - rise * 0.5D);
            at(level, particle, center.add(Math.cos(angle) * stepRadius, height * rise, Math.sin(angle) * stepRadius));
        }
    }

    /** A warning circle and an inner ring that closes in with the progress (0 to 1). */
    public static void lockSigil(ServerLevel level, Vec3 center, double radius, double progress, double tick, ParticleOptions particle) {
        Vec3 ground = center.add(0.0D, 0.1D, 0.0D);
        ring(level, ground, radius, 12 + (int) (radius * 3.0D), 0.0D, particle);
        double inner = radius * (1.0D - Math.max(0.0D, Math.min(1.0D, progress)));
        for (int i = 0; i < 6; i++) {
            double angle = tick * 0.2D + TAU * i / 6.0D;
            at(level, particle, ground.add(Math.cos(angle) * inner, 0.0D, Math.sin(angle) * inner));
        }
    }

    /** A marker that stands over a place the players should go to. */
    public static void guidanceMarker(ServerLevel level, Vec3 center, ParticleOptions particle) {
        line(level, particle, center, center.add(0.0D, 1.5D, 0.0D), 3);
    }

    /** A faint line from one place to another, with a bright mote running along it with the tick. */
    public static void guidanceFlow(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions trail, ParticleOptions mote, long tick) {
        int points = Math.max(2, Math.min(16, (int) from.distanceTo(to)));
        line(level, trail, from, to, points);
        at(level, mote, from.add(to.subtract(from).scale(Math.floorMod(tick, 20L) / 20.0D)));
    }

    /** A straight line between two points. */
    public static void guidanceLink(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle) {
        line(level, particle, from, to, Math.max(2, Math.min(16, (int) (from.distanceTo(to) * 1.5D))));
    }

    /** A short trail behind a moving body, against its motion. */
    public static void flightTrail(ServerLevel level, Vec3 position, Vec3 motion, double scale, ParticleOptions particle) {
        for (int i = 0; i < 4; i++) {
            at(level, particle, position.subtract(motion.scale(i * scale * 0.5D)));
        }
    }

    /** A column from the base up to the height. */
    public static void pillar(ServerLevel level, Vec3 base, double height, ParticleOptions particle) {
        line(level, particle, base, base.add(0.0D, height, 0.0D), Math.max(2, Math.min(32, (int) (height * 2.0D))));
    }

    /** A helix of the given radius wound around the segment between two points. */
    public static void helix(ServerLevel level, Vec3 from, Vec3 to, double radius, ParticleOptions particle) {
        Vec3 axis = to.subtract(from);
        Vec3 side = flat(axis).cross(new Vec3(0.0D, 1.0D, 0.0D));
        Vec3 up = axis.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 1.0D, 0.0D) : side.cross(axis).normalize();
        for (int i = 0; i <= 16; i++) {
            double angle = i * TAU / 8.0D;
            at(level, particle, from.add(axis.scale(i / 16.0D)).add(side.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius)));
        }
    }

    /** A falling head above the target, lower as the progress (0 to 1) grows, with its tail. */
    public static void comet(ServerLevel level, Vec3 target, double height, double progress, ParticleOptions particle) {
        Vec3 head = target.add(0.0D, height * (1.0D - Math.max(0.0D, Math.min(1.0D, progress))), 0.0D);
        line(level, particle, head, head.add(0.0D, 2.0D, 0.0D), 4);
    }

    /** Sparks along a direction out to a length, spreading as they go. */
    public static void sparkSpray(ServerLevel level, Vec3 origin, Vec3 direction, double length, ParticleOptions particle) {
        Vec3 unit = direction.lengthSqr() < 1.0E-8D ? flat(direction) : direction.normalize();
        for (int i = 1; i <= 8; i++) {
            Vec3 point = origin.add(unit.scale(length * i / 8.0D));
            double spread = 0.05D * i;
            level.sendParticles(particle, point.x, point.y, point.z, 1, spread, spread, spread, 0.0D);
        }
    }

    /** A horizontal arc of 120 degrees at the radius, centred on a direction. */
    public static void sweepArc(ServerLevel level, Vec3 origin, Vec3 direction, double radius, ParticleOptions particle) {
        Vec3 unit = flat(direction);
        double facing = Math.atan2(unit.z, unit.x);
        for (int i = 0; i <= 12; i++) {
            double angle = facing + (i / 12.0D - 0.5D) * TAU / 3.0D;
            at(level, particle, origin.add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius));
        }
    }
}
