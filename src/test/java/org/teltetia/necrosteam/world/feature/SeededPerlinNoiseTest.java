/*
 * Tests SeededPerlinNoise only through its seed constructor and noise(x, z): equal seeds must
 * agree exactly, a 100 by 100 grid must stay in [-1, 1] yet vary, and two seeds must differ
 * somewhere in 20 samples.
 */
package org.teltetia.necrosteam.world.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SeededPerlinNoiseTest {

    @Test
    void sameSeedGivesSameValue() {
        // locateNearest and place() build separate instances, so these must agree exactly.
        SeededPerlinNoise first = new SeededPerlinNoise(42L);
        SeededPerlinNoise second = new SeededPerlinNoise(42L);
        for (int i = 0; i < 50; i++) {
            // At i = 3 this gives x = 18.83 and z = -42.11.
            double x = i * 0.61D + 17.0D;
            double z = i * -0.37D - 41.0D;
            // Without a delta, JUnit compares the two doubles exactly.
            assertEquals(first.noise(x, z), second.noise(x, z));
        }
    }

    @Test
    void gridValuesStayInRangeAndVary() {
        SeededPerlinNoise noise = new SeededPerlinNoise(7L);
        double min = Double.MAX_VALUE;
        // Starts from -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive double,
        // not the most negative.
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < 100; j++) {
                // Coordinates run from -6.5 at index 0 to 6.37 at index 99.
                double value = noise.noise((i - 50) * 0.13D, (j - 50) * 0.13D);
                assertTrue(value >= -1.0D && value <= 1.0D, "out of range: " + value);
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        // A 13 by 13 cell area always spans a wide band, far from one repeated value.
        assertTrue(max - min > 0.5D, "too little variation: " + min + " to " + max);
    }

    @Test
    void differentSeedsGiveDifferentValues() {
        SeededPerlinNoise first = new SeededPerlinNoise(1L);
        SeededPerlinNoise second = new SeededPerlinNoise(2L);
        double[] firstValues = new double[20];
        double[] secondValues = new double[20];
        for (int i = 0; i < 20; i++) {
            firstValues[i] = first.noise(i * 0.61D, i * 0.29D);
            secondValues[i] = second.noise(i * 0.61D, i * 0.29D);
        }
        // Passes if any one of the 20 pairs differs.
        assertFalse(Arrays.equals(firstValues, secondValues));
    }
}
