// Stand-in for Minecraft 1.21.1 / NeoForge: BlockEntity, a block's own data (plus NeoForge's persistent data).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private boolean changed;

    /**
     * Minecraft's constructor also takes the BlockEntityType; this one does not.
     */
    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setChanged() {
        // Minecraft also marks the chunk for saving and updates nearby comparators; the stub only
        // sets the flag that isChanged reads.
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public void loadCustomOnly(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    /** What /data get block shows: id, position, own data and the NeoForge persistent data. */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK.getKey(blockState.getBlock())));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        saveAdditional(tag, registries);
        if (!persistentData.isEmpty()) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        return tag;
    }
}
