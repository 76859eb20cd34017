/*
 * A world-gen feature that, on a rarity roll, picks a disc of radius 2 to 4 that fits inside the
 * origin's chunk. It checks every column of the disc before changing anything, so a refused site
 * leaves no blocks. Only then does it turn ground into radioactive waste or cracked stone bricks
 * and scatter scrap piles on top.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.registry.WastelandContent;

public final class ContaminatedSiteFeature extends Feature<NoneFeatureConfiguration> {
    public ContaminatedSiteFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.random();
        // A 1-in-N chance, with N from config; nextInt throws if N is below 1.
        if (random.nextInt(WastelandConfig.CONTAMINATED_SITE_RARITY.get()) != 0) {
            return false;
        }
        WorldGenLevel level = context.level();
        int radius = 2 + random.nextInt(3);
        // Clearing the low four bits rounds down to the chunk's minimum corner, negatives
        // included: -5 & ~15 = -16.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        // Keeps the disc inside the chunk. For radius 4, inset is 8, the centre offset is 4..11
        // and the disc spans 0..15. For radius 2, inset is 12, the offset is 2..13 and the span is
        // 0..15 again.
        int inset = 16 - 2 * radius;
        BlockPos center = WastelandFeatureSupport.surface(level, new BlockPos(
                x0 + radius + random.nextInt(inset),
                0,
                z0 + radius + random.nextInt(inset)
        ));
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radius * radius) continue;
                BlockPos surface = WastelandFeatureSupport.surface(level, center.offset(x, 0, z));
                // The whole site is refused if any column's surface is more than 3 blocks above or
                // below the centre's surface, lacks solid ground, sits on ground that is not
                // natural, or cannot be replaced.
                if (Math.abs(surface.getY() - center.getY()) > 3
                        || !WastelandFeatureSupport.hasSolidGround(level, surface)
                        || !WastelandFeatureSupport.naturalGround(level.getBlockState(surface.below()))
                        || !WastelandFeatureSupport.canReplace(level, surface)) {
                    return false;
                }
            }
        }
        int placed = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Skips about one column in four so the patch is ragged; the random draws follow a
                // fixed order, so the same seed gives the same patch.
                if (x * x + z * z > radius * radius || random.nextInt(4) == 0) continue;
                BlockPos surface = WastelandFeatureSupport.surface(level, center.offset(x, 0, z));
                if (!WastelandFeatureSupport.hasSolidGround(level, surface)) continue;
                // Replaces the ground under the surface: cracked bricks one time in five,
                // otherwise radioactive waste.
                WastelandFeatureSupport.set(level, surface.below(),
                        random.nextInt(5) == 0 ? Blocks.CRACKED_STONE_BRICKS : WastelandContent.RADIOACTIVE_WASTE.get());
                // Puts a scrap pile on the surface in about one column in six, and only where the
                // surface block can be replaced.
                if (random.nextInt(6) == 0 && WastelandFeatureSupport.canReplace(level, surface)) {
                    WastelandFeatureSupport.set(level, surface, WastelandContent.SCRAP_PILE.get());
                }
                placed++;
            }
        }
        // Returns false only when no column got a new ground block.
        return placed > 0;
    }
}
