// Stand-in for Minecraft 1.21.1: LootTable, a chest table as read from the mod's data (not rolled here).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;

public final class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    private final JsonObject definition;

    public LootTable(JsonObject definition) {
        this.definition = definition;
    }

    public JsonObject definition() {
        return definition;
    }
}
