// Stand-in for Minecraft 1.21.1: RegistryAccess, the registries a server holds (data ones included).
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    /**
     * Map-backed factory for this stub; a missing key throws IllegalStateException much as the
     * game's registryOrThrow does.
     */
    static RegistryAccess of(Map<ResourceKey<?>, Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> registry = registries.get(key);
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key);
                }
                return (Registry<E>) registry;
            }
        };
    }
}
