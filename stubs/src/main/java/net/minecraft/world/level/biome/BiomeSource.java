// Stand-in for Minecraft 1.21.1: BiomeSource, which biome each column has.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    public abstract Holder<Biome> getNoiseBiome(int blockX, int blockZ);

    /** One biome everywhere. */
    public static BiomeSource fixed(Holder<Biome> biome) {
        return new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int blockX, int blockZ) {
                return biome;
            }
        };
    }

    /** Diagonal bands of squares 2^size chunks wide, cycling through the biomes in order. */
    public static BiomeSource checkerboard(List<Holder<Biome>> biomes, int size) {
        int shift = size + 4;
        return new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int blockX, int blockZ) {
                return biomes.get(Math.floorMod((blockX >> shift) + (blockZ >> shift), biomes.size()));
            }
        };
    }
}
