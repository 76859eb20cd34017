// Stand-in for Minecraft 1.21.1: MappedRegistry, the registry that entries are added to.
package net.minecraft.core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        @SuppressWarnings("unchecked")
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        byId.put(id, holder);
        byValue.put(value, holder);
        return holder;
    }

    /**
     * Adds tags and never clears them, so repeated calls accumulate; Minecraft's tag binding
     * replaces each holder's earlier tags.
     */
    public void bindTag(TagKey<T> tag, Collection<ResourceLocation> members) {
        for (ResourceLocation member : members) {
            Holder.Reference<T> holder = byId.get(member);
            if (holder == null) {
                throw new IllegalStateException("Tag " + tag.location() + " names unknown entry " + member);
            }
            holder.tags.add(tag);
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return getHolder(id).map(Holder.Reference::value);
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        // Returns the live key view, so removing from it removes entries from byId; Minecraft
        // returns an unmodifiable set.
        return byId.keySet();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        return byValue.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
