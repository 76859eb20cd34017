// Stand-in for Minecraft 1.21.1: BuiltInRegistries, the registries filled in code at start.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class BuiltInRegistries {
    /** Every registry by its key, in the order registration is posted. */
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(net.minecraft.resources.ResourceLocation.withDefaultNamespace("root")));
    /**
     * The game makes the block and item registries defaulted ones that fall back to air; here they
     * are plain MappedRegistry instances.
     */
    public static final MappedRegistry<Block> BLOCK = add(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = add(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final MappedRegistry<Feature<?>> FEATURE = add(Registries.FEATURE);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }

    public static <T> MappedRegistry<T> add(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
