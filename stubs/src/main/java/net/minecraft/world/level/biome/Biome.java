// Stand-in for Minecraft 1.21.1: Biome, its temperature and the placed features of each decoration step.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class Biome {
    private final float temperature;
    private final List<List<ResourceLocation>> featureSteps;

    public Biome(float temperature, List<List<ResourceLocation>> featureSteps) {
        this.temperature = temperature;
        this.featureSteps = featureSteps;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public List<List<ResourceLocation>> featureSteps() {
        return featureSteps;
    }
}
