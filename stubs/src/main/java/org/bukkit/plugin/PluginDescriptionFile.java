// Stand-in for the Bukkit server API: in-memory, for building and trying the plug-in; not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final String apiVersion;
    private final List<String> authors;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map<?, ?> map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        name = str(map.get("name"));
        main = str(map.get("main"));
        if (name == null || name.isEmpty()) throw new InvalidDescriptionException("name is not defined");
        if (!name.matches("[A-Za-z0-9 _.-]+")) throw new InvalidDescriptionException("name '" + name + "' contains invalid characters.");
        if (main == null) throw new InvalidDescriptionException("main is not defined");
        version = map.get("version") == null ? null : String.valueOf(map.get("version"));
        if (version == null) throw new InvalidDescriptionException("version is not defined");
        description = str(map.get("description"));
        apiVersion = map.get("api-version") == null ? null : String.valueOf(map.get("api-version"));
        List<String> a = new ArrayList<>();
        if (map.get("author") != null) a.add(String.valueOf(map.get("author")));
        if (map.get("authors") instanceof List<?> l) for (Object o : l) a.add(String.valueOf(o));
        authors = Collections.unmodifiableList(a);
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
    public String getVersion() { return version; }
    public String getDescription() { return description; }
    public String getAPIVersion() { return apiVersion; }
    public List<String> getAuthors() { return authors; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    /** Raw permissions section: node -> its map (default, description, children). */
    public Map<String, Map<String, Object>> getRawPermissions() { return permissions; }
}
