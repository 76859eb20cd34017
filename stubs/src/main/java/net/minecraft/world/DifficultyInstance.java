// Stand-in for Minecraft 1.21.1: DifficultyInstance, the local difficulty a spawn is set up with.
package net.minecraft.world;

public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }
}
