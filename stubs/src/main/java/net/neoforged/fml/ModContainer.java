// Stand-in for NeoForge 21.1 (FML): ModContainer, a loaded mod with its info, event bus and configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public abstract class ModContainer {
    protected final IModInfo modInfo;

    protected ModContainer(IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    public abstract IEventBus getEventBus();

    /** The config is read from (and written to) fileName in the server's config folder. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ConfigTracker.INSTANCE.track(new ModConfig(type, spec, fileName));
    }
}
