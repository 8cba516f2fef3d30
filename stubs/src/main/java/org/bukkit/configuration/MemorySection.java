// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of values by key; a dotted path reaches into nested sections. Deep key listing is not supported. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        if (deep) throw new UnsupportedOperationException("getKeys(true) is not in the stand-in");
        return new LinkedHashSet<>(map.keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        // getValues(true) throws here, while Bukkit returns every nested value keyed by its full
        // dotted path.
        if (deep) throw new UnsupportedOperationException("getValues(true) is not in the stand-in");
        return new LinkedHashMap<>(map);
    }

    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) {
        if (path == null) throw new IllegalArgumentException("Path cannot be null");
        if (path.isEmpty()) return this;
        MemorySection section = this;
        int i1 = -1, i2;
        while ((i2 = path.indexOf('.', i1 + 1)) != -1) {
            Object next = section.map.get(path.substring(i1 + 1, i2));
            if (!(next instanceof MemorySection ms)) return null;
            section = ms;
            i1 = i2;
        }
        return section.map.get(path.substring(i1 + 1));
    }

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
                section = section.createSection(node);
            }
            i1 = i2;
        }
        String key = path.substring(i1 + 1);
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> m) section.createSection(key, m);
        else section.map.put(key, value);
    }

    public MemorySection createSection(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            Object parentSection = get(path.substring(0, dot));
            MemorySection p = parentSection instanceof MemorySection ms ? ms : createSection(path.substring(0, dot));
            return p.createSection(path.substring(dot + 1));
        }
        MemorySection child = new MemorySection();
        map.put(path, child);
        return child;
    }

    public MemorySection createSection(String path, Map<?, ?> values) {
        MemorySection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) section.createSection(String.valueOf(e.getKey()), m);
            else section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    public String getString(String path) {
        Object v = get(path);
        return v != null && !(v instanceof ConfigurationSection) && !(v instanceof List) ? String.valueOf(v) : null;
    }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> l = getList(path);
        if (l != null) for (Object o : l) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection cs ? cs : null; }
}
