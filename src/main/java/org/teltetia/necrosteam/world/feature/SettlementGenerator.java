/*
 * Generates wasteland settlements during world generation: it picks a site type and faction from
 * deterministic hashes, then places terrain, streets, buildings, power-grid poles, tagged signs
 * and spawned mobs. Ordinary sites are built either around one surface point by buildCompact, or
 * chunk by chunk over a flattened 3x3-chunk platform by buildCompactChunk; megacities use
 * buildMegacityChunk over a 7x7-chunk walled platform. Every per-chunk builder derives its
 * randomness from mix over the node hash, world seed and the chunk's offset from the site, so
 * rebuilding the same chunk reproduces the same layout. The centre chunk's sign carries
 * population, economy and guard tags under shared keys. The parcel builders share the flatEnough,
 * clearBox, surface and WastelandFeatureSupport helpers.
 */
package org.teltetia.necrosteam.world.feature;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.loot.LootTable;

import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;
import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.WastelandKeys;

/**
 * Static-only generator; all state arrives through parameters and config values, and nothing is
 * kept between calls.
 */
public final class SettlementGenerator {
    /**
     * Megacity chunks span offsets -3..3 on each axis (7x7 chunks); offsets of exactly ±3 form the
     * walled outer ring with corner towers and edge gates.
     */
    static final int MEGACITY_RADIUS_CHUNKS = 3;
    /**
     * Compact sites span offsets -1..1 (3x3 chunks) around the site's own chunk.
     */
    static final int COMPACT_RADIUS_CHUNKS = 1;
    /**
     * Key in the centre sign's persistent data; markPopulation writes it, with the value
     * "infected" or "survivor".
     */
    public static final String POPULATION_KIND_TAG = "WastelandPopulationKind";
    /**
     * Key for the spawned population count; markCityEconomy reads it back to set the city's target
     * population, so it has to be written first.
     */
    public static final String POPULATION_COUNT_TAG = "WastelandPopulationCount";

    /**
     * Each row is {x offset, z offset, 2D data value of the entrance direction} relative to the
     * site centre; Direction.from2DDataValue maps 0..3 to SOUTH, WEST, NORTH, EAST. Six rows cover
     * the largest house count (4 + nextInt(3) = 6) that the enclave and zombie-village loops
     * index.
     */
    private static final int[][] HOUSE_SLOTS = {
            {-13, -10, 0}, {13,-10,2}, {-13, 10, 0}, {13, 10, 2}, {0,-16,1}, {0,16,3}
    };
    private SettlementGenerator() {}

    /**
     * The megacity test runs first, so a megacity cell overrides whatever the ordinary roll of its
     * hash would have chosen.
     */
    static SiteType selectType(long seed, int cellX, int cellZ, long hash) {
        return isMegacityNode(seed, cellX, cellZ)
                ? SiteType.MEGACITY
                : selectOrdinaryType(hash);
    }

    /**
     * Two-stage pick: a percent roll against the configured logistics and zombie-village chances,
     * then, for the remaining rolls, one of eight ordinary types from a different shift of the
     * same hash. Example: logistics 10 and infected 15 give rolls 0..9 logistics, 10..24 zombie
     * village and 25..99 the eight-way pick. If the two chances add up to 100 or more, the
     * eight-way pick is never reached.
     */
    static SiteType selectOrdinaryType(long hash) {
        // floorMod keeps the roll in 0..99 even when the int cast of the shifted hash is negative.
        int roll = Math.floorMod((int) (hash >>> 17), 100);
        int logistics = WastelandConfig.LOGISTICS_CENTER_CHANCE.get();
        int infected = WastelandConfig.ZOMBIE_VILLAGE_CHANCE.get();
        if (roll < logistics) return SiteType.LOGISTICS_CENTER;
        if (roll < logistics + infected) return SiteType.ZOMBIE_VILLAGE;
        // Bits from shift 39 onward choose among eight types; value 7 lands in the default branch.
        return switch (Math.floorMod((int) (hash >>> 39), 8)) {
            case 0 -> SiteType.SURVIVOR_ENCLAVE;
            case 1 -> SiteType.FARM_COLONY;
            case 2 -> SiteType.ROADSIDE_STATION;
            case 3 -> SiteType.INDUSTRIAL_YARD;
            case 4 -> SiteType.MILITARY_CHECKPOINT;
            case 5 -> SiteType.TRADING_TOWN;
            case 6 -> SiteType.RESEARCH_ENCLAVE;
            default -> SiteType.FORTIFIED_TOWNSHIP;
        };
    }

    /**
     * Zombie villages always get NONE; with factions disabled in config every other site is
     * INDEPENDENT; otherwise two bits of the hash from shift 27 pick one of four factions.
     */
    static Faction selectFaction(long hash, SiteType type) {
        if (type == SiteType.ZOMBIE_VILLAGE) return Faction.NONE;
        if (!WastelandConfig.FACTIONS_ENABLED.get()) return Faction.INDEPENDENT;
        return switch (Math.floorMod((int) (hash >>> 27), 4)) {
            case 0 -> Faction.FREEHOLD_UNION;
            case 1 -> Faction.IRON_MERIDIAN;
            case 2 -> Faction.CARAVAN_LEAGUE;
            default -> Faction.WARDEN_DIRECTORATE;
        };
    }

    /**
     * Splits the road-cell grid into spacing×spacing regions and hashes each region's coordinates
     * to pick exactly one cell in it as the megacity node. Example with spacing 8: cell (13, -3)
     * lies in region (1, -1); if the low hash word mod 8 is 5 and the high word mod 8 is 5, the
     * chosen cell is (1*8+5, -1*8+5) = (13, -3), so it matches. The spacing must be positive,
     * since floorDiv by zero throws.
     */
    static boolean isMegacityNode(long seed, int cellX, int cellZ) {
        int spacing = WastelandConfig.MEGACITY_SPACING_CELLS.get();
        int regionX = Math.floorDiv(cellX, spacing);
        int regionZ = Math.floorDiv(cellZ, spacing);
        // XOR with a fixed salt keeps this hash apart from the other hashes of the same seed;
        // passing the spacing as an input means changing the config value reshuffles the chosen
        // cells.
        long hash = mix(seed ^ 0x4d45474143495459L, regionX, regionZ, spacing);
        // The low 32 bits choose the X offset inside the region and the high 32 bits (next line)
        // choose the Z offset.
        int selectedX = regionX * spacing + Math.floorMod((int) hash, spacing);
        int selectedZ = regionZ * spacing + Math.floorMod((int) (hash >>> 32), spacing);
        return cellX == selectedX && cellZ == selectedZ;
    }

    /**
     * Builds one chunk of a compact site. It returns false for megacities and for chunks outside
     * the 3x3 area, so callers can offer it every chunk. The steps run in a fixed order: level the
     * platform, build the parcel, lay the street rim, add details, then the power grid. The centre
     * chunk also gets the name sign with its population, economy and guard tags.
     */
    static boolean buildCompactChunk(WorldGenLevel level, int siteX, int siteZ, int platformY, long nodeHash, String name,
                                     SiteType type, Faction faction, long seed, int chunkMinX, int chunkMinZ,
                                     int chunkMaxX, int chunkMaxZ) {
        if (type == SiteType.MEGACITY) return false;
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives,
        // e.g. -1 >> 4 = -1, so blocks -16..-1 all map to chunk -1.
        int siteChunkX = siteX >> 4, siteChunkZ = siteZ >> 4;
        int chunkX = chunkMinX >> 4, chunkZ = chunkMinZ >> 4;
        int dx = chunkX - siteChunkX, dz = chunkZ - siteChunkZ;
        int radius = COMPACT_RADIUS_CHUNKS;
        // Chunks more than one chunk from the site's chunk on either axis are not part of the
        // site.
        if (Math.abs(dx) > radius || Math.abs(dz) > radius) return false;

        // The town is built one chunk at a time; each call handles the chunk at offset (dx, dz).
        prepareSettlementPlatform(level, platformY, chunkMinX, chunkMinZ,
                chunkMaxX, chunkMaxZ, false, dx, dz, radius);
        // A per-chunk hash mixed from the node hash, seed and (dx, dz) with its own salt; the
        // RandomSource seeded from it makes each chunk's layout repeatable and independent of the
        // order chunks are generated.
        long districtHash = mix(nodeHash ^ seed, dx, dz, 4850180330788967507L);
        RandomSource random = RandomSource.create(districtHash);
        // The anchor is the chunk's middle block at platform height; the parcel, road and grid
        // offsets below are measured from it.
        BlockPos anchor = new BlockPos(chunkMinX + 8, platformY, chunkMinZ + 8);

        // The parcel goes in before the road, so the street floor at the chunk rim overwrites any
        // parcel floor there; clear() only strips plants and other replaceable blocks, so walls
        // standing on the rim stay.
        buildCompactDistrict(level, anchor, dx, dz, type, faction, random);
        buildCompactRoad(level, anchor, type, districtHash);
        SettlementDetailGenerator.compact(level, anchor, type, faction, districtHash, dx, dz);
        // Poles go in last, so no later step in this method overwrites them.
        placeCompactGrid(level, anchor, dx, dz, type, faction, nodeHash, seed);

        // Only the centre chunk holds the name sign; it stands at local z 2, the first row inside
        // the two-wide north street.
        if (dx == 0 && dz == 0) {
            BlockPos signPos = new BlockPos(chunkMinX + 8, platformY, chunkMinZ + 2);
            // Zombie villages show "QUARANTINE" and "POWER OFFLINE"; other sites show the faction
            // name and the type's display name.
            String subtitle = type == SiteType.ZOMBIE_VILLAGE ? "QUARANTINE" : faction.displayName;
            String status = type == SiteType.ZOMBIE_VILLAGE ? "POWER OFFLINE" : type.displayName();
            placeTaggedSign(level, signPos, 0, 1, name, subtitle, status);
            // The population draw uses the same random after the district builder has drawn from
            // it, so the count depends on how many draws that builder made.
            int population = populationFor(type, random);
            // markPopulation has to run before markCityEconomy, which copies the stored count into
            // the target population; in the reverse order it would read 0 and store the clamped
            // value 1.
            markPopulation(level, signPos,
                    type == SiteType.ZOMBIE_VILLAGE ? "infected" : "survivor", population);
            if (type != SiteType.ZOMBIE_VILLAGE) {
                // Economy and guard tags are written only for inhabited sites; a quarantined
                // village gets just the population tags.
                markCityEconomy(level, signPos, false);
                if (level.getBlockEntity(signPos) instanceof SignBlockEntity civic) {
                    // Fortified townships and military checkpoints aim for 5 guards, the other
                    // inhabited types for 3.
                    civic.getPersistentData().putInt("WastelandCityGuardTarget",
                            type == SiteType.FORTIFIED_TOWNSHIP || type == SiteType.MILITARY_CHECKPOINT ? 5 : 3);
                    civic.getPersistentData().putString("WastelandCityArchetype", type.name());
                    civic.setChanged();
                }
            }
            // placeFactionMarker itself skips NONE and INDEPENDENT and positions without solid
            // ground, so no check is needed here.
            placeFactionMarker(level, surface(level, anchor.offset(5, 0, -5)), faction);
        }
        return true;
    }

    /**
     * Street columns are local x or z of 0, 1 or 15, so two lanes from this chunk plus the last
     * lane of its west or north neighbour join into a three-wide street along every chunk border.
     */
    private static boolean streetColumn(int localX, int localZ) {
        return localX <= 1 || localX == 15 || localZ <= 1 || localZ == 15;
    }

    /**
     * Picks the street material: gray where the two street directions cross, and a dashed yellow
     * line on the outer lane (local 0), yellow for the first 8 blocks of each 16. Example: a
     * column at local x 0 and world z 37 has 37 mod 16 = 5 < 8, so it is yellow; at world z 45
     * (mod 16 = 13) it is gray. The inner lanes are light gray.
     */
    private static Block streetSurface(int localX, int localZ, int worldX, int worldZ) {
        boolean vertical = localX <= 1 || localX == 15;
        boolean horizontal = localZ <= 1 || localZ == 15;
        if (vertical && horizontal) return Blocks.GRAY_CONCRETE;
        if (vertical) return localX == 0 && Math.floorMod(worldZ, 16) < 8
                ? Blocks.YELLOW_CONCRETE : (localX == 0 ? Blocks.GRAY_CONCRETE : Blocks.LIGHT_GRAY_CONCRETE);
        if (horizontal) return localZ == 0 && Math.floorMod(worldX, 16) < 8
                ? Blocks.YELLOW_CONCRETE : (localZ == 0 ? Blocks.GRAY_CONCRETE : Blocks.LIGHT_GRAY_CONCRETE);
        return Blocks.GRAY_CONCRETE;
    }

    /**
     * Offsets are taken from center - 8, so the center must be the chunk's middle block for the
     * local street columns to line up with the chunk edges; the floor is replaced one block below
     * center level and four blocks above it are cleared of plants.
     */
    static void buildCompactRoad(WorldGenLevel level, BlockPos center, SiteType type, long hash) {
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                if (!streetColumn(localX, localZ)) continue;
                BlockPos floor = center.offset(localX - 8, -1, localZ - 8);
                WastelandFeatureSupport.set(level, floor, streetSurface(localX, localZ, floor.getX(), floor.getZ()));
                clear(level, floor.above(), 4);
            }
        }
    }

    /**
     * The centre chunk gets a landmark chosen by type. Inhabited sites fill the eight neighbours
     * from a fixed table, leaving (-1, 0) empty when the power-grid mod is present. Anything the
     * table does not handle, which means every zombie-village neighbour and (-1, 0) without the
     * mod, falls through to the slot switch.
     */
    private static void buildCompactDistrict(WorldGenLevel level, BlockPos center, int dx, int dz,
                                             SiteType type, Faction faction, RandomSource random) {
        if (dx == 0 && dz == 0) {
            // A zombie-village centre gets a damaged barricade four blocks north of the anchor
            // plus contamination, and no building.
            if (type == SiteType.ZOMBIE_VILLAGE) {
                buildRoadBarricade(level, center.offset(0, 0, -4), Direction.Axis.X, true);
                scatterContamination(level, center, random);
            } else if (type == SiteType.LOGISTICS_CENTER) {
                buildDispatchOffice(level, center, Direction.NORTH, random, faction);
            } else if (type == SiteType.TRADING_TOWN) {
                buildMarket(level, center, faction, random);
                // The trading-town centre adds an emerald block five blocks south of the anchor,
                // between the market's southern stalls.
                WastelandFeatureSupport.set(level, center.offset(0, 0, 5), Blocks.EMERALD_BLOCK);
            } else if (type == SiteType.RESEARCH_ENCLAVE) {
                buildClinic(level, center, Direction.NORTH, random, false, faction);
                WastelandFeatureSupport.set(level, center.offset(5, 0, 5), Blocks.BOOKSHELF);
                WastelandFeatureSupport.set(level, center.offset(5, 1, 5), Blocks.SEA_LANTERN);
            } else if (type == SiteType.FORTIFIED_TOWNSHIP) {
                buildCheckpointOffice(level, center, Direction.NORTH, random, faction);
            } else {
                // Every type without its own branch, such as the survivor enclave, farm colony and
                // roadside station, gets a market at the centre.
                buildMarket(level, center, faction, random);
            }
            return;
        }

        // Inhabited towns get fixed parcels around the centre; a zombie village falls through to its own layout.
        if (type != SiteType.ZOMBIE_VILLAGE) {
            if (dx == -1 && dz == -1) { buildFarmPlot(level, center, random); return; }
            if (dx == 1 && dz == -1) {
                buildWaterTower(level, center.offset(-4, 0, 4), faction);
                buildPublicWaterWorks(level, center.offset(4, 0, -4)); return;
            }
            if (dx == -1 && dz == 1) { buildHouse(level, center, Direction.NORTH, random, false, faction, WastelandKeys.SETTLEMENT_LOOT); return; }
            if (dx == 1 && dz == 1) { buildWorkshop(level, center, Direction.NORTH, random, faction); return; }
            if (dx == 0 && dz == 1) { buildFoodDepot(level, center, random, faction); return; }
            if (dx == -1 && dz == 0) {
                // The compact grid places its power core in this chunk (dx == -radius on row dz ==
                // 0), so the parcel stays empty to leave room for it.
                if (PowerGridCompat.isAvailable()) return; // left free for the grid's power core
            }
            if (dx == 0 && dz == -1) { buildClinic(level, center, Direction.NORTH, random, false, faction); return; }
            if (dx == 1 && dz == 0) { buildHouse(level, center, Direction.NORTH, random, false, faction, WastelandKeys.SETTLEMENT_LOOT); return; }
        }

        // Row-major index 0..8 over the 3x3 area; the low two bits (slot & 3) pick one of up to
        // four variants. For inhabited types only (-1, 0) without the grid mod gets here: slot =
        // (0+1)*3 + 0 = 3, so slot & 3 = 3, giving a house for an enclave or farm colony and a
        // vehicle for a roadside station.
        int slot = (dz + 1) * 3 + dx + 1;
        switch (type) {
            case SURVIVOR_ENCLAVE -> {
                if ((slot & 3) == 0) buildClinic(level, center, Direction.NORTH, random, false, faction);
                else if ((slot & 3) == 1) buildWorkshop(level, center, Direction.NORTH, random, faction);
                else buildHouse(level, center, Direction.NORTH, random, false, faction, WastelandKeys.SETTLEMENT_LOOT);
            }
            case FARM_COLONY -> {
                if ((slot & 3) <= 1) buildFarmPlot(level, center, random);
                else if ((slot & 3) == 2) buildBarn(level, center, Direction.NORTH, random, faction);
                else buildHouse(level, center, Direction.NORTH, random, false, faction, WastelandKeys.FARM_LOOT);
            }
            case ROADSIDE_STATION -> {
                if ((slot & 3) == 0) buildServiceShop(level, center, Direction.NORTH, random, faction);
                else if ((slot & 3) == 1) buildGarage(level, center, Direction.NORTH, random, faction);
                else if ((slot & 3) == 2) buildFuelCanopy(level, center, faction);
                else buildAbandonedVehicle(level, center, Direction.EAST, random.nextBoolean() ? Blocks.RED_CONCRETE : Blocks.LIGHT_GRAY_CONCRETE);
            }
            case INDUSTRIAL_YARD -> {
                if ((slot & 3) == 0) buildWarehouse(level, center, Direction.NORTH, random, faction, WastelandKeys.INDUSTRIAL_LOOT);
                else if ((slot & 3) == 1) buildWorkshop(level, center, Direction.NORTH, random, faction);
                else if ((slot & 3) == 2) buildLoadingYard(level, center, random);
                else buildContainerStacks(level, center.offset(-3, 0, -3), random);
            }
            case MILITARY_CHECKPOINT -> {
                if ((slot & 3) == 0) buildCheckpointOffice(level, center, Direction.NORTH, random, faction);
                else if ((slot & 3) == 1) buildGuardTower(level, center, faction);
                else if ((slot & 3) == 2) buildTent(level, center, faction);
                else buildRoadBarricade(level, center, Direction.Axis.X, false);
            }
            // Example for a zombie village: the chunk at (1, -1) has slot 2, 2 & 3 = 2, so it gets
            // a ruined house; (0, 1) has slot 7, 7 & 3 = 3, also a house.
            case ZOMBIE_VILLAGE -> {
                if ((slot & 3) == 0) buildClinic(level, center, Direction.NORTH, random, true, Faction.NONE);
                else if ((slot & 3) == 1) buildGraveyard(level, center, random);
                else buildHouse(level, center, Direction.NORTH, random, true, Faction.NONE, WastelandKeys.ZOMBIE_VILLAGE_LOOT);
                // Contamination is scattered after whichever building went up, so its surface
                // lookups land on top of that building.
                scatterContamination(level, center, random);
            }
            case LOGISTICS_CENTER -> {
                if ((slot & 3) <= 1) buildWarehouse(level, center, Direction.NORTH, random, faction, WastelandKeys.LOGISTICS_LOOT);
                else if ((slot & 3) == 2) buildLoadingYard(level, center, random);
                else buildContainerStacks(level, center.offset(-3, 0, -3), random);
            }
            case TRADING_TOWN -> buildMarket(level, center, faction, random);
            case RESEARCH_ENCLAVE -> buildClinic(level, center, Direction.NORTH, random, false, faction);
            case FORTIFIED_TOWNSHIP -> buildGuardTower(level, center, faction);
            // Unreachable in practice, since buildCompactChunk returns before this for megacities;
            // the case keeps the switch covering every constant.
            case MEGACITY -> {}
        }
    }

    /**
     * Only the middle row (dz == 0) gets grid pieces: chunks dx = -1, 0, 1 place nodes with
     * indices 0, 1, 2 on one line id, which depends only on seed and node hash, so all three
     * chunks compute the same id. Inhabited sites start the line with a city power core and
     * continue with powered poles in the faction's pole block; zombie villages get spruce-log
     * poles only, some of them broken.
     */
    private static void placeCompactGrid(WorldGenLevel level, BlockPos center, int dx, int dz, SiteType type,
                                         Faction faction, long nodeHash, long seed) {
        if (!PowerGridCompat.isAvailable()) return;
        if (dz == 0) {
            int radius = COMPACT_RADIUS_CHUNKS, index = dx + radius;
            long lineId = mix(seed, nodeHash, 4850180330788967500L, 1196575044L);
            // The west chunk uses offset (3, 0, 2) and the others (4, 0, 4) from the anchor; the
            // megacity rows use the same pair.
            BlockPos base = dx == -radius ? center.offset(3, 0, 2) : center.offset(4, 0, 4);
            PowerGridCompat.PoleNodes pole = null;
            if (type == SiteType.ZOMBIE_VILLAGE) {
                // Whether a pole is broken depends only on its own hash: it is broken when the mix
                // mod 3 is 0.
                boolean broken = Math.floorMod((int) mix(nodeHash, dx, dz, index), 3) == 0;
                pole = PowerGridCompat.placeTransmissionPole(level, base, Direction.Axis.Z, Direction.NORTH,
                        lineId, index, broken, true, false, false, Blocks.STRIPPED_SPRUCE_LOG);
            } else if (dx == -radius) {
                PowerGridCompat.placeCityPowerCore(level, base, lineId, index, Direction.Axis.Z, Direction.NORTH);
            } else {
                pole = PowerGridCompat.placeTransmissionPole(level, base, Direction.Axis.Z, Direction.NORTH,
                        lineId, index, false, true, true, true, faction.poleBlock);
            }

            // The centre pole is marked as the settlement's connector for outside power lines.
            if (dx == 0 && pole != null) {
                // The connector is filed under the road cell that contains the anchor; floorDiv
                // keeps negative coordinates in the right cell, e.g. x = -5 with cell size 64
                // gives cell -1.
                int cellSize = WastelandConfig.ROAD_CELL_SIZE.get();
                int cellX = Math.floorDiv(center.getX(), cellSize);
                int cellZ = Math.floorDiv(center.getZ(), cellSize);
                PowerLineGenerator.markSettlementConnector(level, pole.laneA(), cellX, cellZ);
                PowerLineGenerator.markSettlementConnector(level, pole.laneB(), cellX, cellZ);
            }
        }
    }

    // Boustrophedon (serpentine) ordering of the chunk cells.
    private static int compactBusIndex(int dx, int dz, int radius) {
        int size = radius * 2 + 1, row = dz + radius, col = dx + radius;
        return row * size + ((row & 1) == 0 ? col : size - 1 - col);
    }

    /**
     * Population ranges per type, e.g. survivor enclave 3..6 and fortified township 6..8. For
     * zombie villages the configured max is raised to at least the min, so nextInt always gets a
     * bound of at least 1; a min of 4 with a max of 2 always yields 4.
     */
    private static int populationFor(SiteType type, RandomSource random) {
        return switch (type) {
            case SURVIVOR_ENCLAVE -> 3 + random.nextInt(4);
            case FARM_COLONY -> 3 + random.nextInt(3);
            case ROADSIDE_STATION -> 1 + random.nextInt(3);
            case INDUSTRIAL_YARD, MILITARY_CHECKPOINT -> 2 + random.nextInt(3);
            case ZOMBIE_VILLAGE -> {
                int min = WastelandConfig.ZOMBIE_VILLAGE_MIN_POPULATION.get();
                int max = Math.max(min, WastelandConfig.ZOMBIE_VILLAGE_MAX_POPULATION.get());
                yield min + random.nextInt(max - min + 1);
            }
            case LOGISTICS_CENTER, TRADING_TOWN -> 5 + random.nextInt(4);
            case RESEARCH_ENCLAVE -> 4 + random.nextInt(4);
            case FORTIFIED_TOWNSHIP -> 6 + random.nextInt(3);
            case MEGACITY -> WastelandConfig.MEGACITY_POPULATION.get();
        };
    }

    /**
     * Tags the centre sign as a managed city: the megacity flag, a target population equal to the
     * stored count but at least 1, and a produced counter reset to 0. setChanged marks the block
     * entity for saving. Nothing is written when no sign block entity exists, for example when
     * placeTaggedSign found no solid ground.
     */
    private static void markCityEconomy(WorldGenLevel level, BlockPos signPos, boolean megacity) {
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
            sign.getPersistentData().putBoolean("WastelandCityManaged", true);
            sign.getPersistentData().putBoolean("WastelandCityMegacity", megacity);
            sign.getPersistentData().putInt("WastelandCityTargetPopulation",
                    Math.max(1, sign.getPersistentData().getInt(POPULATION_COUNT_TAG)));
            sign.getPersistentData().putLong("WastelandCityProduced", 0L);
            sign.setChanged();
        }
    }

    /**
     * Stores the population kind and count on the sign block entity at signPos; it silently does
     * nothing when there is no sign there.
     */
    private static void markPopulation(WorldGenLevel level, BlockPos signPos, String kind, int count) {
        if (level.getBlockEntity(signPos) instanceof SignBlockEntity sign) {
            sign.getPersistentData().putString(POPULATION_KIND_TAG, kind);
            sign.getPersistentData().putInt(POPULATION_COUNT_TAG, count);
        }
    }

    /**
     * Builds a whole ordinary site around the surface point at (x, z) in one call instead of chunk
     * by chunk. It returns false for megacities, for a centre without solid ground, or when the
     * type's builder placed too few of its counted buildings. The junction is laid before the type
     * builder runs and stays even when the builder reports failure.
     */
    static boolean buildCompact(WorldGenLevel level, int x, int z, long nodeHash, String name,
            SiteType type, Faction faction, long seed) {
        if (type == SiteType.MEGACITY) return false;
        BlockPos center = surface(level, new BlockPos(x, 0, z));
        if (!WastelandFeatureSupport.hasSolidGround(level, center)) return false;
        // Salting with a fixed constant gives this random a different sequence from the per-chunk
        // district randoms built from the same node hash.
        RandomSource random = RandomSource.create(nodeHash ^ seed ^ 0x534554544c454d45L);
        buildJunction(level, center, type, faction, nodeHash);
        boolean built = switch (type) {
            case SURVIVOR_ENCLAVE -> buildSurvivorEnclave(level, center, random, name, faction, nodeHash);
            case FARM_COLONY -> buildFarmColony(level, center, random, name, faction, nodeHash);
            case ROADSIDE_STATION -> buildRoadsideStation(level, center, random, name, faction, nodeHash);
            case INDUSTRIAL_YARD -> buildIndustrialYard(level, center, random, name, faction, nodeHash);
            case MILITARY_CHECKPOINT -> buildMilitaryCheckpoint(level, center, random, name, faction, nodeHash);
            case ZOMBIE_VILLAGE -> buildZombieVillage(level, center, random, name, nodeHash);
            case LOGISTICS_CENTER -> buildLogisticsCentre(level, center, random, name, faction, nodeHash);
            // Trading towns reuse the logistics layout, research enclaves the survivor layout and
            // fortified townships the checkpoint layout; only the compact chunk path gives them
            // their own landmarks.
            case TRADING_TOWN -> buildLogisticsCentre(level, center, random, name, faction, nodeHash);
            case RESEARCH_ENCLAVE -> buildSurvivorEnclave(level, center, random, name, faction, nodeHash);
            case FORTIFIED_TOWNSHIP -> buildMilitaryCheckpoint(level, center, random, name, faction, nodeHash);
            case MEGACITY -> false;
        };
        // Salvage is scattered only for sites that count as built, using the min and max stored on
        // the site type.
        if (built) scatterLocalSalvage(level, center, random, type.salvageMin, type.salvageMax);
        return built;
    }

    /**
     * Builds one chunk of a 7x7-chunk megacity. Every chunk is levelled, gets the street grid and,
     * on the outer ring, its wall section. The centre holds the civic core and its tagged sign,
     * and the 5x5 interior gets parcels and one power line per row. Corners get towers, edge
     * midpoints get gates, and every chunk ends with fortifications and details. It returns false
     * only for chunks outside the city.
     */
    static boolean buildMegacityChunk(WorldGenLevel level, int cityX, int cityZ, int platformY, long nodeHash,
                                      String name, Faction faction, long seed,
                                      int chunkMinX, int chunkMinZ, int chunkMaxX, int chunkMaxZ) {
        int cityChunkX = cityX >> 4, cityChunkZ = cityZ >> 4;
        int chunkX = chunkMinX >> 4, chunkZ = chunkMinZ >> 4;
        int dx = chunkX - cityChunkX, dz = chunkZ - cityChunkZ;
        int radius = MEGACITY_RADIUS_CHUNKS;
        if (Math.abs(dx) > radius || Math.abs(dz) > radius) return false;

        prepareSettlementPlatform(level, platformY, chunkMinX, chunkMinZ,
                chunkMaxX, chunkMaxZ, true, dx, dz, radius);
        // Uses a different salt from the compact path, so a megacity district and a compact
        // district at the same offset do not share a hash.
        long districtHash = mix(nodeHash ^ seed, dx, dz, 4920555689501868884L);
        // The street grid is laid before the parcels so they sit on a finished surface, and again
        // after them (inside the interior branch) to resurface anything a parcel placed over the
        // streets.
        buildMegacityRoadGrid(level, faction, districtHash, platformY, chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ);
        // buildMegacityWall returns at once for chunks that are not on the outer ring.
        buildMegacityWall(level, faction, dx, dz, platformY, chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ);

        BlockPos anchor = new BlockPos(chunkMinX + 8, platformY, chunkMinZ + 8);
        // Interior chunks are offsets -2..2 on both axes, the 5x5 block inside the walled ring.
        boolean interior = Math.abs(dx) < radius && Math.abs(dz) < radius;
        if (dx == 0 && dz == 0) {
            buildCivicCore(level, anchor, faction, name, districtHash);
            // The tags are written to the block at anchor offset (0, 0, -6), the position
            // buildCivicCore uses for its sign; they take effect only if a sign block entity is
            // there.
            markPopulation(level, anchor.offset(0, 0, -6), "survivor",
                    WastelandConfig.MEGACITY_POPULATION.get());
            markCityEconomy(level, anchor.offset(0, 0, -6), true);
            BlockPos signPos = anchor.offset(0, 0, -6);
            if (level.getBlockEntity(signPos) instanceof SignBlockEntity civic) {
                civic.getPersistentData().putInt("WastelandCityGuardTarget", 10);
                civic.getPersistentData().putString("WastelandCityArchetype", "FORTRESS_MEGACITY");
                civic.setChanged();
            }
        } else if (interior) {
            RandomSource districtRandom = RandomSource.create(districtHash);
            // With the grid mod present, the column dx == -2 stays empty, because each interior
            // row places its power core there (dx == -radius + 1).
            boolean protectedPowerColumn = dx == -2 && PowerGridCompat.isAvailable();
            if (!protectedPowerColumn) {
                // Hand-placed parcels: farms at (2, ±2) and (-1, -1), houses, a workshop, a food
                // depot, water works at (0, 1) and (2, 0), a clinic at (1, 0) and a market at (0,
                // -1). Only (1, -2), (-1, 0) and, without the grid mod, the dx == -2 column reach
                // the hash-chosen district at the end.
                if (dx == 2 && Math.abs(dz) == 2) { buildFarmPlot(level, anchor, districtRandom); }
                else if ((dx == 2 && Math.abs(dz) == 1) || (dx == -1 && Math.abs(dz) == 2)
                        || (dx == 0 && dz == -2) || (dz == 2 && (dx == 0 || dx == 1))) {
                    buildHouse(level, anchor, Direction.NORTH, districtRandom, false, faction, WastelandKeys.SETTLEMENT_LOOT);
                }
                else if (dx == -1 && dz == -1) { buildFarmPlot(level, anchor, districtRandom); }
                else if (dx == 1 && dz == -1) { buildHouse(level, anchor, Direction.NORTH, districtRandom, false, faction, WastelandKeys.SETTLEMENT_LOOT); }
                else if (dx == -1 && dz == 1) { buildWorkshop(level, anchor, Direction.NORTH, districtRandom, faction); }
                else if (dx == 1 && dz == 1) { buildFoodDepot(level, anchor, districtRandom, faction); }
                else if (dx == 0 && dz == 1) { buildWaterTower(level, anchor.offset(-4, 0, 4), faction); buildPublicWaterWorks(level, anchor.offset(4, 0, -4)); }
                else if (dx == 1 && dz == 0) { buildClinic(level, anchor, Direction.NORTH, districtRandom, false, faction); }
                else if (dx == 2 && dz == 0) { buildWaterTower(level, anchor.offset(-4, 0, 4), faction); buildPublicWaterWorks(level, anchor.offset(4, 0, -4)); }
                else if (dx == 0 && dz == -1) { buildMarket(level, anchor, faction, districtRandom); }
                else buildDistrict(level, anchor, DistrictType.select(districtHash, faction), faction, districtRandom);
            }
            // Re-lay the streets over anything the parcel builders placed on them.
            buildMegacityRoadGrid(level, faction, districtHash, platformY, chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ);
        }
        if (interior) {
            // Both indices shift the interior range -2..2 to 0..4; rowIndex picks the line and
            // poleIndex gives the node's position on it, with the power core at poleIndex 0.
            int rowIndex = dz + radius - 1, poleIndex = dx + radius - 1;
            // The line id is built from the city coordinates plus the row index, not the chunk, so
            // every chunk in a row computes the same id while the five rows get distinct ids.
            long rowLine = mix(nodeHash, cityX, cityZ, 4848499216450803456L + rowIndex);
            // The core chunk uses offset (3, 0, 2) and pole chunks (4, 0, 4), matching the compact
            // grid.
            BlockPos gridBase = dx == -radius + 1 ? anchor.offset(3, 0, 2) : anchor.offset(4, 0, 4);
            // Each row's line starts with a power core in the westmost interior column.
            if (dx == -radius + 1)
                PowerGridCompat.placeCityPowerCore(level, gridBase, rowLine, poleIndex, Direction.Axis.Z, Direction.NORTH);
            else {
                // Every interior chunk east of the core column carries a powered pole in the
                // faction's pole block, continuing its row's line.
                PowerGridCompat.PoleNodes pole = PowerGridCompat.placeTransmissionPole(level, gridBase, Direction.Axis.Z, Direction.NORTH,
                        rowLine, poleIndex, false, true, true, true, faction.poleBlock);

                // The city centre pole is marked as the connector for outside power lines.
                if (dx == 0 && dz == 0) {
                    // The connector is filed under the road cell that contains the city origin
                    // (cityX, cityZ), not the chunk anchor.
                    int cellSize = WastelandConfig.ROAD_CELL_SIZE.get();
                    int cellX = Math.floorDiv(cityX, cellSize);
                    int cellZ = Math.floorDiv(cityZ, cellSize);
                    PowerLineGenerator.markSettlementConnector(level, pole.laneA(), cellX, cellZ);
                    PowerLineGenerator.markSettlementConnector(level, pole.laneB(), cellX, cellZ);
                }
            }
        }
        // The four corner chunks (|dx| and |dz| both 3) each get a guard tower at their anchor.
        if (Math.abs(dx) == radius && Math.abs(dz) == radius) buildGuardTower(level, anchor, faction);
        // The gate chunks are the midpoints of each side, (±3, 0) and (0, ±3); the wall there
        // already leaves a seven-block gap.
        if ((Math.abs(dx) == radius && dz == 0) || (Math.abs(dz) == radius && dx == 0))
            buildMegacityGate(level, anchor, faction, dx, dz, name);
        // Fortifications and details run for every chunk of the city, the outer ring included.
        MegacityFortifications.reinforce(level, dx, dz, platformY, chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ, faction);
        SettlementDetailGenerator.megacity(level, anchor, nodeHash, dx, dz, faction);
        return true;
    }

    // Boustrophedon (serpentine) ordering of the megacity chunk cells.
    private static int megacityBusIndex(int dx, int dz, int radius) {
        int size = radius * 2 + 1, row = dz + radius, col = dx + radius;
        return row * size + ((row & 1) == 0 ? col : size - 1 - col);
    }

    /**
     * Paves a junction inside a 17x17 square: a five-wide cross (|x| or |z| ≤ 2) plus an 11x11
     * plaza (both ≤ 5). Each column is paved one block under its own surface, so the paving
     * follows the terrain. The material comes from a per-column hash: zombie villages use mossy
     * cobblestone when the low 3 bits are zero (1 in 8 values) and coarse dirt otherwise; other
     * sites use cracked bricks for 1 in 16 values and gray concrete otherwise.
     */
    private static void buildJunction(WorldGenLevel level, BlockPos center, SiteType type, Faction faction, long salt) {
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) {
            // Example: (7, 1) is kept because |z| ≤ 2, (4, 4) is kept by the plaza, and (7, 7) is
            // skipped.
            if (Math.abs(x) > 2 && Math.abs(z) > 2 && !(Math.abs(x) <= 5 && Math.abs(z) <= 5)) continue;
            BlockPos air = surface(level, center.offset(x, 0, z));
            if (!WastelandFeatureSupport.hasSolidGround(level, air)) continue;
            long hash = mix(salt, x, z, 5356273382910938958L);
            Block block = type == SiteType.ZOMBIE_VILLAGE
                    ? ((hash & 7L) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COARSE_DIRT)
                    : ((hash & 15L) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.GRAY_CONCRETE);
            WastelandFeatureSupport.set(level, air.below(), block);
            clear(level, air, 3);
        }
        placeFactionMarker(level, surface(level, center.offset(6, 0, -6)), faction);
    }

    /**
     * Places 4..6 houses from HOUSE_SLOTS, a clinic 16 east facing west and a workshop 16 west
     * facing east, then a water tower, a microgrid with a full power core, the sign and 3..5
     * villagers when survivors are enabled. The site counts as built when at least 3 of the up to
     * 8 counted structures passed their flatness check. The draw order from random fixes which
     * layout a seed yields.
     */
    private static boolean buildSurvivorEnclave(WorldGenLevel level, BlockPos center, RandomSource random,
                                                String name, Faction faction, long salt) {
        int built = 0;
        int count = 4 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            int[] slot = HOUSE_SLOTS[i];
            if (buildHouse(level, surface(level, center.offset(slot[0], 0, slot[1])),
                    Direction.from2DDataValue(slot[2]), random, false, faction, WastelandKeys.SETTLEMENT_LOOT)) built++;
        }
        if (buildClinic(level, surface(level, center.offset(16, 0, 0)), Direction.WEST, random, false, faction)) built++;
        if (buildWorkshop(level, surface(level, center.offset(-16, 0, 0)), Direction.EAST, random, faction)) built++;
        buildWaterTower(level, surface(level, center.offset(8, 0, 8)), faction);
        buildLocalMicrogrid(level, center, salt, faction, true);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -10)), 0, 1, name, faction.displayName,
                PowerGridCompat.isAvailable() ? "GRID ONLINE" : "SETTLEMENT ACTIVE");
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get()) spawnSurvivors(level, center, random, 3 + random.nextInt(3));
        return built >= 3;
    }

    /**
     * Counts the house, barn and two farm plots toward the threshold of 3; the silo and well are
     * extra. Farm plots always report success, so a failure needs both the house and the barn to
     * fail.
     */
    private static boolean buildFarmColony(WorldGenLevel level, BlockPos center, RandomSource random,
                                           String name, Faction faction, long salt) {
        int built = 0;
        if (buildHouse(level, surface(level, center.offset(0, 0, -15)), Direction.SOUTH, random, false, faction, WastelandKeys.FARM_LOOT)) built++;
        if (buildBarn(level, surface(level, center.offset(14, 0, 4)), Direction.WEST, random, faction)) built++;
        if (buildFarmPlot(level, surface(level, center.offset(-12, 0, -7)), random)) built++;
        if (buildFarmPlot(level, surface(level, center.offset(-12, 0, 7)), random)) built++;
        buildSilo(level, surface(level, center.offset(13, 0, -10)), faction);
        buildWell(level, surface(level, center.offset(0, 0, 9)));
        buildLocalMicrogrid(level, center, salt, faction, true);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -10)), 0, 1, name, faction.displayName,
                PowerGridCompat.isAvailable() ? "FARM MICROGRID" : "FARM COLONY");
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get()) spawnSurvivors(level, center, random, 2 + random.nextInt(3));
        return built >= 3;
    }

    /**
     * Only the service shop and garage count, and both must succeed; survivors appear on half the
     * rolls, 1..2 of them.
     */
    private static boolean buildRoadsideStation(WorldGenLevel level, BlockPos center, RandomSource random,
                                                String name, Faction faction, long salt) {
        int built = 0;
        if (buildServiceShop(level, surface(level, center.offset(0, 0, 12)), Direction.NORTH, random, faction)) built++;
        if (buildGarage(level, surface(level, center.offset(15, 0, 8)), Direction.WEST, random, faction)) built++;
        buildFuelCanopy(level, surface(level, center.offset(0, 0, -5)), faction);
        buildAbandonedVehicle(level, surface(level, center.offset(-8, 0, -2)), Direction.EAST, Blocks.RED_CONCRETE);
        buildAbandonedVehicle(level, surface(level, center.offset(9, 0, 2)), Direction.NORTH, Blocks.LIGHT_GRAY_CONCRETE);
        buildLocalMicrogrid(level, center, salt, faction, false);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -11)), 0, 1, name, faction.displayName, "SERVICE STATION");
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get() && random.nextBoolean()) spawnSurvivors(level, center, random, 1 + random.nextInt(2));
        return built >= 2;
    }

    /**
     * Needs both the warehouse and the workshop; the loading yard and smokestack do not count.
     * Survivors appear on one roll in three.
     */
    private static boolean buildIndustrialYard(WorldGenLevel level, BlockPos center, RandomSource random,
                                               String name, Faction faction, long salt) {
        int built = 0;
        if (buildWarehouse(level, surface(level, center.offset(0, 0, 13)), Direction.NORTH, random, faction, WastelandKeys.INDUSTRIAL_LOOT)) built++;
        if (buildWorkshop(level, surface(level, center.offset(-16, 0, -4)), Direction.EAST, random, faction)) built++;
        buildLoadingYard(level, surface(level, center.offset(12, 0, -5)), random);
        buildSmokestack(level, surface(level, center.offset(17, 0, 10)), faction);
        buildLocalMicrogrid(level, center, salt, faction, true);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -10)), 0, 1, name, faction.displayName, "INDUSTRIAL YARD");
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get() && random.nextInt(3) == 0) spawnSurvivors(level, center, random, 1 + random.nextInt(2));
        return built >= 2;
    }

    /**
     * Counts the office and two towers and needs any 2 of the 3. The north barricade is intact and
     * the south one damaged.
     */
    private static boolean buildMilitaryCheckpoint(WorldGenLevel level, BlockPos center, RandomSource random,
                                                   String name, Faction faction, long salt) {
        int built = 0;
        if (buildCheckpointOffice(level, surface(level, center.offset(12, 0, 8)), Direction.WEST, random, faction)) built++;
        if (buildGuardTower(level, surface(level, center.offset(-11, 0, -8)), faction)) built++;
        if (buildGuardTower(level, surface(level, center.offset(11, 0, -8)), faction)) built++;
        buildRoadBarricade(level, surface(level, center.offset(0, 0, -5)), Direction.Axis.X, false);
        buildRoadBarricade(level, surface(level, center.offset(0, 0, 6)), Direction.Axis.X, true);
        buildTent(level, surface(level, center.offset(-13, 0, 9)), faction);
        buildLocalMicrogrid(level, center, salt, faction, true);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -11)), 0, 1, name, faction.displayName, "SECURITY GRID");
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get() && random.nextBoolean()) spawnSurvivors(level, center, random, 2 + random.nextInt(2));
        return built >= 2;
    }

    /**
     * Needs all three counted structures: both warehouses and the dispatch office.
     */
    private static boolean buildLogisticsCentre(WorldGenLevel level, BlockPos center, RandomSource random,
                                                String name, Faction faction, long salt) {
        int built = 0;
        if (buildWarehouse(level, surface(level, center.offset(-12, 0, 10)), Direction.NORTH, random, faction, WastelandKeys.LOGISTICS_LOOT)) built++;
        if (buildWarehouse(level, surface(level, center.offset(12, 0, 10)), Direction.NORTH, random, faction, WastelandKeys.LOGISTICS_LOOT)) built++;
        if (buildDispatchOffice(level, surface(level, center.offset(0, 0, -13)), Direction.SOUTH, random, faction)) built++;
        buildLoadingYard(level, surface(level, center.offset(0, 0, 3)), random);
        buildContainerStacks(level, surface(level, center.offset(-16, 0, -5)), random);
        buildContainerStacks(level, surface(level, center.offset(16, 0, -5)), random);
        buildLocalMicrogrid(level, center, salt, faction, true);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -11)), 0, 1, name, faction.displayName, "LOGISTICS HUB");
        if (WastelandConfig.SETTLEMENT_SURVIVORS.get()) spawnSurvivors(level, center, random, 4 + random.nextInt(4));
        return built >= 3;
    }

    /**
     * Builds ruined houses and a ruined clinic with no faction, plus a graveyard, two damaged
     * barricades, contamination, broken grid poles and a quarantine sign, then spawns the infected
     * population. It counts as built when at least 3 houses or the clinic passed the flatness
     * check.
     */
    private static boolean buildZombieVillage(WorldGenLevel level, BlockPos center, RandomSource random,
                                              String name, long salt) {
        int built = 0;
        int count = 4 + random.nextInt(3);
        for (int i = 0; i < count; i++) {
            int[] slot = HOUSE_SLOTS[i];
            if (buildHouse(level, surface(level, center.offset(slot[0], 0, slot[1])),
                    Direction.from2DDataValue(slot[2]), random, true, Faction.NONE, WastelandKeys.ZOMBIE_VILLAGE_LOOT)) built++;
        }
        if (buildClinic(level, surface(level, center.offset(16, 0, 0)), Direction.WEST, random, true, Faction.NONE)) built++;
        buildGraveyard(level, surface(level, center.offset(-16, 0, 1)), random);
        buildRoadBarricade(level, surface(level, center.offset(0, 0, -6)), Direction.Axis.X, true);
        buildRoadBarricade(level, surface(level, center.offset(0, 0, 6)), Direction.Axis.X, true);
        scatterContamination(level, center, random);
        buildDeadGrid(level, center, salt);
        placeTaggedSign(level, surface(level, center.offset(0, 0, -11)), 0, 1, name, "QUARANTINE", "POWER OFFLINE");
        // The max is raised to at least the min so the nextInt bound below is at least 1.
        int min = WastelandConfig.ZOMBIE_VILLAGE_MIN_POPULATION.get(), max = Math.max(min, WastelandConfig.ZOMBIE_VILLAGE_MAX_POPULATION.get());
        int population = min + random.nextInt(max - min + 1);
        for (int i = 0; i < population; i++) {
            // Spawn points fall within ±7 of the centre; the spawn helpers then move them to the
            // surface.
            BlockPos spawn = center.offset(random.nextInt(15) - 7, 0, random.nextInt(15) - 7);
            // The first max(2, population - 2) spawns are zombie villagers and the rest plain
            // zombies. Example: population 5 gives 3 zombie villagers and 2 zombies; population 2
            // gives 2 zombie villagers and no zombies.
            if (i < Math.max(2, population - 2)) spawnZombieVillager(level, spawn, random);
            else spawnZombie(level, spawn, random);
        }
        return built >= 3;
    }

    /**
     * Places a three-node line at x = -8 from the centre, running from z +8 (index 0) through 0 to
     * -8 (index 2). Its id mixes the world seed, the centre coordinates and the site salt, so each
     * site gets its own line.
     */
    private static void buildLocalMicrogrid(WorldGenLevel level, BlockPos center, long salt, Faction faction, boolean fullPowerCore) {
        if (!PowerGridCompat.isAvailable()) return;
        long lineId = mix(level.getSeed(), center.getX(), center.getZ(), salt);
        BlockPos south = center.offset(-8, 0, 8), middle = center.offset(-8, 0, 0), north = center.offset(-8, 0, -8);
        // Without a full power core the line starts with a plain pole.
        if (fullPowerCore) PowerGridCompat.placeCityPowerCore(level, south, lineId, 0, Direction.Axis.X, Direction.EAST);
        else PowerGridCompat.placeTransmissionPole(level, south, Direction.Axis.X, Direction.EAST,
                lineId, 0, false, true, true, true, faction.poleBlock);
        PowerGridCompat.placeTransmissionPole(level, middle, Direction.Axis.X, Direction.EAST, lineId, 1, false, true, true, true, faction.poleBlock);
        PowerGridCompat.placeTransmissionPole(level, north, Direction.Axis.X, Direction.EAST, lineId, 2, false, true, true, true, faction.poleBlock);
    }

    /**
     * Two broken spruce-log poles at the same western positions the microgrid uses, with indices 0
     * and 1 and no power core.
     */
    private static void buildDeadGrid(WorldGenLevel level, BlockPos center, long salt) {
        if (!PowerGridCompat.isAvailable()) return;
        long lineId = mix(level.getSeed(), center.getX(), center.getZ(), salt);
        BlockPos south = center.offset(-8, 0, 8), north = center.offset(-8, 0, -8);
        PowerGridCompat.placeTransmissionPole(level, south, Direction.Axis.X, Direction.EAST, lineId, 0, true, true, false, false, Blocks.STRIPPED_SPRUCE_LOG);
        PowerGridCompat.placeTransmissionPole(level, north, Direction.Axis.X, Direction.EAST, lineId, 1, true, true, false, false, Blocks.STRIPPED_SPRUCE_LOG);
    }

    // Levels one chunk of the settlement plateau at platformY; compact sites span 3x3 chunks, megacities 7x7.
    private static void prepareSettlementPlatform(WorldGenLevel level, int platformY, int minX, int minZ,
            int maxX, int maxZ, boolean megacity, int dx, int dz, int radius) {
        int fillDepth = WastelandConfig.SETTLEMENT_PLATFORM_FILL_DEPTH.get();
        Block topBlock = megacity ? Blocks.POLISHED_ANDESITE : Blocks.PACKED_MUD;
        Block foundation = megacity ? Blocks.DEEPSLATE_BRICKS : Blocks.STONE_BRICKS;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            BlockPos naturalAir = surface(level, new BlockPos(x, 0, z));
            int naturalY = naturalAir.getY();
            int clearTop = Math.min(level.getMaxBuildHeight() - 1, Math.max(platformY + (megacity ? 14 : 9), naturalY + 2));
            for (int y = platformY; y <= clearTop; y++)
                WastelandFeatureSupport.set(level, new BlockPos(x, y, z), Blocks.AIR);
            // Where the natural height is at or above the platform, the foundation is 4 deep
            // (platformY-4 .. platformY-2). Below it, the fill stops at the higher of the natural
            // top and the configured fill depth. Example: platformY 70, naturalY 62, depth 6 gives
            // max(61, 64) = 64, so blocks 64..68 become foundation and 69 the top block. Both
            // cases stay above min build height + 1.
            int slabBottom = Math.max(level.getMinBuildHeight() + 1, platformY - 4);
            int naturalTop = naturalY - 1;
            if (naturalY >= platformY) slabBottom = Math.max(level.getMinBuildHeight() + 1, platformY - 4);
            else slabBottom = Math.max(level.getMinBuildHeight() + 1, Math.max(naturalTop, platformY - fillDepth));
            for (int y = slabBottom; y < platformY - 1; y++)
                WastelandFeatureSupport.set(level, new BlockPos(x, y, z), foundation);
            WastelandFeatureSupport.set(level, new BlockPos(x, platformY - 1, z), topBlock);
        }
        // Megacities rely on their walls instead of a curb.
        if (megacity) return;
        // Compact sites get a retaining curb along their outer edges.
        Block curb = Blocks.STONE_BRICKS;
        // Each outer edge of the 3x3 area gets a curb: the west edge of the dx = -1 chunks, and so
        // on. Corner chunks get two edges and middle-row chunks one.
        if (dx == -radius) compactRetainingLine(level, minX, minZ, minX, maxZ, platformY, curb);
        if (dx == radius) compactRetainingLine(level, maxX, minZ, maxX, maxZ, platformY, curb);
        if (dz == -radius) compactRetainingLine(level, minX, minZ, maxX, minZ, platformY, curb);
        if (dz == radius) compactRetainingLine(level, minX, maxZ, maxX, maxZ, platformY, curb);
    }

    /**
     * Walks from (x1, z1) to (x2, z2) in unit steps, using signum for the direction. Callers pass
     * axis-aligned lines, where one signum is 0; a 16-block chunk edge gives length 15 and 16
     * positions. Each position gets the curb block at platformY - 1 and a stone brick wall on top.
     */
    private static void compactRetainingLine(WorldGenLevel level, int x1, int z1, int x2, int z2,
                                             int platformY, Block block) {
        int length = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        for (int i = 0; i <= length; i++) {
            int x = x1 + Integer.signum(x2 - x1) * i;
            int z = z1 + Integer.signum(z2 - z1) * i;
            WastelandFeatureSupport.set(level, new BlockPos(x, platformY - 1, z), block);
            WastelandFeatureSupport.set(level, new BlockPos(x, platformY, z), Blocks.STONE_BRICK_WALL);
        }
    }

    /**
     * Uses the same street pattern as the compact road, but from absolute chunk bounds and
     * clearing 5 blocks above the floor instead of 4.
     */
    private static void buildMegacityRoadGrid(WorldGenLevel level, Faction faction, long hash, int platformY,
            int minX, int minZ, int maxX, int maxZ) {
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            int lx = x - minX, lz = z - minZ;
            if (!streetColumn(lx, lz)) continue;
            BlockPos floor = new BlockPos(x, platformY - 1, z);
            WastelandFeatureSupport.set(level, floor, streetSurface(lx, lz, x, z));
            clear(level, floor.above(), 5);
        }
    }

    /**
     * Only outer-ring chunks get a wall. The wall starts one block inside the chunk edge (minX + 1
     * or maxX - 1), and the inward step makes it 4 thick towards the city. Corner chunks call two
     * builders, and gate chunks pass true to leave an opening.
     */
    private static void buildMegacityWall(WorldGenLevel level, Faction faction, int dx, int dz, int platformY,
            int minX, int minZ, int maxX, int maxZ) {
        int radius = MEGACITY_RADIUS_CHUNKS;
        if (Math.abs(dx) != radius && Math.abs(dz) != radius) return;
        if (dx == -radius) buildVerticalWall(level, minX + 1, minZ, maxZ, 1, platformY, dz == 0, faction);
        if (dx == radius) buildVerticalWall(level, maxX - 1, minZ, maxZ, -1, platformY, dz == 0, faction);
        if (dz == -radius) buildHorizontalWall(level, minZ + 1, minX, maxX, 1, platformY, dx == 0, faction);
        if (dz == radius) buildHorizontalWall(level, maxZ - 1, minX, maxX, -1, platformY, dx == 0, faction);
    }

    private static void buildVerticalWall(WorldGenLevel level, int wallX, int minZ, int maxZ, int inwardStep,
                                          int platformY, boolean gateChunk, Faction faction) {
        // In a gate chunk, columns within 3 of the midpoint are skipped, leaving a 7-block gap.
        // Example: z from 0 to 15 gives midpoint 7 and skips 4..10; z from -16 to -1 gives (-17)/2
        // = -8 (integer division truncates toward zero) and skips -11..-5.
        int middle = (minZ + maxZ) / 2;
        for (int z = minZ; z <= maxZ; z++) {
            if (gateChunk && Math.abs(z - middle) <= 3) continue;
            buildWallColumn(level, wallX, z, inwardStep, 0, platformY, faction, z - minZ);
        }
    }

    private static void buildHorizontalWall(WorldGenLevel level, int wallZ, int minX, int maxX, int inwardStep,
                                            int platformY, boolean gateChunk, Faction faction) {
        // Same gap rule along X for north and south gate chunks.
        int middle = (minX + maxX) / 2;
        for (int x = minX; x <= maxX; x++) {
            if (gateChunk && Math.abs(x - middle) <= 3) continue;
            buildWallColumn(level, x, wallZ, 0, inwardStep, platformY, faction, x - minX);
        }
    }

    /**
     * Builds a 10-high, 4-thick section. The two inner layers are reinforced deepslate with a
     * polished cap. The outer faces are polished at the bottom and top, carry an iron band from y
     * 2 to 7 on every eighth column (index & 7 == 0), and otherwise use the faction's wall block.
     * The index counts columns from the chunk edge, so the pattern repeats per chunk.
     */
    private static void buildWallColumn(WorldGenLevel level, int x, int z, int stepX, int stepZ, int platformY,
                                        Faction faction, int index) {
        Block outer = reinforcedWallBlock(faction);
        for (int thickness = 0; thickness < 4; thickness++) {
            int px = x + stepX * thickness, pz = z + stepZ * thickness;
            for (int y = 0; y < 10; y++) {
                Block material;
                if (thickness == 1 || thickness == 2) {
                    material = y == 9 ? Blocks.POLISHED_DEEPSLATE : Blocks.REINFORCED_DEEPSLATE;
                } else {
                    material = y == 0 || y == 9 ? Blocks.POLISHED_DEEPSLATE
                            : ((index & 7) == 0 && y >= 2 && y <= 7) ? Blocks.IRON_BLOCK : outer;
                }
                WastelandFeatureSupport.set(level, new BlockPos(px, platformY + y, pz), material);
            }
        }
        // A buttress on the outer face every fourth column.
        if ((index & 3) == 0) {
            // The buttress sits one block outside the wall face, opposite the inward step.
            int outerX = x - stepX, outerZ = z - stepZ;
            for (int y = 0; y < 7; y++) WastelandFeatureSupport.set(level, new BlockPos(outerX, platformY + y, outerZ),
                    y == 0 ? Blocks.POLISHED_DEEPSLATE : Blocks.DEEPSLATE_BRICKS);
        }
        // The crenel sits at y 10 on the outermost layer only.
        WastelandFeatureSupport.set(level, new BlockPos(x, platformY + 10, z), Blocks.DEEPSLATE_BRICK_WALL);
    }

    /**
     * Only Iron Meridian and the Warden Directorate get special wall faces; every other faction
     * uses stone bricks.
     */
    private static Block reinforcedWallBlock(Faction faction) {
        return switch (faction) {
            case IRON_MERIDIAN -> Blocks.REINFORCED_DEEPSLATE;
            case WARDEN_DIRECTORATE -> Blocks.DEEPSLATE_BRICKS;
            default -> Blocks.STONE_BRICKS;
        };
    }

    /**
     * The civic core is an 11x11 building (half-width 5, height 6) opening south, with megacity
     * loot drawn from a random seeded by the district hash. The sign stands one block north of its
     * north wall (z -6, wall at -5).
     */
    private static void buildCivicCore(WorldGenLevel level, BlockPos center, Faction faction, String name, long hash) {
        buildRectBuilding(level, center, 5, 5, 6, Direction.SOUTH, faction.primaryBlock, faction.secondaryBlock, WastelandKeys.MEGACITY_LOOT, RandomSource.create(hash));
        placeTaggedSign(level, surface(level, center.offset(0, 0, -6)), 0, 1, name, faction.displayName, "PROTECTED MEGACITY");
        placeFactionMarker(level, surface(level, center.offset(5, 0, 5)), faction);
    }

    /**
     * Maps each district kind to one parcel builder; LOGISTICS uses a warehouse with logistics
     * loot.
     */
    private static void buildDistrict(WorldGenLevel level, BlockPos center, DistrictType district, Faction faction, RandomSource random) {
        switch (district) {
            case RESIDENTIAL -> buildHouse(level, center, Direction.NORTH, random, false, faction, WastelandKeys.SETTLEMENT_LOOT);
            case MARKET -> buildMarket(level, center, faction, random);
            case INDUSTRIAL -> buildWorkshop(level, center, Direction.NORTH, random, faction);
            case AGRICULTURE -> buildFarmPlot(level, center, random);
            case SECURITY -> buildCheckpointOffice(level, center, Direction.NORTH, random, faction);
            case LOGISTICS -> buildWarehouse(level, center, Direction.NORTH, random, faction, WastelandKeys.LOGISTICS_LOOT);
        }
    }

    /**
     * Outward points away from the city, taken from the sign of dx and then dz, and along runs
     * clockwise from it. The gate centre is 5 blocks out for west and north chunks and 4 for east
     * and south, centring the gatehouse on the 4-thick wall. Example: a west wall covers anchor
     * -7..-4, and depth ±2 around -5 spans -7..-3; an east wall covers +3..+6, and ±2 around +4
     * spans +2..+6.
     */
    private static void buildMegacityGate(WorldGenLevel level, BlockPos center, Faction faction, int dx, int dz, String name) {
        Direction outward = dx < 0 ? Direction.WEST : dx > 0 ? Direction.EAST : dz < 0 ? Direction.NORTH : Direction.SOUTH;
        Direction along = outward.getClockWise();
        BlockPos gate = center.relative(outward, dx <= 0 && dz <= 0 ? 5 : 4);
        Block wall = reinforcedWallBlock(faction);
        buildGateTower(level, gate.relative(along, -5), wall, faction);
        buildGateTower(level, gate.relative(along, 5), wall, faction);
        // Lintel block 9 wide, 5 deep and 4 high from y 7 to 10: polished edges and top,
        // reinforced deepslate in the middle depth row, faction wall elsewhere.
        for (int lateral = -4; lateral <= 4; lateral++) for (int depth = -2; depth <= 2; depth++) for (int y = 7; y <= 10; y++) {
            Block material = y == 10 || Math.abs(lateral) == 4
                    ? Blocks.POLISHED_DEEPSLATE : (depth == 0 ? Blocks.REINFORCED_DEEPSLATE : wall);
            WastelandFeatureSupport.set(level, gate.relative(along, lateral).relative(outward, depth).above(y), material);
        }
        // Opens a 5-wide, 7-deep passage with 7 blocks of headroom and a gray floor. Within -3..3,
        // only depth 0 satisfies (depth & 3) == 0, so one yellow block marks the centre line.
        for (int lateral = -2; lateral <= 2; lateral++) for (int depth = -3; depth <= 3; depth++) {
            BlockPos passage = gate.relative(along, lateral).relative(outward, depth);
            WastelandFeatureSupport.set(level, passage.below(), lateral == 0 && (depth & 3) == 0 ? Blocks.YELLOW_CONCRETE : Blocks.GRAY_CONCRETE);
            for (int y = 0; y <= 6; y++) WastelandFeatureSupport.set(level, passage.above(y), Blocks.AIR);
        }
        // Overwrites the lintel's top course with dark oak planks along the middle depth row.
        for (int lateral = -4; lateral <= 4; lateral++) WastelandFeatureSupport.set(level, gate.relative(along, lateral).above(10), Blocks.DARK_OAK_PLANKS);
        // sealGate runs after the passage is opened, so whatever it places is not cleared again.
        MegacityFortifications.sealGate(level, gate, outward, faction);
        // The sign stands 17 above the gate and faces along the wall. The name is upper-cased with
        // Locale.ROOT so the result does not depend on the server's default locale.
        placeTaggedSign(level, gate.above(17), along.getStepX(), along.getStepZ(),
                name.toUpperCase(Locale.ROOT), faction.displayName, "FORTRESS GATE");
    }

    /**
     * Builds a 5x5 tower 12 high with a hollow shaft from y 1 to 9. The outer shell uses polished
     * deepslate at the base and top, iron at the corners and on a band at y 5, reinforced
     * deepslate at the inner diagonals, and the wall block elsewhere.
     */
    private static void buildGateTower(WorldGenLevel level, BlockPos center, Block wall, Faction faction) {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            boolean edge = Math.abs(x) == 2 || Math.abs(z) == 2;
            for (int y = 0; y < 12; y++) {
                if (!edge && y > 0 && y < 10) {
                    WastelandFeatureSupport.set(level, center.offset(x, y, z), Blocks.AIR);
                    continue;
                }
                Block material = y == 0 ? Blocks.POLISHED_DEEPSLATE : y >= 10 ? Blocks.POLISHED_DEEPSLATE
                        : ((Math.abs(x) == 2 && Math.abs(z) == 2) || y == 5) ? Blocks.IRON_BLOCK
                        : ((Math.abs(x) == 1 && Math.abs(z) == 1) ? Blocks.REINFORCED_DEEPSLATE : wall);
                WastelandFeatureSupport.set(level, center.offset(x, y, z), material);
            }
        }
        // Parapet ring around the tower top.
        for (int x = -2; x <= 2; x++) {
            WastelandFeatureSupport.set(level, center.offset(x, 12, -2), Blocks.DEEPSLATE_BRICK_WALL);
            WastelandFeatureSupport.set(level, center.offset(x, 12, 2), Blocks.DEEPSLATE_BRICK_WALL);
        }
        for (int z = -1; z <= 1; z++) {
            WastelandFeatureSupport.set(level, center.offset(-2, 12, z), Blocks.DEEPSLATE_BRICK_WALL);
            WastelandFeatureSupport.set(level, center.offset(2, 12, z), Blocks.DEEPSLATE_BRICK_WALL);
        }
        // The marker stands on the tower's solid roof at y 10, in the centre column.
        placeFactionMarker(level, center.above(10), faction);
    }

    /**
     * Builds a one-room house whose short axis follows the entrance: a NORTH entrance gives a 7x5
     * footprint. It checks flatness over a one-wider ring with tolerance 3, clears it, and lays
     * planks, 3-high walls with pole-block corners and a 2-high doorway, plus a roof overhanging
     * by one. Ruined houses randomly drop floor, wall and roof blocks. It returns false only on
     * uneven or unsupported ground.
     */
    static boolean buildHouse(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, boolean ruined, Faction faction, ResourceKey<LootTable> loot) {
        int halfX = entrance.getAxis() == Direction.Axis.X ? 2 : 3, halfZ = entrance.getAxis() == Direction.Axis.Z ? 2 : 3;
        if (!flatEnough(level, center, halfX + 1, halfZ + 1, 3)) return false;
        clearBox(level, center, halfX + 1, halfZ + 1, 5);
        int baseY = center.getY();
        for (int x = -halfX; x <= halfX; x++) for (int z = -halfZ; z <= halfZ; z++) {
            BlockPos floor = new BlockPos(center.getX() + x, baseY - 1, center.getZ() + z);
            WastelandFeatureSupport.set(level, floor, ruined && random.nextInt(7) == 0 ? Blocks.COARSE_DIRT : Blocks.SPRUCE_PLANKS);
            boolean edge = Math.abs(x) == halfX || Math.abs(z) == halfZ;
            if (!edge) continue;
            boolean doorway = isDoorway(entrance, x, z, halfX, halfZ);
            for (int y = 0; y < 3; y++) {
                if (doorway && y < 2) continue;
                // Ruined walls lose a block with chance 1/8 in the lower two rows and 1/4 in the
                // top row.
                if (ruined && random.nextInt(y == 2 ? 4 : 8) == 0) continue;
                Block block = Math.abs(x) == halfX && Math.abs(z) == halfZ ? faction.poleBlock : faction.primaryBlock;
                WastelandFeatureSupport.set(level, floor.above(y + 1), block);
            }
        }
        for (int x = -halfX - 1; x <= halfX + 1; x++) for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
            if (ruined && random.nextInt(8) == 0) continue;
            WastelandFeatureSupport.set(level, new BlockPos(center.getX() + x, baseY + 3, center.getZ() + z), faction.roofBlock);
        }
        Direction back = entrance.getOpposite(), right = entrance.getClockWise();
        // A loot chest goes one block behind the centre, facing the entrance, and a barrel or
        // crafting table one block to its right.
        WastelandFeatureSupport.placeLootChest(level, center.relative(back), entrance, loot, random);
        WastelandFeatureSupport.set(level, center.relative(right), random.nextBoolean() ? Blocks.BARREL : Blocks.CRAFTING_TABLE);
        // Four beds, skipped in ruins. Feet sit at lateral -2 and +1 along the right direction and
        // depth ±1 along the back, and each head extends one step further right. For a NORTH
        // entrance (right = EAST) the beds cover x -2..-1 and 1..2 at z ±1, inside the walls at x
        // = ±3.
        if (!ruined) for (int depth : new int[]{-1, 1}) for (int lateral : new int[]{-2, 1})
            placeBed(level, center.relative(right, lateral).relative(back, depth), right);
        return true;
    }

    /**
     * A 9x7 building, 4 high, with the faction's secondary block as walls and white concrete
     * accents. The brewing stand replaces the centre block, and a cauldron sits two blocks to the
     * right of the entrance direction.
     */
    private static boolean buildClinic(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, boolean ruined, Faction faction) {
        if (!buildRectBuilding(level, center, 4, 3, 4, entrance, faction.secondaryBlock, Blocks.WHITE_CONCRETE, WastelandKeys.SETTLEMENT_LOOT, random)) return false;
        WastelandFeatureSupport.set(level, center, Blocks.BREWING_STAND);
        WastelandFeatureSupport.set(level, center.relative(entrance.getClockWise(), 2), Blocks.CAULDRON);
        if (ruined) WastelandFeatureSupport.set(level, center.relative(entrance.getOpposite(), 2), Blocks.COBWEB);
        return true;
    }

    /**
     * Same shell as the clinic but with faction walls and accents and industrial loot; an anvil
     * sits at the centre and a smithing table two to the right.
     */
    private static boolean buildWorkshop(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction) {
        if (!buildRectBuilding(level, center, 4, 3, 4, entrance, faction.primaryBlock, faction.secondaryBlock, WastelandKeys.INDUSTRIAL_LOOT, random)) return false;
        WastelandFeatureSupport.set(level, center, Blocks.ANVIL);
        WastelandFeatureSupport.set(level, center.relative(entrance.getClockWise(), 2), Blocks.SMITHING_TABLE);
        return true;
    }

    /**
     * An 11x9, 5-high building with iron accents. Besides the shell's chest it places three more
     * loot chests at x -3, 0 and 3, one block south of the centre.
     */
    private static boolean buildWarehouse(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction, ResourceKey<LootTable> loot) {
        if (!buildRectBuilding(level, center, 5, 4, 5, entrance, faction.secondaryBlock, Blocks.IRON_BLOCK, loot, random)) return false;
        for (int x = -3; x <= 3; x += 3) WastelandFeatureSupport.placeLootChest(level, center.offset(x, 0, 1), entrance, loot, random);
        return true;
    }

    /**
     * A 9x11 dark-oak barn, 4 high, with hay, a second hay bale and a composter inside.
     */
    private static boolean buildBarn(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction) {
        if (!buildRectBuilding(level, center, 4, 5, 4, entrance, Blocks.DARK_OAK_PLANKS, faction.secondaryBlock, WastelandKeys.FARM_LOOT, random)) return false;
        WastelandFeatureSupport.set(level, center, Blocks.HAY_BLOCK);
        WastelandFeatureSupport.set(level, center.offset(2, 0, 1), Blocks.HAY_BLOCK);
        WastelandFeatureSupport.set(level, center.offset(-2, 0, -1), Blocks.COMPOSTER);
        return true;
    }

    private static boolean buildServiceShop(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction) {
        if (!buildRectBuilding(level, center, 5, 3, 4, entrance, Blocks.LIGHT_GRAY_CONCRETE, faction.secondaryBlock, WastelandKeys.LOGISTICS_LOOT, random)) return false;
        WastelandFeatureSupport.set(level, center, Blocks.BARREL);
        WastelandFeatureSupport.set(level, center.offset(2, 0, 0), Blocks.CRAFTING_TABLE);
        return true;
    }

    private static boolean buildGarage(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction) {
        return buildRectBuilding(level, center, 5, 4, 4, entrance, faction.secondaryBlock, Blocks.IRON_BARS, WastelandKeys.LOGISTICS_LOOT, random);
    }

    private static boolean buildCheckpointOffice(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction) {
        return buildRectBuilding(level, center, 3, 3, 4, entrance, faction.primaryBlock, Blocks.IRON_BARS, WastelandKeys.MILITARY_LOOT, random);
    }

    private static boolean buildDispatchOffice(WorldGenLevel level, BlockPos center, Direction entrance, RandomSource random, Faction faction) {
        if (!buildRectBuilding(level, center, 4, 3, 4, entrance, faction.primaryBlock, faction.secondaryBlock, WastelandKeys.LOGISTICS_LOOT, random)) return false;
        WastelandFeatureSupport.set(level, center, Blocks.CARTOGRAPHY_TABLE);
        WastelandFeatureSupport.set(level, center.offset(2, 0, 0), Blocks.LECTERN);
        return true;
    }

    /**
     * Shared shell builder. It needs flatness within 4 over a one-wider ring, clears height + 2
     * above it, then lays a smooth-stone floor, edge walls with a 3-high doorway, a flat
     * deepslate-tile roof at baseY + height with no overhang, and a loot chest two blocks behind
     * the centre. It returns false only when the flatness check fails.
     */
    private static boolean buildRectBuilding(WorldGenLevel level, BlockPos center, int halfX, int halfZ, int height, Direction entrance, Block wall, Block accent, ResourceKey<LootTable> loot, RandomSource random) {
        if (!flatEnough(level, center, halfX + 1, halfZ + 1, 4)) return false;
        clearBox(level, center, halfX + 1, halfZ + 1, height + 2);
        int baseY = center.getY();
        for (int x = -halfX; x <= halfX; x++) for (int z = -halfZ; z <= halfZ; z++) {
            BlockPos floor = new BlockPos(center.getX() + x, baseY - 1, center.getZ() + z);
            WastelandFeatureSupport.set(level, floor, Blocks.SMOOTH_STONE);
            boolean edge = Math.abs(x) == halfX || Math.abs(z) == halfZ;
            if (!edge) continue;
            boolean doorway = isDoorway(entrance, x, z, halfX, halfZ);
            for (int y = 0; y < height; y++) {
                if (doorway && y < 3) continue;
                // The accent goes on the bottom course, the top course, and wherever x + z + y is
                // a multiple of 7 (Java's % gives 0 for negative multiples too). Example: x -4, z
                // 3, y 1 sums to 0, so that block is an accent.
                Block material = y == 0 || y == height - 1 || ((x + z + y) % 7 == 0) ? accent : wall;
                WastelandFeatureSupport.set(level, floor.above(y + 1), material);
            }
        }
        for (int x = -halfX; x <= halfX; x++) for (int z = -halfZ; z <= halfZ; z++)
            WastelandFeatureSupport.set(level, new BlockPos(center.getX() + x, baseY + height, center.getZ() + z), Blocks.DEEPSLATE_TILES);
        WastelandFeatureSupport.placeLootChest(level, center.relative(entrance.getOpposite(), 2), entrance, loot, random);
        return true;
    }

    /**
     * An 11x9 plot of farmland planted with random wheat or carrots; water replaces the farmland
     * at the four cells (±4, ±3), and composters stand at x ±6. It does not check the ground and
     * always returns true.
     */
    static boolean buildFarmPlot(WorldGenLevel level, BlockPos center, RandomSource random) {
        for (int x = -5; x <= 5; x++) for (int z = -4; z <= 4; z++) {
            BlockPos air = center.offset(x, 0, z);
            WastelandFeatureSupport.set(level, air, Blocks.AIR);
            if (Math.abs(x) == 4 && Math.abs(z) == 3) {
                WastelandFeatureSupport.set(level, air.below(), Blocks.WATER);
                continue;
            }
            WastelandFeatureSupport.set(level, air.below(), Blocks.FARMLAND);
            Block crop = random.nextBoolean() ? Blocks.WHEAT : Blocks.CARROTS;
            WastelandFeatureSupport.set(level, air, crop);
        }
        WastelandFeatureSupport.set(level, center.offset(6, 0, 0), Blocks.COMPOSTER);
        WastelandFeatureSupport.set(level, center.offset(-6, 0, 0), Blocks.COMPOSTER);
        return true;
    }

    /**
     * A 3x3 basin: a stone-brick base, a brick ring at center level, and a water block in the
     * middle on a brick floor, with an extra brick two below it. A cauldron replaces the
     * south-east corner brick.
     */
    static void buildPublicWaterWorks(WorldGenLevel level, BlockPos center) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            BlockPos floor = center.offset(x, -1, z);
            WastelandFeatureSupport.set(level, floor, Blocks.STONE_BRICKS);
            if (x == 0 && z == 0) {
                WastelandFeatureSupport.set(level, center, Blocks.WATER);
                WastelandFeatureSupport.set(level, center.below(2), Blocks.STONE_BRICKS);
            } else {
                WastelandFeatureSupport.set(level, center.offset(x, 0, z), Blocks.STONE_BRICKS);
            }
        }
        WastelandFeatureSupport.set(level, center.offset(1, 0, 1), Blocks.CAULDRON);
    }

    /**
     * A supply corner 4 blocks north-west of the anchor: a stocked barrel on a brick base with a
     * smoker, crafting table, composter, hay and cartography table around it. The barrel is filled
     * only if its block entity exists after placement.
     */
    static void buildFoodDepot(WorldGenLevel level, BlockPos center, RandomSource random, Faction faction) {
        BlockPos depot = center.offset(-4, 0, -4);
        WastelandFeatureSupport.set(level, depot.below(), Blocks.STONE_BRICKS);
        WastelandFeatureSupport.set(level, depot, Blocks.BARREL);
        if (level.getBlockEntity(depot) instanceof BarrelBlockEntity barrel) {
            barrel.setItem(0, new ItemStack(Items.BREAD, 24));
            barrel.setItem(1, new ItemStack(Items.POTATO, 32));
            barrel.setItem(2, new ItemStack(Items.WHEAT_SEEDS, 32));
            barrel.setChanged();
        }
        WastelandFeatureSupport.set(level, depot.offset(-2, 0, 0), Blocks.SMOKER);
        WastelandFeatureSupport.set(level, depot.offset(-2, 0, 1), Blocks.CRAFTING_TABLE);
        WastelandFeatureSupport.set(level, depot.offset(0, 0, -2), Blocks.COMPOSTER);
        WastelandFeatureSupport.set(level, depot.offset(-2, 0, -2), Blocks.HAY_BLOCK);
        WastelandFeatureSupport.set(level, depot.offset(-2, 0, -1), Blocks.CARTOGRAPHY_TABLE);
    }

    /**
     * Four iron-bar legs 6 high at (±1, ±1) carry a 5x5 tank from y 6 to 8 with a floor, a lid and
     * side walls. Nothing is built without solid ground.
     */
    private static void buildWaterTower(WorldGenLevel level, BlockPos base, Faction faction) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base)) return;
        for (int y = 0; y < 6; y++) for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1})
            WastelandFeatureSupport.set(level, base.offset(x, y, z), Blocks.IRON_BARS);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) for (int y = 6; y <= 8; y++)
            if (Math.abs(x) == 2 || Math.abs(z) == 2 || y == 6 || y == 8)
                WastelandFeatureSupport.set(level, base.offset(x, y, z), faction.secondaryBlock);
    }

    /**
     * A hollow 5x5 ring 9 high, using the faction's secondary block on every third layer (y 0, 3,
     * 6) and iron elsewhere.
     */
    private static void buildSilo(WorldGenLevel level, BlockPos base, Faction faction) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base)) return;
        for (int y = 0; y < 9; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++)
            if (Math.abs(x) == 2 || Math.abs(z) == 2)
                WastelandFeatureSupport.set(level, base.offset(x, y, z), y % 3 == 0 ? faction.secondaryBlock : Blocks.IRON_BLOCK);
    }

    /**
     * Replaces the 5x5 layer below center with a 3x3 water pool rimmed by stone bricks, and puts
     * 3-high fence posts at x ±2 on the rim.
     */
    private static void buildWell(WorldGenLevel level, BlockPos center) {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            BlockPos p = center.offset(x, -1, z);
            WastelandFeatureSupport.set(level, p, Math.abs(x) <= 1 && Math.abs(z) <= 1 ? Blocks.WATER : Blocks.STONE_BRICKS);
        }
        for (int y = 0; y < 3; y++) {
            WastelandFeatureSupport.set(level, center.offset(-2, y, 0), Blocks.OAK_FENCE);
            WastelandFeatureSupport.set(level, center.offset(2, y, 0), Blocks.OAK_FENCE);
        }
    }

    /**
     * Iron-bar posts 4 high at (±4, ±3) hold an 11x9 roof of the faction's secondary block at y 4,
     * with two red concrete pumps at x ±2.
     */
    private static void buildFuelCanopy(WorldGenLevel level, BlockPos center, Faction faction) {
        for (int x : new int[]{-4, 4}) for (int z : new int[]{-3, 3}) for (int y = 0; y < 4; y++)
            WastelandFeatureSupport.set(level, center.offset(x, y, z), Blocks.IRON_BARS);
        for (int x = -5; x <= 5; x++) for (int z = -4; z <= 4; z++)
            WastelandFeatureSupport.set(level, center.offset(x, 4, z), faction.secondaryBlock);
        WastelandFeatureSupport.set(level, center.offset(-2, 0, 0), Blocks.RED_CONCRETE);
        WastelandFeatureSupport.set(level, center.offset(2, 0, 0), Blocks.RED_CONCRETE);
    }

    /**
     * A 5-block body along facing with glass over the middle three blocks and black wheels either
     * side of the centre; it does no ground check.
     */
    private static void buildAbandonedVehicle(WorldGenLevel level, BlockPos base, Direction facing, Block body) {
        Direction side = facing.getClockWise();
        for (int i = -2; i <= 2; i++) {
            BlockPos p = base.relative(facing, i);
            WastelandFeatureSupport.set(level, p, body);
            if (Math.abs(i) <= 1) WastelandFeatureSupport.set(level, p.above(), Blocks.GRAY_STAINED_GLASS);
        }
        WastelandFeatureSupport.set(level, base.relative(side), Blocks.BLACK_CONCRETE);
        WastelandFeatureSupport.set(level, base.relative(side.getOpposite()), Blocks.BLACK_CONCRETE);
    }

    /**
     * Resurfaces an 11x9 yard under its own surface, cracked bricks where (x + z) & 7 == 0 (e.g. x
     * 3, z 5), then drops 5 barrels or scrap piles within 9x7; a repeat position simply
     * overwrites.
     */
    private static void buildLoadingYard(WorldGenLevel level, BlockPos center, RandomSource random) {
        for (int x = -5; x <= 5; x++) for (int z = -4; z <= 4; z++) {
            BlockPos air = surface(level, center.offset(x, 0, z));
            WastelandFeatureSupport.set(level, air.below(), ((x + z) & 7) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.SMOOTH_STONE);
        }
        for (int i = 0; i < 5; i++) {
            BlockPos p = surface(level, center.offset(random.nextInt(9) - 4, 0, random.nextInt(7) - 3));
            WastelandFeatureSupport.set(level, p, random.nextBoolean() ? Blocks.BARREL : WastelandContent.SCRAP_PILE.get());
        }
    }

    /**
     * Four 4x2 containers at (0, 0), (4, 0), (0, 4) and (4, 4) from the base; i % 2 raises
     * containers 1 and 3 one block. floorMod keeps a negative nextInt() inside the palette.
     */
    private static void buildContainerStacks(WorldGenLevel level, BlockPos center, RandomSource random) {
        Block[] palette = {Blocks.BLUE_CONCRETE, Blocks.RED_CONCRETE, Blocks.GREEN_CONCRETE, Blocks.ORANGE_CONCRETE};
        for (int i = 0; i < 4; i++) {
            Block block = palette[Math.floorMod(random.nextInt(), palette.length)];
            BlockPos base = center.offset((i & 1) * 4, 0, (i >> 1) * 4);
            for (int x = 0; x < 4; x++) for (int z = 0; z < 2; z++) WastelandFeatureSupport.set(level, base.offset(x, i % 2, z), block);
        }
    }

    /**
     * A hollow 3x3 chimney 12 high, using the faction's secondary block every fourth layer and
     * bricks elsewhere.
     */
    private static void buildSmokestack(WorldGenLevel level, BlockPos base, Faction faction) {
        for (int y = 0; y < 12; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            if (Math.abs(x) == 1 || Math.abs(z) == 1) WastelandFeatureSupport.set(level, base.offset(x, y, z), y % 4 == 0 ? faction.secondaryBlock : Blocks.BRICKS);
    }

    /**
     * Four pole-block legs 7 high, a 5x5 deck at y 7 and an iron-bar railing round its edge at y
     * 8; it returns false only without solid ground.
     */
    private static boolean buildGuardTower(WorldGenLevel level, BlockPos base, Faction faction) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base)) return false;
        for (int y = 0; y < 7; y++) for (int x : new int[]{-1, 1}) for (int z : new int[]{-1, 1}) WastelandFeatureSupport.set(level, base.offset(x, y, z), faction.poleBlock);
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            WastelandFeatureSupport.set(level, base.offset(x, 7, z), faction.primaryBlock);
            if (Math.abs(x) == 2 || Math.abs(z) == 2) WastelandFeatureSupport.set(level, base.offset(x, 8, z), Blocks.IRON_BARS);
        }
        return true;
    }

    /**
     * Nine posts along the axis, yellow concrete on even offsets and iron bars on odd ones; a
     * damaged barricade leaves a gap at offsets 0 and 1.
     */
    private static void buildRoadBarricade(WorldGenLevel level, BlockPos center, Direction.Axis axis, boolean damaged) {
        Direction direction = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        for (int i = -4; i <= 4; i++) {
            if (damaged && (i == 0 || i == 1)) continue;
            BlockPos p = center.relative(direction, i);
            WastelandFeatureSupport.set(level, p, (i & 1) == 0 ? Blocks.YELLOW_CONCRETE : Blocks.IRON_BARS);
        }
    }

    private static void buildTent(WorldGenLevel level, BlockPos center, Faction faction) {
        for (int x = -3; x <= 3; x++) for (int z = -2; z <= 2; z++) {
            WastelandFeatureSupport.set(level, center.offset(x, -1, z), Blocks.BROWN_WOOL);
            // The roof height uses integer division: x 0 and ±1 give y 3, and x ±2 and ±3 give y
            // 2, a two-step ridge.
            int y = 3 - Math.abs(x) / 2;
            WastelandFeatureSupport.set(level, center.offset(x, y, z), faction.bannerBlock);
        }
    }

    /**
     * Headstones on a 2-block grid, six columns by five rows, each at its own surface; each one
     * gets a cobweb above it with chance 1/4.
     */
    private static void buildGraveyard(WorldGenLevel level, BlockPos center, RandomSource random) {
        for (int x = -5; x <= 5; x += 2) for (int z = -4; z <= 4; z += 2) {
            BlockPos p = surface(level, center.offset(x, 0, z));
            WastelandFeatureSupport.set(level, p, random.nextBoolean() ? Blocks.COBBLESTONE_WALL : Blocks.MOSSY_COBBLESTONE_WALL);
            if (random.nextInt(4) == 0) WastelandFeatureSupport.set(level, p.above(), Blocks.COBWEB);
        }
    }

    /**
     * Seven attempts within ±6 of the centre; an attempt places waste only where the ground is
     * solid and the spot replaceable, so fewer than seven may land.
     */
    private static void scatterContamination(WorldGenLevel level, BlockPos center, RandomSource random) {
        for (int i = 0; i < 7; i++) {
            BlockPos p = surface(level, center.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6));
            if (WastelandFeatureSupport.hasSolidGround(level, p) && WastelandFeatureSupport.canReplace(level, p))
                WastelandFeatureSupport.set(level, p, WastelandContent.RADIOACTIVE_WASTE.get());
        }
    }

    /**
     * Bit 0 of i picks the stall's x side and bit 1 its z side, giving stalls at (±4, ±4). Each
     * stall has fence posts at sx ±1, three high, a 5x3 awning at y 3 in the banner block, and a
     * barrel at its centre.
     */
    private static void buildMarket(WorldGenLevel level, BlockPos center, Faction faction, RandomSource random) {
        for (int i = 0; i < 4; i++) {
            int x = (i & 1) == 0 ? -4 : 4;
            int z = (i & 2) == 0 ? -4 : 4;
            BlockPos stall = center.offset(x, 0, z);
            for (int y = 0; y < 3; y++)
                for (int sx : new int[]{-1, 1}) WastelandFeatureSupport.set(level, stall.offset(sx, y, 0), Blocks.OAK_FENCE);
            for (int sx = -2; sx <= 2; sx++) for (int sz = -1; sz <= 1; sz++)
                WastelandFeatureSupport.set(level, stall.offset(sx, 3, sz), faction.bannerBlock);
            WastelandFeatureSupport.set(level, stall, Blocks.BARREL);
        }
    }

    private static void placeFactionMarker(WorldGenLevel level, BlockPos base, Faction faction) {
        // No marker for NONE or INDEPENDENT, or where the base has no solid ground.
        if (faction == Faction.NONE || faction == Faction.INDEPENDENT || !WastelandFeatureSupport.hasSolidGround(level, base)) return;
        for (int y = 0; y < 5; y++) WastelandFeatureSupport.set(level, base.above(y), faction.poleBlock);
        // The 3x3 banner starts at the pole's own column (x 0), so it replaces the pole blocks at
        // y 2..4.
        for (int x = 0; x < 3; x++) for (int y = 2; y <= 4; y++)
            WastelandFeatureSupport.set(level, base.offset(x, y, 0), faction.bannerBlock);
    }

    /**
     * Places a standing oak sign whose rotation follows the tangent vector, and stores the name,
     * subtitle and status as persistent tags. Example: tangent (0, 1) gives atan2 = π/2, a quarter
     * turn, so 4 + 4 = 8. Tangent (0, -1) gives -4 + 4 = 0. floorMod keeps the rotation in 0..15.
     * Nothing is placed without solid, replaceable ground.
     */
    private static void placeTaggedSign(WorldGenLevel level, BlockPos base, double tangentX, double tangentZ,
                                        String name, String subtitle, String status) {
        if (!WastelandFeatureSupport.hasSolidGround(level, base) || !WastelandFeatureSupport.canReplace(level, base)) return;
        double angle = Math.atan2(tangentZ, tangentX);
        int rotation = Math.floorMod((int) Math.floor(angle / (Math.PI * 2.0) * 16.0 + 4.0), 16);
        BlockState state = Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION, rotation);
        WastelandFeatureSupport.set(level, base, state);
        if (level.getBlockEntity(base) instanceof SignBlockEntity sign) {
            sign.getPersistentData().putString("WastelandRoadDestination", name);
            sign.getPersistentData().putString("WastelandRoadSubtitle", subtitle);
            sign.getPersistentData().putString("WastelandRoadStatus", status);
        }
    }

    /**
     * The head goes one step along facing. Both cells must be replaceable, or neither half is
     * placed, so no single half-bed is left.
     */
    private static void placeBed(WorldGenLevel level, BlockPos foot, Direction facing) {
        BlockPos head = foot.relative(facing);
        if (!WastelandFeatureSupport.canReplace(level, foot) || !WastelandFeatureSupport.canReplace(level, head)) return;
        BlockState footState = Blocks.WHITE_BED.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing).setValue(BedBlock.PART, BedPart.FOOT);
        BlockState headState = Blocks.WHITE_BED.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing).setValue(BedBlock.PART, BedPart.HEAD);
        WastelandFeatureSupport.set(level, foot, footState);
        WastelandFeatureSupport.set(level, head, headState);
    }

    /**
     * Each of count attempts spawns a villager at a surface spot within ±6 of the centre, centred
     * on the block with a random yaw. Attempts where create returns null are skipped. Persistence
     * keeps the villager from despawning, and finalizeSpawn marks it as structure-spawned.
     */
    private static void spawnSurvivors(WorldGenLevel level, BlockPos center, RandomSource random, int count) {
        for (int i = 0; i < count; i++) {
            BlockPos pos = surface(level, center.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6));
            Villager villager = EntityType.VILLAGER.create(level.getLevel());
            if (villager == null) continue;
            villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
            villager.finalizeSpawn(level, level.getLevel().getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
            villager.setPersistenceRequired();
            level.addFreshEntityWithPassengers(villager);
        }
    }

    /**
     * Same spawn pattern as the survivors, for one zombie villager at the surface above the given
     * point.
     */
    private static void spawnZombieVillager(WorldGenLevel level, BlockPos approximate, RandomSource random) {
        BlockPos pos = surface(level, approximate);
        ZombieVillager zombie = EntityType.ZOMBIE_VILLAGER.create(level.getLevel());
        if (zombie == null) return;
        zombie.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
        zombie.finalizeSpawn(level, level.getLevel().getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        zombie.setPersistenceRequired();
        level.addFreshEntityWithPassengers(zombie);
    }

    /**
     * Same spawn pattern for one plain zombie.
     */
    private static void spawnZombie(WorldGenLevel level, BlockPos approximate, RandomSource random) {
        BlockPos pos = surface(level, approximate);
        Zombie zombie = EntityType.ZOMBIE.create(level.getLevel());
        if (zombie == null) return;
        zombie.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
        zombie.finalizeSpawn(level, level.getLevel().getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        zombie.setPersistenceRequired();
        level.addFreshEntityWithPassengers(zombie);
    }

    /**
     * Draws min..max scrap piles within ±14 of the centre; the max(1, …) keeps the nextInt bound
     * positive. Example: INDUSTRIAL_YARD (2, 4) gives 2 + nextInt(3), so 2..4; MEGACITY (0, 0)
     * gives 0. Spots without solid, replaceable ground are skipped.
     */
    private static void scatterLocalSalvage(WorldGenLevel level, BlockPos center, RandomSource random, int min, int max) {
        int count = min + random.nextInt(Math.max(1, max - min + 1));
        for (int i = 0; i < count; i++) {
            BlockPos p = surface(level, center.offset(random.nextInt(29) - 14, 0, random.nextInt(29) - 14));
            if (WastelandFeatureSupport.hasSolidGround(level, p) && WastelandFeatureSupport.canReplace(level, p))
                WastelandFeatureSupport.set(level, p, WastelandContent.SCRAP_PILE.get());
        }
    }

    /**
     * Samples only a 3x3 lattice: the corners, the edge midpoints and the centre, stepping by the
     * radius. Example: radius 4 samples x -4, 0, 4. It fails at once if any sample lacks solid
     * ground; otherwise the spread between the highest and lowest sample must not exceed the
     * tolerance. max(1, …) keeps a zero radius from looping forever.
     */
    private static boolean flatEnough(WorldGenLevel level, BlockPos center, int radiusX, int radiusZ, int tolerance) {
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int x = -radiusX; x <= radiusX; x += Math.max(1, radiusX)) for (int z = -radiusZ; z <= radiusZ; z += Math.max(1, radiusZ)) {
            BlockPos p = surface(level, center.offset(x, 0, z));
            if (!WastelandFeatureSupport.hasSolidGround(level, p)) return false;
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        return maxY - minY <= tolerance;
    }

    /**
     * Clears from center level up to height inclusive, one block per position.
     */
    private static void clearBox(WorldGenLevel level, BlockPos center, int radiusX, int radiusZ, int height) {
        for (int x = -radiusX; x <= radiusX; x++) for (int z = -radiusZ; z <= radiusZ; z++) for (int y = 0; y <= height; y++)
            clear(level, center.offset(x, y, z), 1);
    }

    /**
     * Removes only air-replaceable blocks plus dead bushes, grass, snow and cobwebs; solid blocks
     * are kept, so walls and terrain survive.
     */
    private static void clear(WorldGenLevel level, BlockPos pos, int height) {
        for (int y = 0; y < height; y++) {
            BlockPos p = pos.above(y);
            BlockState state = level.getBlockState(p);
            if (!state.isAir() && (state.canBeReplaced() || state.is(Blocks.DEAD_BUSH) || state.is(Blocks.SHORT_GRASS)
                    || state.is(Blocks.TALL_GRASS) || state.is(Blocks.SNOW) || state.is(Blocks.COBWEB)))
                WastelandFeatureSupport.set(level, p, Blocks.AIR);
        }
    }

    /**
     * The doorway is the middle block of the wall on the entrance side. Example: NORTH has stepZ
     * -1, so the doorway is z = -halfZ with x = 0.
     */
    private static boolean isDoorway(Direction entrance, int x, int z, int halfX, int halfZ) {
        return entrance.getAxis() == Direction.Axis.Z
                ? z == entrance.getStepZ() * halfZ && x == 0
                : x == entrance.getStepX() * halfX && z == 0;
    }

    private static BlockPos surface(WorldGenLevel level, BlockPos pos) {
        return WastelandFeatureSupport.surface(level, pos);
    }

    /**
     * Mixes the seed with three values, each multiplied by an odd constant (* binds tighter than
     * ^), then runs a 64-bit shift-xor-multiply finalizer. The result is a pure function of its
     * inputs, so generation repeats for the same world.
     */
    private static long mix(long seed, long a, long b, long c) {
        long value = seed ^ a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ c * 0x165667B19E3779F9L;
        value ^= value >>> 30; value *= 0xBF58476D1CE4E5B9L; value ^= value >>> 27;
        value *= 0x94D049BB133111EBL; return value ^ value >>> 31;
    }

    enum DistrictType {
        RESIDENTIAL, MARKET, INDUSTRIAL, AGRICULTURE, SECURITY, LOGISTICS;

        // Picks a district from the hash; some factions swap one district kind for another.
        static DistrictType select(long hash, Faction faction) {
            // The index is the hash mod 6. Swaps: Iron Meridian turns AGRICULTURE (3) into
            // INDUSTRIAL (2), the Caravan League turns SECURITY (4) into MARKET (1), and the
            // Warden Directorate turns MARKET (1) into SECURITY (4).
            int value = Math.floorMod((int) hash, values().length);
            if (faction == Faction.IRON_MERIDIAN && value == 3) value = 2;
            if (faction == Faction.CARAVAN_LEAGUE && value == 4) value = 1;
            if (faction == Faction.WARDEN_DIRECTORATE && value == 1) value = 4;
            return values()[value];
        }
    }

    /**
     * Each faction supplies the sign name and the block palette its buildings are made from; NONE
     * is used for quarantined zombie villages and INDEPENDENT when factions are disabled.
     */
    enum Faction {
        NONE("QUARANTINE", Blocks.MOSSY_COBBLESTONE, Blocks.CRACKED_STONE_BRICKS,
                Blocks.DARK_OAK_PLANKS, Blocks.STRIPPED_SPRUCE_LOG, Blocks.GRAY_WOOL, Blocks.MOSSY_STONE_BRICKS),
        INDEPENDENT("INDEPENDENT", Blocks.MUD_BRICKS, Blocks.STONE_BRICKS,
                Blocks.DARK_OAK_PLANKS, Blocks.STRIPPED_OAK_LOG, Blocks.BROWN_WOOL, Blocks.STONE_BRICKS),
        FREEHOLD_UNION("FREEHOLD UNION", Blocks.SPRUCE_PLANKS, Blocks.STONE_BRICKS,
                Blocks.DARK_OAK_PLANKS, Blocks.STRIPPED_SPRUCE_LOG, Blocks.GREEN_WOOL, Blocks.STONE_BRICKS),
        IRON_MERIDIAN("IRON MERIDIAN", Blocks.POLISHED_ANDESITE, Blocks.IRON_BLOCK,
                Blocks.DEEPSLATE_TILES, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.RED_WOOL, Blocks.REINFORCED_DEEPSLATE),
        CARAVAN_LEAGUE("CARAVAN LEAGUE", Blocks.CUT_SANDSTONE, Blocks.ORANGE_TERRACOTTA,
                Blocks.SMOOTH_SANDSTONE, Blocks.STRIPPED_ACACIA_LOG, Blocks.ORANGE_WOOL, Blocks.STONE_BRICKS),
        WARDEN_DIRECTORATE("WARDEN DIRECTORATE", Blocks.STONE_BRICKS, Blocks.POLISHED_DEEPSLATE,
                Blocks.DEEPSLATE_BRICKS, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.BLUE_WOOL, Blocks.DEEPSLATE_BRICKS);

        /**
         * Shown as the sign subtitle and as the faction line on gate and core signs.
         */
        final String displayName;
        /**
         * The primary block is used for house walls and tower decks, the secondary for accents and
         * tanks, the roof for house roofs, the pole for corners, legs and grid poles, and the
         * banner for awnings, tents and markers.
         */
        final Block primaryBlock, secondaryBlock, roofBlock, poleBlock, bannerBlock, wallBlock;

        Faction(String displayName, Block primary, Block secondary, Block roof,
                Block pole, Block banner, Block wall) {
            this.displayName = displayName;
            this.primaryBlock = primary;
            this.secondaryBlock = secondary;
            this.roofBlock = roof;
            this.poleBlock = pole;
            this.bannerBlock = banner;
            this.wallBlock = wall;
        }
    }

    /**
     * The two numbers are the min and max scrap piles buildCompact scatters after a successful
     * build.
     */
    enum SiteType {
        SURVIVOR_ENCLAVE(0, 2), FARM_COLONY(0, 1), ROADSIDE_STATION(1, 2),
        INDUSTRIAL_YARD(2, 4), MILITARY_CHECKPOINT(1, 2), ZOMBIE_VILLAGE(3, 6),
        LOGISTICS_CENTER(2, 4), TRADING_TOWN(1, 3), RESEARCH_ENCLAVE(2, 4),
        FORTIFIED_TOWNSHIP(1, 3), MEGACITY(0, 0);

        final int salvageMin, salvageMax;
        SiteType(int salvageMin, int salvageMax) { this.salvageMin = salvageMin; this.salvageMax = salvageMax; }
        /**
         * Used as the status line on a compact site's centre sign; it matches the status strings
         * that buildCompact's builders write for most types.
         */
        String displayName() {
            return switch (this) {
                case SURVIVOR_ENCLAVE -> "SURVIVOR ENCLAVE";
                case FARM_COLONY -> "FARM COLONY";
                case ROADSIDE_STATION -> "SERVICE STATION";
                case INDUSTRIAL_YARD -> "INDUSTRIAL YARD";
                case MILITARY_CHECKPOINT -> "SECURITY GRID";
                case ZOMBIE_VILLAGE -> "POWER OFFLINE";
                case LOGISTICS_CENTER -> "LOGISTICS HUB";
                case TRADING_TOWN -> "TRADING TOWN";
                case RESEARCH_ENCLAVE -> "RESEARCH ENCLAVE";
                case FORTIFIED_TOWNSHIP -> "FORTIFIED TOWNSHIP";
                case MEGACITY -> "PROTECTED MEGACITY";
            };
        }
    }

}
