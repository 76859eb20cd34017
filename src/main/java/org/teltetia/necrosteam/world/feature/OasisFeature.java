/*
 * Places a rare oasis during world generation. A random roll and a flatness check over a 9x9
 * square around the surfaced origin must both pass before any block is set. It then carves a round
 * water pool with a sand or grass rim, builds a log trunk with a leaf crown, and adds three sugar
 * cane plants.
 */
package org.teltetia.necrosteam.world.feature;

import static org.teltetia.necrosteam.world.feature.WastelandFeatureSupport.hasSolidGround;
import static org.teltetia.necrosteam.world.feature.WastelandFeatureSupport.set;
import static org.teltetia.necrosteam.world.feature.WastelandFeatureSupport.surface;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.teltetia.necrosteam.config.WastelandConfig;

public final class OasisFeature extends Feature<NoneFeatureConfiguration> {
    public OasisFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final RandomSource random = context.random();
        // Only a roll of 0 continues, so the chance is one in OASIS_RARITY; a false return means
        // nothing was placed.
        if (random.nextInt(WastelandConfig.OASIS_RARITY.get()) != 0) return false;

        final WorldGenLevel level = context.level();
        final BlockPos center = surface(level, context.origin());
        // Only place on flat, solid ground
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                final BlockPos pos = surface(level, center.offset(x, 0, z));
                // Any column more than 2 blocks off the center height, or without solid ground,
                // rejects the whole oasis before any block is changed.
                if (Math.abs(pos.getY() - center.getY()) > 2 || !hasSolidGround(level, pos)) return false;
            }
        }

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // For example, (3,1) gives about 3.16 and becomes water, (3,2) gives about 3.61
                // and becomes rim, and (4,2) gives about 4.47 and is left alone.
                final double distance = Math.sqrt(x * x + z * z);
                final BlockPos floor = center.offset(x, -1, z);
                if (distance <= 3.2D) {
                    set(level, floor.below(), Blocks.SAND);
                    set(level, floor, Blocks.WATER);
                    set(level, floor.above(), Blocks.AIR);
                } else if (distance <= 4.4D) {
                    set(level, floor, random.nextBoolean() ? Blocks.SAND : Blocks.GRASS_BLOCK);
                }
            }
        }

        final BlockPos palm = center.offset(4, 0, 0);
        for (int y = 0; y < 5; y++) set(level, palm.above(y), Blocks.OAK_LOG);
        final BlockPos crown = palm.above(4);
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // This sum rule keeps the 5x5 layer except its four corners.
                if (Math.abs(x) + Math.abs(z) <= 3) set(level, crown.offset(x, 0, z), Blocks.OAK_LEAVES);
            }
        }

        // Each of these offsets is about 3.16 from the center, so its sand block replaces an edge
        // water block one level down while staying beside the pool.
        for (BlockPos cane : new BlockPos[]{center.offset(3, 0, 1), center.offset(-3, 0, -1), center.offset(1, 0, 3)}) {
            set(level, cane.below(), Blocks.SAND);
            set(level, cane, Blocks.SUGAR_CANE);
        }
        return true;
    }
}
