// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;

/** A named sound constant. */
public final class StandInSound implements Sound {
    private static final Map<String, StandInSound> BY_NAME = new LinkedHashMap<>();
    private final String name;
    private final NamespacedKey key;

    private StandInSound(String name, String key) {
        this.name = name;
        this.key = NamespacedKey.minecraft(key);
    }

    public static synchronized Sound of(String name, String key) {
        return BY_NAME.computeIfAbsent(name, n -> new StandInSound(n, key));
    }

    public static synchronized Sound valueOf(String name) {
        StandInSound s = BY_NAME.get(name);
        if (s == null) throw new IllegalArgumentException("No sound " + name);
        return s;
    }

    public static synchronized Sound[] values() { return BY_NAME.values().toArray(new Sound[0]); }

    @Override public String name() { return name; }
    @Override public NamespacedKey getKey() { return key; }
    @Override public String toString() { return name; }
}
