// Stand-in for Minecraft 1.21.1: ButtonBlock, which powers its neighbours and the block it hangs on for a while.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class ButtonBlock extends Block {
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    private final int pressTicks;

    public ButtonBlock(int pressTicks, BlockBehaviour.Properties properties) {
        super(properties);
        this.pressTicks = pressTicks;
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(FACE);
        builder.add(FACING);
        builder.add(POWERED);
    }

    /** The block the button hangs on: behind it on a wall, else below or above. */
    public static BlockPos attachedTo(BlockState state, BlockPos pos) {
        return switch (state.getValue(FACE)) {
            case FLOOR -> pos.below();
            case CEILING -> pos.above();
            case WALL -> pos.relative(state.getValue(FACING).getOpposite());
        };
    }

    public void press(BlockState state, ServerLevel level, BlockPos pos) {
        level.setBlock(pos, state.setValue(POWERED, true), UPDATE_ALL);
        level.updateNeighborsAt(attachedTo(state, pos));
        level.scheduleTick(pos, this, pressTicks);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos) {
        if (state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, false), UPDATE_ALL);
            level.updateNeighborsAt(attachedTo(state, pos));
        }
    }

    /** A pressed button gives full power to every neighbour. */
    public static int signal(BlockState state) {
        return state.getBlock() instanceof ButtonBlock && state.getValue(POWERED) ? 15 : 0;
    }

    /** Full power into the block it hangs on, which passes it to that block's own neighbours. */
    public static boolean powersStrongly(BlockState state, BlockPos pos, BlockPos into) {
        return signal(state) > 0 && attachedTo(state, pos).equals(into);
    }
}
