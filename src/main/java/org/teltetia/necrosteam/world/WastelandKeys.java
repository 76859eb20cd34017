/*
 * Holds resource keys that tie code to data-driven content: five biomes, a tag grouping wasteland
 * biomes, the world preset and the chest loot tables. Each key is built through Wasteland.id, so
 * all of them share one namespace. A key only names an entry, so a lookup finds something only if
 * matching data is loaded.
 */
package org.teltetia.necrosteam.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.storage.loot.LootTable;

import org.teltetia.necrosteam.Wasteland;

public final class WastelandKeys {
    /**
     * Identifiers only; a registry lookup by one of these finds nothing unless a biome of that
     * name is loaded from data.
     */
    public static final ResourceKey<Biome> APOCALYPSE = biome("apocalypse");
    public static final ResourceKey<Biome> DESERT = biome("desert");
    public static final ResourceKey<Biome> FOREST = biome("forest");
    public static final ResourceKey<Biome> MOUNTAINS = biome("mountains");
    public static final ResourceKey<Biome> CITY = biome("city");
    /**
     * Which biomes belong to this tag is set by the tag's data file, not by the biome keys above.
     */
    public static final TagKey<Biome> IS_WASTELAND = TagKey.create(Registries.BIOME, Wasteland.id("is_wasteland"));

    public static final ResourceKey<WorldPreset> WASTELAND_PRESET = ResourceKey.create(Registries.WORLD_PRESET, Wasteland.id("wasteland"));
    /**
     * These two spell out the "chests/" prefix by hand, while the keys below get it from loot().
     */
    public static final ResourceKey<LootTable> RUIN_LOOT = ResourceKey.create(Registries.LOOT_TABLE, Wasteland.id("chests/ruin_common"));
    public static final ResourceKey<LootTable> BUNKER_LOOT = ResourceKey.create(Registries.LOOT_TABLE, Wasteland.id("chests/starter_bunker"));
    public static final ResourceKey<LootTable> SETTLEMENT_LOOT = loot("settlement");
    public static final ResourceKey<LootTable> FARM_LOOT = loot("farm_colony");
    public static final ResourceKey<LootTable> INDUSTRIAL_LOOT = loot("industrial_yard");
    public static final ResourceKey<LootTable> LOGISTICS_LOOT = loot("logistics_centre");
    public static final ResourceKey<LootTable> MILITARY_LOOT = loot("military_checkpoint");
    public static final ResourceKey<LootTable> ZOMBIE_VILLAGE_LOOT = loot("zombie_village");
    public static final ResourceKey<LootTable> MEGACITY_LOOT = loot("megacity");
    public static final ResourceKey<LootTable> SCAVENGER_CAMP_LOOT = loot("scavenger_camp");
    public static final ResourceKey<LootTable> FIELD_CLINIC_LOOT = loot("field_clinic");
    public static final ResourceKey<LootTable> HAZARD_CACHE_LOOT = loot("hazard_cache");

    /**
     * Adds the "chests/" folder, so loot("farm_colony") names chests/farm_colony in the mod
     * namespace.
     */
    private static ResourceKey<LootTable> loot(String name) {
        return ResourceKey.create(Registries.LOOT_TABLE, Wasteland.id("chests/" + name));
    }

    /**
     * Adds no folder, so biome("city") names city directly in the mod namespace.
     */
    private static ResourceKey<Biome> biome(String name) {
        return ResourceKey.create(Registries.BIOME, Wasteland.id(name));
    }

    private WastelandKeys() {
    }
}
