/*
 * Lets real flora answer a world event with particle trails and a sound. The event type selects a
 * chime mode, and the response runs only when that mode matches the mode of the current dimension.
 * The scan covers a cylinder around the origin and finds blocks in the mode's flora tag. It keeps
 * the nearest match in each of eight compass sectors, so responders come from different directions
 * instead of one clump. Each kept block then gets a particle arc to the origin, and one sound
 * plays at the origin if any block answered. The class keeps no state between calls.
 */
package cn.calnelor.unknown_echoes.ecology;

import cn.calnelor.unknown_echoes.UnknownEchoes;
import cn.calnelor.unknown_echoes.block.RealmHabitatChimeBlock;
import cn.calnelor.unknown_echoes.worldevent.WorldEventType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Explicit field-lens responses from real flora when an active history answers the chime.
 */
public final class RealmWorldEventFloraManager {
    /**
     * The scan is a circle of this radius in x/z and spans plus or minus VERTICAL_RADIUS blocks in
     * y.
     */
    public static final int SCAN_RADIUS = 18;
    public static final int VERTICAL_RADIUS = 6;
    /**
     * Also serves as the number of angular sectors, so at most one responder comes from each
     * 45-degree wedge.
     */
    public static final int MAX_RESPONDERS = 8;
    /**
     * The arc is drawn with TRACE_STEPS + 1 particles, and both endpoints are included.
     */
    public static final int TRACE_STEPS = 8;

    private static final TagKey<Block> WAYFARER_FLORA = floraTag("realm_field_lens_wayfarer_flora");
    private static final TagKey<Block> CONFLUENCE_FLORA = floraTag("realm_field_lens_confluence_flora");
    private static final TagKey<Block> INTERLAYER_FLORA = floraTag("realm_field_lens_interlayer_flora");

    private RealmWorldEventFloraManager() {}

    public static boolean supports(WorldEventType eventType) { return modeForEvent(eventType) != null; }

    public static int respond(ServerLevel level, WorldEventType eventType, BlockPos origin) {
        RealmHabitatChimeBlock.Mode mode = modeForEvent(eventType);
        // Returns 0 without scanning when the event has no mode or the dimension's mode differs,
        // so an event only answers in its matching dimension.
        if (mode == null || RealmHabitatChimeBlock.modeForDimension(level) != mode) return 0;
        FloraCandidate[] sectors = findResponders(level, origin, mode);
        int count = 0;
        for (FloraCandidate candidate : sectors) {
            // A null entry is a sector that held no tagged block.
            if (candidate == null) continue;
            presentResponse(level, candidate.pos(), origin, mode);
            count++;
        }
        // The sound plays once per call rather than once per responder.
        if (count > 0) playResponse(level, origin, mode);
        return count;
    }

    private static FloraCandidate[] findResponders(ServerLevel level, BlockPos origin, RealmHabitatChimeBlock.Mode mode) {
        FloraCandidate[] bySector = new FloraCandidate[MAX_RESPONDERS];
        int radiusSq = SCAN_RADIUS * SCAN_RADIUS;
        TagKey<Block> tag = floraTag(mode);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = -VERTICAL_RADIUS; y <= VERTICAL_RADIUS; y++) {
            for (int x = -SCAN_RADIUS; x <= SCAN_RADIUS; x++) {
                for (int z = -SCAN_RADIUS; z <= SCAN_RADIUS; z++) {
                    int horizontalDistanceSq = x * x + z * z;
                    // Skips the corners of the square that fall outside the circle. Ranking below
                    // also adds y, so a block at the same x/z but higher or lower counts as
                    // farther.
                    if (horizontalDistanceSq > radiusSq) continue;
                    cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    // Positions in chunks that are not loaded are skipped instead of being read.
                    if (!level.hasChunkAt(cursor)) continue;
                    BlockState state = level.getBlockState(cursor);
                    if (!state.is(tag)) continue;
                    int sector = sectorFor(x, z);
                    int distanceSqr = horizontalDistanceSq + y * y;
                    FloraCandidate current = bySector[sector];
                    // The strict less-than keeps the first block scanned on ties, which is the
                    // lowest y in this loop order.
                    if (current == null || distanceSqr < current.distanceSqr()) {
                        // Copies the cursor, because the mutable position keeps changing through
                        // the rest of the scan.
                        bySector[sector] = new FloraCandidate(cursor.immutable(), distanceSqr);
                    }
                }
            }
        }
        return bySector;
    }

    private static int sectorFor(int dx, int dz) {
        double angle = Math.atan2(dz, dx);
        // atan2 returns -π..π, so adding π and scaling by 8/(2π) maps it to 0..8. For example,
        // dx=1, dz=0 gives angle 0, which becomes 4. dx=-1, dz=0 gives π, which becomes 8, and
        // floorMod wraps that to 0. The origin column itself has atan2(0,0)=0 and lands in sector
        // 4.
        int sector = (int) Math.floor((angle + Math.PI) / (Math.PI * 2.0) * MAX_RESPONDERS);
        return Math.floorMod(sector, MAX_RESPONDERS);
    }

    private static void presentResponse(ServerLevel level, BlockPos pos, BlockPos origin, RealmHabitatChimeBlock.Mode mode) {
        ParticleOptions primary = switch (mode) {
            case WAYFARER -> ParticleTypes.WAX_ON;
            case CONFLUENCE -> ParticleTypes.GLOW;
            case INTERLAYER -> ParticleTypes.SCULK_SOUL;
        };
        ParticleOptions accent = switch (mode) {
            case WAYFARER -> ParticleTypes.CLOUD;
            case CONFLUENCE -> ParticleTypes.END_ROD;
            case INTERLAYER -> ParticleTypes.REVERSE_PORTAL;
        };
        // The trail starts slightly above the flora block's center and ends about a block above
        // the origin.
        Vec3 start = Vec3.atCenterOf(pos).add(0.0, 0.35, 0.0);
        Vec3 end = Vec3.atCenterOf(origin).add(0.0, 1.1, 0.0);
        Vec3 direction = end.subtract(start);
        double arc = switch (mode) {
            case WAYFARER -> 0.45;
            case CONFLUENCE -> 1.0;
            case INTERLAYER -> 0.2;
        };
        for (int step = 0; step <= TRACE_STEPS; step++) {
            double progress = step / (double) TRACE_STEPS;
            Vec3 point = start.add(direction.scale(progress))
                    .add(0.0, Math.sin(progress * Math.PI) * arc, 0.0);
            level.sendParticles(primary, point.x, point.y, point.z, 1, 0.025, 0.025, 0.025, 0.0);
        }
        // A small burst of 5 accent particles marks the responding block itself.
        level.sendParticles(accent, start.x, start.y, start.z, 5, 0.22, 0.18, 0.22, 0.012);
    }

    private static void playResponse(ServerLevel level, BlockPos origin, RealmHabitatChimeBlock.Mode mode) {
        SoundEvent sound = switch (mode) {
            case WAYFARER -> SoundEvents.BELL_BLOCK;
            case CONFLUENCE -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case INTERLAYER -> SoundEvents.SCULK_CLICKING;
        };
        float pitch = switch (mode) {
            case WAYFARER -> 1.55F;
            case CONFLUENCE -> 1.85F;
            case INTERLAYER -> 0.60F;
        };
        // A null player means no listener is excluded, so every nearby player hears it.
        level.playSound(null, origin, sound, SoundSource.AMBIENT, 0.5F, pitch);
    }

    /**
     * Tag ids live in the mod's own namespace.
     */
    private static TagKey<Block> floraTag(String id) { return TagKey.create(Registries.BLOCK, UnknownEchoes.id(id)); }

    private static TagKey<Block> floraTag(RealmHabitatChimeBlock.Mode mode) {
        return switch (mode) {
            case WAYFARER -> WAYFARER_FLORA;
            case CONFLUENCE -> CONFLUENCE_FLORA;
            case INTERLAYER -> INTERLAYER_FLORA;
        };
    }

    private static RealmHabitatChimeBlock.Mode modeForEvent(WorldEventType eventType) {
        return switch (eventType) {
            case FAR_BELL_PROCESSION -> RealmHabitatChimeBlock.Mode.WAYFARER;
            case MEMORY_FIREFLY_TIDE -> RealmHabitatChimeBlock.Mode.CONFLUENCE;
            case INTERLAYER_RESPITE -> RealmHabitatChimeBlock.Mode.INTERLAYER;
            // Every other event type maps to null, which makes supports false and respond return
            // 0.
            default -> null;
        };
    }

    private record FloraCandidate(BlockPos pos, int distanceSqr) {}
}
