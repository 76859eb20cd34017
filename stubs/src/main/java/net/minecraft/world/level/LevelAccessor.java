// Stand-in for Minecraft 1.21.1: LevelAccessor, what a chunk event's level is.
package net.minecraft.world.level;

public interface LevelAccessor {
}
