// Stand-in for the host (Minecraft): a named tag map holding strings, booleans (bytes) and doubles.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }

    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }

    public void putByte(String key, byte value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }

    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }

    public boolean getBoolean(String key) { return values.get(key) instanceof Byte b && b != 0; }

    public double getDouble(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0D; }

    public Map<String, Object> entries() { return values; }

    public boolean isEmpty() { return values.isEmpty(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && values.equals(other.values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (out.length() > 1) out.append(',');
            // String values are written between quotes with no escaping here, unlike Minecraft's
            // SNBT output, which escapes quotes and backslashes.
            out.append(key).append(':').append(value instanceof String s ? "\"" + s + "\"" : value instanceof Byte b ? b + "b" : value + "d");
        });
        return out.append('}').toString();
    }
}
