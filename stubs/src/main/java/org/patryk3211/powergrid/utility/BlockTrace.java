// Stand-in for the Power Grid mod: BlockTrace, which routes a block wire along x, y then z and checks the blocks it passes.
package org.patryk3211.powergrid.utility;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.patryk3211.powergrid.electricity.wire.BlockWireEntity;

public final class BlockTrace {
    private BlockTrace() {
    }

    /** The x, y, z segments from start to end; the target is reached when every block passed between the end blocks is free. */
    public static TraceResult findPath(Level level, Vec3 start, Vec3 end, Object terminalPlacement, Object unused) {
        BlockPos startBlock = BlockPos.containing(start);
        BlockPos endBlock = BlockPos.containing(end);
        double[] at = {start.x, start.y, start.z};
        double[] to = {end.x, end.y, end.z};
        List<BlockWireEntity.Point> points = new ArrayList<>();
        boolean clear = true;
        for (int axis = 0; axis < 3; axis++) {
            float length = (float) (to[axis] - at[axis]);
            if (Math.abs(length) < 1.0E-4F) {
                continue;
            }
            points.add(axis == 0 ? BlockWireEntity.Point.x(length) : axis == 1 ? BlockWireEntity.Point.y(length) : BlockWireEntity.Point.z(length));
            int[] block = {(int) Math.floor(at[0]), (int) Math.floor(at[1]), (int) Math.floor(at[2])};
            int last = (int) Math.floor(to[axis]);
            int step = last >= block[axis] ? 1 : -1;
            for (; ; block[axis] += step) {
                BlockPos pos = new BlockPos(block[0], block[1], block[2]);
                if (!pos.equals(startBlock) && !pos.equals(endBlock)) {
                    BlockState state = level.getBlockState(pos);
                    clear &= state.isAir() || state.canBeReplaced();
                }
                if (block[axis] == last) {
                    break;
                }
            }
            at[axis] = to[axis];
        }
        return new TraceResult(clear, points);
    }

    public record TraceResult(Boolean reachedTarget, List<BlockWireEntity.Point> points) {
    }
}
