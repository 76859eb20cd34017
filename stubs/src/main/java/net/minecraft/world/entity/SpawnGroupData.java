// Stand-in for Minecraft 1.21.1: SpawnGroupData, data shared by mobs spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
