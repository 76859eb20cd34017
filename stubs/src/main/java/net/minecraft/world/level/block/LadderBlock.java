// Stand-in for Minecraft 1.21.1: LadderBlock, a ladder facing one of four sides.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LadderBlock extends HorizontalDirectionalBlock {
    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
