// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps primitive values by key. Reading a value with a type whose primitive type does not match the
 * stored one gives null here (the real server throws IllegalArgumentException).
 */
public final class StandInDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        values.put(key, Objects.requireNonNull(type.toPrimitive(value)));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return v != null && type.getPrimitiveType().isInstance(v);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null || !type.getPrimitiveType().isInstance(v)) return null;
        return type.fromPrimitive(type.getPrimitiveType().cast(v));
    }

    boolean isEmpty() { return values.isEmpty(); }

    /** The stored primitive values, in insertion order (read-only). */
    public Map<NamespacedKey, Object> raw() { return Collections.unmodifiableMap(values); }

    void putRaw(NamespacedKey key, Object primitive) { values.put(key, primitive); }

    StandInDataContainer copy() {
        StandInDataContainer c = new StandInDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof StandInDataContainer c && values.equals(c.values); }
    @Override public int hashCode() { return values.hashCode(); }
}
