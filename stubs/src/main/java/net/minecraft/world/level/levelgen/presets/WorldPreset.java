// Stand-in for Minecraft 1.21.1: WorldPreset, the generator settings of a world type, as read from data.
package net.minecraft.world.level.levelgen.presets;

import com.google.gson.JsonObject;

public record WorldPreset(JsonObject dimensions) {
}
