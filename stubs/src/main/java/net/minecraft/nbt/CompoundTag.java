// Stand-in for Minecraft's CompoundTag: a plain map from names to values and tags.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Values are kept as plain Java objects, so a UUID is stored as itself, not as an int array.
 * getList ignores its element type, which Minecraft checks before returning the list.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Tag put(String key, Tag tag) {
        values.put(key, tag);
        return tag;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLongArray(String key, long[] value) {
        values.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public long[] getLongArray(String key) {
        return values.get(key) instanceof long[] array ? array : new long[0];
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public UUID getUUID(String key) {
        return (UUID) values.get(key);
    }

    /** The stored compound, or a fresh one that is not stored. */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(e -> e.getKey() + "=" + (e.getValue() instanceof long[] array ? Arrays.toString(array) : e.getValue()))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
