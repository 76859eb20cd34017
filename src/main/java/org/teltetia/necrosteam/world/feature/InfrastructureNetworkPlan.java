package org.teltetia.necrosteam.world.feature;

/**
 * Deterministic grid-graph routing shared by every highway chunk.
 *
 * <p>The route is an independently computable spanning tree.  Each non-origin
 * cell owns exactly one edge to a parent one step closer to the origin.  The
 * choice between the two candidate parents uses a stateless seed hash.
 */
public final class InfrastructureNetworkPlan {

    private InfrastructureNetworkPlan() {
    }

    /** Immutable coordinate of a route-network cell. */
    public record Cell(int x, int z) {
    }

    /** Position along, signed lateral offset from and distance to a segment, in blocks. */
    public record Projection(double t, double signedDistance, double distance) {
    }

    /** Returns the single parent owning the edge to {@code cell}, or null for the origin. */
    public static Cell parent(Cell cell, long seed) {
        // A parent is always one Manhattan step nearer the origin. Following parents therefore
        // reaches (0,0) in manhattan(cell) steps and can never loop.
        if (cell.x == 0 && cell.z == 0) {
            return null;
        }
        // Cells on an axis have only one parent that keeps the distance shrinking, so no hash is
        // needed there.
        if (cell.x == 0) {
            return new Cell(0, cell.z - Integer.signum(cell.z));
        }
        if (cell.z == 0) {
            return new Cell(cell.x - Integer.signum(cell.x), 0);
        }
        // The low hash bit picks the x or z step. For example, (3,-2) goes to (2,-2) or (3,-1).
        long hash = mix(seed, cell.x, cell.z, 95457569038061L);
        return (hash & 1L) == 0L
                ? new Cell(cell.x - Integer.signum(cell.x), cell.z)
                : new Cell(cell.x, cell.z - Integer.signum(cell.z));
    }

    public static int manhattan(Cell cell) {
        // Summed in long because abs(Integer.MIN_VALUE) overflows int. The result is clamped to
        // Integer.MAX_VALUE.
        long d = Math.abs((long) cell.x) + Math.abs((long) cell.z);
        return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d;
    }

    /** Globally meaningful id for the edge between {@code child} and its parent. */
    public static long lineId(long seed, Cell child) {
        // Mask the low word so a negative z does not sign-extend over x. Each child owns one edge,
        // so the child cell alone identifies it.
        long packed = ((long) child.x << 32) | (child.z & 0xFFFF_FFFFL);
        long v = packed ^ seed ^ 0x1E1EC7EDE10L;
        v ^= v >>> 30;
        v *= 0xBF58476D1CE4E5B9L;
        v ^= v >>> 27;
        v *= 0x94D049BB133111EBL;
        return v ^ (v >>> 31);
    }

    public static double length(int ax, int az, int bx, int bz) {
        return Math.hypot((double) bx - ax, (double) bz - az);
    }

    /** Projects a point onto the segment and preserves the left/right side. */
    public static Projection project(int x, int z, int ax, int az, int bx, int bz) {
        double dx = (double) bx - ax;
        double dz = (double) bz - az;
        double len2 = dx * dx + dz * dz;
        // Integer endpoints make len2 either 0 or at least 1, so this catches only a == b,
        // measured as a point.
        if (len2 < 1.0) {
            return new Projection(0.0, 0.0, Math.hypot(x - ax, z - az));
        }
        double raw = ((x - ax) * dx + (z - az) * dz) / len2;
        // t is clamped so that distance is to the segment. signedDistance stays measured against
        // the infinite line. With a=(0,0), b=(10,0) and point (15,3): t=1, distance=hypot(5,3),
        // signed=3.
        double t = Math.max(0.0, Math.min(1.0, raw));
        double px = ax + dx * t;
        double pz = az + dz * t;
        double distance = Math.hypot(x - px, z - pz);
        double signed = (dx * (z - az) - dz * (x - ax)) / Math.sqrt(len2);
        return new Projection(t, signed, distance);
    }

    /** Road surface height: one block below the air level interpolated at {@code t}. */
    public static int roadY(int startAirY, int endAirY, double t) {
        // Example: airY 64 to 70 at t=0.5 gives 63 + 3 = 66.
        return (int) Math.round((startAirY - 1) + ((double) endAirY - startAirY) * t);
    }

    public static boolean intersectsChunk(int ax, int az, int bx, int bz, int padding,
            int minX, int minZ) {
        // Padded bounding box of the segment against the inclusive 16x16 chunk.
        return Math.max(ax, bx) + padding >= minX
                && Math.min(ax, bx) - padding <= minX + 15
                && Math.max(az, bz) + padding >= minZ
                && Math.min(az, bz) - padding <= minZ + 15;
    }

    /**
     * The salt separates this hash stream from other uses of the same seed and cell.
     */
    private static long mix(long seed, long a, long b, long salt) {
        long v = seed ^ salt ^ (a * 0x9E3779B97F4A7C15L) ^ (b * 0xC2B2AE3D27D4EB4FL);
        v ^= v >>> 30;
        v *= 0xBF58476D1CE4E5B9L;
        v ^= v >>> 27;
        v *= 0x94D049BB133111EBL;
        return v ^ (v >>> 31);
    }
}
