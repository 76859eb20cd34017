// Stand-in for Minecraft 1.21.1: BlockStateProperties, the shared block state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /**
     * The axis, half, part and face properties list their values in a different order than their
     * enums declare, whereas Minecraft lists them in declaration order, so getPossibleValues
     * iterates differently here.
     */
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis",
            Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final IntegerProperty AGE_7 = IntegerProperty.create("age", 0, 7);
    public static final IntegerProperty ROTATION_16 = IntegerProperty.create("rotation", 0, 15);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half",
            DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.create("hinge",
            DoorHingeSide.LEFT, DoorHingeSide.RIGHT);
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.create("part", BedPart.FOOT, BedPart.HEAD);
    public static final EnumProperty<AttachFace> ATTACH_FACE = EnumProperty.create("face",
            AttachFace.WALL, AttachFace.FLOOR, AttachFace.CEILING);

    private BlockStateProperties() {
    }
}
