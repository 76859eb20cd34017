/*
 * Game tests that build settlement pieces inside an empty template and then check the blocks in
 * the world. One test puts up a house, lays a compact road and a road chunk over the lot, and
 * checks that the beds and the edge paving survive. Another places water works and a food depot
 * and checks the water, barrel stock and job blocks. The third builds a farm on a flat brick floor
 * and checks its water sources and farmland. Each test works in absolute coordinates from
 * helper.absolutePos and stops at the first fail.
 */
package org.teltetia.necrosteam.world.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.teltetia.necrosteam.world.WastelandKeys;

/**
 * With the prefix turned off, the template name "infrastructure_empty" is used as written, not
 * prefixed with the class name.
 */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class CityLifecycleGameTests {
    private CityLifecycleGameTests() {
    }

    /**
     * Every path ends in succeed or fail in the same tick, so the timeout only matters if a
     * builder call itself stalls.
     */
    @GameTest(template = "infrastructure_empty", batch = "cityHousing", setupTicks = 1, timeoutTicks = 70)
    public static void residentialBuildingSurvivesStreetGrading(GameTestHelper helper) {
        BlockPos centre = helper.absolutePos(new BlockPos(8, 4, 8));
        ServerLevel level = helper.getLevel();
        // Prepares a 16x16 lot (offsets -8..7) with a stone-brick floor one block under the centre
        // and six blocks of air above it, so the house sees flat ground whatever the template
        // holds.
        for (int x = -8; x <= 7; x++) for (int z = -8; z <= 7; z++) {
            level.setBlockAndUpdate(centre.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState());
            for (int height = 0; height <= 5; height++) {
                level.setBlockAndUpdate(centre.offset(x, height, z), Blocks.AIR.defaultBlockState());
            }
        }
        // The fixed seed 982 keeps the house layout the same on every run; a false return means
        // the lot was refused, and the test fails before any road is built.
        if (!SettlementGenerator.buildHouse(level, centre, Direction.NORTH, RandomSource.create(982L), false,
                SettlementGenerator.Faction.INDEPENDENT, WastelandKeys.SETTLEMENT_LOOT)) {
            helper.fail("Prepared housing lot was rejected");
            return;
        }
        // Counts only FOOT halves, so each two-block bed counts once; the total is used only in
        // the failure message.
        int before = 0;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            BlockState state = level.getBlockState(centre.offset(x, 0, z));
            if (state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.FOOT) {
                before++;
            }
        }
        // Both roads run after the house, so the test covers grading over an existing building.
        SettlementGenerator.buildCompactRoad(level, centre, SettlementGenerator.SiteType.SURVIVOR_ENCLAVE, 0L);
        // The road goes from the centre to 160 blocks east at the same height. The last two
        // arguments are the chunk origin, floored to a multiple of 16, e.g. x = -5 gives
        // floorDiv(-5, 16) * 16 = -16.
        RoadGenerator.buildChunk(level, centre.getX(), centre.getZ(), centre.getY(), centre.getX() + 160, centre.getZ(),
                centre.getY(), 5, 1, 987L, 1, 0, Math.floorDiv(centre.getX(), 16) * 16,
                Math.floorDiv(centre.getZ(), 16) * 16);
        int beds = 0;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            BlockState state = level.getBlockState(centre.offset(x, 0, z));
            if (state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.FOOT) {
                beds++;
            }
        }
        // Exactly four beds must remain in the 7x7 area around the centre; the message adds the
        // before count and the states of four likely bed spots.
        if (beds != 4) {
            helper.fail("Residential beds before=" + before + " after=" + beds + " slots="
                    + level.getBlockState(centre.offset(-1, 0, -2)) + ";"
                    + level.getBlockState(centre.offset(1, 0, -2)) + ";"
                    + level.getBlockState(centre.offset(-1, 0, 0)) + ";"
                    + level.getBlockState(centre.offset(1, 0, 0)));
            return;
        }
        // Checks the floor along the lot's west (x -8) and east (x 7) edges, and fails on any air
        // block there.
        for (int z = -8; z <= 7; z++) {
            if (level.getBlockState(centre.offset(-8, -1, z)).isAir()
                    || level.getBlockState(centre.offset(7, -1, z)).isAir()) {
                helper.fail("Street was not paved at a chunk edge");
                return;
            }
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "citySupplies", setupTicks = 1, timeoutTicks = 50)
    public static void cityHasAccessibleWaterAndFoodReserve(GameTestHelper helper) {
        BlockPos center = helper.absolutePos(new BlockPos(8, 3, 8));
        ServerLevel level = helper.getLevel();
        // The water works are built at the same offset that is then checked for water.
        SettlementGenerator.buildPublicWaterWorks(level, center.offset(4, 0, -4));
        SettlementGenerator.buildFoodDepot(level, center, RandomSource.create(1234L), SettlementGenerator.Faction.INDEPENDENT);
        BlockPos water = center.offset(4, 0, -4);
        // The barrel is expected 4 west and 4 north of the centre passed to buildFoodDepot, so
        // this offset must follow that builder's layout.
        BlockPos food = center.offset(-4, 0, -4);
        if (!level.getBlockState(water).is(Blocks.WATER)) {
            helper.fail("Municipal water supply was not placed");
            return;
        }
        // The pattern binds barrel only when the block entity is a barrel; slots 0 to 2 must each
        // hold at least 16 items.
        if (!(level.getBlockEntity(food) instanceof BarrelBlockEntity barrel)
                || barrel.getItem(0).getCount() < 16 || barrel.getItem(1).getCount() < 16
                || barrel.getItem(2).getCount() < 16) {
            helper.fail("Food reserve or replanting seeds were not stored");
            return;
        }
        // Looks for a smoker 2 blocks west of the barrel and a composter 2 blocks north of it.
        if (!level.getBlockState(food.offset(-2, 0, 0)).is(Blocks.SMOKER)
                || !level.getBlockState(food.offset(0, 0, -2)).is(Blocks.COMPOSTER)) {
            helper.fail("Food production job sites are missing");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityCrops", setupTicks = 1, timeoutTicks = 50)
    public static void irrigatedFarmKeepsFourWaterSources(GameTestHelper helper) {
        BlockPos center = helper.absolutePos(new BlockPos(8, 4, 8));
        ServerLevel level = helper.getLevel();
        // Lays a 13x11 brick floor (x -6..6, z -5..5) one block under the centre; unlike the
        // housing test, it clears no air above.
        for (int x = -6; x <= 6; x++) {
            for (int z = -5; z <= 5; z++) {
                level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.STONE_BRICKS.defaultBlockState());
            }
        }
        if (!SettlementGenerator.buildFarmPlot(level, center, RandomSource.create(73L))) {
            helper.fail("Farm terrain validation incorrectly rejected a flat district");
            return;
        }
        // The four water sources sit in the floor layer at the corners x = ±4, z = ±3.
        for (int x : new int[]{-4, 4}) {
            for (int z : new int[]{-3, 3}) {
                if (!level.getBlockState(center.offset(x, -1, z)).is(Blocks.WATER)) {
                    helper.fail("Farm irrigation source was omitted");
                    return;
                }
            }
        }
        // (5, -1, 4) is a field block diagonal to the corner source at (4, -1, 3), so it tests
        // that floor near the water became farmland.
        if (!level.getBlockState(center.offset(5, -1, 4)).is(Blocks.FARMLAND)) {
            helper.fail("Farm fields did not receive farmland blocks");
            return;
        }
        helper.succeed();
    }
}
