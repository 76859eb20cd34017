// Stand-in for Minecraft 1.21.1: LevelHeightAccessor, a level's build height.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** Lowest y a block can be at. */
    int getMinBuildHeight();

    /** One above the highest y a block can be at. */
    int getMaxBuildHeight();
}
