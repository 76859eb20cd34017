/*
 * Worldgen feature that, in a random share of chunks, puts a small camp at the centre of the
 * origin's chunk. place checks a 7 by 7 footprint for natural, nearly flat ground with 5
 * replaceable layers above its highest column, then picks one of three styles. buildCamp levels
 * the floor, raises four posts under a patchy wool roof, and sets a loot chest, a campfire and
 * fixtures for the style. One style index fixes the floor block, wool colour, loot table, fixtures
 * and campfire type together.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.WastelandKeys;

/**
 * Small open camp with fence posts, a fabric canopy, a loot chest and a campfire. Three stylistic
 * variants can appear.
 */
public final class ScavengerCampFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Half width of the footprint: the camp spans 7 by 7 columns around its centre.
     */
    private static final int RADIUS = 3;
    /**
     * With a gap of at most 2, each column's top block lies no more than 3 below the floor level,
     * so buildCamp's fill reaches the ground everywhere.
     */
    private static final int MAX_SLOPE = 2;

    public ScavengerCampFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.random();
        // Only one roll in the configured rarity passes; a rarity of 10 lets about one chunk in
        // ten try.
        if (random.nextInt(WastelandConfig.SCAVENGER_CAMP_RARITY.get()) != 0) {
            return false;
        }

        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        // Masking off the low four bits rounds down to the chunk's corner, negatives included, so
        // x -5 gives -16 + 8 = -8.
        int centreX = (origin.getX() & ~15) + 8;
        int centreZ = (origin.getZ() & ~15) + 8;

        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = centreX + dx;
                int z = centreZ + dz;
                int topY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                BlockPos ground = new BlockPos(x, topY - 1, z);
                BlockState groundState = level.getBlockState(ground);
                // Every column must have natural ground on top and a replaceable block above it,
                // or the camp is abandoned.
                if (!WastelandFeatureSupport.naturalGround(groundState)
                        || !level.getBlockState(ground.above()).canBeReplaced()) {
                    return false;
                }
                minGround = Math.min(minGround, topY);
                maxGround = Math.max(maxGround, topY);
            }
        }
        // Rejects slopes over MAX_SLOPE, spots too near the world floor, and spots where 5 layers
        // above the highest ground would reach the build limit.
        if (maxGround - minGround > MAX_SLOPE
                || maxGround < level.getMinBuildHeight() + 3
                || maxGround + 5 >= level.getMaxBuildHeight()) {
            return false;
        }

        BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos();
        // Every block in the 7 by 7 by 5 volume from maxGround up must be replaceable and hold no
        // block entity.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int dy = 0; dy <= 4; dy++) {
                    check.set(centreX + dx, maxGround + dy, centreZ + dz);
                    BlockState state = level.getBlockState(check);
                    if (!state.canBeReplaced() || level.getBlockEntity(check) != null) {
                        return false;
                    }
                }
            }
        }

        // Style 0 is the orange scavenger camp, 1 is green with clinic loot and brewing fixtures,
        // and 2 is grey with a tuff floor, hazard loot and a soul campfire.
        int style = random.nextInt(3);
        // The centre sits on the first free layer above the highest ground column, so the levelled
        // floor ends at y - 1.
        buildCamp(level, new BlockPos(centreX, maxGround, centreZ), random, style);
        return true;
    }

    /**
     * Takes any server level accessor and performs none of place's checks; centre's y is the first
     * layer above the floor.
     */
    static void buildCamp(ServerLevelAccessor level, BlockPos centre, RandomSource random, int style) {
        int x = centre.getX();
        int y = centre.getY();
        int z = centre.getZ();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Level compacted floor with a small foundation against the natural slope.
        Block floor = style == 2 ? Blocks.TUFF_BRICKS : Blocks.COARSE_DIRT;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
                        x + dx, z + dz) - 1;
                BlockState fill = Math.abs(dx) == RADIUS || Math.abs(dz) == RADIUS
                        ? Blocks.STONE_BRICKS.defaultBlockState() : floor.defaultBlockState();
                // Fill starts at the column's top block but never more than 3 below the floor
                // level, and ends at y - 1.
                for (int fillY = Math.max(ground, y - 2 - 1); fillY < y; fillY++) {
                    cursor.set(x + dx, fillY, z + dz);
                    level.setBlock(cursor, fill, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Open lean-to: four corner posts and a patchy fabric roof.
        Block canopy = style == 1 ? Blocks.GREEN_WOOL
                : style == 2 ? Blocks.GRAY_WOOL : Blocks.ORANGE_WOOL;
        for (int dx : new int[] {-RADIUS, RADIUS}) {
            // Posts stand at x ±3 and z ±2 and are three blocks tall, holding the roof at y + 3,
            // which spans only z -2..2.
            for (int dz : new int[] {-2, 2}) {
                for (int h = 0; h < 3; h++) {
                    cursor.set(x + dx, y + h, z + dz);
                    level.setBlock(cursor, Blocks.SPRUCE_FENCE.defaultBlockState(),
                            Block.UPDATE_CLIENTS);
                }
            }
        }
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                cursor.set(x + dx, y + 3, z + dz);
                Block roof = (Math.abs(dx) == RADIUS || Math.abs(dz) == 2) && random.nextInt(5) == 0
                        ? Blocks.AIR : canopy;
                level.setBlock(cursor, roof.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        ResourceKey<LootTable> table = switch (style) {
            case 1 -> WastelandKeys.FIELD_CLINIC_LOOT;
            case 2 -> WastelandKeys.HAZARD_CACHE_LOOT;
            default -> WastelandKeys.SCAVENGER_CAMP_LOOT;
        };
        // The chest goes one block south of centre and the campfire one block north, with the
        // fixtures two blocks to either side.
        WastelandFeatureSupport.placeLootChest(level, centre.offset(0, 0, 1), Direction.SOUTH, table, random);

        switch (style) {
            case 1 -> {
                put(level, centre.offset(-2, 0, 0), Blocks.CAULDRON);
                put(level, centre.offset(2, 0, 0), Blocks.BREWING_STAND);
                put(level, centre.offset(-2, 0, -1), Blocks.WHITE_CARPET);
                put(level, centre.offset(2, 0, -1), Blocks.BARREL);
            }
            case 2 -> {
                put(level, centre.offset(-2, 0, 0), Blocks.BLAST_FURNACE);
                put(level, centre.offset(2, 0, -1),
                        WastelandContent.RADIOACTIVE_WASTE.get());
                put(level, centre.offset(2, 0, 1),
                        WastelandContent.SCRAP_PILE.get());
                put(level, centre.offset(-2, 0, -1), Blocks.COBWEB);
            }
            default -> {
                put(level, centre.offset(-2, 0, 0), Blocks.CRAFTING_TABLE);
                put(level, centre.offset(2, 0, 0), Blocks.FURNACE);
                put(level, centre.offset(2, 0, -1),
                        WastelandContent.SCRAP_PILE.get());
                put(level, centre.offset(-2, 0, -1), Blocks.BARREL);
            }
        }
        put(level, centre.offset(0, 0, -1),
                style == 2 ? Blocks.SOUL_CAMPFIRE : Blocks.CAMPFIRE);
    }

    /**
     * Places a block's default state with the client-update flag only, so no neighbour updates are
     * sent.
     */
    private static void put(ServerLevelAccessor level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
}
