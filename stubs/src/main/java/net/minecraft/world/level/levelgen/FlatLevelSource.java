// Stand-in for Minecraft 1.21.1: FlatLevelSource, a flat world of bedrock, two dirt and a grass layer.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class FlatLevelSource extends ChunkGenerator {
    private static final BlockState[] LAYERS = {Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()};

    public FlatLevelSource(BiomeSource biomeSource) {
        super(biomeSource);
    }

    /**
     * The heightmap type is ignored here, while Minecraft tests each layer against it. With these
     * four solid layers, both ways give the same height.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return level.getMinBuildHeight() + LAYERS.length;
    }

    @Override
    public void fillTerrain(LevelChunk chunk) {
        int minY = chunk.getLevel().getMinBuildHeight();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int layer = 0; layer < LAYERS.length; layer++) {
                    chunk.setRaw(x, minY + layer, z, LAYERS[layer]);
                }
            }
        }
        chunk.recomputeHeights();
    }
}
