// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    /** An invalid plugin.yml gives an IllegalArgumentException (the real server throws InvalidDescriptionException). */
    public PluginDescriptionFile(InputStream stream) {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("plugin.yml is not valid YAML", e);
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new IllegalArgumentException("plugin.yml is not a map");
        name = str(map.get("name"));
        main = str(map.get("main"));
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("name is not defined");
        // The stub keeps spaces in the name, whereas Bukkit replaces them with underscores after
        // this check, so getName and getFullName can differ from the server.
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new IllegalArgumentException("name '" + name + "' contains invalid characters.");
        // Bukkit also rejects a main class inside the org.bukkit package; this stub accepts it.
        if (main == null) throw new IllegalArgumentException("main is not defined");
        version = map.get("version") == null ? null : String.valueOf(map.get("version"));
        if (version == null) throw new IllegalArgumentException("version is not defined");
        commands = section(map.get("commands"));
        permissions = section(map.get("permissions"));
    }

    private static String str(Object o) { return o == null ? null : String.valueOf(o); }

    private static Map<String, Map<String, Object>> section(Object o) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Map<String, Object> inner = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> im) for (Map.Entry<?, ?> ie : im.entrySet()) inner.put(String.valueOf(ie.getKey()), ie.getValue());
                out.put(String.valueOf(e.getKey()), inner);
            }
        }
        return Collections.unmodifiableMap(out);
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** Raw permissions section: node -> its map (default, description, children). */
    public Map<String, Map<String, Object>> getRawPermissions() { return permissions; }
}
