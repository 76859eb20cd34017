// Stand-in for Minecraft 1.21.1: ServerLevelAccessor, a server-side level blocks and entities can be changed in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public interface ServerLevelAccessor extends LevelAccessor, BlockGetter {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    /** The first y above the highest block the heightmap counts. */
    int getHeight(Heightmap.Types type, int x, int z);

    ServerLevel getLevel();

    void addFreshEntityWithPassengers(Entity entity);
}
