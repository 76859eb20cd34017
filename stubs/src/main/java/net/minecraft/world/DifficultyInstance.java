// Stand-in for Minecraft 1.21.1: DifficultyInstance, the local difficulty a spawn is set up with (not read here).
package net.minecraft.world;

public class DifficultyInstance {
}
