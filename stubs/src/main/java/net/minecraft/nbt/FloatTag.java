// Stand-in for Minecraft's FloatTag (net.minecraft.nbt), written for this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag implements Tag {
    final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    /**
     * Always builds a new tag; Minecraft returns its shared ZERO tag for 0f.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
