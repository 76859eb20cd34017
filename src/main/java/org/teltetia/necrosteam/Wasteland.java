/*
 * The NeoForge mod entry point: its constructor attaches content, entity data attachments and
 * world features to the mod event bus and registers the common config, while id builds resource
 * ids in this mod's namespace.
 */
package org.teltetia.necrosteam;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.teltetia.necrosteam.config.WastelandConfig;
import org.teltetia.necrosteam.radiation.WastelandAttachments;
import org.teltetia.necrosteam.registry.WastelandContent;
import org.teltetia.necrosteam.world.WastelandFeatures;

@Mod(Wasteland.MOD_ID)
public final class Wasteland {
    public static final String MOD_ID = "wastelands";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge calls this once with the mod bus; registers must attach here, before the bus fires
     * its registry events.
     */
    public Wasteland(IEventBus modBus, ModContainer modContainer) {
        WastelandContent.register(modBus);
        WastelandAttachments.register(modBus);
        WastelandFeatures.FEATURES.register(modBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, WastelandConfig.SPEC, "wastelands-common.toml");
        LOGGER.info("Initializing {} {} for Minecraft 1.21.1 / NeoForge",
                modContainer.getModInfo().getDisplayName(),
                modContainer.getModInfo().getVersion());
    }

    /**
     * For example, id("ash") yields wastelands:ash.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
