/*
 * GameTests that build barrels, crops and villagers inside an empty template and check the city
 * economy helpers against real block entities. Each test sets up its own barrel or farm at fixed
 * offsets from the template origin. It then calls the helpers in CityEconomyEvents,
 * CityDepotInventory, CityResidentFactory and CityServicePlan directly, and compares return values
 * and slot contents with hand-computed expectations. The daily-food test depends on call order,
 * since one CompoundTag carries the last supplied day between calls. Every test ends by calling
 * succeed or fail once and returning.
 */
package org.teltetia.necrosteam.event;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.teltetia.necrosteam.world.CityServicePlan;

/** Real-world tests for civic placement, founding identity, food accounting and agriculture. */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class CityProductionGameTests {
    private CityProductionGameTests() {
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 30)
    public static void cityInspectorCommandIsAvailable(GameTestHelper helper) {
        // Looks up the literal nodes in the live server's Brigadier tree. getChild returns null
        // when no such literal exists, so both levels are null-checked before the test passes.
        var wastelandNode = helper.getLevel().getServer().getCommands().getDispatcher()
                .getRoot().getChild("wasteland");
        if (wastelandNode != null && wastelandNode.getChild("city") != null) {
            helper.succeed();
            return;
        }
        helper.fail("The /wasteland city inspector is not registered");
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 40)
    public static void fullDepotNeverLosesProductionOrSeeds(GameTestHelper helper) {
        BlockPos pos = helper.absolutePos(new BlockPos(8, 5, 8));
        var level = helper.getLevel();
        level.setBlockAndUpdate(pos, Blocks.BARREL.defaultBlockState());
        if (!(level.getBlockEntity(pos) instanceof BarrelBlockEntity depot)) {
            helper.fail("Full depot test missing barrel");
            return;
        }
        // Every slot is filled with full stacks first, then slot 4 is overwritten with seeds. The
        // barrel then has no room for bread while still holding exactly 64 seeds.
        for (int i = 0; i < depot.getContainerSize(); i++) {
            depot.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        depot.setItem(4, new ItemStack(Items.WHEAT_SEEDS, 64));
        // Passes only if canPut and put both refuse one bread, bakeBread makes nothing, and all 64
        // seeds are still counted. A put that partly succeeded or a bake that took seeds would
        // change one of these results.
        if (!CityDepotInventory.canPut(depot, Items.BREAD, 1)
                && !CityDepotInventory.put(depot, Items.BREAD, 1)
                && CityEconomyEvents.bakeBread(depot, 4) == 0
                && CityDepotInventory.count(depot, stack -> stack.is(Items.WHEAT_SEEDS)) == 64) {
            helper.succeed();
            return;
        }
        helper.fail("Full food depot mutated or seeds disappeared");
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 50)
    public static void foundingAndRecruitedResidentsSharePersistentHomeTag(GameTestHelper helper) {
        var level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(8, 5, 8));
        BlockPos hub = helper.absolutePos(new BlockPos(5, 5, 5));
        level.setBlockAndUpdate(pos.below(), Blocks.STONE_BRICKS.defaultBlockState());
        // Index 5 gives the founder floorMod(5, 6) = 5, the last founding profession, and the
        // recruit floorMod(5, 5) = 0, the first one, so both profession branches run.
        if (!CityResidentFactory.spawn(level, pos, hub, 5, 0F, true)
                || !CityResidentFactory.spawn(level, pos.offset(2, 0, 0), hub, 5, 0F, false)) {
            helper.fail("City resident factory did not spawn permanent residents");
            return;
        }
        // The box around pos, inflated by 3.5 blocks, reaches the recruit two blocks east. Every
        // villager found must carry the hub's packed position.
        var residents = level.getEntitiesOfClass(Villager.class, new AABB(pos).inflate(3.5D));
        if (residents.size() < 2 || residents.stream()
                .anyMatch(v -> v.getPersistentData().getLong("WastelandCityHub") != hub.asLong())) {
            helper.fail("Founded or recruited villager lost its city identifier");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 50)
    public static void cityConsumesRealFoodExactlyOncePerDay(GameTestHelper helper) {
        var level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(8, 5, 8));
        level.setBlockAndUpdate(pos, Blocks.BARREL.defaultBlockState());
        if (!(level.getBlockEntity(pos) instanceof BarrelBlockEntity barrel)) {
            helper.fail("Food depot missing");
            return;
        }
        barrel.setItem(0, new ItemStack(Items.BREAD, 7));
        barrel.setItem(1, new ItemStack(Items.CARROT, 4));
        barrel.setItem(2, new ItemStack(Items.WHEAT_SEEDS, 20));
        // The tag starts empty and is reused across calls, so each expected result depends on the
        // calls before it.
        var city = new CompoundTag();
        // Expected results are -1 for the first call on an empty tag, 6 on the next day, and -1
        // when day 11 is repeated.
        if (CityEconomyEvents.consumeOnNewDay(city, barrel, 6, 10L) != -1
                || CityEconomyEvents.consumeOnNewDay(city, barrel, 6, 11L) != 6
                || CityEconomyEvents.consumeOnNewDay(city, barrel, 6, 11L) != -1) {
            helper.fail("A daily food debit was missed or repeated");
            return;
        }
        // All six rations came out of the bread, leaving 7 - 6 = 1 loaf, while carrots and seeds
        // are unchanged.
        if (barrel.getItem(0).getCount() != 1 || barrel.getItem(1).getCount() != 4
                || barrel.getItem(2).getCount() != 20) {
            helper.fail("Food accounting duplicated resources or consumed crop seeds");
            return;
        }
        // On day 12 only 1 bread plus 4 carrots remain. So 5 of the 6 rations are paid, 1 is
        // recorded as missing, and the depot holds no rations afterwards.
        if (CityEconomyEvents.consumeOnNewDay(city, barrel, 6, 12L) != 5
                || city.getInt("WastelandCityMissingRations") != 1
                || CityEconomyEvents.countRations(barrel) != 0) {
            helper.fail("Shortage did not reflect actual depot stock");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 40)
    public static void cityServiceCoordinatesMatchGeneratedDistricts(GameTestHelper helper) {
        BlockPos centre = helper.absolutePos(new BlockPos(8, 5, 8));
        // The false flag selects one district layout and true selects another, and each expected
        // position is a fixed offset from the centre.
        if (!CityServicePlan.foodDepot(centre, false).equals(centre.offset(-4, 0, 12))
                || !CityServicePlan.waterSource(centre, false).equals(centre.offset(20, 0, -20))
                || !CityServicePlan.solarSource(centre, false).equals(centre.offset(-16, 1, 6))
                || CityServicePlan.farms(centre, true).size() != 3
                || !CityServicePlan.farms(centre, true).contains(centre.offset(32, 0, -32))
                || !CityServicePlan.farms(centre, true).contains(centre.offset(32, 0, 32))
                || !CityServicePlan.foodDepot(centre, true).equals(centre.offset(12, 0, 12))) {
            helper.fail("City utilities do not match world-generation district offsets");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 50)
    public static void communityBakeryConservesRealIngredients(GameTestHelper helper) {
        BlockPos pos = helper.absolutePos(new BlockPos(8, 5, 8));
        helper.getLevel().setBlockAndUpdate(pos, Blocks.BARREL.defaultBlockState());
        if (!(helper.getLevel().getBlockEntity(pos) instanceof BarrelBlockEntity barrel)) {
            helper.fail("Bakery storage is missing");
            return;
        }
        barrel.setItem(0, new ItemStack(Items.WHEAT, 7));
        barrel.setItem(1, new ItemStack(Items.WHEAT_SEEDS, 12));
        barrel.setItem(2, new ItemStack(Items.BREAD, 2));
        // Seven wheat make two loaves at three wheat each, leaving 1 wheat and raising bread from
        // 2 to 4. The second call must return 0 because one wheat cannot make a loaf, and the
        // seeds must stay at 12.
        if (CityEconomyEvents.bakeBread(barrel, 4) != 2 || barrel.getItem(0).getCount() != 1
                || barrel.getItem(1).getCount() != 12 || barrel.getItem(2).getCount() != 4
                || CityEconomyEvents.bakeBread(barrel, 4) != 0) {
            helper.fail("Bread was crafted without ingredients or crop seeds were consumed");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "infrastructure_empty", batch = "cityProduction", setupTicks = 1, timeoutTicks = 80)
    public static void harvestReplantsAndDoesNotDuplicateFood(GameTestHelper helper) {
        var level = helper.getLevel();
        BlockPos farm = helper.absolutePos(new BlockPos(8, 5, 8));
        BlockPos store = farm.offset(6, 0, 0);
        level.setBlockAndUpdate(store, Blocks.BARREL.defaultBlockState());
        if (!(level.getBlockEntity(store) instanceof BarrelBlockEntity barrel)) {
            helper.fail("Missing community barrel");
            return;
        }
        BlockPos wheat = farm.offset(-3, 0, 3), carrots = farm.offset(-2, 0, 3);
        for (BlockPos pos : new BlockPos[]{wheat, carrots}) {
            level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        }
        // Age 7 is the highest CropBlock age, so both crops start fully grown on their farmland.
        level.setBlockAndUpdate(wheat, Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
        level.setBlockAndUpdate(carrots, Blocks.CARROTS.defaultBlockState().setValue(CropBlock.AGE, 7));
        // Expects a total of 3 from the first harvest, with wheat landing in slot 0 and carrots in
        // slot 1 of the barrel.
        if (CityEconomyEvents.harvestMatureCrops(level, farm, barrel, 12) != 3
                || barrel.getItem(0).getItem() != Items.WHEAT || barrel.getItem(1).getItem() != Items.CARROT) {
            helper.fail("Crops were not transferred to the real food depot");
            return;
        }
        // Both crops must be back at age 0, and a second harvest must yield 0. This shows that
        // replanting happened and nothing mature was counted twice.
        if (level.getBlockState(wheat).getValue(CropBlock.AGE) != 0
                || level.getBlockState(carrots).getValue(CropBlock.AGE) != 0
                || CityEconomyEvents.harvestMatureCrops(level, farm, barrel, 12) != 0) {
            helper.fail("Harvest did not replant or duplicated items");
            return;
        }
        helper.succeed();
    }
}
