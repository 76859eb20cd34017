/*
 * Game tests that build fortifications and settlements straight into an empty test structure, then
 * check a few individual block states. Most tests work out absolute positions from the helper and
 * call one generator once (MegacityFortifications, RoadGenerator or SettlementDetailGenerator).
 * They then read back sample blocks, failing with a message and returning at the first mismatch.
 * Each gate test lays its own floor under the gate before sealing it. One gate test presses a
 * button and checks the door on a later tick, and another grades a road across the gate. The last
 * test samples settlement type selection from a fixed random seed.
 */
package org.teltetia.necrosteam.world.feature;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Generation and interaction checks for fortress walls, gates and fortified
 * settlements.
 */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class FortressGameTests {

    private FortressGameTests() {
    }

    @GameTest(template = "infrastructure_empty", batch = "fortressWalls",
            setupTicks = 1L, timeoutTicks = 50)
    public static void perimeterHasHighWallsAndCornerBastion(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);
        // Rounds the test origin down to its chunk's minimum corner. floorDiv keeps negatives
        // right: x = -5 gives -16, where plain division would give 0.
        int minX = Math.floorDiv(origin.getX(), 16) * 16;
        int minZ = Math.floorDiv(origin.getZ(), 16) * 16;
        int y = origin.getY() + 2;
        // The checks below expect -3, -3 to be the negative megacity radius on both axes, making
        // this a west-and-north corner chunk. It gets curtains at minX + 1 and minZ + 1 with no
        // gate gap, plus a bastion centred at minX + 4, minZ + 4.
        MegacityFortifications.reinforce(level, -3, -3, y, minX, minZ,
                minX + 15, minZ + 15, SettlementGenerator.Faction.IRON_MERIDIAN);

        // Sampling starts at minZ + 8 to stay clear of the bastion footprint (minX + 1..minX + 7
        // by minZ + 1..minZ + 7), whose hollow interior replaces curtain blocks. y + 14 lies
        // inside the curtain body, which spans y + 10 to y + 15.
        for (int z = minZ + 8; z < minZ + 16; z++) {
            if (level.getBlockState(new BlockPos(minX + 1, y + 14, z)).isAir()) {
                helper.fail("West curtain wall open at z=" + z);
                return;
            }
        }
        for (int x = minX + 8; x < minX + 16; x++) {
            if (level.getBlockState(new BlockPos(x, y + 14, minZ + 1)).isAir()) {
                helper.fail("North curtain wall open at x=" + x);
                return;
            }
        }
        // y + 19 at the bastion centre is the roof lantern, sitting on the solid h = 18 roof slab.
        if (!level.getBlockState(new BlockPos(minX + 4, y + 19, minZ + 4))
                .is(Blocks.SEA_LANTERN)) {
            helper.fail("Fortress bastion observation light is missing");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "fortressGates",
            setupTicks = 1L, timeoutTicks = 60)
    public static void fortressGateClosesAndHasReleaseButtons(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(new BlockPos(8, 3, 8));
        // With outward WEST, along is NORTH, so lateral -1 is one block south of centre and the
        // door pair fills centre and that block.
        Direction outward = Direction.WEST;
        Direction along = outward.getClockWise();
        // The 5x5 floor under the gate gives the lower door halves a block to stand on, because
        // sealGate builds nothing below centre and leaves h 0..1 open in the door columns.
        for (int side = -2; side <= 2; side++) {
            for (int depth = -2; depth <= 2; depth++) {
                level.setBlockAndUpdate(centre.relative(along, side)
                        .relative(outward, depth).below(),
                        Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
            }
        }
        MegacityFortifications.sealGate(level, centre, outward,
                SettlementGenerator.Faction.WARDEN_DIRECTORATE);

        // Each door column must hold a closed lower iron-door half at centre height with an
        // iron-door block above it.
        for (int side : new int[]{-1, 0}) {
            BlockState foot = level.getBlockState(centre.relative(along, side));
            BlockState head = level.getBlockState(centre.relative(along, side).above());
            if (!foot.is(Blocks.IRON_DOOR) || foot.getValue(DoorBlock.OPEN)
                    || foot.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER
                    || !head.is(Blocks.IRON_DOOR)) {
                helper.fail("Iron security gates are open or incomplete");
                return;
            }
        }
        // The release buttons checked here sit at lateral 1, at h 1, one block outside and one
        // block inside the wall, both mounted on that wall column.
        if (!level.getBlockState(centre.relative(along, 1).relative(outward).above())
                .is(Blocks.STONE_BUTTON)
                || !level.getBlockState(centre.relative(along, 1)
                        .relative(outward.getOpposite()).above()).is(Blocks.STONE_BUTTON)) {
            helper.fail("Gate missing inner/outer release controls");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "fortressGates",
            setupTicks = 1L, timeoutTicks = 70)
    public static void ironGateCanBeOpenedFromTheOutside(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(new BlockPos(8, 3, 8));
        Direction outward = Direction.WEST;
        Direction along = outward.getClockWise();
        for (int lateral = -2; lateral <= 2; lateral++) {
            for (int depth = -2; depth <= 2; depth++) {
                level.setBlockAndUpdate(centre.relative(along, lateral)
                        .relative(outward, depth).below(),
                        Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
            }
        }
        MegacityFortifications.sealGate(level, centre, outward,
                SettlementGenerator.Faction.IRON_MERIDIAN);

        // Trace: centre is relative (8, 3, 8). NORTH 1 gives z 7, WEST 1 gives x 7 and above gives
        // y 4, which is the relative position pressed below.
        BlockPos button = centre.relative(along, 1).relative(outward).above();
        BlockState before = level.getBlockState(button);
        if (!before.is(Blocks.STONE_BUTTON)) {
            helper.fail("Outside door release button is missing");
            return;
        }
        // The outer button's position relative to the test structure origin.
        helper.pressButton(new BlockPos(7, 4, 7));

        // The door is checked at test tick 5 rather than right after the press. A failure reports
        // the button, the door foot, the neighbour signals at both door halves and the block the
        // button hangs on.
        helper.runAtTickTime(5L, () -> {
            if (!level.getBlockState(centre).getValue(DoorBlock.OPEN)) {
                helper.fail("Gate power: button=" + level.getBlockState(button)
                        + " foot=" + level.getBlockState(centre)
                        + " signalBelow=" + level.getBestNeighborSignal(centre)
                        + " signalAbove=" + level.getBestNeighborSignal(centre.above())
                        + " powered=" + level.hasNeighborSignal(centre)
                        + " support=" + level.getBlockState(button.relative(outward.getOpposite())));
                return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "infrastructure_empty", batch = "fortressGates",
            setupTicks = 1L, timeoutTicks = 65)
    public static void regionalRoadGradingCannotDestroyFortressGate(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(new BlockPos(8, 3, 8));
        Direction outward = Direction.WEST;
        Direction along = outward.getClockWise();
        // This floor is stone bricks, so the reinforced deepslate asserted later at lateral 1, h 1
        // is what sealGate's wall column placed there.
        for (int lateral = -2; lateral <= 2; lateral++) {
            for (int depth = -2; depth <= 2; depth++) {
                level.setBlockAndUpdate(centre.relative(along, lateral)
                        .relative(outward, depth).below(),
                        Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        MegacityFortifications.sealGate(level, centre, outward,
                SettlementGenerator.Faction.WARDEN_DIRECTORATE);

        // Chunk minimum of the chunk holding centre, passed so the road is built for that chunk.
        int cx = Math.floorDiv(centre.getX(), 16) * 16;
        int cz = Math.floorDiv(centre.getZ(), 16) * 16;
        // Grades a road running from 7 blocks west to 7 blocks east of centre at centre's height,
        // straight through the doorway.
        RoadGenerator.buildChunk(level, centre.getX() - 7, centre.getZ(), centre.getY(),
                centre.getX() + 7, centre.getZ(), centre.getY(), 5, 1, 5506L, cx, cz);

        for (int lateral : new int[]{-1, 0}) {
            if (!level.getBlockState(centre.relative(along, lateral)).is(Blocks.IRON_DOOR)) {
                helper.fail("Worldgen grading removed the fortress security gate");
                return;
            }
        }
        // The reinforced wall beside the gate must survive regional grading.
        if (!level.getBlockState(centre.relative(along, 1).above())
                .is(Blocks.REINFORCED_DEEPSLATE)) {
            helper.fail("Regional highway destroyed reinforced wall foundation");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "fortressTown",
            setupTicks = 1L, timeoutTicks = 50)
    public static void fortifiedTownshipHasPalisadeAndWatchtower(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(new BlockPos(8, 4, 8));
        SettlementDetailGenerator.compact(level, centre,
                SettlementGenerator.SiteType.FORTIFIED_TOWNSHIP,
                SettlementGenerator.Faction.IRON_MERIDIAN, 442L, -1, -1);
        // minX and minZ come back to the structure's relative corner (0, 0). The palisade check
        // walks x = minX, two blocks above centre, for z from minZ + 6 to minZ + 15.
        int minX = centre.getX() - 8;
        int minZ = centre.getZ() - 8;
        for (int z = minZ + 6; z <= minZ + 15; z++) {
            if (level.getBlockState(new BlockPos(minX, centre.getY() + 2, z)).isAir()) {
                helper.fail("Fortified-town perimeter has an unplanned hole");
                return;
            }
        }
        // The corner watchtower's lantern is expected at (minX + 3, minZ + 3), nine blocks above
        // centre.
        if (!level.getBlockState(new BlockPos(minX + 3, centre.getY() + 9, minZ + 3))
                .is(Blocks.SEA_LANTERN)) {
            helper.fail("Settlement corner watchtower not built");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "townDetail",
            setupTicks = 1L, timeoutTicks = 50)
    public static void researchSettlementHasFunctionalStreetscape(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos centre = helper.absolutePos(new BlockPos(8, 4, 8));
        SettlementDetailGenerator.compact(level, centre,
                SettlementGenerator.SiteType.RESEARCH_ENCLAVE,
                SettlementGenerator.Faction.FREEHOLD_UNION, 98354L, 0, 0);
        // Expects a copper block with a lantern two above it at offset (6, -5), and a street
        // lantern at (-6, 3, -6).
        if (!level.getBlockState(centre.offset(6, 0, -5)).is(Blocks.COPPER_BLOCK)
                || !level.getBlockState(centre.offset(6, 2, -5)).is(Blocks.SEA_LANTERN)
                || !level.getBlockState(centre.offset(-6, 3, -6)).is(Blocks.SEA_LANTERN)) {
            helper.fail("Research-enclave scientific landmarks or street lighting missing");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "fortressVariety",
            setupTicks = 1L, timeoutTicks = 45)
    public static void generatedSettlementsHaveDistinctArchetypes(GameTestHelper helper) {
        EnumSet<SettlementGenerator.SiteType> types =
                EnumSet.noneOf(SettlementGenerator.SiteType.class);
        // The fixed seed makes all 7,000 draws repeatable from run to run.
        RandomSource random = RandomSource.create(972452L);
        for (int i = 0; i < 7_000; i++) {
            types.add(SettlementGenerator.selectOrdinaryType(random.nextLong()));
        }
        // The EnumSet keeps each type once, so its size counts the distinct archetypes reached;
        // the test needs the three named ones and at least ten overall.
        if (!types.contains(SettlementGenerator.SiteType.TRADING_TOWN)
                || !types.contains(SettlementGenerator.SiteType.RESEARCH_ENCLAVE)
                || !types.contains(SettlementGenerator.SiteType.FORTIFIED_TOWNSHIP)
                || types.size() < 10) {
            helper.fail("Town selection lacks distinct settlement archetypes: " + types);
            return;
        }
        helper.succeed();
    }
}
