// Stand-in for Minecraft 1.21.1: ItemCooldowns, items a player cannot use again yet.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return endTicks.containsKey(item);
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
