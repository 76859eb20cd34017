// Stand-in for Minecraft 1.21.1: WorldGenLevel, the level features are placed in.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor, LevelHeightAccessor {
    long getSeed();
}
