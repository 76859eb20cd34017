// Stand-in for Minecraft 1.21.1: Inventory, a player's 36 slots, 4 armour slots and off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * add() fills the 36 main slots by item match alone, so stacks with different components merge;
 * the game also requires equal components and tries the selected slot and off hand first.
 */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private final ItemStack[] armor = new ItemStack[4];
    ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** 0 boots, 1 leggings, 2 chestplate, 3 helmet. */
    public ItemStack getArmor(int slot) {
        return armor[slot];
    }

    public void setArmor(int slot, ItemStack stack) {
        armor[slot] = stack;
    }

    /** Tops up stacks of the same item, then fills empty slots; false when some did not fit. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            ItemStack present = items[slot];
            if (present.is(stack.getItem()) && !present.isDamageableItem() && present.getCount() < present.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items[slot] = placed;
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].is(stack.getItem())) {
                return slot;
            }
        }
        return -1;
    }
}
