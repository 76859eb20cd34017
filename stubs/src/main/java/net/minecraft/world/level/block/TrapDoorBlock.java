// Stand-in for Minecraft 1.21.1: TrapDoorBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /**
     * Only FACING here; Minecraft's trapdoor also has open, half, powered and waterlogged.
     */
    public TrapDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
