// Stand-in for Minecraft 1.21.1: RandomizableContainerBlockEntity, slots plus a loot table rolled when first opened.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity {
    private final ItemStack[] items;
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    /** The stack in the slot itself, so changing it changes the container. */
    public ItemStack getItem(int slot) {
        // Minecraft first rolls a pending loot table into the slots when a slot is read or set;
        // here the loot table stays unrolled.
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
        setChanged();
    }

    public void setLootTable(ResourceKey<LootTable> table) {
        this.lootTable = table;
    }

    public void setLootTableSeed(long seed) {
        this.lootTableSeed = seed;
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            // Minecraft writes the seed only when it is not zero; here it is always written.
            tag.putLong("LootTableSeed", lootTableSeed);
            return;
        }
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) {
                CompoundTag item = items[slot].save();
                item.putInt("Slot", slot);
                list.add(item);
            }
        }
        tag.put("Items", list);
    }
}
