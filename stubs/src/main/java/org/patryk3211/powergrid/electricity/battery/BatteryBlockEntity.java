// Stand-in for the Power Grid mod: BatteryBlockEntity, a two-terminal device storing energy up to its capacity.
package org.patryk3211.powergrid.electricity.battery;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

import org.patryk3211.powergrid.electricity.base.ElectricBlockEntity;

/**
 * Two-terminal device with capacity fixed at 10000; only its energy is saved, as Energy.
 */
public class BatteryBlockEntity extends ElectricBlockEntity {
    private double energy;

    public BatteryBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 2);
    }

    public Number getCapacity() {
        return 10000.0;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putDouble("Energy", energy);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        energy = tag.getDouble("Energy");
    }
}
