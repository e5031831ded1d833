/*
 * Holds the half-width and half-depth of a rectangle centred on a column, and the min and max
 * methods add or subtract them. For example, square(10) around x 24 spans 14..34, which is 21
 * blocks; negative half-extents are rejected when it is built.
 */
package cn.calnelor.unknown_echoes.world.structure;

record Footprint(int halfWidth, int halfDepth) {
    Footprint {
        if (halfWidth < 0 || halfDepth < 0) {
            throw new IllegalArgumentException("footprint half-extents must be >= 0, got " + halfWidth + "x" + halfDepth);
        }
    }

    static Footprint of(int halfWidth, int halfDepth) {
        return new Footprint(halfWidth, halfDepth);
    }

    static Footprint square(int halfExtent) {
        return new Footprint(halfExtent, halfExtent);
    }

    int minX(int centerX) {
        return centerX - halfWidth;
    }

    int maxX(int centerX) {
        return centerX + halfWidth;
    }

    int minZ(int centerZ) {
        return centerZ - halfDepth;
    }

    int maxZ(int centerZ) {
        return centerZ + halfDepth;
    }
}
