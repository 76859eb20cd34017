// Stand-in for the Power Grid mod: LightFixtureBlockEntity, a two-terminal fixture holding an optional bulb.
package org.patryk3211.powergrid.electricity.light;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.patryk3211.powergrid.electricity.base.ElectricBlockEntity;

/**
 * Two-terminal fixture saving temperature (20 by default) and burned state, plus the bulb only
 * when one is set.
 */
public class LightFixtureBlockEntity extends ElectricBlockEntity {
    private String bulb;
    private float temperature = 20f;
    private boolean burned;

    public LightFixtureBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 2);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (bulb != null) {
            tag.putString("Bulb", bulb);
        }
        tag.putFloat("Temperature", temperature);
        tag.putBoolean("Burned", burned);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        bulb = tag.contains("Bulb") ? tag.getString("Bulb") : null;
        temperature = tag.getFloat("Temperature");
        burned = tag.getBoolean("Burned");
    }
}
