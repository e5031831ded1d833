/*
 * Defines the colour and particle sets for weapon effects. A Theme record holds two colours and
 * two particle types, and builds fresh dust options at whatever scale each WeaponFx shape asks
 * for. One constant is created per weapon from packed RGB colours. of maps a weapon's tooltip key
 * to its constant.
 */
package cn.calnelor.unknown_echoes.item.weapon;

import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 武器粒子的配色档案。
 *
 * 每个主题有主色、副色，以及一种微光粒子和一种残留粒子；
 * trace 为主色到副色的渐变粉尘，fade 反之。
 */
final class WeaponFxTheme {
	private WeaponFxTheme() {
	}

	/**
	 * Each factory call builds a new options object, so every shape can choose its own scale from
	 * the same colours.
	 */
	record Theme(Vector3f core, Vector3f edge, ParticleOptions glint, ParticleOptions residue) {
		DustColorTransitionOptions trace(float scale) {
			return new DustColorTransitionOptions(core, edge, scale);
		}

		DustColorTransitionOptions fade(float scale) {
			return new DustColorTransitionOptions(edge, core, scale);
		}

		DustParticleOptions coreDust(float scale) {
			return new DustParticleOptions(core, scale);
		}

		DustParticleOptions edgeDust(float scale) {
			return new DustParticleOptions(edge, scale);
		}
	}

	/**
	 * Vec3.fromRGB24 splits a packed 0xRRGGBB int into three channels, each scaled to the range
	 * 0..1.
	 */
	private static Vector3f rgb(int packed) {
		return Vec3.fromRGB24(packed).toVector3f();
	}

	private static Theme theme(int core, int edge, ParticleOptions glint, ParticleOptions residue) {
		return new Theme(rgb(core), rgb(edge), glint, residue);
	}

	/**
	 * No case in of names this constant, so it is reached only through the default branch.
	 */
	static final Theme ECHO_BROADSWORD = theme(0x6FE0D2, 0x1E5E62,
			ParticleTypes.CRIT, ParticleTypes.GLOW);

	static final Theme ECHO_BATTLEAXE = theme(0xB9C6D6, 0x3E4A5A,
			ParticleTypes.CRIT, ParticleTypes.POOF);

	static final Theme GRAVITY_INVERSION_BOW = theme(0x5A6BE8, 0x16205E,
			ParticleTypes.ELECTRIC_SPARK, ParticleTypes.GLOW);

	static final Theme SILENCE_SCYTHE = theme(0x6B4FA8, 0x311E4F,
			ParticleTypes.SOUL_FIRE_FLAME, ParticleTypes.SMOKE);

	static final Theme ECHO_LONGBOW = theme(0xD2E86B, 0x566E1C,
			ParticleTypes.CRIT, ParticleTypes.GLOW);

	static final Theme WIND_SPEAR = theme(0x9DF2B0, 0x2C7A4A,
			ParticleTypes.GUST, ParticleTypes.CLOUD);

	static final Theme TIDE_CROSSBOW = theme(0x3FA8E0, 0x10405E,
			ParticleTypes.NAUTILUS, ParticleTypes.UNDERWATER);

	static final Theme TRUE_SIGHT_BLADE = theme(0xE8F4F7, 0x8FA8B4,
			ParticleTypes.END_ROD, ParticleTypes.GLOW);

	static final Theme CRYSTAL_SONG_STAFF = theme(0xD66BE8, 0x4A1258,
			ParticleTypes.NOTE, ParticleTypes.GLOW);

	static final Theme BROKEN_BELL_HAMMER = theme(0xE0A83C, 0x6B4210,
			ParticleTypes.CRIT, ParticleTypes.POOF);

	static final Theme DREAM_BLOOM_BOW = theme(0xF5A8D2, 0x8A3A66,
			ParticleTypes.SPORE_BLOSSOM_AIR, ParticleTypes.CHERRY_LEAVES);

	static final Theme ASH_SCRIPT_CROSSBOW = theme(0xFF6B2B, 0x7A1F05,
			ParticleTypes.SMALL_FLAME, ParticleTypes.ASH);

	static final Theme ECHO_OATHBLADE = theme(0xF7EBC4, 0xA88A42,
			ParticleTypes.END_ROD, ParticleTypes.GLOW);

	static final Theme GRAVITY_HAMMER = theme(0x7A5AD6, 0x381970,
			ParticleTypes.ELECTRIC_SPARK, ParticleTypes.POOF);

	static final Theme RIFT_DAGGER = theme(0xE85A7A, 0x5E1024,
			ParticleTypes.CRIT, ParticleTypes.SMOKE);

	static final Theme ANCHOR_BLADE = theme(0x4A9E8A, 0x123830,
			ParticleTypes.SCRAPE, ParticleTypes.POOF);

	static final Theme FOLDED_GLAIVE = theme(0xC48A5A, 0x4A2A12,
			ParticleTypes.CRIT, ParticleTypes.SMOKE);

	static final Theme PALIMPSEST_SABER = theme(0xA8C4E8, 0x2E4A78,
			ParticleTypes.ENCHANT, ParticleTypes.GLOW);

	static final Theme ORRERY_LANCE = theme(0xF0C8F7, 0x6B3A78,
			ParticleTypes.END_ROD, ParticleTypes.GLOW);

	static final Theme WORLD_RIFT_GREATSWORD = theme(0xF7F2E0, 0xB85AE8,
			ParticleTypes.END_ROD, ParticleTypes.GLOW);

	static final Theme FIVEFOLD_STAR_SPEAR = theme(0xFFE8A8, 0xE85A2B,
			ParticleTypes.END_ROD, ParticleTypes.GLOW);

	/** 按武器的提示键选主题，未知的键回落到 ECHO_BROADSWORD。 */
	static Theme of(String tooltipKey) {
		// Matching is exact and case-sensitive. A null key makes the String switch throw
		// NullPointerException instead of falling to the default.
		return switch (tooltipKey) {
			case "echo_battleaxe" -> ECHO_BATTLEAXE;
			case "echo_longbow" -> ECHO_LONGBOW;
			case "wind_spear" -> WIND_SPEAR;
			case "tide_crossbow" -> TIDE_CROSSBOW;
			case "true_sight_blade" -> TRUE_SIGHT_BLADE;
			case "silence_scythe" -> SILENCE_SCYTHE;
			case "crystal_song_staff" -> CRYSTAL_SONG_STAFF;
			case "broken_bell_hammer" -> BROKEN_BELL_HAMMER;
			case "dream_bloom_bow" -> DREAM_BLOOM_BOW;
			case "gravity_inversion_bow" -> GRAVITY_INVERSION_BOW;
			case "ash_script_crossbow" -> ASH_SCRIPT_CROSSBOW;
			case "echo_oathblade" -> ECHO_OATHBLADE;
			case "gravity_hammer" -> GRAVITY_HAMMER;
			case "rift_dagger" -> RIFT_DAGGER;
			case "anchor_blade" -> ANCHOR_BLADE;
			case "folded_glaive" -> FOLDED_GLAIVE;
			case "palimpsest_saber" -> PALIMPSEST_SABER;
			case "orrery_lance" -> ORRERY_LANCE;
			case "world_rift_greatsword" -> WORLD_RIFT_GREATSWORD;
			case "fivefold_star_spear" -> FIVEFOLD_STAR_SPEAR;
			default -> ECHO_BROADSWORD;
		};
	}
}
