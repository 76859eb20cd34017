/*
 * Shared block and ground helpers for the wasteland feature generators. The set overloads write
 * blocks with the UPDATE_CLIENTS flag, and placeLootChest calls canReplace before placing a chest,
 * then attaches a loot table and a seed drawn from the caller's random source. The ground tests,
 * naturalGround and hasSolidGround, judge a block state or the block below a position. surface and
 * randomRuinBlock supply positions and filler blocks to the generators.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;

final class WastelandFeatureSupport {
    private WastelandFeatureSupport() {
    }

    static BlockPos surface(WorldGenLevel level, BlockPos pos) {
        // The WORLD_SURFACE_WG height is one above the highest non-air block, so the returned
        // position is the first free block on top of the terrain.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, pos.getX(), pos.getZ());
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    static boolean naturalGround(BlockState state) {
        return state.is(BlockTags.DIRT)
                || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD)
                || state.is(Blocks.SNOW_BLOCK);
    }

    static boolean hasSolidGround(WorldGenLevel level, BlockPos airPos) {
        BlockPos floor = airPos.below();
        BlockState state = level.getBlockState(floor);
        // The block below must be non-air, hold no fluid (so waterlogged blocks fail too) and have
        // a sturdy top face.
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && state.isFaceSturdy(level, floor, Direction.UP);
    }

    static boolean canReplace(ServerLevelAccessor level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || state.canBeReplaced();
    }

    static void set(WorldGenLevel level, BlockPos pos, Block block) {
        // UPDATE_CLIENTS sends the change to clients without neighbour updates, so placed blocks
        // do not trigger shape or physics updates while a structure is half built.
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    static void set(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    static Block randomRuinBlock(RandomSource random) {
        // nextInt(5) yields 0 to 4 with equal chance, so each of the five blocks comes up about
        // one time in five.
        return switch (random.nextInt(5)) {
            case 0 -> Blocks.MOSSY_COBBLESTONE;
            case 1 -> Blocks.CRACKED_STONE_BRICKS;
            case 2 -> Blocks.STONE_BRICKS;
            case 3 -> Blocks.COBBLESTONE;
            default -> Blocks.MUD_BRICKS;
        };
    }

    static void placeLootChest(
            ServerLevelAccessor level,
            BlockPos pos,
            Direction facing,
            ResourceKey<LootTable> table,
            RandomSource random
    ) {
        // An occupied spot is skipped silently, with no chest and no error reported.
        if (!canReplace(level, pos)) return;
        level.setBlock(
                pos,
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                Block.UPDATE_CLIENTS
        );
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
            chest.setLootTable(table);
            // The seed is drawn from the caller's random source, so a generator run with a fixed
            // seed reproduces the same loot roll.
            chest.setLootTableSeed(random.nextLong());
        }
    }
}
