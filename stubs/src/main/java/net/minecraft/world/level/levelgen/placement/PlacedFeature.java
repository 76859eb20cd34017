// Stand-in for Minecraft 1.21.1: PlacedFeature, a configured feature placed once at a chunk's origin.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(ConfiguredFeature<?, ?> feature) {
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return feature.place(level, random, origin);
    }
}
