/*
 * Draws server-side particle shapes for weapon skills: arcs, beams, rings, spirals, hit marks,
 * tethers and trails. Every particle goes through at, which sends one particle with no spread.
 * Arcs and rings are laid out from the player's horizontal facing or position, and hit marks from
 * the target's bounding box. The particle kinds and colours come from the passed Theme.
 * halfAngleOf and clippedBeamLength only compute sizes, which callers can feed into slashArc and
 * pierceBeam; no state is kept between calls.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 武器招式的粒子效果。
 *
 * 只负责画面，不参与命中判定；颜色与粒子种类取自 WeaponFxTheme。
 * 每个粒子都是单发的 sendParticles，点数按形状设了上限。
 */
final class WeaponFx {
	private static final double TAU = Math.PI * 2.0D;
	/**
	 * The point caps bound how many packets one shape sends; for example, an arc of radius 10
	 * would ask for 8 + 20 = 28 points and is cut to 22.
	 */
	private static final int MAX_ARC_POINTS = 22;
	private static final int MAX_RING_POINTS = 24;
	private static final int MAX_BEAM_POINTS = 28;
	/**
	 * Targets with width at most this value count as narrow: they get a centre glint in hitMark
	 * and a single column in heavyHitMark.
	 */
	private static final float WIDE_TARGET_WIDTH = 1.6F;
	private static final int MAX_HEAVY_COLUMNS = 2;

	private WeaponFx() {
	}

	/**
	 * A count of 1 with zero offsets and zero speed places the particle exactly at p rather than
	 * scattering it.
	 */
	private static void at(ServerLevel level, ParticleOptions particle, Vec3 p) {
		level.sendParticles(particle, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
	}

	/**
	 * The vertical component is dropped. When the player looks almost straight up or down, the
	 * remainder is near zero, so +Z is used instead of normalizing a near-zero vector.
	 */
	private static Vec3 flatLook(ServerPlayer player) {
		Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
		return look.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
	}

	private static Vec3 waistOf(LivingEntity entity) {
		return entity.position().add(0.0D, entity.getBbHeight() * 0.55D, 0.0D);
	}

	/** 扇形挥砍：以玩家水平朝向为中轴，在 ±halfAngle 内画弧，弧中间略微抬高。 */
	static void slashArc(ServerLevel level, ServerPlayer player, WeaponFxTheme.Theme theme, double radius, double halfAngle) {
		// The floor keeps the lift formula below from dividing by zero when halfAngle is 0 or
		// negative.
		double span = Math.max(0.001D, halfAngle);
		Vec3 look = flatLook(player);
		// side is look turned 90 degrees in the horizontal plane, so cos/sin of a sweeps the arc
		// from one side to the other.
		Vec3 side = new Vec3(-look.z, 0.0D, look.x);
		Vec3 pivot = player.position().add(0.0D, player.getBbHeight() * 0.45D, 0.0D);
		// For example, radius 3 gives 8 + 6 = 14 points; radius 7 or more hits the cap of 22.
		int points = Math.min(MAX_ARC_POINTS, 8 + (int) (radius * 2.0D));
		ParticleOptions trace = theme.trace(1.5F);
		for (int i = 0; i < points; i++) {
			// i = 0 lands on -span and the last point on +span, spaced evenly between.
			double a = -span + (2.0D * span * i) / (points - 1);
			Vec3 dir = look.scale(Math.cos(a)).add(side.scale(Math.sin(a)));
			// Lift is 0.35 at the centre of the arc and falls to 0 at both ends.
			double lift = 0.35D * (1.0D - Math.abs(a) / span);
			at(level, trace, pivot.add(dir.scale(radius)).add(0.0D, lift, 0.0D));
			if (i % 3 == 0) {
				at(level, theme.edgeDust(1.0F), pivot.add(dir.scale(radius * 0.72D)));
			}
			if (i % 5 == 0) {
				at(level, theme.glint(), pivot.add(dir.scale(radius * 0.9D)).add(0.0D, lift, 0.0D));
			}
		}
	}

	/** 射线：沿方向画主迹，两侧的副色粉尘由宽渐窄。 */
	static void pierceBeam(ServerLevel level, ServerPlayer player, WeaponFxTheme.Theme theme, Vec3 origin, Vec3 direction, double length) {
		// A zero-length direction falls back to the player's flat look.
		Vec3 dir = direction.lengthSqr() < 1.0E-4D ? flatLook(player) : direction.normalize();
		// For a near-vertical beam, the horizontal perpendicular collapses, so the fixed X axis is
		// used as the side vector instead.
		Vec3 side = Math.abs(dir.y) > 0.92D
				? new Vec3(1.0D, 0.0D, 0.0D)
				: new Vec3(-dir.z, 0.0D, dir.x).normalize();
		// One point per 0.8 blocks, clamped to 3..28; for example, length 10 gives 12 points.
		int steps = Math.min(MAX_BEAM_POINTS, Math.max(3, (int) (length / 0.8D)));
		ParticleOptions trace = theme.trace(1.3F);
		for (int i = 0; i < steps; i++) {
			// Points sit at the centres of equal segments, so neither the origin nor the exact end
			// is drawn.
			double s = length * (i + 0.5D) / steps;
			Vec3 p = origin.add(dir.scale(s));
			at(level, trace, p);
			// The side offset shrinks from 0.40 at the first point toward 0.06 at the far end.
			double spread = 0.34D * (1.0D - (double) i / steps) + 0.06D;
			if (i % 2 == 0) {
				at(level, theme.edgeDust(0.9F), p.add(side.scale(spread)));
				at(level, theme.edgeDust(0.9F), p.add(side.scale(-spread)));
			}
			if (i % 4 == 0) {
				at(level, theme.glint(), p);
			}
		}
	}

	/** 落地环：脚下一圈渐变粉尘，内圈主色粉尘，外侧散落残留粒子。 */
	static void groundRing(ServerLevel level, ServerPlayer player, WeaponFxTheme.Theme theme, double radius) {
		Vec3 feet = player.position();
		// For example, radius 4 gives 18 points; radius 7 or more is capped at 24.
		int points = Math.min(MAX_RING_POINTS, 10 + (int) (radius * 2.0D));
		ParticleOptions trace = theme.trace(1.6F);
		for (int i = 0; i < points; i++) {
			double a = TAU * i / points;
			double cos = Math.cos(a);
			double sin = Math.sin(a);
			at(level, trace, feet.add(cos * radius, 0.18D, sin * radius));
			if (i % 3 == 0) {
				at(level, theme.coreDust(1.1F), feet.add(cos * radius * 0.55D, 0.32D, sin * radius * 0.55D));
			}
			if (i % 4 == 0) {
				at(level, theme.residue(), feet.add(cos * radius * 0.85D, 0.1D, sin * radius * 0.85D));
			}
		}
	}

	/** 护身螺旋：从脚下升到头顶之上的双螺旋。 */
	static void wardSpiral(ServerLevel level, ServerPlayer player, WeaponFxTheme.Theme theme, double radius, int turns) {
		Vec3 feet = player.position();
		// For example, 3 turns give 20 steps; 5 or more turns are capped at 24.
		int steps = Math.min(24, 14 + turns * 2);
		double height = player.getBbHeight() + 0.35D;
		ParticleOptions trace = theme.trace(1.2F);
		for (int i = 0; i < steps; i++) {
			double t = (double) i / steps;
			// The second strand on the next line is offset by half a turn (+π), so the two strands
			// stay opposite each other.
			double a = TAU * turns * t;
			double y = height * t;
			at(level, trace, feet.add(Math.cos(a) * radius, y, Math.sin(a) * radius));
			at(level, theme.edgeDust(1.0F), feet.add(Math.cos(a + Math.PI) * radius, y, Math.sin(a + Math.PI) * radius));
			if (i % 4 == 0) {
				at(level, theme.glint(), feet.add(0.0D, y, 0.0D));
			}
		}
	}

	/** 着点印记：在目标腰高画一圈，半径随体宽；体型不大时中心再加一点微光。 */
	static void hitMark(ServerLevel level, LivingEntity target, WeaponFxTheme.Theme theme) {
		Vec3 waist = waistOf(target);
		double radius = markRadiusOf(target);
		ParticleOptions fade = theme.fade(1.4F);
		for (int i = 0; i < 8; i++) {
			double a = TAU * i / 8.0D;
			at(level, fade, waist.add(Math.cos(a) * radius, 0.0D, Math.sin(a) * radius));
		}
		if (target.getBbWidth() <= WIDE_TARGET_WIDTH) {
			at(level, theme.glint(), waist);
		}
	}

	/**
	 * The ring sits just outside the body: half width plus max(0.25, 35% of half width). Width 0.6
	 * gives 0.3 + 0.25 = 0.55; width 4 gives 2 + 0.7 = 2.7.
	 */
	private static double markRadiusOf(LivingEntity target) {
		double half = target.getBbWidth() * 0.5D;
		return half + Math.max(0.25D, half * 0.35D);
	}

	/** 重击印记：在普通印记之上竖起主色粉尘柱；宽体目标沿印记圈对称摆两根。 */
	static void heavyHitMark(ServerLevel level, LivingEntity target, WeaponFxTheme.Theme theme) {
		hitMark(level, target, theme);
		double radius = markRadiusOf(target);
		boolean wide = target.getBbWidth() > WIDE_TARGET_WIDTH;
		int columns = Math.min(MAX_HEAVY_COLUMNS, wide ? 2 : 1);
		Vec3 base = target.position();
		for (int c = 0; c < columns; c++) {
			// With two columns the angles are 0 and π, placing them on opposite sides of the mark
			// ring; a narrow target keeps its single column at its feet.
			double a = TAU * c / columns;
			Vec3 foot = wide
					? base.add(Math.cos(a) * radius, 0.0D, Math.sin(a) * radius)
					: base;
			// The column points run from 0.25 to 1.93 blocks up (0.25 + 4 × 0.42).
			for (int i = 0; i < 5; i++) {
				at(level, theme.coreDust(1.5F), foot.add(0.0D, 0.25D + i * 0.42D, 0.0D));
			}
			at(level, theme.residue(), foot.add(0.0D, 0.15D, 0.0D));
		}
	}

	/** 牵引线：从目标腰部连到玩家身体中部的短线。 */
	static void pullTether(ServerLevel level, ServerPlayer player, LivingEntity target, WeaponFxTheme.Theme theme) {
		Vec3 from = waistOf(target);
		Vec3 to = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
		Vec3 span = to.subtract(from);
		// One point per 0.9 blocks, clamped to 3..6; for example, a 4-block gap gives 4 points.
		int steps = Math.min(6, Math.max(3, (int) (span.length() / 0.9D)));
		ParticleOptions trace = theme.trace(1.1F);
		for (int i = 0; i < steps; i++) {
			at(level, trace, from.add(span.scale((i + 0.5D) / steps)));
		}
	}

	/** 冲刺轨迹：沿方向留下副色到主色的淡出粉尘，间隔夹杂残留粒子。 */
	static void dashTrail(ServerLevel level, Vec3 origin, Vec3 direction, double length, WeaponFxTheme.Theme theme) {
		// There is no player to take a facing from here, so a zero direction falls back to +Z.
		Vec3 dir = direction.lengthSqr() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
		int steps = Math.min(28, Math.max(3, (int) (length / 0.7D)));
		for (int i = 0; i < steps; i++) {
			Vec3 p = origin.add(dir.scale(length * (i + 0.5D) / steps));
			at(level, theme.fade(1.2F), p);
			if (i % 3 == 0) {
				at(level, theme.residue(), p);
			}
		}
	}

	/** 由余弦阈值换算扇形半角（阈值先夹到 [-1, 1]）。 */
	static double halfAngleOf(double minDot) {
		// Math.acos returns NaN outside [-1, 1], hence the clamp. A dot threshold such as
		// coneTargets' minDot of 0.5 becomes π/3 radians, the unit slashArc's halfAngle uses.
		return Math.acos(Math.max(-1.0D, Math.min(1.0D, minDot)));
	}

	/** 射线长度截到第一个碰撞方块为止，未碰到方块时取完整射程。 */
	static double clippedBeamLength(ServerLevel level, ServerPlayer player, Vec3 origin, Vec3 direction, double range) {
		Vec3 end = origin.add(direction.normalize().scale(range));
		// Only block collision shapes stop the ray; fluids are ignored.
		BlockHitResult block = level.clip(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		return block.getType() == HitResult.Type.MISS ? range : origin.distanceTo(block.getLocation());
	}
}
