package org.teltetia.necrosteam.world.feature;

/**
 * Smooth 2D gradient (Perlin) noise in [-1, 1]. The value depends only on the seed and the
 * coordinates, so two instances built with the same seed agree at every point.
 */
final class SeededPerlinNoise {

    /**
     * Eight unit-length directions, 45 degrees apart. D is cos(45 degrees).
     */
    private static final double D = 0.7071067811865476D;
    private static final double[] GRADIENT_X = {1.0D, D, 0.0D, -D, -1.0D, -D, 0.0D, D};
    private static final double[] GRADIENT_Z = {0.0D, D, 1.0D, D, 0.0D, -D, -1.0D, -D};

    /**
     * With unit gradients the raw value never exceeds sqrt(2) / 2 in size, reached at a cell
     * centre when all four corners point inwards, so multiplying by sqrt(2) fills [-1, 1].
     */
    private static final double SCALE = 1.4142135623730951D;

    /**
     * The shuffled 0..255 table written twice, so perm[perm[x] + z] never needs a second mask.
     */
    private final int[] perm = new int[512];
    /**
     * Seeded shifts of the input. Without them every integer point would be a lattice corner,
     * where plain Perlin noise is always 0 whatever the seed.
     */
    private final double offsetX;
    private final double offsetZ;

    SeededPerlinNoise(long seed) {
        // A SplitMix64 stream drives a Fisher-Yates shuffle, so the same seed always gives the
        // same table.
        long[] state = {seed};
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        for (int i = 255; i > 0; i--) {
            int j = (int) Long.remainderUnsigned(nextLong(state), i + 1L);
            int swap = table[i];
            table[i] = table[j];
            table[j] = swap;
        }
        for (int i = 0; i < 512; i++) {
            perm[i] = table[i & 255];
        }
        // The top 53 bits become a fraction in [0, 1), then a shift of up to 256 cells.
        offsetX = (nextLong(state) >>> 11) * 0x1.0p-53 * 256.0D;
        offsetZ = (nextLong(state) >>> 11) * 0x1.0p-53 * 256.0D;
    }

    /**
     * One unit of input is one lattice cell, so hills and hollows are roughly one unit across.
     */
    double noise(double x, double z) {
        double px = x + offsetX;
        double pz = z + offsetZ;
        double floorX = Math.floor(px);
        double floorZ = Math.floor(pz);
        // Corner indices wrap every 256 cells; fx and fz are the position inside the cell.
        int cellX = (int) floorX & 255;
        int cellZ = (int) floorZ & 255;
        double fx = px - floorX;
        double fz = pz - floorZ;

        double n00 = corner(cellX, cellZ, fx, fz);
        double n10 = corner(cellX + 1, cellZ, fx - 1.0D, fz);
        double n01 = corner(cellX, cellZ + 1, fx, fz - 1.0D);
        double n11 = corner(cellX + 1, cellZ + 1, fx - 1.0D, fz - 1.0D);

        double u = fade(fx);
        double v = fade(fz);
        double value = lerp(v, lerp(u, n00, n10), lerp(u, n01, n11)) * SCALE;
        // Guards against rounding carrying the extreme case a hair past 1.
        return Math.max(-1.0D, Math.min(1.0D, value));
    }

    /**
     * Dot product of the corner's gradient with the offset from that corner to the point. cellX
     * and cellZ are at most 256 here, which the doubled table covers.
     */
    private double corner(int cellX, int cellZ, double dx, double dz) {
        int gradient = perm[perm[cellX] + cellZ] & 7;
        return GRADIENT_X[gradient] * dx + GRADIENT_Z[gradient] * dz;
    }

    /**
     * Quintic 6t^5 - 15t^4 + 10t^3: zero first and second derivatives at 0 and 1, so the noise
     * has no visible creases at cell edges.
     */
    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /**
     * One SplitMix64 step: advance the state by the golden-ratio constant, then finalize.
     */
    private static long nextLong(long[] state) {
        long value = state[0] += 0x9e3779b97f4a7c15L;
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }
}
