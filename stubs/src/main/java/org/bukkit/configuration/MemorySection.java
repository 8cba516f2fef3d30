// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    /** For the root (a Configuration) only. */
    protected MemorySection() {
        if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.root = (Configuration) this;
        this.parent = null;
        this.path = "";
        this.fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.root = parent.getRoot();
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        collect(this, "", deep, out, null);
        return out;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(this, "", deep, null, out);
        return out;
    }

    private static void collect(MemorySection s, String prefix, boolean deep, Set<String> keys, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : s.map.entrySet()) {
            String k = prefix + e.getKey();
            if (keys != null) keys.add(k);
            if (values != null) values.put(k, e.getValue());
            if (deep && e.getValue() instanceof MemorySection child) collect(child, k + ".", true, keys, values);
        }
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path) != null; }
    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public Configuration getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }
    @Override public Object get(String path) { return get(path, null); }

    @Override
    public Object get(String path, Object def) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        ConfigurationSection section = this;
        int i1 = -1, i2;
        while ((i2 = path.indexOf('.', i1 + 1)) != -1) {
            Object next = ((MemorySection) section).map.get(path.substring(i1 + 1, i2));
            if (!(next instanceof MemorySection ms)) return def;
            section = ms;
            i1 = i2;
        }
        Object v = ((MemorySection) section).map.get(path.substring(i1 + 1));
        return v == null ? def : v;
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Cannot set to an empty path");
        MemorySection section = this;
        int i1 = -1, i2;
        while ((i2 = path.indexOf('.', i1 + 1)) != -1) {
            String node = path.substring(i1 + 1, i2);
            Object next = section.map.get(node);
            if (next instanceof MemorySection ms) {
                section = ms;
            } else {
                if (value == null) return;
                section = (MemorySection) section.createSection(node);
            }
            i1 = i2;
        }
        String key = path.substring(i1 + 1);
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else section.map.put(key, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            Object parentSection = get(path.substring(0, dot));
            MemorySection p = parentSection instanceof MemorySection ms ? ms : (MemorySection) createSection(path.substring(0, dot));
            return p.createSection(path.substring(dot + 1));
        }
        MemorySection child = new MemorySection(this, path);
        map.put(path, child);
        return child;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) section.createSection(String.valueOf(e.getKey()), m);
            else section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return v != null && !(v instanceof ConfigurationSection) && !(v instanceof List) ? String.valueOf(v) : def;
    }

    @Override public boolean isString(String path) { return get(path) instanceof String; }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public boolean isInt(String path) { return get(path) instanceof Integer; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public List<?> getList(String path) { return getList(path, null); }
    @Override public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> l = getList(path);
        if (l != null) for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> l = getList(path);
        if (l != null) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection cs ? cs : null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
