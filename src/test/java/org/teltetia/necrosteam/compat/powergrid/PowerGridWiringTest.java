/*
 * Checks, with the Power Grid mod loaded, how generated and hand-placed poles, fixtures, city
 * power cores and junctions get wired once their chunks load and the server ticks. Helpers place
 * poles on the ground, unload and reload chunks by teleporting away and back, and read wires and
 * block entity data. One test scans a generated world at seed 42; the others build small setups on
 * a flat world and check broken and unmaintained spans, the pace of fixture wiring, one-time
 * battery charging, and how junctions join lines and record their network edge once.
 */
package org.teltetia.necrosteam.compat.powergrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.patryk3211.powergrid.electricity.wire.HangingWireEntity;
import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat.PoleNodes;
import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.world.SettlementNetworkData;
import org.teltetia.necrosteam.world.WastelandWorldData;
import org.teltetia.necrosteam.world.feature.PowerLineGenerator;

/** The mod's grid with the Power Grid stand-in loaded (every server of this class asks for it). */
class PowerGridWiringTest {
    @TempDir
    Path world;

    /**
     * A flat world puts every hand-placed pole on the same even surface, and the last argument
     * loads Power Grid.
     */
    private static TestServer flat(Path world) {
        return new TestServer(world, 1L, "Tester", "minecraft:flat", true);
    }

    /** A pole on the ground at x, z; lanes on the X axis, fixture (if any) on its north side. */
    private static PoleNodes pole(ServerLevel level, int x, int z, long line, int index, boolean broken,
            boolean fixture, boolean bulb, boolean maintained) {
        // The WORLD_SURFACE_WG heightmap gives the first free block of the column, so the pole
        // base stands on the ground.
        BlockPos base = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, new BlockPos(x, 0, z));
        // line and index order the poles of one line; the broken, fixture, bulb and maintained
        // flags are passed through unchanged.
        return PowerGridCompat.placeTransmissionPole(level, base, Direction.Axis.X, Direction.NORTH, line, index,
                broken, fixture, bulb, maintained, null);
    }

    /** Unloads the chunks around the player and loads them again (ChunkEvent.Unload, Load), then ticks. */
    private static void reload(TestServer server, int ticks) {
        BlockPos home = server.player().blockPosition();
        // 3000 blocks away is far outside the loaded area, so the chunks at home unload; returning
        // loads them again, and the ticks let the queued wiring run.
        server.run("/tp 3000 0 3000");
        server.tp(home);
        server.run("/tick step " + ticks);
    }

    private static boolean wired(ServerLevel level, BlockPos a, BlockPos b) {
        // Only terminal 0 at each end is checked, which is how spans between connectors are wired.
        return PowerGridCompat.wireExists(level, a, 0, b, 0);
    }

    private static CompoundTag own(ServerLevel level, BlockPos pos) {
        // saveCustomOnly gives the block entity's own saved fields, such as Bulb, Energy and
        // Burned, rather than its persistent data.
        return level.getBlockEntity(pos).saveCustomOnly(level.registryAccess());
    }

    private static boolean is(ServerLevel level, BlockPos pos, String block) {
        // orElseThrow fails the test if the powergrid block is not registered.
        return level.getBlockState(pos).is(BuiltInRegistries.BLOCK.getOptional(
                ResourceLocation.fromNamespaceAndPath("powergrid", block)).orElseThrow());
    }

    @Test
    void theGeneratedGridIsWiredAfterItsChunksLoad() {
        try (TestServer server = new TestServer(world, 42L, "Tester", null, true)) {
            ServerLevel level = server.level();
            BlockPos bunkerFixture = WastelandWorldData.get(level).bunkerCenter().above(3);
            // The bunker's fixture three blocks above its centre exists from generation but
            // carries no bulb.
            assertTrue(is(level, bunkerFixture, "light_fixture"));
            assertFalse(own(level, bunkerFixture).contains("Bulb"));

            server.tp(new BlockPos(-240, 63, -136)); // the INDUSTRIAL YARD at seed 42, with a line to the road network
            // 400 ticks give the load handlers time to wire everything around the yard.
            server.run("/tick step 400");
            // Nodes are keyed by line, index and lane, and junction ports by junction x, z and
            // lane, so ports meeting at one junction share a list.
            Map<List<Long>, BlockEntity> nodes = new HashMap<>();
            Map<List<Integer>, List<BlockEntity>> junctions = new HashMap<>();
            List<CompoundTag> fixtures = new ArrayList<>();
            List<BlockEntity> sources = new ArrayList<>();
            CompoundTag sign = null;
            // Every block entity in a loaded chunk is sorted by the markers in its persistent
            // data; each fixture and power source is also checked on the spot.
            for (LevelChunk chunk : level.getChunkSource().loadedChunks()) {
                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    CompoundTag data = entity.getPersistentData();
                    if (data.contains(PowerGridCompat.NODE_LINE)) {
                        nodes.put(List.of(data.getLong(PowerGridCompat.NODE_LINE), (long) data.getInt(PowerGridCompat.NODE_INDEX),
                                (long) data.getInt(PowerGridCompat.NODE_LANE)), entity);
                    }
                    if (data.contains(PowerLineGenerator.JUNCTION_X)) {
                        junctions.computeIfAbsent(List.of(data.getInt(PowerLineGenerator.JUNCTION_X), data.getInt(PowerLineGenerator.JUNCTION_Z),
                                data.getInt(PowerGridCompat.NODE_LANE)), key -> new ArrayList<>()).add(entity);
                    }
                    if (data.getBoolean(PowerGridCompat.FIXTURE_MARKER)) {
                        fixtures.add(data);
                        BlockPos pos = entity.getBlockPos();
                        // Fixture terminal 0 must be wired to node A and terminal 1 to node B, and
                        // the fixture must hold a bulb.
                        assertTrue(PowerGridCompat.wireExists(level, BlockPos.of(data.getLong(PowerGridCompat.FIXTURE_NODE_A)), 0, pos, 0));
                        assertTrue(PowerGridCompat.wireExists(level, BlockPos.of(data.getLong(PowerGridCompat.FIXTURE_NODE_B)), 0, pos, 1));
                        assertTrue(own(level, pos).contains("Bulb"));
                    }
                    if (data.getBoolean(PowerGridCompat.SOURCE_MARKER)) {
                        sources.add(entity);
                        BlockPos pos = entity.getBlockPos();
                        // Source terminal 0 goes to node A and terminal 1 to node B, and a battery
                        // must hold exactly 6500 energy.
                        assertTrue(PowerGridCompat.wireExists(level, pos, 0, BlockPos.of(data.getLong(PowerGridCompat.SOURCE_NODE_A)), 0));
                        assertTrue(PowerGridCompat.wireExists(level, pos, 1, BlockPos.of(data.getLong(PowerGridCompat.SOURCE_NODE_B)), 0));
                        if (is(level, pos, "battery")) {
                            assertEquals(6500.0D, own(level, pos).getDouble("Energy"));
                        }
                    }
                    if (data.getBoolean("WastelandCityManaged")) {
                        sign = data;
                    }
                }
            }
            int spans = 0;
            for (Map.Entry<List<Long>, BlockEntity> node : nodes.entrySet()) {
                List<Long> key = node.getKey();
                // A span is counted only when the next index of the same line and lane is also
                // loaded, and it needs both a wire and NODE_CONNECTED_PREV on the later node.
                BlockEntity next = nodes.get(List.of(key.get(0), key.get(1) + 1, key.get(2)));
                if (next != null) {
                    spans++;
                    assertTrue(wired(level, node.getValue().getBlockPos(), next.getBlockPos()));
                    assertTrue(next.getPersistentData().getBoolean(PowerGridCompat.NODE_CONNECTED_PREV));
                }
            }
            int joins = 0;
            for (List<BlockEntity> ports : junctions.values()) {
                for (BlockEntity a : ports) {
                    for (BlockEntity b : ports) {
                        // The strict comparison counts each pair of ports once and skips ports of
                        // the same line, so joins counts only links between different lines.
                        if (a.getPersistentData().getLong(PowerGridCompat.NODE_LINE) < b.getPersistentData().getLong(PowerGridCompat.NODE_LINE)) {
                            joins++;
                            assertTrue(wired(level, a.getBlockPos(), b.getBlockPos()));
                        }
                    }
                }
            }
            // The yard's bus (core and two poles), its road line, and the line joining the bus at the centre pole.
            assertEquals(List.of(6, 2, 3, 6), List.of(spans, joins, fixtures.size(), sources.size()));
            // The yard's line to the road network is recorded as exactly one settlement network
            // edge.
            assertEquals(1, SettlementNetworkData.get(level).edgeCount());
            assertTrue(sign.getBoolean("WastelandCitySolarInstalled"));

            BlockPos connector = nodes.values().iterator().next().getBlockPos();
            String shown = String.join("\n", server.run("/data get block " + connector.getX() + " " + connector.getY() + " " + connector.getZ()));
            // The node data must show up through the ordinary /data command, beside the
            // heavy_wire_connector block id.
            assertTrue(shown.contains("powergrid:heavy_wire_connector") && shown.contains(PowerGridCompat.NODE_LINE), shown);
        }
    }

    @Test
    void brokenSpansStayUnwiredAndOnlyMaintainedSpansAreRewiredWhenTheirWireIsGone() {
        try (TestServer server = flat(world)) {
            ServerLevel level = server.level();
            PoleNodes broken = pole(level, -40, -30, 1L, 0, true, false, false, true);
            PoleNodes brokenNext = pole(level, -20, -30, 1L, 1, false, false, false, true);
            PoleNodes kept = pole(level, -35, 0, 2L, 0, false, false, false, true);
            PoleNodes keptNext = pole(level, 35, 0, 2L, 1, false, false, false, true); // a 70-block span
            PoleNodes loose = pole(level, -40, 30, 3L, 0, false, false, false, false);
            PoleNodes looseNext = pole(level, -20, 30, 3L, 1, false, false, false, false);
            reload(server, 60);
            // The broken span is never wired, while the long span and the unmaintained span are
            // both wired on first load.
            assertFalse(wired(level, broken.laneA(), brokenNext.laneA()) || wired(level, broken.laneB(), brokenNext.laneB()));
            assertTrue(wired(level, kept.laneA(), keptNext.laneA()) && wired(level, kept.laneB(), keptNext.laneB()));
            assertTrue(wired(level, loose.laneA(), looseNext.laneA()) && wired(level, loose.laneB(), looseNext.laneB()));

            // The hanging wires at lane A of the maintained and the unmaintained first poles are
            // discarded.
            level.getEntitiesOfClass(HangingWireEntity.class, new AABB(kept.laneA())).forEach(Entity::discard);
            level.getEntitiesOfClass(HangingWireEntity.class, new AABB(loose.laneA())).forEach(Entity::discard);
            reload(server, 60);
            // After reloading only the maintained span gets its wire back; the unmaintained one
            // stays bare and the broken one still has none.
            assertTrue(wired(level, kept.laneA(), keptNext.laneA()));
            assertFalse(wired(level, loose.laneA(), looseNext.laneA()));
            assertFalse(wired(level, broken.laneA(), brokenNext.laneA()));
        }
    }

    @Test
    void aFixtureIsWiredOneSidePerPollAndItsBulbFittedOnce() {
        try (TestServer server = flat(world)) {
            ServerLevel level = server.level();
            PoleNodes nodes = pole(level, 0, 20, 5L, 0, false, true, true, true);
            BlockPos lit = nodes.fixture();
            // The second pole is broken and unmaintained, with a fixture but no bulb.
            BlockPos dark = pole(level, 20, 20, 6L, 0, true, true, false, false).fixture();
            // Twenty polls of warm-up, then node A on the first call and node B on the next.
            reload(server, 21);
            assertTrue(PowerGridCompat.wireExists(level, nodes.laneA(), 0, lit, 0));
            // One tick after the warm-up, node B is not yet wired.
            assertFalse(PowerGridCompat.wireExists(level, nodes.laneB(), 0, lit, 1));
            // The bulb is fitted together with the first side.
            assertEquals("powergrid:lv_light_bulb", own(level, lit).getString("Bulb"));
            server.run("/tick step 1");
            assertTrue(PowerGridCompat.wireExists(level, nodes.laneB(), 0, lit, 1));
            server.run("/tick step 5");
            // Five ticks later even the broken pole's fixture has its B side marked wired, yet no
            // bulb is fitted because none was asked for.
            assertTrue(level.getBlockEntity(dark).getPersistentData().getBoolean(PowerGridCompat.FIXTURE_WIRED_B));
            assertFalse(own(level, dark).contains("Bulb"));

            // A bulb that burned out since is left as it is when the chunk loads again.
            CompoundTag burned = own(level, lit);
            burned.putBoolean("Burned", true);
            // The Burned flag is loaded into the block entity itself, as a burned-out bulb would
            // set it.
            level.getBlockEntity(lit).loadCustomOnly(burned, level.registryAccess());
            reload(server, 60);
            assertTrue(own(level, lit).getBoolean("Burned"));
            // The fixture's block still has exactly two live entities touching it after the
            // reload, so loading again added none.
            assertEquals(2, level.getEntities((Entity) null, new AABB(lit), Entity::isAlive).size());
        }
    }

    @Test
    void aCityBatteryIsChargedOnceAndEverySourceIsWiredToTheBus() {
        try (TestServer server = flat(world)) {
            ServerLevel level = server.level();
            BlockPos base = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE_WG, new BlockPos(8, 0, 8));
            PowerGridCompat.PowerCore core = PowerGridCompat.placeCityPowerCore(level, base, 9L);
            // Seed 9 gives this core six power sources.
            assertEquals(6, core.sourceCount());
            reload(server, 100);
            // Four sources stand one block up at z + 4 and x -3, -1, 1, 3; two stand at ground
            // level at z - 3, the last being the battery.
            List<BlockPos> sources = List.of(base.offset(-3, 1, 4), base.offset(-1, 1, 4), base.offset(1, 1, 4),
                    base.offset(3, 1, 4), base.offset(-1, 0, -3), base.offset(1, 0, -3));
            for (BlockPos source : sources) {
                assertTrue(PowerGridCompat.wireExists(level, source, 0, core.laneA(), 0), source.toShortString());
                assertTrue(PowerGridCompat.wireExists(level, source, 1, core.laneB(), 0), source.toShortString());
            }
            BlockPos battery = sources.get(5);
            assertEquals(6500.0D, own(level, battery).getDouble("Energy"));

            CompoundTag drained = own(level, battery);
            // Draining the battery to 100 and reloading shows the 6500 charge is given once, not
            // on every load.
            drained.putDouble("Energy", 100.0D);
            level.getBlockEntity(battery).loadCustomOnly(drained, level.registryAccess());
            reload(server, 100);
            assertEquals(100.0D, own(level, battery).getDouble("Energy"));
        }
    }

    @Test
    void aJunctionJoinsDifferentLinesOnlyAndRecordsEachEdgeOnce() {
        try (TestServer server = flat(world)) {
            ServerLevel level = server.level();
            PoleNodes west = pole(level, -30, 0, 11L, 0, false, false, false, true);
            PoleNodes east = pole(level, 30, 0, 11L, 2, false, false, false, true);
            PoleNodes incoming = pole(level, 0, 30, 12L, 0, false, false, false, true);
            // All six ports are tagged with junction (4, 4) so they gather in one group; only the
            // incoming ports carry the edge's start and end.
            for (BlockPos port : List.of(west.laneA(), west.laneB(), east.laneA(), east.laneB(), incoming.laneA(), incoming.laneB())) {
                CompoundTag data = level.getBlockEntity(port).getPersistentData();
                data.putInt(PowerLineGenerator.JUNCTION_X, 4);
                data.putInt(PowerLineGenerator.JUNCTION_Z, 4);
                if (port.equals(incoming.laneA()) || port.equals(incoming.laneB())) {
                    data.putInt(PowerLineGenerator.EDGE_START_X, -1);
                    data.putInt(PowerLineGenerator.EDGE_START_Z, 0);
                    data.putInt(PowerLineGenerator.EDGE_END_X, 900);
                    data.putInt(PowerLineGenerator.EDGE_END_Z, 0);
                }
            }
            reload(server, 60);
            // Each incoming lane joins the same lane of both west and east.
            assertTrue(wired(level, incoming.laneA(), west.laneA()) && wired(level, incoming.laneA(), east.laneA()));
            assertTrue(wired(level, incoming.laneB(), west.laneB()) && wired(level, incoming.laneB(), east.laneB()));
            // Ports of the same line are never joined, and lane A is never joined to lane B.
            assertFalse(wired(level, west.laneA(), east.laneA()) || wired(level, incoming.laneA(), west.laneB()));

            // The edge is keyed by the incoming line id 12.
            SettlementNetworkData.NetworkEdge edge = SettlementNetworkData.get(level).edges().get(12L);
            int size = WastelandConfig.ROAD_CELL_SIZE.get();
            // The end x of 900 is stored as a cell, 900 divided by the road cell size; with a size
            // of 300 that is cell 3.
            assertEquals(List.of(-1, 0, 900 / size, 0), List.of(edge.fromCellX(), edge.fromCellZ(), edge.toCellX(), edge.toCellZ()));
            for (BlockPos port : List.of(incoming.laneA(), incoming.laneB())) {
                // Moving the recorded end to 5000 and reloading must not add a second edge or
                // overwrite the first.
                level.getBlockEntity(port).getPersistentData().putInt(PowerLineGenerator.EDGE_END_X, 5000);
            }
            reload(server, 5);
            assertEquals(1, SettlementNetworkData.get(level).edgeCount());
            assertEquals(900, SettlementNetworkData.get(level).edges().get(12L).endX());
        }
    }
}
