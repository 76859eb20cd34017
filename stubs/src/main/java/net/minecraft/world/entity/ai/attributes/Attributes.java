// Stand-in for Minecraft 1.21.1: Attributes, the attributes the mod changes.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holders here join no registry, unlike the game, which registers attributes in BuiltInRegistries.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health");
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage");

    private Attributes() {
    }

    private static Holder<Attribute> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(
                ResourceLocation.withDefaultNamespace("attribute")), id), new Attribute(name));
    }
}
