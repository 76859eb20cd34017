// Stand-in for Minecraft 1.21.1: CreativeModeTabs, the vanilla tab keys.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /**
     * Just ingredients here, unlike Minecraft's full tab list.
     */
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
            ResourceLocation.withDefaultNamespace("ingredients"));

    private CreativeModeTabs() {
    }
}
