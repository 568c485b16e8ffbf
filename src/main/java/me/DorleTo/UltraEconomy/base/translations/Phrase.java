package me.DorleTo.UltraEconomy.base.translations;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.DorleTo.UltraEconomy.base.visual.Color;

/**
 * A translatable text. It is looked up by its key in the translation file; without an entry the
 * default text is used. colors[0] is the base colour, the i-th "**…**" segment is shown in
 * colors[i] and the text then goes back to the base. Without colours the markers are just removed.
 */
public final class Phrase {

    private static final String MARKER = "**";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    // Texts read from the translation file, by key.
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    // The default text of the first phrase created under each key, for writing the file.
    private static final Map<String, String> DEFAULTS = new ConcurrentHashMap<>();

    private final String key;
    private final String defaultText;
    private final Color[] colors;

    private Phrase(String key, String defaultText, Color[] colors) {
        this.key = key;
        this.defaultText = defaultText;
        this.colors = colors;
    }

    public static Phrase create(String key, String defaultText, Color... colors) {
        DEFAULTS.putIfAbsent(key, defaultText);
        return new Phrase(key, defaultText, colors);
    }

    /**
     * The rendered text: the translation if the file has one, otherwise this phrase's default.
     */
    public String get() {
        return render(TRANSLATIONS.getOrDefault(key, defaultText));
    }

    @Override
    public String toString() {
        return get();
    }

    private String render(String raw) {
        // "a**b**c" splits into a, b, c: even pieces are base text, odd pieces are segments.
        String[] pieces = raw.split("\\*\\*", -1);
        StringBuilder builder = new StringBuilder();
        if (colors.length > 0) builder.append(colors[0]);
        for (int i = 0; i < pieces.length; i++) {
            if (colors.length > 0 && pieces.length > 1) {
                if (i % 2 == 1) {
                    // Surplus segments (e.g. from a translation) reuse the last colour.
                    builder.append(colors[Math.min((i + 1) / 2, colors.length - 1)]);
                } else if (i > 0) {
                    builder.append(colors[0]);
                }
            }
            builder.append(pieces[i]);
        }
        return builder.toString();
    }

    /**
     * Reads the translation file (a flat JSON object, key to text with "**" markers). A missing
     * file leaves only the defaults.
     */
    public static void load(File file) throws IOException {
        TRANSLATIONS.clear();
        if (!file.isFile()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }

    /**
     * Writes every known key: the loaded texts plus the defaults of the phrases created so far.
     * Keys of phrases not created in this run are kept from the loaded file.
     */
    public static void save(File file) throws IOException {
        Map<String, String> all = new TreeMap<>(DEFAULTS);
        all.putAll(TRANSLATIONS);

        JsonObject object = new JsonObject();
        all.forEach(object::addProperty);

        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(object, writer);
        }
    }

}
