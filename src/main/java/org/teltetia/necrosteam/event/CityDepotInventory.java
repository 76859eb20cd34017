/*
 * Counts, removes and inserts items in a barrel block entity, working slot by slot in index order.
 * The take and put methods mark the block entity changed only when they actually alter a slot. The
 * put method first calls canPut and then places the whole amount into a single slot, so a deposit
 * is never split across stacks.
 */
package org.teltetia.necrosteam.event;

import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;

final class CityDepotInventory {
    private CityDepotInventory() {}

    /**
     * The filter also sees empty slots, but an empty stack adds 0 to the sum.
     */
    static int count(BarrelBlockEntity depot, Predicate<ItemStack> filter) {
        int result = 0;
        for (int i = 0; i < depot.getContainerSize(); i++) {
            ItemStack stack = depot.getItem(i);
            if (filter.test(stack)) {
                result += stack.getCount();
            }
        }
        return result;
    }

    static int take(BarrelBlockEntity depot, Predicate<ItemStack> filter, int quantity) {
        // A negative quantity is treated as zero. The method returns the amount actually removed,
        // which can be less than requested.
        int remaining = Math.max(0, quantity);
        for (int i = 0; i < depot.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = depot.getItem(i);
            if (filter.test(stack)) {
                // For example, asking for 10 items from matching slots holding 4 and 8 takes 4 and
                // then 6, returns 10, and leaves 2 in the second slot.
                int used = Math.min(remaining, stack.getCount());
                stack.shrink(used);
                if (stack.isEmpty()) {
                    // A slot emptied this way is reset to ItemStack.EMPTY through setItem, so the
                    // barrel registers the change.
                    depot.setItem(i, ItemStack.EMPTY);
                }
                remaining -= used;
            }
        }

        int consumed = Math.max(0, quantity) - remaining;
        if (consumed > 0) {
            depot.setChanged();
        }
        return consumed;
    }

    static boolean canPut(BarrelBlockEntity depot, Item item, int amount) {
        if (amount <= 0) {
            return false;
        }

        for (int i = 0; i < depot.getContainerSize(); i++) {
            ItemStack stack = depot.getItem(i);
            // An empty slot accepts the deposit only if the whole amount fits within the item's
            // default maximum stack size, since a deposit is never spread over several slots.
            if (stack.isEmpty() && amount <= item.getDefaultMaxStackSize()) {
                return true;
            }
            if (stack.is(item) && stack.getCount() + amount <= stack.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    static boolean put(BarrelBlockEntity depot, Item item, int amount) {
        if (!canPut(depot, item, amount)) {
            return false;
        }

        // The method tops up an existing matching stack before it uses an empty slot.
        for (int i = 0; i < depot.getContainerSize(); i++) {
            ItemStack stack = depot.getItem(i);
            if (stack.is(item) && stack.getCount() + amount <= stack.getMaxStackSize()) {
                stack.grow(amount);
                depot.setChanged();
                return true;
            }
        }

        for (int i = 0; i < depot.getContainerSize(); i++) {
            if (depot.getItem(i).isEmpty()) {
                depot.setItem(i, new ItemStack(item, amount));
                depot.setChanged();
                return true;
            }
        }
        // This line is reached only if no slot that canPut accepted is still available by the time
        // the deposit is placed.
        throw new IllegalStateException("City inventory changed during deposit");
    }
}
