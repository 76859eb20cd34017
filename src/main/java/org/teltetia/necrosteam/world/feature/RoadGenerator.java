/*
 * Paves one chunk's share of a straight road between (ax, az) and (bx, bz). buildChunk scans the
 * chunk's columns near the segment and projects each onto it. It drops columns outside the road's
 * width or inside either town trim from exitCity, picks a surface with surfaceFor and hands the
 * column to gradeAndPlace, which fills below the deck and clears above it. No write replaces a
 * block entity or any of the deepslate and iron blocks listed in protectedUrbanStructure.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RoadGenerator {
    private RoadGenerator() {}

    public static boolean buildChunk(WorldGenLevel level, int ax, int az, int startAirY, int bx, int bz, int endAirY,
            int width, int shoulder, long seed, int chunkMinX, int chunkMinZ) {
        // Town radii of 0 make exitCity trim nothing, so the road runs from end to end.
        return buildChunk(level, ax, az, startAirY, bx, bz, endAirY, width, shoulder, seed, 0, 0,
                chunkMinX, chunkMinZ);
    }

    public static boolean buildChunk(WorldGenLevel level, int ax, int az, int startAirY, int bx, int bz, int endAirY,
            int width, int shoulder, long seed, int fromTownChunks, int toTownChunks,
            int chunkMinX, int chunkMinZ) {
        // Integer half width: width 7 gives a core of 3, and a shoulder of 2 widens the paved band
        // to radius 5.
        int core = width / 2;
        int radius = core + shoulder;
        if (!InfrastructureNetworkPlan.intersectsChunk(ax, az, bx, bz, radius + 2, chunkMinX, chunkMinZ)) {
            return false;
        }

        int minX = Math.max(chunkMinX, Math.min(ax, bx) - radius - 1);
        int maxX = Math.min(chunkMinX + 15, Math.max(ax, bx) + radius + 1);
        int minZ = Math.max(chunkMinZ, Math.min(az, bz) - radius - 1);
        int maxZ = Math.min(chunkMinZ + 15, Math.max(az, bz) + radius + 1);
        if (minX > maxX || minZ > maxZ) return false;
        double length = InfrastructureNetworkPlan.length(ax, az, bx, bz);
        if (length < 1.0) return false;
        double exitStart = exitCity(ax, az, bx, bz, fromTownChunks, length);
        double exitEnd = 1.0 - exitCity(bx, bz, ax, az, toTownChunks, length);
        if (exitEnd <= exitStart) return false;
        boolean changed = false;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                InfrastructureNetworkPlan.Projection projection =
                        InfrastructureNetworkPlan.project(x, z, ax, az, bx, bz);
                // The 0.49 margins round distances to whole columns, so a column 5.4 from the
                // centre line still counts for radius 5.
                if (projection.distance() > radius + 0.49) continue;
                if (projection.t() < exitStart || projection.t() > exitEnd) continue;
                double lateralOffset = Math.abs(projection.signedDistance());
                boolean lane = lateralOffset <= core + 0.49;
                // The deck height is interpolated along t between the two air heights and kept 2
                // above the bottom and 5 under the top of the world.
                int y = Math.max(level.getMinBuildHeight() + 2, Math.min(level.getMaxBuildHeight() - 5,
                        InfrastructureNetworkPlan.roadY(startAirY, endAirY, projection.t())));
                BlockPos deck = new BlockPos(x, y, z);
                int terrainY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                Block surface = surfaceFor(lane, width, lateralOffset, projection.t() * length, seed);
                gradeAndPlace(level, deck, terrainY, surface, lane);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns the fraction of the segment, measured from (ax, az), at which it leaves the town's
     * chunk square around (ax, az). Example: ax 8, az equal to bz, bx 208, length 200 and radius 3
     * put the square's edge at x 63, giving 55/200 = 0.275; the 5-block gate of 0.025 brings it to
     * 0.25. The clamp keeps each trim between 0 and 0.48.
     */
    private static double exitCity(int ax, int az, int bx, int bz, int townRadiusChunks,
            double length) {
        if (townRadiusChunks <= 0) return 0.0;
        final int minX = (Math.floorDiv(ax, 16) - townRadiusChunks) * 16;
        final int maxX = (Math.floorDiv(ax, 16) + townRadiusChunks + 1) * 16 - 1;
        final int minZ = (Math.floorDiv(az, 16) - townRadiusChunks) * 16;
        final int maxZ = (Math.floorDiv(az, 16) + townRadiusChunks + 1) * 16 - 1;
        final double dx = (double) bx - ax;
        final double dz = (double) bz - az;
        final double txExit = dx > 0
                ? (maxX - ax) / dx : dx < 0 ? (minX - ax) / dx : Double.POSITIVE_INFINITY;
        final double tzExit = dz > 0
                ? (maxZ - az) / dz : dz < 0 ? (minZ - az) / dz : Double.POSITIVE_INFINITY;
        final double raw = Math.min(txExit, tzExit);
        // For towns of 3 chunks or more the road starts 5 blocks before the square's edge, inside
        // the town.
        final double gate = townRadiusChunks >= 3 ? 5.0 / length : 0.0;
        return Math.max(0.0, Math.min(0.48, raw - gate));
    }

    /**
     * Shoulder columns are stone bricks. Roads at least 7 wide get a dashed yellow centre line,
     * painted for 8 blocks and skipped for the next 8. Lane columns past width/2 - 0.48 (offsets
     * above 3.02 for width 7) become a light grey edge.
     */
    private static Block surfaceFor(boolean lane, int width, double offset, double distance, long seed) {
        if (!lane) return Blocks.STONE_BRICKS;
        if (width >= 7 && offset < 0.52 && Math.floorMod((int) Math.floor(distance), 16) < 8) {
            return Blocks.YELLOW_CONCRETE;
        }
        if (offset > width / 2.0 - 0.48) return Blocks.LIGHT_GRAY_CONCRETE;
        return Blocks.GRAY_CONCRETE;
    }

    private static boolean protectedUrbanStructure(BlockState state) {
        return state.hasBlockEntity()
                || state.is(Blocks.REINFORCED_DEEPSLATE)
                || state.is(Blocks.DEEPSLATE_BRICKS)
                || state.is(Blocks.DEEPSLATE_TILES)
                || state.is(Blocks.POLISHED_DEEPSLATE)
                || state.is(Blocks.IRON_BLOCK)
                || state.is(Blocks.IRON_BARS)
                || state.is(Blocks.IRON_DOOR)
                || state.is(Blocks.STONE_BUTTON)
                || state.is(Blocks.DEEPSLATE_BRICK_WALL);
    }

    /**
     * Fills from just above the original terrain up to under the deck: a raised road gets a solid
     * embankment, while a road cut into the ground only replaces the block under the deck. It then
     * clears at least 4 blocks above the deck, or up to 3 above the old terrain top in a cutting.
     * Example: deck 60 and terrain 70 clear 61 to 73.
     */
    private static void gradeAndPlace(WorldGenLevel level, BlockPos deck, int originalTerrain, Block surface,
            boolean lane) {
        int x = deck.getX();
        int z = deck.getZ();
        int y = deck.getY();
        BlockState existingDeck = level.getBlockState(deck);
        // A protected block at deck level leaves the whole column untouched, supports and headroom
        // included.
        if (protectedUrbanStructure(existingDeck)) return;

        int minY = level.getMinBuildHeight() + 1;
        int maxY = level.getMaxBuildHeight() - 1;
        int fillTop = y - 1;
        Block fill = lane ? Blocks.STONE_BRICKS : Blocks.COBBLESTONE;
        int floor = Math.max(minY, Math.min(originalTerrain + 1, fillTop));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockState fillState = fill.defaultBlockState();
        for (int support = floor; support <= fillTop; support++) {
            cursor.set(x, support, z);
            BlockState existing = level.getBlockState(cursor);
            if (!existing.is(fill) && !protectedUrbanStructure(existing)) level.setBlock(cursor, fillState, 2);
        }
        if (!existingDeck.is(surface)) level.setBlock(deck, surface.defaultBlockState(), 2);
        int clearUntil = Math.min(maxY, Math.max(y + 4, originalTerrain + 3));
        for (int clear = y + 1; clear <= clearUntil; clear++) {
            cursor.set(x, clear, z);
            BlockState existing = level.getBlockState(cursor);
            if (!existing.isAir() && !protectedUrbanStructure(existing)) {
                level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }
}
