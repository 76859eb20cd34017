// Stand-in for Minecraft 1.21.1: ChunkGenerator, terrain heights and blocks, then each biome's placed features.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** The height the terrain alone has at x/z, before any feature: a pure function of seed and column. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** Puts the terrain's blocks into a new chunk. */
    public abstract void fillTerrain(LevelChunk chunk);

    /**
     * Places the features of the chunk's biome, step by step and in order, each at the chunk's
     * corner with its own random.
     */
    public void applyBiomeDecoration(WorldGenLevel level, LevelChunk chunk) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        Holder<Biome> biome = biomeSource.getNoiseBiome(minX + 8, minZ + 8);
        Registry<PlacedFeature> placed = level.getLevel().registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        BlockPos origin = new BlockPos(minX, level.getMinBuildHeight(), minZ);
        int index = 0;
        for (List<ResourceLocation> step : biome.value().featureSteps()) {
            for (ResourceLocation id : step) {
                PlacedFeature feature = placed.getOptional(id)
                        .orElseThrow(() -> new IllegalStateException("Unknown placed feature " + id));
                long seed = level.getSeed() ^ (chunk.getPos().x * 341873128712L + chunk.getPos().z * 132897987541L) + index++;
                feature.place(level, RandomSource.create(seed), origin);
            }
        }
    }
}
