/*
 * Writes curtain walls, corner bastions and gated door sections for the chunks on a megacity's
 * outer ring. reinforce uses a chunk's offset from the city centre to decide which sides get a
 * curtain, whether a gate gap is left and whether a bastion fills the corner. It writes each of
 * these blocks through place, which drops anything outside that chunk's 16x16 column. sealGate
 * builds the gate section around a given centre without chunk clipping, adding a closed iron
 * double door and stone release buttons. Every write ends in setState, which skips the lowest and
 * highest build layers.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Deterministic blocks and power controls for district fortifications. */
final class MegacityFortifications {

    private MegacityFortifications() {
    }

    static void reinforce(WorldGenLevel level, int dx, int dz, int y, int minX,
            int minZ, int maxX, int maxZ, SettlementGenerator.Faction faction) {
        int radius = SettlementGenerator.MEGACITY_RADIUS_CHUNKS;
        // Returns unless the chunk lies on the ring, meaning |dx| or |dz| equals the radius. A
        // side opens its gate gap only in the chunk where the other offset is zero. At a corner,
        // both curtains run first and the bastion follows, so its hollow interior replaces curtain
        // blocks within its footprint.
        if (Math.abs(dx) != radius && Math.abs(dz) != radius) return;
        // West example: line is minX + 1 and inward is +1, so the wall is four blocks thick at
        // minX + 1..minX + 4 and its lip falls on minX.
        if (dx == -radius) curtain(level, true, minX + 1, minZ, maxZ, 1, y, dz == 0, minX, minZ, faction);
        if (dx == radius) curtain(level, true, maxX - 1, minZ, maxZ, -1, y, dz == 0, minX, minZ, faction);
        if (dz == -radius) curtain(level, false, minZ + 1, minX, maxX, 1, y, dx == 0, minX, minZ, faction);
        if (dz == radius) curtain(level, false, maxZ - 1, minX, maxX, -1, y, dx == 0, minX, minZ, faction);
        if (Math.abs(dx) == radius && Math.abs(dz) == radius) {
            // Insetting the centre by 4 keeps the bastion's ±3 footprint at minX + 1..minX + 7 (or
            // mirrored), inside the chunk.
            int x = dx < 0 ? minX + 4 : maxX - 4;
            int z = dz < 0 ? minZ + 4 : maxZ - 4;
            bastion(level, x, z, y, minX, minZ, faction);
        }
    }

    private static void curtain(WorldGenLevel level, boolean vertical, int line,
            int start, int end, int inward, int y, boolean gateChunk, int minX,
            int minZ, SettlementGenerator.Faction faction) {
        // For a 16-block edge running from 0 to 15, mid is 7, so a gate chunk skips c = 4..10, a
        // seven-block opening.
        int mid = (start + end) / 2;
        for (int c = start; c <= end; c++) {
            if (gateChunk && Math.abs(c - mid) <= 3) continue;
            int along = c - start;
            for (int depth = 0; depth < 4; depth++) {
                int x = vertical ? line + inward * depth : c;
                int z = vertical ? c : line + inward * depth;
                for (int h = 10; h <= 15; h++) {
                    // The two faces (depth 0 and 3) use the faction block, around a reinforced
                    // deepslate core.
                    Block block = depth == 0 || depth == 3 ? faction.wallBlock : Blocks.REINFORCED_DEEPSLATE;
                    place(level, minX, minZ, new BlockPos(x, y + h, z), block);
                }
                // Battlements: every face column gets a brick at y + 16 except at along 1, 5, 9
                // and 13, which leaves embrasures. Columns at along 0 and 8 also get a wall cap at
                // y + 17.
                if ((along & 3) != 1 && (depth == 0 || depth == 3)) {
                    place(level, minX, minZ, new BlockPos(x, y + 16, z),
                            Blocks.DEEPSLATE_BRICKS);
                    if ((along & 7) == 0) {
                        place(level, minX, minZ, new BlockPos(x, y + 17, z),
                                Blocks.DEEPSLATE_BRICK_WALL);
                    }
                }
            }
            // The lip is one block beyond the outer face, level with the top course.
            int lipX = vertical ? line - inward : c;
            int lipZ = vertical ? c : line - inward;
            place(level, minX, minZ, new BlockPos(lipX, y + 15, lipZ),
                    Blocks.REINFORCED_DEEPSLATE);
            // Lanterns sit just inside the inner face. In a gate chunk, along 4 gives |4 - 7| = 3
            // and falls inside the gap, so only the lantern at along 12 is placed.
            if (along == 4 || along == 12) {
                int x = vertical ? line + inward * 4 : c;
                int z = vertical ? c : line + inward * 4;
                place(level, minX, minZ, new BlockPos(x, y + 13, z),
                        Blocks.SEA_LANTERN);
            }
        }
    }

    /**
     * Builds a 7x7 hollow tower. Solid reinforced deepslate floors at h 0, 8, 15 and 18 cover the
     * whole footprint, and faction walls form the rim. Iron-bar slits sit at the four mid-edge
     * points on h 11, and everything else is air.
     */
    private static void bastion(WorldGenLevel level, int cx, int cz, int y,
            int minX, int minZ, SettlementGenerator.Faction faction) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                for (int h = 0; h <= 18; h++) {
                    Block block;
                    if (h == 0 || h == 8 || h == 15 || h == 18) {
                        block = Blocks.REINFORCED_DEEPSLATE;
                    } else if (edge) {
                        block = h == 11 && ((x == 0 && Math.abs(z) == 3)
                                || (z == 0 && Math.abs(x) == 3))
                                ? Blocks.IRON_BARS : faction.wallBlock;
                    } else {
                        block = Blocks.AIR;
                    }
                    place(level, minX, minZ, new BlockPos(cx + x, y + h, cz + z),
                            block);
                }
                // Merlons alternate around the rim where x + z is even, which includes all four
                // corners.
                if (edge && Math.floorMod(x + z, 2) == 0) {
                    place(level, minX, minZ, new BlockPos(cx + x, y + 19, cz + z),
                            Blocks.DEEPSLATE_BRICK_WALL);
                }
            }
        }
        // This must come after the loop, which set the centre column to air at h 16.
        place(level, minX, minZ, new BlockPos(cx, y + 16, cz), Blocks.SEA_LANTERN);
        place(level, minX, minZ, new BlockPos(cx, y + 19, cz), Blocks.SEA_LANTERN);
    }

    /**
     * Builds five columns across the opening. Each has reinforced deepslate up to h 6, except h
     * 0..1 in door columns -1 and 0, which form the doorway. Faction wall runs from h 11 to 14
     * with polished deepslate at h 15, and lanterns sit at h 7 on the two outer columns.
     */
    static void sealGate(WorldGenLevel level, BlockPos centre, Direction outward,
            SettlementGenerator.Faction faction) {
        Direction along = outward.getClockWise();
        for (int lateral = -2; lateral <= 2; lateral++) {
            BlockPos column = centre.relative(along, lateral);
            for (int h = 0; h <= 6; h++) {
                if ((lateral == -1 || lateral == 0) && h < 2) continue;
                set(level, column.above(h), Blocks.REINFORCED_DEEPSLATE);
            }
            for (int h = 11; h <= 15; h++) {
                set(level, column.above(h), h == 15
                        ? Blocks.POLISHED_DEEPSLATE : faction.wallBlock);
            }
            if (lateral == -2 || lateral == 2) {
                set(level, column.above(7), Blocks.SEA_LANTERN);
            }
        }
        set(level, centre.above(16), Blocks.POLISHED_DEEPSLATE);

        // Mirrored hinges (left at -1, right at 0) make the pair a double door. Both halves are
        // written explicitly because UPDATE_CLIENTS sends no neighbour updates.
        for (int lateral : new int[]{-1, 0}) {
            BlockPos foot = centre.relative(along, lateral);
            BlockState lower = Blocks.IRON_DOOR.defaultBlockState()
                    .setValue(DoorBlock.FACING, outward)
                    .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)
                    .setValue(DoorBlock.HINGE, lateral == -1
                            ? DoorHingeSide.LEFT : DoorHingeSide.RIGHT)
                    .setValue(DoorBlock.OPEN, false)
                    .setValue(DoorBlock.POWERED, false);
            setState(level, foot, lower);
            setState(level, foot.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        }

        // Buttons at lateral -2 and 1 flank the doorway on both faces at h 1. Each faces away from
        // the wall column beside it, so that column is its support.
        for (int lateral : new int[]{-2, 1}) {
            for (Direction side : new Direction[]{outward, outward.getOpposite()}) {
                BlockPos button = centre.relative(along, lateral).relative(side).above();
                BlockState state = Blocks.STONE_BUTTON.defaultBlockState()
                        .setValue(ButtonBlock.FACE, AttachFace.WALL)
                        .setValue(ButtonBlock.FACING, side);
                setState(level, button, state);
            }
        }
    }

    private static void place(WorldGenLevel level, int minX, int minZ, BlockPos pos,
            Block block) {
        // Drops any position outside the 16x16 column starting at minX, minZ, so curtain and
        // bastion blocks never spill into a neighbouring chunk.
        if (pos.getX() < minX || pos.getX() >= minX + 16
                || pos.getZ() < minZ || pos.getZ() >= minZ + 16) return;
        set(level, pos, block);
    }

    private static void set(WorldGenLevel level, BlockPos pos, Block block) {
        setState(level, pos, block.defaultBlockState());
    }

    private static void setState(WorldGenLevel level, BlockPos pos, BlockState state) {
        // Skips the lowest build layer and the top layer (max - 1).
        if (pos.getY() <= level.getMinBuildHeight()
                || pos.getY() >= level.getMaxBuildHeight() - 1) return;
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
