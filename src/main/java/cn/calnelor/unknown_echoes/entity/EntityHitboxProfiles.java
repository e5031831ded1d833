/*
 * Builds the axis-aligned collision box for an entity. Entity types listed by registry path get a
 * profile rectangle, which is rotated by the entity's yaw, and the box is the axis-aligned bounds
 * of that rotated rectangle. Other entities get a square footprint of their normal width. In both
 * cases the box starts at the feet and uses the entity's own height. refresh writes the result
 * onto the entity.
 */
package cn.calnelor.unknown_echoes.entity;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityHitboxProfiles {
	/**
	 * Footprint in blocks along the entity's local x and z before yaw is applied.
	 */
	public record Profile(float widthX, float depthZ) {}

	private static final Map<String,Profile> PROFILES = Map.ofEntries(
		Map.entry("forgotten_colossus", new Profile(3.15F, 2.70F)), Map.entry("void_prophet", new Profile(3.30F, 1.70F)),
		Map.entry("rift_warden", new Profile(2.70F, 2.05F)), Map.entry("world_echo", new Profile(3.25F, 2.15F)),
		Map.entry("mirror_guardian", new Profile(2.35F, 1.80F)), Map.entry("storm_weaver", new Profile(1.55F, 4.75F)),
		Map.entry("silent_priest", new Profile(1.35F, 1.15F)), Map.entry("tide_lantern_keeper", new Profile(1.60F, 1.85F)),
		Map.entry("mirror_dust_butler", new Profile(2.10F, 2.10F)), Map.entry("crystal_songkeeper", new Profile(2.10F, 1.20F)),
		Map.entry("broken_bell_keeper", new Profile(1.65F, 1.80F)), Map.entry("dream_bloom_keeper", new Profile(2.20F, 1.60F)),
		Map.entry("lost_recorder_chief", new Profile(1.20F, 0.90F)), Map.entry("inverted_gatekeeper", new Profile(3.55F, 3.10F)),
		Map.entry("ash_scribe", new Profile(1.35F, 1.85F)));

	private EntityHitboxProfiles() {}

	public static AABB make(Entity entity) {
		// The lookup uses only the registry path, so the namespace is ignored.
		String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
		Profile profile = PROFILES.get(id);
		double width = profile == null ? entity.getBbWidth() : profile.widthX();
		double depth = profile == null ? entity.getBbWidth() : profile.depthZ();
		if (profile != null) {
			double yaw = Math.toRadians(entity.getYRot());
			double sine = Math.abs(Math.sin(yaw));
			double cosine = Math.abs(Math.cos(yaw));
			// These are the bounds of a w×d rectangle rotated by yaw. storm_weaver (1.55×4.75) at
			// yaw 90 gives sine 1 and cosine 0, so the box is 4.75 wide and 1.55 deep. At 45
			// degrees both sides are (1.55+4.75)×0.707 ≈ 4.45.
			double rotatedWidth = width * cosine + depth * sine;
			depth = width * sine + depth * cosine;
			// Width is swapped in only after depth is computed, because depth still needs the
			// unrotated width.
			width = rotatedWidth;
		}
		Vec3 position = entity.position();
		return new AABB(position.x - width * 0.5, position.y, position.z - depth * 0.5,
			position.x + width * 0.5, position.y + entity.getBbHeight(), position.z + depth * 0.5);
	}

	public static void refresh(Entity entity) { entity.setBoundingBox(make(entity)); }
}
