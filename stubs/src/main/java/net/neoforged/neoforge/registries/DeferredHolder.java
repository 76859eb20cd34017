// Stand-in for NeoForge 21.1: DeferredHolder, a registry entry known by id before it is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registry, id));
    }

    void bind(Holder.Reference<R> reference) {
        this.bound = reference;
    }

    /** The registered value; only after registration has run. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Only bind gives a value here, so a holder from create that no DeferredRegister binds
        // stays unbound; NeoForge looks the key up in its registry on first use, and throws
        // NullPointerException when unbound.
        if (bound == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key);
        }
        return (T) bound.value();
    }

    @Override
    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key.equals(other);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return bound != null && bound.is(tag);
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }
}
