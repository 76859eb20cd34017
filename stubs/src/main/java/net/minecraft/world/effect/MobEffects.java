// Stand-in for Minecraft 1.21.1: MobEffects, the effects radiation gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holders here join no registry, unlike the game, which registers these effects in
 * BuiltInRegistries.
 */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness");
    public static final Holder<MobEffect> WEAKNESS = register("weakness");
    public static final Holder<MobEffect> HUNGER = register("hunger");
    public static final Holder<MobEffect> POISON = register("poison");

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(
                ResourceLocation.withDefaultNamespace("mob_effect")), id), new MobEffect(name));
    }
}
