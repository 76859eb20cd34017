/*
 * Places transmission poles beside one road segment from (ax, az) to (bx, bz), one chunk at a
 * time. buildChunk derives every pole position from the segment alone, so each chunk the line
 * crosses recomputes the same poles and builds only those inside itself, with position nudging
 * each pole away from chunk borders. Poles stand on stone bricks at the higher of terrain and road
 * height. tag stamps the lane block entities of the two end poles with their junction cell and the
 * segment's endpoints, while markSettlementConnector writes just the junction keys onto another
 * block entity.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;

public final class PowerLineGenerator {
    /**
     * Persistent-data keys: the junction pair holds a network cell's x and z, and the edge keys
     * hold the segment's two endpoints and their road heights.
     */
    public static final String JUNCTION_X = "WastelandGridJunctionX";
    public static final String JUNCTION_Z = "WastelandGridJunctionZ";
    public static final String EDGE_START_X = "WastelandGridEdgeStartX";
    public static final String EDGE_START_Z = "WastelandGridEdgeStartZ";
    public static final String EDGE_END_X = "WastelandGridEdgeEndX";
    public static final String EDGE_END_Z = "WastelandGridEdgeEndZ";
    public static final String EDGE_START_Y = "WastelandGridEdgeStartY";
    public static final String EDGE_END_Y = "WastelandGridEdgeEndY";

    private PowerLineGenerator() {}

    public static boolean buildChunk(WorldGenLevel level, int ax, int az, int startAirY, int startInset, int bx, int bz,
            int endAirY, int endInset, InfrastructureNetworkPlan.Cell child, InfrastructureNetworkPlan.Cell parent,
            long lineId, int spacing, int chunkMinX, int chunkMinZ) {
        if (!PowerGridCompat.isAvailable()) return false;
        if (!InfrastructureNetworkPlan.intersectsChunk(ax, az, bx, bz, 16, chunkMinX, chunkMinZ)) return false;
        double length = InfrastructureNetworkPlan.length(ax, az, bx, bz);
        if (length < 2.0) return false;
        double dx = bx - ax;
        double dz = bz - az;
        // Unit vector perpendicular to the segment; poles stand 10 blocks along it, on the side
        // chosen by lineId's low bit, so even and odd lines take opposite sides.
        double sideX = -dz / length;
        double sideZ = dx / length;
        int sideSign = (lineId & 1L) == 0L ? 1 : -1;
        // A line running mostly along X gets its crossarm on Z and the reverse, and facing points
        // from the pole back toward the road, against its offset.
        Direction.Axis crossAxis = Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.Z : Direction.Axis.X;
        Direction facing = Direction.getNearest((float) (-sideX * sideSign), 0.0F, (float) (-sideZ * sideSign));
        // Each guard is capped at 24% of the length, so the span between the guards is always at
        // least 52% of the segment.
        double startGuard = Math.min(startInset, length * 0.24);
        double endGuard = Math.min(endInset, length * 0.24);
        double span = length - startGuard - endGuard;
        // The loop is inclusive, so there are intervals + 1 poles and always at least two. With
        // span 100 and spacing 24: ceil(4.17) = 5 intervals, giving 6 poles.
        int intervals = Math.max(1, (int) Math.ceil(span / Math.max(16, spacing)));
        boolean any = false;
        for (int pole = 0; pole <= intervals; pole++) {
            double distanceAlong = startGuard + span * pole / intervals;
            // The returned position carries the distance normalised to 0..1.
            PolePosition position = position(ax, az, dx, dz, length, distanceAlong, sideX, sideZ, sideSign * 10.0);
            int x = position.x();
            int z = position.z();
            // Poles outside this chunk are skipped here; the chunk that holds them derives the
            // same position and builds them.
            if (x < chunkMinX || x > chunkMinX + 15 || z < chunkMinZ || z > chunkMinZ + 15) continue;
            int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            int trace = InfrastructureNetworkPlan.roadY(startAirY, endAirY, position.t()) + 1;
            // The base is the higher of the terrain and one above the road height at this t, then
            // clamped to at least 3 above the world floor and 13 below the build limit.
            int baseY = Math.max(ground, trace);
            baseY = Math.max(level.getMinBuildHeight() + 3,
                    Math.min(level.getMaxBuildHeight() - 13, baseY));
            BlockPos base = new BlockPos(x, baseY, z);
            // Foundation from the top terrain block up to just under the base; where the base
            // equals the ground height it replaces only that top block.
            for (int y = Math.max(level.getMinBuildHeight() + 1, ground - 1); y < baseY; y++) {
                level.setBlock(new BlockPos(x, y, z), Blocks.STONE_BRICKS.defaultBlockState(), 2);
            }
            PowerGridCompat.PoleNodes nodes = PowerGridCompat.placeTransmissionPole(level, base, crossAxis, facing,
                    lineId, pole, false, false, false, true, Blocks.STRIPPED_SPRUCE_LOG);
            if (nodes.laneA() == null || nodes.laneB() == null) continue;
            // The first pole stands at end a and takes child's junction, the last at end b and
            // takes parent's.
            if (pole == 0 || pole == intervals) {
                InfrastructureNetworkPlan.Cell junction = pole == 0 ? child : parent;
                tag(level, nodes.laneA(), junction, ax, az, startAirY, bx, bz, endAirY);
                tag(level, nodes.laneB(), junction, ax, az, startAirY, bx, bz, endAirY);
            }
            any = true;
        }
        return any;
    }

    /**
     * A null position or a block without an entity is ignored.
     */
    public static void markSettlementConnector(WorldGenLevel level, BlockPos pos, int cellX, int cellZ) {
        if (pos == null) return;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return;
        CompoundTag tag = blockEntity.getPersistentData();
        tag.putInt(JUNCTION_X, cellX);
        tag.putInt(JUNCTION_Z, cellZ);
        blockEntity.setChanged();
    }

    private static void tag(WorldGenLevel level, BlockPos pos, InfrastructureNetworkPlan.Cell junction, int ax, int az,
            int ay, int bx, int bz, int by) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) return;
        CompoundTag tag = blockEntity.getPersistentData();
        tag.putInt(JUNCTION_X, junction.x());
        tag.putInt(JUNCTION_Z, junction.z());
        tag.putInt(EDGE_START_X, ax);
        tag.putInt(EDGE_START_Z, az);
        tag.putInt(EDGE_START_Y, ay);
        tag.putInt(EDGE_END_X, bx);
        tag.putInt(EDGE_END_Z, bz);
        tag.putInt(EDGE_END_Y, by);
        blockEntity.setChanged();
    }

    /**
     * Tries along-track shifts of up to 8 blocks before each sideways shift of up to 4, and
     * returns the first candidate at least 3 blocks from every edge of its chunk (local 3..12),
     * otherwise the unshifted point. Example: centre 50 on length 200 gives t 0.25; if that lands
     * at local x 14, along +2 tries t 0.26 next.
     */
    private static PolePosition position(int ax, int az, double dx, double dz, double length,
            double centre, double sideX, double sideZ, double offset) {
        PolePosition fallback = null;
        for (int lateral : new int[] {0, 1, -1, 2, -2, 3, -3, 4, -4}) {
            for (int along : new int[] {0, 2, -2, 4, -4, 6, -6, 8, -8}) {
                double t = Math.max(0.0, Math.min(1.0, (centre + along) / length));
                double side = offset + lateral;
                int x = (int) Math.round(ax + dx * t + sideX * side);
                int z = (int) Math.round(az + dz * t + sideZ * side);
                PolePosition candidate = new PolePosition(x, z, t);
                if (fallback == null) fallback = candidate;
                int localX = Math.floorMod(x, 16);
                int localZ = Math.floorMod(z, 16);
                if (localX >= 3 && localX <= 12 && localZ >= 3 && localZ <= 12) return candidate;
            }
        }
        return fallback;
    }

    private record PolePosition(int x, int z, double t) {}
}
