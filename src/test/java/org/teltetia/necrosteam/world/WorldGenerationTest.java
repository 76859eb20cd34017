/*
 * Tests the wasteland's world generation on a TestServer: settlements and megacities found with
 * /wasteland locate, the roads between road cells, small biome features and the parent tree of the
 * road cell plan. Static helpers, also used by PowerLineGenerationTest, do four jobs: parse locate
 * output into Located, map block positions to road cells, find the settlement in a given cell, and
 * list the deck columns of the road between two sites. Those helpers teleport the player so the
 * chunks they read are loaded. A survey scans loaded chunks along a fixed strip and keys what it
 * finds by chunk, so that two worlds of one seed can be compared chunk by chunk. Several tests
 * build two worlds in subfolders of the temporary folder to compare generation across chunk-load
 * orders or across edited ground.
 */
package org.teltetia.necrosteam.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.feature.InfrastructureFeature;
import org.teltetia.necrosteam.world.feature.InfrastructureNetworkPlan;
import org.teltetia.necrosteam.world.feature.InfrastructureNetworkPlan.Cell;

class WorldGenerationTest {
    /**
     * Groups are type, name, faction, x, y, z; the name is one token without spaces, while type
     * and faction may hold spaces, so "[Wasteland] POWER OFFLINE name=A faction=B C pos=-12, 64,
     * 300" yields faction "B C" and x -12.
     */
    private static final Pattern LOCATED = Pattern.compile("\\[Wasteland\\] (.+) name=(\\S+) faction=(.+) pos=(-?\\d+), (-?\\d+), (-?\\d+)");

    /** The loot tables of the three styles of scavenger camp. */
    private static final Set<String> CAMPS = Set.of("chests/scavenger_camp", "chests/field_clinic", "chests/hazard_cache");

    @TempDir
    Path world;

    /** What `/wasteland locate` names from the player's position (the player must be an operator). */
    record Located(String type, String name, String faction, BlockPos pos) {
        /** The middle of the site's chunk at platform height, where its builders anchor it. */
        BlockPos anchor() {
            // Clearing the low four bits floors to the chunk's first block even for negatives: x
            // -5 becomes -16 + 8 = -8, and x 37 becomes 32 + 8 = 40.
            return new BlockPos((pos.getX() & ~15) + 8, pos.getY(), (pos.getZ() & ~15) + 8);
        }
    }

    static Located locate(TestServer server, String kind) {
        // Only the first output line is parsed; find allows text before the tag, and a failed
        // match fails the test and shows the line.
        String line = server.run("/wasteland locate " + kind).get(0);
        Matcher m = LOCATED.matcher(line);
        assertTrue(m.find(), line);
        return new Located(m.group(1), m.group(2), m.group(3),
                new BlockPos(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6))));
    }

    static Cell cellOf(BlockPos pos) {
        int size = WastelandConfig.ROAD_CELL_SIZE.get();
        // floorDiv rounds toward negative infinity: with a cell size of 256, x -1 falls in cell -1
        // and x 255 in cell 0.
        return new Cell(Math.floorDiv(pos.getX(), size), Math.floorDiv(pos.getZ(), size));
    }

    /** The settlement nearest to the middle of a road cell, found with /wasteland locate from there. */
    static Located locateIn(TestServer server, Cell cell) {
        int size = WastelandConfig.ROAD_CELL_SIZE.get();
        // The player goes to the cell's centre at y 100; with size 256, cell (1, -1) gives (384,
        // 100, -128). The assertion fails if the nearest settlement lies in a neighbouring cell.
        server.tp(new BlockPos(cell.x() * size + size / 2, 100, cell.z() * size + size / 2));
        Located site = locate(server, "settlement");
        assertEquals(cell, cellOf(site.pos()));
        return site;
    }

    /**
     * The columns of the straight road from one site to the other, outside the two sites' 3x3
     * chunks, at the road's deck height; the player is moved along so that each is loaded.
     */
    static List<BlockPos> roadBetween(TestServer server, BlockPos from, BlockPos to) {
        List<BlockPos> deck = new ArrayList<>();
        // Steps are one block apart along the straight line in the horizontal plane; step <=
        // length includes the far end only when the length reaches it.
        double length = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
        for (int step = 0; step <= length; step++) {
            // The multiplication stays in int before dividing by the double length; from (0, 0) to
            // (3, 4) the length is 5, and step 2 gives x round(1.2) = 1 and z round(1.6) = 2.
            int x = (int) Math.round(from.getX() + (to.getX() - from.getX()) * step / length);
            int z = (int) Math.round(from.getZ() + (to.getZ() - from.getZ()) * step / length);
            // Columns within the 3x3 chunks of either site are skipped.
            if (inSite(x, z, from) || inSite(x, z, to)) continue;
            // The player is teleported only when the column's chunk is not loaded yet, so most
            // steps cost no move.
            if (server.level().getChunkSource().getChunkNow(x >> 4, z >> 4) == null) server.tp(new BlockPos(x, 100, z));
            // Deck height comes from the plan's own projection parameter and roadY, using the two
            // sites' heights.
            double t = InfrastructureNetworkPlan.project(x, z, from.getX(), from.getZ(), to.getX(), to.getZ()).t();
            deck.add(new BlockPos(x, InfrastructureNetworkPlan.roadY(from.getY(), to.getY(), t), z));
        }
        return deck;
    }

    private static boolean inSite(int x, int z, BlockPos site) {
        // True when the column's chunk is at most one chunk from the site's chunk along each axis.
        return Math.abs((x >> 4) - (site.getX() >> 4)) <= 1 && Math.abs((z >> 4) - (site.getZ() >> 4)) <= 1;
    }

    @Test
    void theLocatedSettlementIsBuiltAroundItsManagedSignAndAZombieVillageCountsItsInfected() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run("/op");
            Located yard = locate(server, "settlement");
            server.tp(yard.pos().above(10));
            // The sign stands six blocks north of the anchor, on the platform.
            BlockPos signPos = yard.anchor().offset(0, 0, -6);
            CompoundTag sign = server.level().getBlockEntity(signPos).getPersistentData();
            // The four tags are compared as one list, so a failure shows them all at once.
            assertEquals(List.of(yard.name(), yard.faction(), yard.type(), "survivor"), List.of(sign.getString("WastelandRoadDestination"),
                    sign.getString("WastelandRoadSubtitle"), sign.getString("WastelandRoadStatus"), sign.getString("WastelandPopulationKind")));
            int population = sign.getInt("WastelandPopulationCount");
            // An ordinary settlement is a managed city but not a megacity, and its count equals
            // its target.
            assertTrue(population > 0 && sign.getBoolean("WastelandCityManaged") && !sign.getBoolean("WastelandCityMegacity"));
            assertEquals(population, sign.getInt("WastelandCityTargetPopulation"));
            // The archetype is the type with spaces turned to underscores: "POWER OFFLINE" becomes
            // "POWER_OFFLINE".
            assertEquals(yard.type().replace(' ', '_'), sign.getString("WastelandCityArchetype"));
            // The platform is levelled at the located height (here over a lake), the sign stands on it.
            BlockState ground = server.level().getBlockState(yard.pos().below());
            // The block under the located position must be solid ground, neither air nor fluid.
            assertTrue(!ground.isAir() && ground.getFluidState().isEmpty(), ground::toString);
            assertTrue(server.level().getBlockState(signPos.below()).is(Blocks.PACKED_MUD));

            server.tp(new BlockPos(1747, 100, -1313)); // near a zombie village at seed 42
            Located village = locate(server, "settlement");
            assertEquals("POWER OFFLINE", village.type());
            server.tp(village.pos().above(10));
            // The village's sign stands at the same offset from its anchor as any other
            // settlement's.
            CompoundTag infected = server.level().getBlockEntity(village.anchor().offset(0, 0, -6)).getPersistentData();
            assertEquals(List.of(village.name(), "QUARANTINE", "infected"), List.of(infected.getString("WastelandRoadDestination"),
                    infected.getString("WastelandRoadSubtitle"), infected.getString("WastelandPopulationKind")));
            assertTrue(infected.getInt("WastelandPopulationCount") > 0);
            // Infected villages are not marked as managed cities at all: the key is absent.
            assertFalse(infected.contains("WastelandCityManaged"));
        }
    }

    @Test
    void theLocatedMegacityIsWalledAllRoundWithTowersAndGatesWhoseButtonsOpenTheirDoors() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run("/op");
            Located city = locate(server, "megacity");
            // Teleporting 30 above loads the city's chunks around it.
            server.tp(city.pos().above(30));
            ServerLevel level = server.level();
            CompoundTag civic = level.getBlockEntity(city.anchor().offset(0, 0, -6)).getPersistentData();
            assertEquals(List.of(city.name(), "PROTECTED MEGACITY", "FORTRESS_MEGACITY"), List.of(civic.getString("WastelandRoadDestination"),
                    civic.getString("WastelandRoadStatus"), civic.getString("WastelandCityArchetype")));
            assertTrue(civic.getBoolean("WastelandCityManaged") && civic.getBoolean("WastelandCityMegacity"));
            assertEquals(WastelandConfig.MEGACITY_POPULATION.get(), civic.getInt("WastelandCityTargetPopulation"));

            // Three blocks in from the edge of the 7x7 chunks, the wall closes the city at foot
            // level but for the four gates' door pairs; a tower stands on each corner.
            int low = -56 + 3, high = 55 - 3;
            Set<BlockPos> doors = new HashSet<>();
            Set<BlockPos> buttons = new HashSet<>();
            // Each of the four walks starts at a different corner and runs 105 blocks, so together
            // they cover every block of the ring exactly once.
            for (int i = 0; i < high - low; i++) {
                for (BlockPos ring : List.of(city.anchor().offset(low + i, 0, low), city.anchor().offset(high, 0, low + i),
                        city.anchor().offset(high - i, 0, high), city.anchor().offset(low, 0, high - i))) {
                    BlockState state = level.getBlockState(ring);
                    // Every ring block must be non-air; doors are the only openings.
                    assertFalse(state.isAir(), ring::toString);
                    if (state.is(Blocks.IRON_DOOR)) doors.add(ring);
                    for (Direction side : Direction.Plane.HORIZONTAL) {
                        // Buttons are looked for one block up on each horizontal neighbour of the
                        // ring; the set removes duplicates found from adjacent ring blocks.
                        if (level.getBlockState(ring.above().relative(side)).is(Blocks.STONE_BUTTON)) buttons.add(ring.above().relative(side));
                    }
                }
            }
            // Eight lower door halves: four gates with a pair of doors each.
            assertEquals(8, doors.size(), doors::toString);
            for (int[] corner : new int[][] {{low + 1, low + 1}, {high - 1, low + 1}, {low + 1, high - 1}, {high - 1, high - 1}}) {
                // Each tower is detected by a sea lantern 19 blocks up, one block inside its
                // corner of the wall.
                assertTrue(level.getBlockState(city.anchor().offset(corner[0], 19, corner[1])).is(Blocks.SEA_LANTERN));
            }
            // Each of the 16 buttons beside the gates opens the door next to it, until it releases.
            assertEquals(16, buttons.size());
            for (BlockPos button : buttons) {
                BlockState state = level.getBlockState(button);
                ((ButtonBlock) state.getBlock()).press(state, level, button);
                // Exactly one door, with both its halves, must be open, so each button drives only
                // its own door.
                assertEquals(1, doors.stream().filter(door -> level.getBlockState(door).getValue(DoorBlock.OPEN)
                        && level.getBlockState(door.above()).getValue(DoorBlock.OPEN)).count(), button::toString);
                // 25 ticks outlast a stone button's press, so every door is closed again before
                // the next button is tried.
                server.run("/tick step 25");
                assertTrue(doors.stream().noneMatch(door -> level.getBlockState(door).getValue(DoorBlock.OPEN)));
            }
        }
    }

    @Test
    void aRoadJoinsTheLocatedSettlementToItsParentCellsAcrossEveryChunkSeam() {
        try (TestServer server = new TestServer(world, 42L)) {
            server.run("/op");
            BlockPos from = locate(server, "settlement").pos();
            // locateIn also checks that the found settlement lies in the parent cell.
            BlockPos to = locateIn(server, InfrastructureNetworkPlan.parent(cellOf(from), 42L)).pos();
            List<BlockPos> deck = roadBetween(server, from, to);
            // More than 400 deck columns must lie outside the two sites' chunks.
            assertTrue(deck.size() > 400, "road length " + deck.size());
            for (BlockPos pos : deck) {
                BlockState surface = server.level().getBlockState(pos);
                // The deck may be any of the three concretes, and the block above each column must
                // be air.
                assertTrue(surface.is(Blocks.GRAY_CONCRETE) || surface.is(Blocks.YELLOW_CONCRETE) || surface.is(Blocks.LIGHT_GRAY_CONCRETE),
                        () -> pos + " " + surface);
                assertTrue(server.level().getBlockState(pos.above()).isAir(), pos::toString);
            }
        }
    }

    /** Per loaded chunk, where each small feature shows: its dead tree, oasis, radioactive waste, camp chest (by loot table). */
    private static Map<ChunkPos, Map<String, BlockPos>> survey(TestServer server) {
        Map<ChunkPos, Map<String, BlockPos>> found = new HashMap<>();
        // Five teleports at x 64, 192, 320, 448 and 576; each time every loaded chunk is scanned,
        // and chunks seen before are rescanned into the same map.
        for (int square = 0; square < 5; square++) {
            server.tp(new BlockPos(64 + 128 * square, 100, 64));
            for (LevelChunk chunk : server.level().getChunkSource().loadedChunks()) {
                Map<String, BlockPos> features = found.computeIfAbsent(chunk.getPos(), pos -> new HashMap<>());
                BlockPos corner = new BlockPos(chunk.getPos().getMinBlockX(), 0, chunk.getPos().getMinBlockZ());
                // One index covers y 40 to 99 over the chunk: i 300 gives x 12, z 2, y 41.
                for (int i = 0; i < 16 * 16 * 60; i++) {
                    BlockPos pos = corner.offset(i & 15, 40 + i / 256, (i >> 4) & 15);
                    BlockState state = server.level().getBlockState(pos);
                    // A tree counts only on the chunk's corner column and an oasis only at (3, 1);
                    // the highest such block is kept.
                    if (pos.getX() == corner.getX() && pos.getZ() == corner.getZ() && state.is(Blocks.STRIPPED_OAK_LOG)) features.put("tree", pos);
                    if (pos.getX() == corner.getX() + 3 && pos.getZ() == corner.getZ() + 1 && state.is(Blocks.SUGAR_CANE)) features.put("oasis", pos);
                    // For waste the lowest block found is kept.
                    if (state.is(WastelandContent.RADIOACTIVE_WASTE.get())) features.putIfAbsent("waste", pos);
                    if (state.is(Blocks.CHEST) && server.level().getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
                        // A camp is keyed by its chest's loot table path, for example
                        // "chests/field_clinic".
                        features.put(chest.getLootTable().location().getPath(), pos);
                    }
                }
            }
        }
        return found;
    }

    private static boolean camp(Map<String, BlockPos> features) {
        return features.keySet().stream().anyMatch(CAMPS::contains);
    }

    /** A chunk whose features pass the test, away from the chunks loaded at the spawn on login. */
    private static ChunkPos find(Map<ChunkPos, Map<String, BlockPos>> survey, Predicate<Map<String, BlockPos>> test) {
        // Only chunks with x above 8 qualify; orElseThrow fails the test if none match.
        return survey.entrySet().stream().filter(entry -> entry.getKey().x > 8 && test.test(entry.getValue()))
                .map(Map.Entry::getKey).findFirst().orElseThrow();
    }

    /** The top terrain block of a column of the chunk. */
    private static BlockPos ground(ServerLevel level, ChunkPos chunk, int dx, int dz) {
        int x = chunk.getMinBlockX() + dx;
        int z = chunk.getMinBlockZ() + dz;
        // The worldgen surface height is one above the top block, hence the minus 1.
        return new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1, z);
    }

    private static boolean has(Holder<Biome> biome, String... names) {
        // Only the path of the biome key is compared, so the namespace is ignored; an unbound
        // holder throws.
        return List.of(names).contains(biome.unwrapKey().orElseThrow().location().getPath());
    }

    @Test
    void smallFeaturesGrowInTheirBiomesAtTheirRarityAndNeverOnGroundTheyRefuse() {
        // Both worlds get the same config, so the final comparison differs only by the edited
        // ground.
        String config = "[worldgen]\noasisRarity = 8\ndeadTreeRarity = 1\ncontaminatedSiteRarity = 4\nscavengerCampRarity = 8\n"
                + "[infrastructure]\nenabled = false\n";
        TestServer.config(world.resolve("first"), config);
        TestServer.config(world.resolve("second"), config);
        Map<ChunkPos, Map<String, BlockPos>> first;
        try (TestServer server = new TestServer(world.resolve("first"), 42L)) {
            first = survey(server);
            ServerLevel level = server.level();
            Set<String> camps = new HashSet<>();
            int refusedTrees = 0;
            for (var entry : first.entrySet()) {
                BlockPos corner = new BlockPos(entry.getKey().getMinBlockX(), 0, entry.getKey().getMinBlockZ());
                Holder<Biome> biome = level.getBiome(corner.offset(8, 0, 8));
                Map<String, BlockPos> features = entry.getValue();
                // At rarity 1 every forest and mountain chunk grows a dead tree on its corner,
                // unless that corner is under water.
                int ground = level.getChunkSource().getGenerator().getBaseHeight(corner.getX(), corner.getZ(),
                        Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState()) - 1;
                boolean wet = level.getBlockState(corner.offset(0, ground, 0)).is(Blocks.WATER);
                refusedTrees += wet && has(biome, "forest", "mountains") ? 1 : 0;
                // A tree grows exactly in forest and mountain chunks whose corner is dry.
                assertEquals(has(biome, "forest", "mountains") && !wet, features.containsKey("tree"), corner::toString);
                assertTrue(!features.containsKey("oasis") || has(biome, "desert"), corner::toString);
                // Waste appears only beside a camp or in city and apocalypse biomes.
                assertTrue(!features.containsKey("waste") || camp(features) || has(biome, "city", "apocalypse"), corner::toString);
                features.keySet().stream().filter(CAMPS::contains).forEach(camps::add);
            }
            // At least one water-refused tree shows the dry rule ran, and all three camp styles
            // must have appeared.
            assertTrue(refusedTrees > 0);
            assertEquals(CAMPS, camps);
        }
        // In a second world of the same seed, one chunk of each other feature gets ground it refuses
        // before it loads: water under the oasis, stone bricks in the contaminated disc and under the camp.
        ChunkPos oasis = find(first, features -> features.containsKey("oasis"));
        ChunkPos site = find(first, features -> features.containsKey("waste") && !camp(features));
        ChunkPos camp = find(first, WorldGenerationTest::camp);
        Map<ChunkPos, Map<String, BlockPos>> second;
        try (TestServer server = new TestServer(world.resolve("second"), 42L)) {
            ServerLevel level = server.level();
            // The oasis chunk's corner top block becomes water, the waste block found in the first
            // world becomes stone bricks, and so does the ground at the camp chunk's middle.
            level.setBlock(ground(level, oasis, 0, 0), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(first.get(site).get("waste"), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(ground(level, camp, 8, 8), Blocks.STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
            second = survey(server);
        }
        assertFalse(second.get(oasis).containsKey("oasis"));
        assertFalse(second.get(site).containsKey("waste"));
        assertFalse(camp(second.get(camp)));
        // Everywhere else the same seed grew the same features again.
        for (ChunkPos spoiled : List.of(oasis, site, camp)) {
            // Spoiled chunks are dropped from both maps before the whole surveys must match.
            first.remove(spoiled);
            second.remove(spoiled);
        }
        assertEquals(first, second);
    }

    @Test
    void everyCellsParentsLeadToTheRootOneStepAtATime() {
        int xSteps = 0;
        int zSteps = 0;
        for (long seed : new long[] {1L, 42L}) {
            for (int x = -8; x <= 8; x++) {
                for (int z = -8; z <= 8; z++) {
                    Cell cell = new Cell(x, z);
                    int steps = 0;
                    // The walk goes up until parent returns null; each step changes exactly one
                    // coordinate by one.
                    for (Cell parent; (parent = InfrastructureNetworkPlan.parent(cell, seed)) != null; cell = parent, steps++) {
                        assertEquals(1, Math.abs(parent.x() - cell.x()) + Math.abs(parent.z() - cell.z()), cell::toString);
                        // On an axis only one step shortens the distance, so only cells off the
                        // axes count toward the choice.
                        if (cell.x() != 0 && cell.z() != 0) {
                            xSteps += parent.x() != cell.x() ? 1 : 0;
                            zSteps += parent.z() != cell.z() ? 1 : 0;
                        }
                    }
                    // The walk ends at the root; with |x| + |z| steps, every step moves closer to
                    // it: (2, -3) takes 5.
                    assertEquals(new Cell(0, 0), cell);
                    assertEquals(Math.abs(x) + Math.abs(z), steps);
                }
            }
        }
        // Off the axes the seed's hash picks either step.
        assertTrue(xSteps > 100 && zSteps > 100, xSteps + " / " + zSteps);
    }

    @Test
    void settlementsAreSitedOnFlatterGroundThanTheMiddlesOfTheirCells() {
        try (TestServer server = new TestServer(world, 42L)) {
            ServerLevel level = server.level();
            int size = WastelandConfig.ROAD_CELL_SIZE.get();
            int chosen = 0;
            int middles = 0;
            for (int cellX = -3; cellX <= 3; cellX++) {
                for (int cellZ = -3; cellZ <= 3; cellZ++) {
                    BlockPos middle = new BlockPos(cellX * size + size / 2, 0, cellZ * size + size / 2);
                    InfrastructureFeature.LocatedSettlement site = InfrastructureFeature.locateNearest(level, middle, false);
                    if (!cellOf(site.pos()).equals(new Cell(cellX, cellZ))) continue;
                    // Only cells whose nearest settlement lies in the cell itself are counted.
                    chosen += site.terrainRange();
                    // The natural height spread over a compact site's footprint: its middle and corners.
                    int min = Integer.MAX_VALUE;
                    int max = Integer.MIN_VALUE;
                    // The natural height is read at the cell's centre and at four corners 21
                    // blocks off in each direction.
                    for (int[] offset : new int[][] {{0, 0}, {-21, -21}, {21, -21}, {-21, 21}, {21, 21}}) {
                        int height = level.getChunkSource().getGenerator().getBaseHeight(middle.getX() + offset[0], middle.getZ() + offset[1],
                                Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
                        min = Math.min(min, height);
                        max = Math.max(max, height);
                    }
                    middles += max - min;
                }
            }
            // The sites' summed terrain range must be under a quarter of the middles': 30 against
            // 150 passes, since 120 < 150.
            assertTrue(chosen * 4 < middles, chosen + " against " + middles);
        }
    }

    @Test
    void theSameSeedBuildsTheSameSettlementWhicheverWayItsChunksAreLoaded() {
        List<String> first;
        BlockPos site;
        try (TestServer server = new TestServer(world.resolve("first"), 42L)) {
            server.run("/op");
            site = locate(server, "settlement").pos();
            server.tp(site.above(10));
            first = blocksAround(server.level(), site);
        }
        try (TestServer server = new TestServer(world.resolve("second"), 42L)) {
            // The second world first loads chunks 80 and 60 blocks away, so the site's chunks
            // generate in a different order.
            server.tp(site.offset(80, 10, 60));
            server.tp(site.above(10));
            List<String> second = blocksAround(server.level(), site);
            // Blocks are compared one by one so a failure names the first differing position; both
            // lists come from the same loop and have equal length.
            for (int i = 0; i < first.size(); i++) assertEquals(first.get(i), second.get(i));
        }
    }

    /** Every block (and block entity's data) of the 3x3 chunks around a site, y 40 to 99. */
    private static List<String> blocksAround(ServerLevel level, BlockPos site) {
        List<String> blocks = new ArrayList<>();
        // The corner is one chunk west and north of the site's chunk, giving a 48x48 square of 3x3
        // chunks.
        BlockPos corner = new BlockPos((site.getX() & ~15) - 16, 40, (site.getZ() & ~15) - 16);
        for (int i = 0; i < 48 * 48 * 60; i++) {
            // i 2400 gives x 0, z 2, y 41: x varies fastest, then z, then height.
            BlockPos pos = corner.offset(i % 48, i / (48 * 48), i / 48 % 48);
            BlockEntity entity = level.getBlockEntity(pos);
            // Block entities add their full saved data, so contents such as signs and chests are
            // compared too.
            blocks.add(pos.toShortString() + " " + level.getBlockState(pos) + (entity == null ? "" : entity.saveWithFullMetadata(level.registryAccess())));
        }
        return blocks;
    }
}
