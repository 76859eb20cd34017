// Stand-in for Minecraft 1.21.1: NoiseBasedChunkGenerator, here rolling hills from seeded waves:
// bedrock, stone, three layers of dirt (sand in hot biomes) and grass, and water up to sea level.
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final int SEA_LEVEL = 63;
    private final double[] phase = new double[5];

    /**
     * This stub is seeded through the constructor, whereas Minecraft's generator takes noise
     * settings and draws its randomness from RandomState.
     */
    public NoiseBasedChunkGenerator(BiomeSource biomeSource, long seed) {
        super(biomeSource);
        Random random = new Random(seed);
        for (int i = 0; i < phase.length; i++) {
            phase[i] = random.nextDouble() * Math.PI * 2.0D;
        }
    }

    /** y of the top terrain block in the column. */
    private int terrainTop(int x, int z) {
        double height = 66.0D
                + 10.0D * Math.sin(x * 0.011D + phase[0]) * Math.cos(z * 0.013D + phase[1])
                + 5.0D * Math.sin((x + z) * 0.023D + phase[2])
                + 2.0D * Math.cos(x * 0.05D + phase[3]) * Math.sin(z * 0.047D + phase[4]);
        return (int) Math.floor(height);
    }

    /**
     * Type and randomState are ignored here, unlike Minecraft, which samples noise from
     * randomState and tests blocks against the type. The water surface counts for every type.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return Math.max(terrainTop(x, z), SEA_LEVEL - 1) + 1;
    }

    @Override
    public void fillTerrain(LevelChunk chunk) {
        int minY = chunk.getLevel().getMinBuildHeight();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = chunk.getPos().getMinBlockX() + lx;
                int z = chunk.getPos().getMinBlockZ() + lz;
                int top = terrainTop(x, z);
                boolean hot = biomeSource.getNoiseBiome(x, z).value().getBaseTemperature() >= 2.0F;
                BlockState surface = hot || top < SEA_LEVEL - 1 ? Blocks.SAND.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState();
                BlockState under = hot ? Blocks.SAND.defaultBlockState() : Blocks.DIRT.defaultBlockState();
                chunk.setRaw(x, minY, z, Blocks.BEDROCK.defaultBlockState());
                for (int y = minY + 1; y <= Math.max(top, SEA_LEVEL - 1); y++) {
                    BlockState state = y > top ? Blocks.WATER.defaultBlockState() : y == top ? surface
                            : y > top - 4 ? under : Blocks.STONE.defaultBlockState();
                    chunk.setRaw(x, y, z, state);
                }
            }
        }
        chunk.recomputeHeights();
    }
}
