/*
 * Fixed geometry for the two ritual arena variants, grand and legacy: size, radius, pylon top
 * height and five pylon offsets each. pylonPositions rotates the offsets, which are defined for a
 * north-facing altar, to the altar's facing and adds them to the altar position.
 */
package cn.calnelor.unknown_echoes.block.deep;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class WorldResonanceLayout {
    public static final int GRAND_SIZE = 81;
    public static final int GRAND_HEIGHT = 36;
    /**
     * Integer division gives 40, the middle index of 0 to 80.
     */
    public static final int GRAND_CENTER = GRAND_SIZE / 2;
    public static final int RITUAL_DURATION_TICKS = 180;
    private static final double GRAND_ARENA_RADIUS = 32.0D;
    private static final double LEGACY_ARENA_RADIUS = 19.0D;
    private static final List<BlockPos> GRAND_PYLON_OFFSETS = List.of(
            new BlockPos(0, 0, -27), new BlockPos(26, 0, -8), new BlockPos(16, 0, 22),
            new BlockPos(-16, 0, 22), new BlockPos(-26, 0, -8));
    private static final List<BlockPos> LEGACY_PYLON_OFFSETS = List.of(
            new BlockPos(0, 0, -17), new BlockPos(16, 0, -5), new BlockPos(10, 0, 14),
            new BlockPos(-10, 0, 14), new BlockPos(-16, 0, -5));

    private WorldResonanceLayout() {}

    public static double arenaRadius(boolean grand) { return grand ? GRAND_ARENA_RADIUS : LEGACY_ARENA_RADIUS; }

    public static int pylonTopOffset(boolean grand) { return grand ? 17 : 9; }

    public static List<BlockPos> pylonPositions(BlockPos altarPos, Direction facing, boolean grand) {
        List<BlockPos> source = grand ? GRAND_PYLON_OFFSETS : LEGACY_PYLON_OFFSETS;
        // Keeps the source order, and Stream.toList returns an unmodifiable list.
        return source.stream().map(offset -> altarPos.offset(rotate(offset, facing))).toList();
    }

    // Offsets are defined for a north-facing altar; rotate them around the Y axis
    private static BlockPos rotate(BlockPos local, Direction facing) {
        int x = local.getX(), z = local.getZ();
        // Example: offset (0,0,-27) becomes (27,0,0) when facing EAST and (0,0,27) when facing
        // SOUTH; NORTH and any vertical facing leave it unchanged.
        return switch (facing) {
            case EAST -> new BlockPos(-z, local.getY(), x);
            case SOUTH -> new BlockPos(-x, local.getY(), -z);
            case WEST -> new BlockPos(z, local.getY(), -x);
            default -> local;
        };
    }
}
