// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NS = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    /**
     * The combined length is not checked here, while Bukkit rejects a namespace:key string of 256
     * or more characters.
     */
    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NS.matcher(namespace).matches()) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || !KEY.matcher(key).matches()) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    public static NamespacedKey fromString(String s) {
        // Null or empty input gives null in this stub, unlike Bukkit, which throws
        // IllegalArgumentException.
        if (s == null || s.isEmpty()) return null;
        int i = s.indexOf(':');
        try {
            return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? MINECRAFT : s.substring(0, i), s.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key); }
    @Override public int hashCode() { return namespace.hashCode() * 31 + key.hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
