// Stand-in for Minecraft 1.21.1: MobSpawnType, why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, STRUCTURE, COMMAND, SPAWN_EGG
}
