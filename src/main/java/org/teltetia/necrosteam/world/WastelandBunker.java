/*
 * Builds a furnished underground stone-brick room under the surface at a given column. The room
 * gets a ladder shaft rising to an iron trapdoor at ground level, a crafting table, a furnace, a
 * loot chest, a power grid fixture under the roof and, when the config allows, a bed. Every block
 * is placed with setBlock flag 3, which updates neighbours and sends each change to clients.
 * generate returns the room's center, from which all of these placements are offset.
 */
package org.teltetia.necrosteam.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;

import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;
import org.teltetia.necrosteam.config.WastelandConfig;

public final class WastelandBunker {
    private WastelandBunker() {
    }

    public static BlockPos generate(ServerLevel level, BlockPos near, RandomSource random) {
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near.getX(), near.getZ());
        // The floor sits eight below the surface height but never lower than eight above the
        // minimum build height; with surface 70 and minimum -64 the center Y is 62.
        BlockPos center = new BlockPos(near.getX(), Math.max(level.getMinBuildHeight() + 8, surfaceY - 8), near.getZ());

        // Cells on any outer face of the 9×6×9 box become random bricks and the rest become air,
        // leaving a 7×4×7 room from y 0 to 3 relative to the center.
        for (int x = -4; x <= 4; x++) {
            for (int y = -1; y <= 4; y++) {
                for (int z = -4; z <= 4; z++) {
                    boolean shell = x == -4 || x == 4 || y == -1 || y == 4 || z == -4 || z == 4;
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = shell ? ruinBrick(random) : Blocks.AIR.defaultBlockState();
                    level.setBlock(pos, state, 3);
                }
            }
        }

        BlockPos shaft = center.offset(0, 0, -3);
        // With center 62 and surface 70 the loop covers y 0 to 8, cutting through the roof and the
        // ground above, with a ladder one block south on every level; if the surface lies below
        // the center it does not run.
        for (int y = 0; y <= surfaceY - center.getY(); y++) {
            BlockPos pos = shaft.above(y);
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(pos.relative(Direction.SOUTH), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH), 3);
        }
        // When the shaft loop ran, its last step reached surfaceY, so the trapdoor replaces the
        // top air block of the shaft.
        BlockPos hatch = new BlockPos(shaft.getX(), surfaceY, shaft.getZ());
        level.setBlock(hatch, Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.FACING, Direction.NORTH), 3);
        PowerGridCompat.placeEmptyFixture(level, center.offset(0, 3, 0), Direction.UP);

        level.setBlock(center.offset(0, 0, 2), Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        level.setBlock(center.offset(-1, 0, 2), Blocks.FURNACE.defaultBlockState(), 3);
        BlockPos chestPos = center.offset(2, 0, 2);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH), 3);
        // Only the table and a random seed are stored, so the contents are rolled later; without a
        // container block entity there, the chest stays empty.
        if (level.getBlockEntity(chestPos) instanceof RandomizableContainerBlockEntity chest) {
            chest.setLootTable(WastelandKeys.BUNKER_LOOT);
            chest.setLootTableSeed(random.nextLong());
        }

        if (WastelandConfig.SPAWN_BUNKER_BED.get()) {
            // Each half is set separately, the foot here and the head one block south, because
            // setBlock does not add the other half.
            BlockPos foot = center.offset(-2, 0, 1);
            level.setBlock(foot, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT), 3);
            level.setBlock(foot.relative(Direction.SOUTH), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD), 3);
        }
        return center;
    }

    private static BlockState ruinBrick(RandomSource random) {
        // Values 0 and 1 give cracked or mossy bricks, one chance in five each, and values 2 to 4
        // give plain bricks, three in five.
        return switch (random.nextInt(5)) {
            case 0 -> Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
            case 1 -> Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }
}
