/*
 * Reports whether the biome at a position matches WastelandKeys.IS_WASTELAND.
 */
package org.teltetia.necrosteam.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class WastelandWorlds {
    private WastelandWorlds() {
    }

    public static boolean isWasteland(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(WastelandKeys.IS_WASTELAND);
    }
}
