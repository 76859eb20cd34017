// Stand-in for Minecraft 1.21.1: MobEffect, a status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    public MobEffect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
