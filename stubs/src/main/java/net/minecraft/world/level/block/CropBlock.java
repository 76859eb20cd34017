// Stand-in for Minecraft 1.21.1: CropBlock, a crop that grows on farmland through ages 0 to 7.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    public static final int MAX_AGE = 7;

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(AGE);
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue(AGE) >= MAX_AGE;
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(AGE, age);
    }

    /** On farmland a random tick grows the crop one age in three tries. */
    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Minecraft grows crops only at light level 9 or more, with a chance set by nearby
        // farmland; this stub ignores light and grows one age in three tries on farmland.
        if (!isMaxAge(state) && level.getBlockState(pos.below()).is(Blocks.FARMLAND) && random.nextInt(3) == 0) {
            level.setBlock(pos, getStateForAge(state.getValue(AGE) + 1), UPDATE_CLIENTS);
        }
    }
}
