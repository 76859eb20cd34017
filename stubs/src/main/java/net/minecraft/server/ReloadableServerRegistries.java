// Stand-in for Minecraft 1.21.1: ReloadableServerRegistries, the loot tables read from data.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static final class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables;

        public Holder(Map<ResourceKey<LootTable>, LootTable> lootTables) {
            this.lootTables = lootTables;
        }

        /** The table, or LootTable.EMPTY when there is none. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
