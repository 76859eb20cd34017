// Stand-in for the Power Grid mod: ElectricBlock, a facing device block carrying its electric block entity.
package org.patryk3211.powergrid.electricity.base;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class ElectricBlock extends Block {
    private final BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;

    public ElectricBlock(Properties properties, BiFunction<BlockPos, BlockState, BlockEntity> blockEntity) {
        super(properties);
        this.blockEntity = blockEntity;
    }

    /**
     * Minecraft passes a StateDefinition.Builder to this method, but this stub collects the
     * properties in a plain list instead.
     */
    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(BlockStateProperties.FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity.apply(pos, state);
    }
}
