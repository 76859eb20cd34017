// Stand-in for the Power Grid mod: ElectricBlockEntity, a device with a number of terminals wires attach to.
package org.patryk3211.powergrid.electricity.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ElectricBlockEntity extends BlockEntity {
    private final int terminalCount;

    public ElectricBlockEntity(BlockPos pos, BlockState state, int terminalCount) {
        super(pos, state);
        this.terminalCount = terminalCount;
    }

    public int getTerminalCount() {
        return terminalCount;
    }
}
