// Stand-in for Minecraft's NbtIo (net.minecraft.nbt), written for this mod's callers.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes a gzip'd NBT file via a temporary file in the same folder that is then moved over the target. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Path target = file.toAbsolutePath();
        // The game's writeCompressed writes straight to the target with synced output; the
        // temporary file and move are this stub's own.
        Path tmp = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".tmp");
        try {
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(tmp))))) {
                out.writeByte(Tag.TAG_COMPOUND);
                out.writeUTF("");
                tag.write(out);
            }
            try {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound: " + file);
            }
            in.readUTF();
            return readCompound(in);
        }
    }

    private static CompoundTag readCompound(DataInput in) throws IOException {
        CompoundTag compound = new CompoundTag();
        for (byte type = in.readByte(); type != Tag.TAG_END; type = in.readByte()) {
            String key = in.readUTF();
            compound.put(key, readPayload(in, type));
        }
        return compound;
    }

    private static Tag readPayload(DataInput in, byte type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_COMPOUND:
                return readCompound(in);
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int length = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    list.add(readPayload(in, elementType));
                }
                return list;
            }
            // Short, byte-array and long-array tags fail here, while the game reads every NBT tag
            // type.
            default:
                throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
