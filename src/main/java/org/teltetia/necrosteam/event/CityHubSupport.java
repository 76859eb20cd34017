/*
 * Helpers shared by the city hub handlers: a loaded check that never loads a chunk, and a walk
 * over a chunk's signs that carry the managed flag.
 */
package org.teltetia.necrosteam.event;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Chunk and managed-sign helpers used by city hub jobs. */
final class CityHubSupport {
    /**
     * Boolean key in a sign's persistent data that marks it as a city hub.
     */
    static final String MANAGED_TAG = "WastelandCityManaged";

    private CityHubSupport() {}

    static boolean isLoaded(ServerLevel level, BlockPos pos) {
        // getChunkNow returns a chunk only if it is already fully loaded, and null otherwise,
        // without triggering a load.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    static void eachManagedSign(LevelChunk chunk, Consumer<SignBlockEntity> visitor) {
        chunk.getBlockEntities().values().forEach(entity -> {
            if (entity instanceof SignBlockEntity sign
                    && sign.getPersistentData().getBoolean(MANAGED_TAG)) {
                visitor.accept(sign);
            }
        });
    }
}
