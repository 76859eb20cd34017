/*
 * One GameTest runs four consecutive days of food consumption against a barrel of bread and seeds.
 * It reuses one CompoundTag so the stored last supply day and running totals carry between calls.
 */
package org.teltetia.necrosteam.event;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Persistent accounting seams for generated-city survivability. */
@GameTestHolder("wastelands")
@PrefixGameTestTemplate(false)
public final class CitySupplyGameTests {
    private CitySupplyGameTests() {
    }

    @GameTest(template = "infrastructure_empty", batch = "citySupplyAccounting", setupTicks = 1, timeoutTicks = 40)
    public static void dailyFoodConsumptionIsPersistentAndNoDoubleDebit(GameTestHelper helper) {
        BlockPos warehouse = helper.absolutePos(new BlockPos(8, 3, 8));
        helper.getLevel().setBlockAndUpdate(warehouse, Blocks.BARREL.defaultBlockState());
        if (!(helper.getLevel().getBlockEntity(warehouse) instanceof BarrelBlockEntity barrel)) {
            helper.fail("Community food warehouse missing");
            return;
        }
        barrel.setItem(0, new ItemStack(Items.BREAD, 8));
        barrel.setItem(1, new ItemStack(Items.WHEAT_SEEDS, 16));
        var cityData = new CompoundTag();
        // Presetting day 2 makes day 3 a new day, so the first call debits at once.
        cityData.putLong("WastelandCityLastSupplyDay", 2L);
        // At 4 rations a day, day 3 takes 8 loaves down to 4 and a repeat of day 3 returns -1. Day
        // 4 then takes the last 4, and day 5 finds none and returns 0.
        int first = CityEconomyEvents.consumeOnNewDay(cityData, barrel, 4, 3L);
        int duplicate = CityEconomyEvents.consumeOnNewDay(cityData, barrel, 4, 3L);
        int next = CityEconomyEvents.consumeOnNewDay(cityData, barrel, 4, 4L);
        int starved = CityEconomyEvents.consumeOnNewDay(cityData, barrel, 4, 5L);
        // The totals must show 8 rations consumed and 4 missing, and all 16 seeds must remain in
        // slot 1.
        if (first != 4 || duplicate != -1 || next != 4 || starved != 0
                || !barrel.getItem(0).isEmpty() || barrel.getItem(1).getCount() != 16
                || cityData.getLong("WastelandCityRationsConsumed") != 8L
                || cityData.getInt("WastelandCityMissingRations") != 4) {
            helper.fail("City supply accounting duplicated, fabricated or consumed planting seeds");
            return;
        }
        helper.succeed();
    }
}
