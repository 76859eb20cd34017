// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt), written for this mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order; the game's compound is HashMap-backed, with no set key order for
     * printing or writing.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    /** Returns the stored UUID, or the all-zero UUID when the key holds no 4-int array. */
    public UUID getUUID(String key) {
        // The game throws here rather than returning a default when the key holds no 4-int array.
        if (!hasUUID(key)) {
            return new UUID(0L, 0L);
        }
        int[] a = ((IntArrayTag) tags.get(key)).data;
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.data.length == 4;
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        int id = tag.getId();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public String toString() {
        // Separators carry a space here, as in {a: 1b, b: 2}, where the game's printer writes
        // {a:1b,b:2}.
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            String key = e.getKey();
            sb.append(sb.length() == 1 ? "" : ", ")
                    .append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key))
                    .append(": ").append(e.getValue());
        }
        return sb.append('}').toString();
    }

    /**
     * Float and double tags truncate toward zero here, while the game floors them, so -1.5 reads
     * as -1 here and -2 in the game.
     */
    private Number number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof ByteTag t) {
            return t.value;
        } else if (tag instanceof IntTag t) {
            return t.value;
        } else if (tag instanceof LongTag t) {
            return t.value;
        } else if (tag instanceof FloatTag t) {
            return t.value;
        } else if (tag instanceof DoubleTag t) {
            return t.value;
        }
        return 0;
    }
}
