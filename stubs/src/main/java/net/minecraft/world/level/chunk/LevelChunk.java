// Stand-in for Minecraft 1.21.1: LevelChunk, the blocks, block entities and column heights of one chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk extends ChunkAccess {
    private final ServerLevel level;
    private final int minY;
    /** 16x16x16 sections from the bottom up; null while a section is all air. */
    private final BlockState[][] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Per heightmap kind, the first y above the top counted block of each column. */
    private final int[][] heights = new int[2][256];
    private boolean decorated;

    public LevelChunk(ServerLevel level, ChunkPos pos) {
        super(pos);
        this.level = level;
        this.minY = level.getMinBuildHeight();
        this.sections = new BlockState[(level.getMaxBuildHeight() - minY) >> 4][];
        Arrays.fill(heights[0], minY);
        Arrays.fill(heights[1], minY);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public BlockState getBlockState(int x, int y, int z) {
        // Here a y outside the build range throws ArrayIndexOutOfBoundsException, whereas
        // Minecraft's LevelChunk returns air.
        BlockState[] section = sections[(y - minY) >> 4];
        return section == null ? Blocks.AIR.defaultBlockState() : section[index(x, y, z)];
    }

    /** Sets a block and keeps the column heights right; returns the state it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        // This stub never calls onRemove or onPlace, and it never adds or removes block entities.
        // It also returns the old state when the new one is the same, where Minecraft's
        // LevelChunk.setBlockState returns null.
        BlockState old = setRaw(x, y, z, state);
        for (Heightmap.Types type : new Heightmap.Types[] {Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES}) {
            int[] column = heights[type.index()];
            int i = (z & 15) << 4 | (x & 15);
            if (type.isOpaque(state)) {
                column[i] = Math.max(column[i], y + 1);
            } else if (column[i] == y + 1) {
                column[i] = scanDown(x, y - 1, z, type);
            }
        }
        return old;
    }

    /** Sets a block without touching the heights (terrain fills, then calls recomputeHeights). */
    public BlockState setRaw(int x, int y, int z, BlockState state) {
        int s = (y - minY) >> 4;
        if (sections[s] == null) {
            if (state.isAir()) {
                return state;
            }
            sections[s] = new BlockState[4096];
            Arrays.fill(sections[s], Blocks.AIR.defaultBlockState());
        }
        int i = index(x, y, z);
        BlockState old = sections[s][i];
        sections[s][i] = state;
        return old;
    }

    public void recomputeHeights() {
        int top = minY + (sections.length << 4) - 1;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                heights[0][z << 4 | x] = scanDown(x, top, z, Heightmap.Types.WORLD_SURFACE_WG);
                heights[1][z << 4 | x] = scanDown(x, top, z, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES);
            }
        }
    }

    private int scanDown(int x, int fromY, int z, Heightmap.Types type) {
        for (int y = fromY; y >= minY; y--) {
            if (sections[(y - minY) >> 4] == null) {
                y = ((y - minY) & ~15) + minY;
                continue;
            }
            if (type.isOpaque(getBlockState(x, y, z))) {
                return y + 1;
            }
        }
        return minY;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return heights[type.index()][(z & 15) << 4 | (x & 15)];
    }

    /** The sections that hold blocks, as (section index, states); for random ticks. */
    public BlockState[] section(int index) {
        return sections[index];
    }

    public int sectionCount() {
        return sections.length;
    }

    public boolean isDecorated() {
        return decorated;
    }

    public void setDecorated() {
        decorated = true;
    }

    private int index(int x, int y, int z) {
        return ((y - minY) & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
