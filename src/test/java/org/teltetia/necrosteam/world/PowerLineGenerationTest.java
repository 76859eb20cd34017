/*
 * Checks that the road from a located settlement to the settlement in its parent road cell carries
 * a power line, whose poles are marked in block-entity persistent data. The test finds both ends
 * with the helpers of WorldGenerationTest and walks the road's columns. It scans each chunk within
 * one chunk of a column once, grouping this line's connectors by pole index and lane. It then
 * requires an unbroken run of at least eleven poles, each with lanes 0 and 1. Only the first and
 * last pole may carry junction data, naming the child and parent cells and the road's two
 * endpoints.
 */
package org.teltetia.necrosteam.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;
import org.teltetia.necrosteam.world.feature.InfrastructureNetworkPlan;
import org.teltetia.necrosteam.world.feature.InfrastructureNetworkPlan.Cell;
import org.teltetia.necrosteam.world.feature.PowerLineGenerator;

/** With Power Grid loaded, a maintained power line follows each road between two cells. */
class PowerLineGenerationTest {
    @TempDir
    Path world;

    @Test
    void theRoadToTheParentCellCarriesAPowerLineWhoseEndPolesNameBothCells() {
        // The 42L passed to parent and lineId below repeats the value given here.
        try (TestServer server = new TestServer(world, 42L, "Tester", null, true)) {
            // The locate command answers only an operator, as Located's contract states.
            server.run("/op");
            BlockPos from = WorldGenerationTest.locate(server, "settlement").pos();
            Cell child = WorldGenerationTest.cellOf(from);
            Cell parent = InfrastructureNetworkPlan.parent(child, 42L);
            BlockPos to = WorldGenerationTest.locateIn(server, parent).pos();
            List<BlockPos> road = WorldGenerationTest.roadBetween(server, from, to);

            // The connectors of the line's poles, by pole number: two lanes on each pole.
            long line = InfrastructureNetworkPlan.lineId(42L, child);
            // TreeMap keeps pole indices sorted for a readable failure message; the checks below
            // need keys 0 to size-1 with no gap, since a missing index makes lanes.get return null
            // and fail.
            Map<Integer, Set<Integer>> lanes = new TreeMap<>();
            Map<Integer, CompoundTag> ends = new TreeMap<>();
            // Chunk coordinates are packed with BlockPos.asLong at y 0, so each chunk is read once
            // however many road columns share it or border it.
            Set<Long> chunks = new HashSet<>();
            for (BlockPos pos : road) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Shifting by 4 gives the chunk coordinate, and dx, dz widen it to a 3x3
                        // block: x 100 lies in chunk 6, so chunks 5 to 7 are scanned.
                        if (!chunks.add(BlockPos.asLong((pos.getX() >> 4) + dx, 0, (pos.getZ() >> 4) + dz))) continue;
                        for (BlockEntity entity : server.level().getChunkSource().terrain((pos.getX() >> 4) + dx, (pos.getZ() >> 4) + dz)
                                .getBlockEntities().values()) {
                            CompoundTag data = entity.getPersistentData();
                            // A missing key reads as 0, so untagged block entities drop out here
                            // as long as the line id is non-zero.
                            if (data.getLong(PowerGridCompat.NODE_LINE) != line) continue;
                            int index = data.getInt(PowerGridCompat.NODE_INDEX);
                            lanes.computeIfAbsent(index, i -> new HashSet<>()).add(data.getInt(PowerGridCompat.NODE_LANE));
                            // Only poles carrying junction coordinates count as ends; if two
                            // entities of one pole carry them, the later one is kept.
                            if (data.contains(PowerLineGenerator.JUNCTION_X)) ends.put(index, data);
                        }
                    }
                }
            }
            // With poles 0 to 11 found, last is 11 and the end set must be exactly {0, 11}.
            int last = lanes.size() - 1;
            assertTrue(last >= 10, lanes::toString);
            for (int index = 0; index <= last; index++) assertEquals(Set.of(0, 1), lanes.get(index), "pole " + index);
            assertEquals(Set.of(0, last), ends.keySet());
            for (int index : ends.keySet()) {
                CompoundTag end = ends.get(index);
                assertTrue(end.getBoolean(PowerGridCompat.NODE_MAINTAINED));
                // Pole 0 stands at the child cell's end and the last pole at the parent's.
                assertEquals(index == 0 ? child : parent,
                        new Cell(end.getInt(PowerLineGenerator.JUNCTION_X), end.getInt(PowerLineGenerator.JUNCTION_Z)));
                // Both end poles record the same edge, from the child's settlement to the
                // parent's.
                assertEquals(List.of(from.getX(), from.getZ(), to.getX(), to.getZ()), List.of(end.getInt(PowerLineGenerator.EDGE_START_X),
                        end.getInt(PowerLineGenerator.EDGE_START_Z), end.getInt(PowerLineGenerator.EDGE_END_X), end.getInt(PowerLineGenerator.EDGE_END_Z)));
            }
        }
    }
}
