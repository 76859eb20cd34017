/*
 * A world-gen feature that, on a rarity roll, stands a bare trunk of stripped oak logs 4 to 8
 * blocks tall on the surface. It then adds horizontal branches two blocks below the top. The trunk
 * stops at the first block it cannot replace. Each horizontal direction has a coin-flip chance of
 * a branch 1 to 3 logs long.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.teltetia.necrosteam.config.WastelandConfig;

public final class DeadTreeFeature extends Feature<NoneFeatureConfiguration> {
    public DeadTreeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.random();
        if (random.nextInt(WastelandConfig.DEAD_TREE_RARITY.get()) != 0) {
            return false;
        }
        WorldGenLevel level = context.level();
        // The trunk starts at the surface found from the origin, and the tree is dropped if there
        // is no solid ground under it.
        BlockPos base = WastelandFeatureSupport.surface(level, context.origin());
        if (!WastelandFeatureSupport.hasSolidGround(level, base)) {
            return false;
        }

        int height = 4 + random.nextInt(5);
        for (int y = 0; y < height; y++) {
            BlockPos pos = base.above(y);
            if (!WastelandFeatureSupport.canReplace(level, pos)) {
                // A blocked trunk reports success only if it already has at least 3 logs, but the
                // logs it placed stay either way; a block at y = 2 leaves two logs and returns
                // false.
                return y >= 3;
            }
            WastelandFeatureSupport.set(level, pos, Blocks.STRIPPED_OAK_LOG.defaultBlockState());
        }

        // For height 4 the branches sit at y = 2, which is the third log.
        int branchY = height - 2;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // Each of the four directions gets its own coin flip, so a tree can have anywhere from
            // zero to four branches.
            if (!random.nextBoolean()) continue;
            int length = 1 + random.nextInt(3);
            for (int i = 1; i <= length; i++) {
                BlockPos pos = base.above(branchY).relative(direction, i);
                // A blocked spot ends only this branch; the other directions still try.
                if (!WastelandFeatureSupport.canReplace(level, pos)) break;
                // The axis follows the branch direction so the log lies on its side, e.g. EAST
                // gives the X axis.
                WastelandFeatureSupport.set(level, pos, Blocks.STRIPPED_OAK_LOG.defaultBlockState()
                        .setValue(RotatedPillarBlock.AXIS, direction.getAxis()));
            }
        }
        return true;
    }
}
