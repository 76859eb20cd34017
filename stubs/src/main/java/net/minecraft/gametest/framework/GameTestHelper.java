// Stand-in for Minecraft 1.21.1: GameTestHelper, a running test's area, clock and result.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Task> tasks = new ArrayList<>();
    private long tickCount;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** A position relative to the test structure, in the world. */
    public BlockPos absolutePos(BlockPos relative) {
        // This only shifts by the origin; the game also rotates the position by the test's
        // rotation.
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public void runAtTickTime(long tick, Runnable task) {
        tasks.add(new Task(tick, task));
    }

    public void pressButton(BlockPos relative) {
        BlockPos pos = absolutePos(relative);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ButtonBlock button)) {
            fail("Expected a button at " + pos + ", found " + state);
            return;
        }
        button.press(state, level, pos);
    }

    /** One test tick: the clock moves and the tasks due now run. */
    void tick() {
        tickCount++;
        for (Task task : List.copyOf(tasks)) {
            if (task.tick() <= tickCount) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }

    long tickCount() {
        return tickCount;
    }

    private record Task(long tick, Runnable runnable) {
    }
}
