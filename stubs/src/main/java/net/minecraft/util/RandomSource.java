// Stand-in for Minecraft 1.21.1: RandomSource, a seeded random number generator.
package net.minecraft.util;

import java.util.Random;

/**
 * Only five draws, each passed to a java.util.Random seeded once; Minecraft's interface offers
 * many more.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }
        };
    }

    int nextInt(int bound);

    int nextInt();

    boolean nextBoolean();

    float nextFloat();

    long nextLong();
}
