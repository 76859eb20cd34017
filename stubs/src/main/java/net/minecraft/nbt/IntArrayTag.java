// Stand-in for Minecraft's IntArrayTag (net.minecraft.nbt), written for this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntArrayTag implements Tag {
    final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) {
            out.writeInt(v);
        }
    }

    @Override
    public String toString() {
        // Puts spaces after the semicolon and commas; Minecraft's toString gives [I;1,2] without
        // them.
        StringBuilder sb = new StringBuilder("[I; ");
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(data[i]);
        }
        return sb.append(']').toString();
    }
}
