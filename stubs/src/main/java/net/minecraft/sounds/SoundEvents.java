// Stand-in for Minecraft 1.21.1: SoundEvents, the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds one sound, as an unregistered holder, unlike Minecraft's full list.
 */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = register("block.note_block.hat");

    private SoundEvents() {
    }

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(
                ResourceLocation.withDefaultNamespace("sound_event")), id), new SoundEvent(id));
    }
}
