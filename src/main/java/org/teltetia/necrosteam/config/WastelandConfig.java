/*
 * Builds one NeoForge config spec with three sections (worldgen, infrastructure and radiation) and
 * keeps a static handle to each entry. The static initializer assigns every handle in push, define
 * and pop order, so each entry's key path depends on which section is open when it is defined.
 * SPEC is built only after the last section is popped, so it contains every entry declared above
 * it.
 */
package org.teltetia.necrosteam.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WastelandConfig {
    /**
     * Holds the finished spec for all three sections. It is assigned as the last step of the
     * static block, after every handle below has been defined on the same builder.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SPAWN_BUNKER;
    public static final ModConfigSpec.BooleanValue SPAWN_BUNKER_BED;
    public static final ModConfigSpec.BooleanValue DAYLIGHT_ZOMBIES;
    public static final ModConfigSpec.IntValue OASIS_RARITY;
    public static final ModConfigSpec.IntValue DEAD_TREE_RARITY;
    public static final ModConfigSpec.IntValue CONTAMINATED_SITE_RARITY;
    public static final ModConfigSpec.IntValue SCAVENGER_CAMP_RARITY;

    /**
     * Entries from here to the radiation group are defined while the "infrastructure" section is
     * pushed.
     */
    public static final ModConfigSpec.BooleanValue INFRASTRUCTURE_ENABLED;
    public static final ModConfigSpec.IntValue ROAD_CELL_SIZE;
    public static final ModConfigSpec.IntValue ROAD_WIDTH;
    public static final ModConfigSpec.IntValue ROAD_CURVE_STRENGTH;
    public static final ModConfigSpec.IntValue ROAD_MAX_GRADE;
    public static final ModConfigSpec.IntValue ROAD_WATER_DETOUR;
    public static final ModConfigSpec.IntValue ROAD_BRIDGE_MAX_SPAN;
    public static final ModConfigSpec.IntValue ROAD_LAMP_SPACING;
    public static final ModConfigSpec.IntValue POWER_POLE_SPACING;
    public static final ModConfigSpec.BooleanValue ROAD_SIGNS;
    public static final ModConfigSpec.BooleanValue SETTLEMENT_SURVIVORS;
    public static final ModConfigSpec.BooleanValue CITY_GUARDS_ENABLED;
    public static final ModConfigSpec.BooleanValue FACTIONS_ENABLED;
    public static final ModConfigSpec.IntValue ZOMBIE_VILLAGE_CHANCE;
    public static final ModConfigSpec.IntValue ZOMBIE_VILLAGE_MIN_POPULATION;
    public static final ModConfigSpec.IntValue ZOMBIE_VILLAGE_MAX_POPULATION;
    public static final ModConfigSpec.IntValue LOGISTICS_CENTER_CHANCE;
    public static final ModConfigSpec.IntValue MEGACITY_SPACING_CELLS;
    public static final ModConfigSpec.IntValue MEGACITY_POPULATION;
    public static final ModConfigSpec.IntValue SETTLEMENT_SITE_SEARCH_RADIUS;
    public static final ModConfigSpec.IntValue SETTLEMENT_MAX_TERRAIN_VARIATION;
    public static final ModConfigSpec.IntValue MEGACITY_MAX_TERRAIN_VARIATION;
    public static final ModConfigSpec.IntValue SETTLEMENT_PLATFORM_FILL_DEPTH;

    /**
     * Radiation entries live under the "radiation" section. Both interval values are counted in
     * game ticks.
     */
    public static final ModConfigSpec.BooleanValue RADIATION_ENABLED;
    public static final ModConfigSpec.IntValue RADIATION_EXPOSURE_INTERVAL;
    public static final ModConfigSpec.IntValue RADIATION_DECAY_INTERVAL;
    public static final ModConfigSpec.IntValue WASTE_EXPOSURE;

    static {
        // This single builder produces every handle. Each push nests the following keys, so
        // "spawnBunker" ends up at worldgen.spawnBunker.
        var builder = new ModConfigSpec.Builder();
        builder.push("worldgen");
        SPAWN_BUNKER = builder
                .comment("Generate a protected underground bunker for the first player.")
                .define("spawnBunker", true);
        SPAWN_BUNKER_BED = builder
                .comment("Place a bed inside the starter bunker.")
                .define("spawnBunkerBed", true);
        DAYLIGHT_ZOMBIES = builder
                .comment("Prevent zombies from burning in daylight inside the Wasteland preset.")
                .define("daylightZombies", true);
        // The default of 220 lies inside the allowed range of 8 to 8192. Per the entry's own text,
        // it means about one oasis per 220 desert chunks, and raising it makes oases rarer.
        OASIS_RARITY = builder
                .comment("Average desert chunks per oasis. Higher values are rarer.")
                .defineInRange("oasisRarity", 220, 8, 8192);
        DEAD_TREE_RARITY = builder
                .comment("Average forest or mountain chunks per dead tree.")
                .defineInRange("deadTreeRarity", 10, 1, 1024);
        CONTAMINATED_SITE_RARITY = builder
                .comment("Average city/apocalypse chunks per local contamination site.")
                .defineInRange("contaminatedSiteRarity", 110, 4, 8192);
        SCAVENGER_CAMP_RARITY = builder
                .comment("Average wasteland chunks per explorable scavenger camp; higher is rarer.")
                .defineInRange("scavengerCampRarity", 90, 8, 8192);
        builder.pop();

        builder.push("infrastructure");
        // The key "enabled" is reused in the radiation section. The two stay distinct because they
        // sit under different pushed sections: infrastructure.enabled and radiation.enabled.
        INFRASTRUCTURE_ENABLED = builder
                .comment("Generate connected settlements, straight graded roads and maintained power transmission lines.")
                .define("enabled", true);
        // The cell size can be 192 to 1024 blocks, with a default of 448. With one settlement per
        // cell, the default puts neighbouring settlements roughly 448 blocks apart.
        ROAD_CELL_SIZE = builder
                .comment(
                        "Macro-cell size in blocks. Every cell contains one settlement connected to neighbouring cells.")
                .defineInRange("roadCellSize", 448, 192, 1024);
        ROAD_WIDTH = builder
                .comment("Road width in blocks. Odd values are recommended.")
                .defineInRange("roadWidth", 5, 3, 11);
        // This key stays defined with a default of 0, so existing files that contain it still map
        // onto the spec.
        ROAD_CURVE_STRENGTH = builder
                .comment("Deprecated for existing configuration files: roads are always straight (nonzero values are ignored).")
                .defineInRange("roadCurveStrength", 0, 0, 128);
        ROAD_MAX_GRADE = builder
                .comment("Legacy terrain grade control (continuous roads are never rejected for steepness).")
                .defineInRange("roadMaxGrade", 3, 1, 8);
        ROAD_WATER_DETOUR = builder
                .comment("Deprecated: routes never detour around water; direct causeways are graded through it.")
                .defineInRange("roadWaterDetour", 0, 0, 12);
        ROAD_BRIDGE_MAX_SPAN = builder
                .comment("Deprecated: continuous engineered causeways cross water without a span limit.")
                .defineInRange("roadBridgeMaxSpan", 12, 4, 16);
        ROAD_LAMP_SPACING = builder
                .comment("Approximate distance between non-working roadside lamps.")
                .defineInRange("roadLampSpacing", 54, 16, 256);
        POWER_POLE_SPACING = builder
                .comment("Maximum distance between maintained transmission poles.")
                .defineInRange("powerPoleSpacing", 32, 16, 96);
        ROAD_SIGNS = builder
                .comment("Place destination signs near settlement approaches.")
                .define("roadSigns", true);
        SETTLEMENT_SURVIVORS = builder
                .comment("Spawn a small survivor population in generated settlements.")
                .define("settlementSurvivors", true);
        CITY_GUARDS_ENABLED = builder
                .comment("Maintain real iron-golem patrols in inhabited settlements and fortress megacities.")
                .define("cityGuardsEnabled", true);
        FACTIONS_ENABLED = builder
                .comment("Assign deterministic factions and faction-specific architecture to inhabited locations.")
                .define("factionsEnabled", true);
        // The value is a whole-number percentage from 0 to 60. A value of 0 means no settlement
        // node becomes a zombie village.
        ZOMBIE_VILLAGE_CHANCE = builder
                .comment("Percentage chance for an ordinary settlement node to become an infected zombie village.")
                .defineInRange("zombieVillageChance", 16, 0, 60);
        // The minimum and maximum populations are each checked only against their own range (1 to
        // 24 and 1 to 32), not against each other. A file with a minimum of 20 and a maximum of 5
        // still passes both range checks.
        ZOMBIE_VILLAGE_MIN_POPULATION = builder
                .comment("Minimum infected population generated in a zombie village.")
                .defineInRange("zombieVillageMinPopulation", 5, 1, 24);
        ZOMBIE_VILLAGE_MAX_POPULATION = builder
                .comment("Maximum infected population generated in a zombie village.")
                .defineInRange("zombieVillageMaxPopulation", 9, 1, 32);
        // The value is a percentage from 0 to 50. A value of 0 rules logistics centres out
        // entirely.
        LOGISTICS_CENTER_CHANCE = builder
                .comment("Percentage chance for an ordinary node to become a regional logistics centre.")
                .defineInRange("logisticsCenterChance", 12, 0, 50);
        // The spacing is counted in macro-cells, not blocks. With the defaults of 5 cells and 448
        // blocks per cell, each megacity region spans about 2240 blocks per side.
        MEGACITY_SPACING_CELLS = builder
                .comment("Macro-cell spacing of protected megacities. One megacity is selected deterministically in each square region.")
                .defineInRange("megacitySpacingCells", 5, 3, 12);
        MEGACITY_POPULATION = builder
                .comment("Approximate survivor population generated across the central districts of a protected megacity.")
                .defineInRange("megacityPopulation", 12, 4, 32);
        SETTLEMENT_SITE_SEARCH_RADIUS = builder
                .comment("Maximum distance inside a macro-cell used to relocate settlements toward naturally level, dry terrain.")
                .defineInRange("settlementSiteSearchRadius", 128, 32, 256);
        SETTLEMENT_MAX_TERRAIN_VARIATION = builder
                .comment("Maximum preferred natural height variation across a compact settlement footprint before engineered grading is applied.")
                .defineInRange("settlementMaxTerrainVariation", 6, 2, 16);
        MEGACITY_MAX_TERRAIN_VARIATION = builder
                .comment("Maximum preferred natural height variation across a protected megacity footprint. The site search strongly rejects rougher terrain.")
                .defineInRange("megacityMaxTerrainVariation", 10, 3, 24);
        SETTLEMENT_PLATFORM_FILL_DEPTH = builder
                .comment("Maximum vertical cut or fill depth used when grading settlement platforms. Site selection avoids locations requiring more work.")
                .defineInRange("settlementPlatformFillDepth", 12, 4, 32);
        builder.pop();

        builder.push("radiation");
        RADIATION_ENABLED = builder
                .comment("Enable persistent player radiation in Wasteland biomes.")
                .define("enabled", true);
        // At 20 ticks per second, the default of 100 means one exposure check every 5 seconds. The
        // allowed range runs from 1 second to 2 minutes.
        RADIATION_EXPOSURE_INTERVAL = builder
                .comment("Ticks between environmental radiation exposure checks.")
                .defineInRange("exposureInterval", 100, 20, 2400);
        // The default of 200 ticks is 10 seconds. The maximum of 12000 ticks is 10 minutes between
        // decay steps.
        RADIATION_DECAY_INTERVAL = builder
                .comment("Ticks between natural radiation decay while sheltered or outside Wasteland.")
                .defineInRange("decayInterval", 200, 20, 12000);
        WASTE_EXPOSURE = builder
                .comment("Radiation added per exposure check near radioactive waste.")
                .defineInRange("wasteExposure", 4, 1, 25);
        builder.pop();
        // All sections must already be popped when build runs, which is why the final pop comes
        // first.
        SPEC = builder.build();
    }

    /**
     * The private constructor means the class is only a holder of static handles and is never
     * instantiated.
     */
    private WastelandConfig() {
    }
}
