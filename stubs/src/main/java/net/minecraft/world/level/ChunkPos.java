// Stand-in for Minecraft 1.21.1: ChunkPos, a chunk's coordinates.
package net.minecraft.world.level;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static long asLong(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.x == x && pos.z == z;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long, unlike Minecraft's own mixing formula, so hashes differ.
        return Long.hashCode(asLong(x, z));
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
