/*
 * Game tests for the wasteland infrastructure code: Power Grid transmission poles, physical road
 * blocks across a chunk seam, and the settlement network plan. Each static method gets a
 * GameTestHelper, places or reads blocks through its level, and ends with succeed or fail. The two
 * Power Grid tests place their poles at once but run the endpoint and wire checks later through
 * runAtTickTime. When Power Grid is absent, those two tests only check that placement returns no
 * connector lanes. The last two tests place no blocks and only check the plan's geometry.
 */
package org.teltetia.necrosteam.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.teltetia.necrosteam.compat.powergrid.PowerGridCompat;
import org.teltetia.necrosteam.world.feature.InfrastructureNetworkPlan;
import org.teltetia.necrosteam.world.feature.PowerLineGenerator;
import org.teltetia.necrosteam.world.feature.RoadGenerator;

/**
 * Registers the tests under the "wastelands" namespace; with prefixing turned off, the template
 * "infrastructure_empty" is looked up by that bare name rather than with the class name in front.
 */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class InfrastructureGameTests {
    private InfrastructureGameTests() {
    }

    @GameTest(template = "infrastructure_empty", batch = "electrical", setupTicks = 1, timeoutTicks = 80)
    public static void powerGridPolesCarryUnbrokenConnectableWires(GameTestHelper helper) {
        // Without Power Grid, both lanes come back null and the fallback pole stands: logs from
        // the base up, with lightning rods where the connectors would go.
        if (!PowerGridCompat.isAvailable()) {
            BlockPos base = helper.absolutePos(new BlockPos(4, 7, 4));
            PowerGridCompat.PoleNodes skipped = PowerGridCompat.placeTransmissionPole(helper.getLevel(), base, Direction.Axis.X,
                    Direction.EAST, 42L, 0, false, true, true, true, Blocks.STRIPPED_SPRUCE_LOG);
            // Only the base block is checked here, not the lightning rods above it.
            if (skipped.laneA() != null || skipped.laneB() != null
                    || !helper.getLevel().getBlockState(base).is(Blocks.STRIPPED_SPRUCE_LOG)) {
                helper.fail("Absent Power Grid did not fall back to a bare pole");
                return;
            }

            helper.succeed();
            return;
        }

        // Both poles share one line id and take pole indices 0 and 1, with their bases 14 blocks
        // apart along Z.
        BlockPos firstBase = helper.absolutePos(new BlockPos(4, 7, 4));
        BlockPos secondBase = firstBase.offset(0, 0, 14);
        // The cell (1, 2) used for the line id is passed again to markSettlementConnector, and the
        // junction tags are checked against it.
        long lineId = InfrastructureNetworkPlan.lineId(42L, new InfrastructureNetworkPlan.Cell(1, 2));
        PowerGridCompat.PoleNodes first = PowerGridCompat.placeTransmissionPole(helper.getLevel(), firstBase, Direction.Axis.X,
                Direction.EAST, lineId, 0, false, false, false, true, Blocks.STRIPPED_SPRUCE_LOG);
        PowerGridCompat.PoleNodes second = PowerGridCompat.placeTransmissionPole(helper.getLevel(), secondBase, Direction.Axis.X,
                Direction.EAST, lineId, 1, false, false, false, true, Blocks.STRIPPED_SPRUCE_LOG);
        // All four lanes must exist, even though only lane A of each pole is wired below.
        if (first.laneA() == null || first.laneB() == null || second.laneA() == null || second.laneB() == null) {
            helper.fail("Power Grid did not create both connector lanes");
            return;
        }

        PowerLineGenerator.markSettlementConnector(helper.getLevel(), first.laneA(), 1, 2);
        var connector = helper.getLevel().getBlockEntity(first.laneA());
        if (connector == null) {
            helper.fail("Expected Power Grid connector block entity");
            return;
        }

        // CompoundTag getters return false or 0 for missing keys, so a connector with no tags
        // fails the maintained flag check.
        CompoundTag tags = connector.getPersistentData();
        if (tags.getBoolean("WastelandGridBrokenNext") || !tags.getBoolean("WastelandGridMaintained")
                || tags.getLong("WastelandGridLine") != lineId || tags.getInt("WastelandGridJunctionX") != 1
                || tags.getInt("WastelandGridJunctionZ") != 2) {
            helper.fail("Unmaintained, broken or untagged transmission pole");
            return;
        }

        // The endpoint and wire checks run at tick 30 of the test, well inside the 80-tick
        // timeout.
        helper.runAtTickTime(30L, () -> {
            if (!PowerGridCompat.endpointReady(helper.getLevel(), first.laneA(), 0)
                    || !PowerGridCompat.endpointReady(helper.getLevel(), second.laneA(), 0)) {
                helper.fail("Power Grid endpoints are not ready to wire");
                return;
            }

            // An existing wire between the two lane A endpoints counts as success, so
            // connectTransmission is only called when no wire is there yet.
            if (!PowerGridCompat.wireExists(helper.getLevel(), first.laneA(), 0, second.laneA(), 0)
                    && !PowerGridCompat.connectTransmission(helper.getLevel(), first.laneA(), second.laneA())) {
                helper.fail("Transmission wire creation failed");
                return;
            }

            helper.succeed();
        });
    }

    /**
     * With Power Grid absent, placeCityPowerCore must return no lanes and leave the base block as
     * it was; with it present, two poles 70 blocks apart must be wired by tick 35.
     */
    @GameTest(template = "infrastructure_empty", batch = "longWire", setupTicks = 1, timeoutTicks = 85)
    public static void powerGridLongSpanLimit(GameTestHelper helper) {
        if (!PowerGridCompat.isAvailable()) {
            BlockPos base = helper.absolutePos(new BlockPos(4, 7, 4));
            // The block is captured before placement so that any change to the base fails the
            // fallback check, not just one specific block.
            BlockState original = helper.getLevel().getBlockState(base);
            var skipped = PowerGridCompat.placeCityPowerCore(helper.getLevel(), base, 999L, 0,
                    Direction.Axis.X, Direction.EAST);
            if (skipped.laneA() != null || skipped.laneB() != null
                    || !helper.getLevel().getBlockState(base).equals(original)) {
                helper.fail("Absent Power Grid unexpectedly placed a city power core");
                return;
            }

            helper.succeed();
            return;
        }

        BlockPos a = helper.absolutePos(new BlockPos(4, 7, 4));
        BlockPos b = a.offset(0, 0, 70);
        long lineId = InfrastructureNetworkPlan.lineId(999L, new InfrastructureNetworkPlan.Cell(9, 11));
        PowerGridCompat.PoleNodes left = PowerGridCompat.placeTransmissionPole(helper.getLevel(), a, Direction.Axis.X,
                Direction.EAST, lineId, 0, false, false, false, true, Blocks.STRIPPED_SPRUCE_LOG);
        PowerGridCompat.PoleNodes right = PowerGridCompat.placeTransmissionPole(helper.getLevel(), b, Direction.Axis.X,
                Direction.EAST, lineId, 1, false, false, false, true, Blocks.STRIPPED_SPRUCE_LOG);
        if (left.laneA() == null || right.laneA() == null) {
            helper.fail("Missing long-span connectors");
            return;
        }

        helper.runAtTickTime(35L, () -> {
            // Short-circuiting means connectTransmission is tried only after both endpoints report
            // ready, and unlike the first test there is no wireExists shortcut.
            if (PowerGridCompat.endpointReady(helper.getLevel(), left.laneA(), 0)
                    && PowerGridCompat.endpointReady(helper.getLevel(), right.laneA(), 0)
                    && PowerGridCompat.connectTransmission(helper.getLevel(), left.laneA(), right.laneA())) {
                helper.succeed();
            } else {
                helper.fail("Power Grid cannot bridge a 70-block transmission span");
            }
        });
    }

    @GameTest(template = "infrastructure_empty", batch = "roadBlocks", setupTicks = 1, timeoutTicks = 100)
    public static void physicalRoadSurvivesChunkBoundary(GameTestHelper helper) {
        // The origin is snapped down to its chunk's corner; floorDiv keeps negative coordinates
        // right, e.g. x = -5 gives floorDiv(-5, 16) = -1 and so minX = -16, where plain division
        // would give 0.
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);
        int minX = Math.floorDiv(origin.getX(), 16) * 16;
        int minZ = Math.floorDiv(origin.getZ(), 16) * 16;
        int z = minZ + 8;
        int y = Math.max(helper.getLevel().getMinBuildHeight() + 10, origin.getY() + 4);
        // ax = minX + 2 lies in the first chunk and bx = minX + 30 in the next one, which starts
        // at minX + 16, so the road crosses the seam between minX + 15 and minX + 16.
        int ax = minX + 2;
        int bx = minX + 30;
        long networkId = InfrastructureNetworkPlan.lineId(12345L, new InfrastructureNetworkPlan.Cell(0, 1));
        // buildChunk is called twice with the same segment and network id but a different chunk
        // corner, one call for each chunk the road covers.
        RoadGenerator.buildChunk(helper.getLevel(), ax, z, y, bx, z, y, 5, 1, networkId, minX, minZ);
        RoadGenerator.buildChunk(helper.getLevel(), ax, z, y, bx, z, y, 5, 1, networkId, minX + 16, minZ);
        // Every column from ax to bx, across the five lanes dz -2 to 2, must have a non-air block
        // one below y.
        for (int x = ax; x <= bx; x++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = new BlockPos(x, y - 1, z + dz);
                if (helper.getLevel().getBlockState(pos).isAir()) {
                    helper.fail("Physical road surface missing at " + pos);
                    return;
                }
            }
        }

        // minX + 15 is the last column of the first chunk, right at the seam; its centre must
        // still be yellow or gray concrete.
        if (!helper.getLevel().getBlockState(new BlockPos(minX + 15, y - 1, z)).is(Blocks.YELLOW_CONCRETE)
                && !helper.getLevel().getBlockState(new BlockPos(minX + 15, y - 1, z)).is(Blocks.GRAY_CONCRETE)) {
            helper.fail("Road centre lost surface material at chunk seam");
            return;
        }

        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", setupTicks = 1, timeoutTicks = 20)
    public static void allNearbySettlementsConnect(GameTestHelper helper) {
        // For each cell in the 11 by 11 grid, following parent exactly as many times as its
        // Manhattan distance must lower that distance by one at each step and end at (0, 0). For
        // example, (2, -1) must go 3 to 2 to 1 to 0, while (0, 0) takes no steps and passes at
        // once.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                InfrastructureNetworkPlan.Cell cell = new InfrastructureNetworkPlan.Cell(x, z);
                int distance = Math.abs(x) + Math.abs(z);
                for (int i = 0; i < distance; i++) {
                    InfrastructureNetworkPlan.Cell next = InfrastructureNetworkPlan.parent(cell,
                            helper.getLevel().getSeed());
                    if (next == null || InfrastructureNetworkPlan.manhattan(next) != InfrastructureNetworkPlan.manhattan(cell) - 1) {
                        helper.fail("Disconnected settlement network at " + cell);
                        return;
                    }

                    cell = next;
                }

                if (cell.x() != 0 || cell.z() != 0) {
                    helper.fail("Settlement route did not reach root");
                    return;
                }
            }
        }

        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", setupTicks = 1, timeoutTicks = 20)
    public static void straightRoadKeepsChunkSeam(GameTestHelper helper) {
        // The line runs from (-8, 8) to (56, 8), so x covers the chunks starting at -16, 0, 16, 32
        // and 48. Each x must project onto it within 0.001 and intersect the chunk that floorDiv
        // picks for it, e.g. x = -8 gives chunk X -16.
        for (int x = -8; x <= 56; x++) {
            double distance = InfrastructureNetworkPlan.project(x, 8, -8, 8, 56, 8).distance();
            if (distance > 0.001
                    || !InfrastructureNetworkPlan.intersectsChunk(-8, 8, 56, 8, 4, Math.floorDiv(x, 16) * 16, 0)) {
                helper.fail("Straight road gap at world X=" + x);
                return;
            }
        }

        helper.succeed();
    }
}
