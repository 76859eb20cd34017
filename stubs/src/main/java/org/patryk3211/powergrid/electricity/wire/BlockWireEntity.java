// Stand-in for the Power Grid mod: BlockWireEntity, a wire laid along block edges as straight axis segments.
package org.patryk3211.powergrid.electricity.wire;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.patryk3211.powergrid.PowerGrid;

public class BlockWireEntity extends WireEntity {
    private List<Point> path = List.of();

    public BlockWireEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** A new wire from endpoint1 along the path, not yet added to the level; its second end is set afterwards. */
    public static BlockWireEntity create(Level level, BlockWireEndpoint endpoint1, ItemStack wire, List<Point> path) {
        BlockWireEntity entity = PowerGrid.BLOCK_WIRE.get().create(level);
        entity.wire = wire;
        entity.path = List.copyOf(path);
        entity.setEndpoints(endpoint1, null);
        return entity;
    }

    /** One straight segment along an axis, with a signed length in blocks. */
    public record Point(Direction.Axis axis, float length) {
        public static Point x(float length) {
            return new Point(Direction.Axis.X, length);
        }

        public static Point y(float length) {
            return new Point(Direction.Axis.Y, length);
        }

        public static Point z(float length) {
            return new Point(Direction.Axis.Z, length);
        }
    }
}
