// Stand-in for the Bukkit API (not served here): org.bukkit.plugin.PluginDescriptionFile (plugin.yml, read with snakeyaml).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final String apiVersion;
    private final List<String> authors;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        Map<?, ?> map;
        try {
            map = new Yaml().load(stream);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
        // Only name and main are required here, while Bukkit also requires version and checks the
        // name's characters.
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new InvalidDescriptionException(null, "name or main is not defined");
        }
        this.name = map.get("name").toString().replace(' ', '_');
        this.main = map.get("main").toString();
        // A missing version becomes the string "null" here rather than an error.
        this.version = String.valueOf(map.get("version"));
        this.description = map.get("description") == null ? null : map.get("description").toString();
        this.apiVersion = map.get("api-version") == null ? null : map.get("api-version").toString();
        List<String> authors = list(map.get("authors"));
        if (map.get("author") != null) {
            authors.add(0, map.get("author").toString());
        }
        this.authors = authors;
        this.depend = list(map.get("depend"));
        this.softDepend = list(map.get("softdepend"));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
        this.description = null;
        this.apiVersion = null;
        this.authors = new ArrayList<>();
        this.depend = new ArrayList<>();
        this.softDepend = new ArrayList<>();
    }

    private static List<String> list(Object o) {
        List<String> result = new ArrayList<>();
        if (o instanceof Iterable) {
            for (Object e : (Iterable<?>) o) {
                result.add(String.valueOf(e));
            }
        } else if (o != null) {
            result.add(o.toString());
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
