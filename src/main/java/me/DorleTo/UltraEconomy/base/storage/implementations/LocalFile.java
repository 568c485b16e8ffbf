/*
 * Keeps each entry's JSON state as a pretty-printed file named after its key, in a folder per
 * storage name under the plugin's data folder. loadAll lists the files with the suffix, sorts them
 * and parses each through read, logging and skipping any it cannot parse. save writes a temporary
 * file and moves it over the real one, while save and delete log I/O errors instead of throwing
 * them.
 */
package me.DorleTo.UltraEconomy.base.storage.implementations;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;

/**
 * One JSON file per entry: {@code <dataFolder>/storage/<name>/<key>.json}.
 */
public class LocalFile extends StorageImplementation {

    // nulls are kept: a JSON null value means something to some setState methods
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls()
            .disableHtmlEscaping().serializeSpecialFloatingPointValues().create();
    /**
     * Appended to the key in file and stripped in loadAll, so key "Steve" maps to "Steve.json" and
     * back.
     */
    private static final String SUFFIX = ".json";

    private final File folder;

    public LocalFile(TechPlugin<?> plugin, String name) {
        super(plugin, name);
        // The folder is not created here; save creates it on the first write.
        this.folder = new File(new File(plugin.getDataFolder(), "storage"), name);
    }

    /**
     * Sorted by key.
     */
    @Override
    public Map<String, JsonObject> loadAll() {
        Map<String, JsonObject> all = new LinkedHashMap<>();
        // listFiles gives null when the folder does not exist yet or cannot be read, which yields
        // an empty map.
        File[] files = folder.listFiles((dir, file) -> file.endsWith(SUFFIX));
        if (files == null) return all;

        // Files share one folder, so sorting by pathname orders them by file name; "10.json" comes
        // before "9.json".
        Arrays.sort(files);
        for (File file : files) {
            String key = file.getName().substring(0, file.getName().length() - SUFFIX.length());
            try {
                // read throws UncheckedIOException on I/O errors, and getAsJsonObject throws
                // IllegalStateException on non-object JSON; the catch below covers both.
                all.put(key, read(file.toPath()));
            } catch (RuntimeException e) {
                plugin.log("Could not read " + file + ": " + e);
            }
        }
        return all;
    }

    @Override
    public JsonObject load(String key) {
        Path path = file(key);
        // Unlike loadAll, read errors here reach the caller.
        return Files.exists(path) ? read(path) : null;
    }

    @Override
    public void save(String key, JsonObject state) {
        try {
            Files.createDirectories(folder.toPath());
            // written to a temporary file first, so a crash never leaves half a file
            Path tmp = folder.toPath().resolve(key + SUFFIX + ".tmp");
            Files.write(tmp, GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            // A file system without atomic moves throws AtomicMoveNotSupportedException here,
            // which is logged like any IOException.
            Files.move(tmp, file(key), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            plugin.log("Could not save " + name + " entry " + key + ": " + e);
        }
    }

    @Override
    public void delete(String key) {
        try {
            Files.deleteIfExists(file(key));
        } catch (IOException e) {
            plugin.log("Could not delete " + name + " entry " + key + ": " + e);
        }
    }

    private Path file(String key) {
        return folder.toPath().resolve(key + SUFFIX);
    }

    private JsonObject read(Path path) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + path, e);
        }
    }
}
