/*
 * Checks that without the Power Grid mod the power line generator and every compat call leave no
 * grid parts in a flat world and report failure. The test runs buildChunk for one chunk, then
 * places a pole, a city power core and fixtures, and calls each wiring and setup method, checking
 * the returned values and the blocks left behind.
 */
package org.teltetia.necrosteam.compat.powergrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.teltetia.necrosteam.TestServer;
import org.teltetia.necrosteam.world.feature.InfrastructureNetworkPlan.Cell;
import org.teltetia.necrosteam.world.feature.PowerLineGenerator;

/** The grid parts without Power Grid (a JVM of its own: no server of this class loads the stand-in). */
class PowerGridAbsentTest {
    @TempDir
    Path world;

    @Test
    void withoutPowerGridThePowerLinesPlaceNothingAndEveryCompatCallAnswersFalse() {
        // The last argument is false, so only the mod itself is loaded, and the flat level type
        // gives an even grass surface.
        try (TestServer server = new TestServer(world, 1L, "Tester", "minecraft:flat", false)) {
            ServerLevel level = server.level();
            assertFalse(PowerGridCompat.isAvailable());
            // x 24, z 8 lies inside chunk (1, 0), which covers x 16 to 31 and z 0 to 15.
            int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, 24, 8);
            // With Power Grid this edge puts a pole (footing, column, crossarm, connectors) at x 19, z 8 of chunk (1, 0).
            assertFalse(PowerLineGenerator.buildChunk(level, -100, 18, ground, 0, 200, 18, ground, 0,
                    new Cell(0, 0), new Cell(1, 0), 7L, 24, 16, 0));
            // The whole chunk must keep grass just below ground and ten blocks of air above it, so
            // nothing of the pole was built.
            for (int x = 16; x < 32; x++) {
                for (int z = 0; z < 16; z++) {
                    assertTrue(level.getBlockState(new BlockPos(x, ground - 1, z)).is(Blocks.GRASS_BLOCK));
                    for (int y = ground; y < ground + 10; y++) {
                        assertTrue(level.getBlockState(new BlockPos(x, y, z)).isAir());
                    }
                }
            }

            BlockPos base = new BlockPos(40, ground, 8);
            // The pole call still runs but every returned node position must be null.
            PowerGridCompat.PoleNodes pole = PowerGridCompat.placeTransmissionPole(level, base, Direction.Axis.X,
                    Direction.NORTH, 7L, 0, false, true, true, true, null);
            assertEquals(new PowerGridCompat.PoleNodes(null, null, null), pole);
            BlockPos rodA = base.offset(-1, 8, 0);
            BlockPos rodB = base.offset(1, 8, 0);
            // Plain lightning rods still stand eight blocks up, one block either side of the base
            // along X.
            assertTrue(level.getBlockState(rodA).is(Blocks.LIGHTNING_ROD) && level.getBlockState(rodB).is(Blocks.LIGHTNING_ROD));
            // The city core reports null lanes and zero sources and leaves its base block air.
            assertEquals(new PowerGridCompat.PowerCore(null, null, 0), PowerGridCompat.placeCityPowerCore(level, base.offset(0, 0, 20), 8L));
            assertTrue(level.getBlockState(base.offset(0, 0, 20)).isAir());

            BlockPos chest = base.offset(3, 0, 3);
            server.run("/setblock " + chest.getX() + " " + chest.getY() + " " + chest.getZ() + " minecraft:chest");
            // The chest is tagged with the source kind a battery carries, so initializePowerSource
            // gets a block entity that looks like a source.
            level.getBlockEntity(chest).getPersistentData().putString(PowerGridCompat.SOURCE_KIND, "battery");
            BlockPos fixture = base.offset(0, 5, -1);
            // All nine calls, placing, wiring, bulb fitting and source setup, must answer false.
            assertEquals(List.of(false, false, false, false, false, false, false, false, false), List.of(
                    PowerGridCompat.placeEmptyFixture(level, fixture, Direction.UP),
                    PowerGridCompat.placeFixture(level, fixture, Direction.SOUTH, true, true, rodA, rodB),
                    PowerGridCompat.connectTransmission(level, rodA, rodB),
                    PowerGridCompat.connectFixture(level, rodA, chest, 0),
                    PowerGridCompat.connectDevice(level, chest, 0, rodB, 0),
                    PowerGridCompat.installFixtureBulb(level, chest),
                    PowerGridCompat.endpointReady(level, chest, 0),
                    PowerGridCompat.wireExists(level, rodA, 0, rodB, 0),
                    PowerGridCompat.initializePowerSource(level, chest)));
            // The fixture calls left its spot empty.
            assertTrue(level.getBlockState(fixture).isAir());
        }
    }
}
