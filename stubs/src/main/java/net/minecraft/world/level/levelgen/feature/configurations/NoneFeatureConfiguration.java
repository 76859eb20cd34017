// Stand-in for Minecraft 1.21.1: NoneFeatureConfiguration, the empty settings.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

public final class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> CODEC = Codec.of(config -> new CompoundTag(), tag -> INSTANCE);

    private NoneFeatureConfiguration() {
    }
}
