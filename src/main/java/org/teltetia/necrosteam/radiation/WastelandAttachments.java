package org.teltetia.necrosteam.radiation;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.teltetia.necrosteam.Wasteland;

/**
 * Data attached to players under the "wastelands" namespace. Deferred entries resolve only after
 * register has run.
 */
public final class WastelandAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, Wasteland.MOD_ID);

    /**
     * The player's radiation burden, 0 until first changed. It is serialized with the player, so
     * it persists across logouts and restarts. RadiationManager keeps it within 0 to 100.
     */
    public static final Supplier<AttachmentType<Integer>> RADIATION = ATTACHMENT_TYPES.register("radiation",
            () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).build());

    private WastelandAttachments() {
    }

    /**
     * Must be given the mod event bus during mod construction.
     */
    public static void register(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
    }
}
