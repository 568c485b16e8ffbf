// Stand-in for the Bukkit API (not served here): org.bukkit.configuration.file.YamlConfiguration (read-only paths
// "a.b.c" into a snakeyaml tree).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private Map<?, ?> root = new LinkedHashMap<>();

    public YamlConfiguration() {
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (InputStream in = new FileInputStream(file)) {
            config.load(in);
        } catch (IOException | RuntimeException e) {
            if (Bukkit.getServer() != null) {
                Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    private void load(InputStream in) {
        Object loaded = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        root = loaded instanceof Map ? (Map<?, ?>) loaded : new LinkedHashMap<>();
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        Object current = root;
        for (String part : path.split("\\.")) {
            // Keys are matched as loaded, so a YAML key read as a number, such as 5, is not found
            // by the path "5"; Bukkit turns every key into a string.
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return def;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object val = get(path);
        return val == null || val instanceof Map ? def : val.toString();
    }

    private static void collect(Map<?, ?> map, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = prefix + e.getKey();
            keys.add(key);
            if (deep && e.getValue() instanceof Map) {
                collect((Map<?, ?>) e.getValue(), key + ".", true, keys);
            }
        }
    }
}
