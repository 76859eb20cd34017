// Stand-in for Minecraft 1.21.1: RandomState, the seeded state terrain heights come from.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
