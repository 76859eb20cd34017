// Stand-in for the Power Grid mod: BlockWireEndpoint, a device terminal a wire can attach to.
package org.patryk3211.powergrid.electricity.wire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.patryk3211.powergrid.electricity.base.ElectricBlockEntity;

public class BlockWireEndpoint implements IWireEndpoint {
    private final BlockPos pos;
    private final int terminal;

    public BlockWireEndpoint(BlockPos pos, int terminal) {
        this.pos = pos.immutable();
        this.terminal = terminal;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getTerminal() {
        return terminal;
    }

    @Override
    public boolean isValid(Level level) {
        return getNode(level) != null;
    }

    /** The device and terminal this endpoint names, or null when no such terminal stands there. */
    public Object getNode(Level level) {
        if (level instanceof BlockGetter blocks && blocks.getBlockEntity(pos) instanceof ElectricBlockEntity device
                && terminal >= 0 && terminal < device.getTerminalCount()) {
            return new Node(device, terminal);
        }
        return null;
    }

    /** The block centre, shifted a quarter block along x per terminal index. */
    @Override
    public Vec3 getExactPosition(Level level) {
        Vec3 centre = pos.getCenter();
        return new Vec3(centre.x + 0.25D * terminal, centre.y, centre.z);
    }

    /** The way the device faces, or null for a block without a facing. */
    public Object getTerminalPlacement(Level level) {
        BlockState state = level.getBlockState(pos);
        return state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : null;
    }

    public record Node(ElectricBlockEntity device, int terminal) {
    }
}
