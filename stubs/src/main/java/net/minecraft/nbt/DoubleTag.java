// Stand-in for Minecraft's DoubleTag (net.minecraft.nbt), written for this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * No getAsDouble or other value accessor, unlike the game's DoubleTag.
 */
public final class DoubleTag implements Tag {
    final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
