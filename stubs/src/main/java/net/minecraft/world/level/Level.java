// Stand-in for Minecraft 1.21.1: Level, a dimension's blocks, with the redstone rules the mod relies on.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public boolean isClientSide() {
        // Always false here, unlike Minecraft, where a client-side level answers true.
        return false;
    }

    public abstract ResourceKey<Level> dimension();

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public abstract void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    /**
     * The strongest signal reaching pos: a pressed button beside it, or a redstone-conducting block
     * beside it that a pressed button hangs on.
     */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            BlockState state = getBlockState(neighbour);
            best = Math.max(best, ButtonBlock.signal(state));
            if (state.isRedstoneConductor()) {
                best = Math.max(best, getDirectSignalTo(neighbour));
            }
        }
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    private int getDirectSignalTo(BlockPos block) {
        for (Direction direction : Direction.values()) {
            BlockPos source = block.relative(direction);
            if (ButtonBlock.powersStrongly(getBlockState(source), source, block)) {
                return 15;
            }
        }
        return 0;
    }

    /** Tells the six neighbours of pos that something changed there. */
    public void updateNeighborsAt(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            BlockState state = getBlockState(neighbour);
            state.getBlock().neighborChanged(state, this, neighbour);
        }
    }
}
