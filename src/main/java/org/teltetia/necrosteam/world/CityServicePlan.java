/*
 * Works out where a city's centre and service sites go, as fixed block offsets from a sign or from
 * the centre. The mega flag picks the larger layout for each site. It also gives helpers for the
 * daily ration count and the day number from game time.
 */
package org.teltetia.necrosteam.world;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class CityServicePlan {
    private CityServicePlan() {
    }

    public static BlockPos centreFromSign(BlockPos sign) {
        // The centre is 6 blocks towards +Z from the sign.
        return sign.offset(0, 0, 6);
    }

    public static BlockPos foodDepot(BlockPos centre, boolean mega) {
        return centre.offset(mega ? 12 : -4, 0, 12);
    }

    public static List<BlockPos> farms(BlockPos centre, boolean mega) {
        return mega
                ? List.of(centre.offset(-16, 0, -16), centre.offset(32, 0, -32), centre.offset(32, 0, 32))
                : List.of(centre.offset(-16, 0, -16));
    }

    public static BlockPos waterSource(BlockPos centre, boolean mega) {
        return centre.offset(mega ? 4 : 20, 0, mega ? 12 : -20);
    }

    public static BlockPos solarSource(BlockPos centre, boolean mega) {
        return centre.offset(mega ? -32 : -16, 1, 6);
    }

    public static int dailyRations(int population) {
        // Clamped to the range 1..256, so a population of 0 or less still gets 1 ration and 300
        // gets 256.
        return Math.max(1, Math.min(256, population));
    }

    public static long day(long gameTime) {
        // floorDiv rounds down for negative times too, so -1 is day -1 rather than 0, and tick
        // 24000 starts day 1.
        return Math.floorDiv(gameTime, 24000L);
    }
}
