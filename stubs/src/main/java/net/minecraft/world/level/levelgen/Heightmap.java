// Stand-in for Minecraft 1.21.1: Heightmap, the top block of each column by what counts.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /** Any block that is not air. */
        WORLD_SURFACE_WG,
        /** Blocks that stop movement, fluids included, leaves left out. */
        MOTION_BLOCKING_NO_LEAVES;

        public boolean isOpaque(BlockState state) {
            return this == MOTION_BLOCKING_NO_LEAVES ? state.blocksMotion() && !state.is(BlockTags.LEAVES) : !state.isAir();
        }

        /** The two kinds of column top that are kept per chunk. */
        public int index() {
            return this == MOTION_BLOCKING_NO_LEAVES ? 1 : 0;
        }
    }
}
