/*
 * Declares two deferred registers, one for structure types and one for structure piece types,
 * which fill their holders once attached to the mod event bus. Each structure type supplies the
 * codec that decodes its structure from data-pack JSON. BossArenaStructure keeps one codec per
 * kind, so the kind comes from the registered type rather than from the JSON. Each piece type
 * rebuilds a saved piece from its NBT tag. BossArenaStructure.Piece fetches BOSS_ARENA_PIECE in
 * its constructors, so those pieces can only be built after registration.
 */
package cn.calnelor.unknown_echoes.registry;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.world.structure.AbyssBeaconStructure;
import cn.calnelor.unknown_echoes.world.structure.BossArenaStructure;
import cn.calnelor.unknown_echoes.world.structure.ResonanceBeaconStructure;
import cn.calnelor.unknown_echoes.world.structure.ThreeRealmLandmarkStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the mod's structure types and structure piece types. A structure type reads the
 * structure files of its id; a piece type reads saved pieces back.
 */
public final class ModStructures {
    /**
     * Declared before the holders below because they call register on it during static
     * initialisation, which runs in text order.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, UnknownEchoes.MODID);
    /**
     * Also declared above every piece holder for the same initialisation-order reason.
     */
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, UnknownEchoes.MODID);

    /**
     * In the double lambda, the register runs the outer supplier, and the inner lambda is the
     * StructureType itself, whose single method returns the codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<AbyssBeaconStructure>> ABYSS_BEACON_STRUCTURE =
            STRUCTURE_TYPES.register("abyss_beacon", () -> () -> AbyssBeaconStructure.CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ResonanceBeaconStructure>> RESONANCE_BEACON_STRUCTURE =
            STRUCTURE_TYPES.register("resonance_beacon", () -> () -> ResonanceBeaconStructure.CODEC);
    /**
     * BossArenaStructure.type() maps Kind.MEMORY_PILLAR_COURTYARD back to this holder, so each
     * arena codec here must stay paired with its holder. If it did not, a structure decoded under
     * one id would report another id as its type.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<BossArenaStructure>> MEMORY_PILLAR_COURTYARD =
            STRUCTURE_TYPES.register("memory_pillar_courtyard", () -> () -> BossArenaStructure.MEMORY_PILLAR_COURTYARD_CODEC);
    /**
     * Paired with Kind.SUNKEN_TEMPLE through SUNKEN_TEMPLE_CODEC and type().
     */
    public static final DeferredHolder<StructureType<?>, StructureType<BossArenaStructure>> SUNKEN_TEMPLE =
            STRUCTURE_TYPES.register("sunken_temple", () -> () -> BossArenaStructure.SUNKEN_TEMPLE_CODEC);
    /**
     * Paired with Kind.MIRROR_TEMPLE through MIRROR_TEMPLE_CODEC and type().
     */
    public static final DeferredHolder<StructureType<?>, StructureType<BossArenaStructure>> MIRROR_TEMPLE =
            STRUCTURE_TYPES.register("mirror_temple", () -> () -> BossArenaStructure.MIRROR_TEMPLE_CODEC);

    /**
     * Six landmark types share one structure class, and each is registered with its own codec
     * constant from that class.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<ThreeRealmLandmarkStructure>> FAR_ECHO_CARTOGRAPHY_COURT =
            STRUCTURE_TYPES.register("far_echo_cartography_court", () -> () -> ThreeRealmLandmarkStructure.FAR_ECHO_CARTOGRAPHY_COURT_CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ThreeRealmLandmarkStructure>> CHORUS_CONFLUENCE_COURT =
            STRUCTURE_TYPES.register("chorus_confluence_court", () -> () -> ThreeRealmLandmarkStructure.CHORUS_CONFLUENCE_COURT_CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ThreeRealmLandmarkStructure>> PALIMPSEST_ECOLOGY_DOME =
            STRUCTURE_TYPES.register("palimpsest_ecology_dome", () -> () -> ThreeRealmLandmarkStructure.PALIMPSEST_ECOLOGY_DOME_CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ThreeRealmLandmarkStructure>> FAR_BELL_WAYFARER_HARBOR =
            STRUCTURE_TYPES.register("far_bell_wayfarer_harbor", () -> () -> ThreeRealmLandmarkStructure.FAR_BELL_WAYFARER_HARBOR_CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ThreeRealmLandmarkStructure>> PRISMATIC_CANOPY_CONSERVATORY =
            STRUCTURE_TYPES.register("prismatic_canopy_conservatory", () -> () -> ThreeRealmLandmarkStructure.PRISMATIC_CANOPY_CONSERVATORY_CODEC);
    public static final DeferredHolder<StructureType<?>, StructureType<ThreeRealmLandmarkStructure>> INTERLAYER_EXPEDITION_RING =
            STRUCTURE_TYPES.register("interlayer_expedition_ring", () -> () -> ThreeRealmLandmarkStructure.INTERLAYER_EXPEDITION_RING_CODEC);

    /**
     * The deserialiser ignores the serialization context and passes only the tag to the Piece
     * constructor. A saved piece reaches this lambda through the piece-type id stored with it.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ABYSS_BEACON_PIECE =
            STRUCTURE_PIECES.register("abyss_beacon_piece", () -> (context, tag) -> new AbyssBeaconStructure.Piece(tag));
    public static final DeferredHolder<StructurePieceType, StructurePieceType> RESONANCE_BEACON_PIECE =
            STRUCTURE_PIECES.register("resonance_beacon_piece", () -> (context, tag) -> new ResonanceBeaconStructure.Piece(tag));
    /**
     * BossArenaStructure.Piece(tag) reads the arena kind back from the BossArenaKind string, so
     * one piece type serves all three arenas. A tag naming no Kind constant makes Kind.valueOf
     * throw.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> BOSS_ARENA_PIECE =
            STRUCTURE_PIECES.register("boss_arena_piece", () -> (context, tag) -> new BossArenaStructure.Piece(tag));
    /**
     * One piece type serves every landmark structure type registered above.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> THREE_REALM_LANDMARK_PIECE =
            STRUCTURE_PIECES.register("three_realm_landmark_piece", () -> (context, tag) -> new ThreeRealmLandmarkStructure.Piece(tag));

    /**
     * Holds registrations only and is never instantiated.
     */
    private ModStructures() {
    }
}
