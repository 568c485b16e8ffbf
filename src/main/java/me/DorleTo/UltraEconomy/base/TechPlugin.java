package me.DorleTo.UltraEconomy.base;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.DorleTo.UltraEconomy.base.registry.Registry;
import me.DorleTo.UltraEconomy.base.scheduler.Scheduler;
import me.DorleTo.UltraEconomy.base.storage.MySQLManager;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Text;

/**
 * Base of the plug-in, shared by the server and the proxy side. B is the bootstrap plug-in that
 * the server loads and that forwards enable and disable. It holds no server types itself.
 */
public abstract class TechPlugin<B> {

    private static final String DEFAULT_PREFIX = "&6&lUltraEconomy &8»";

    /**
     * Set from "debug" in settings.json at enable. It shows the debugger pane and debug output.
     */
    public static boolean isDebugging;

    private final B bootstrap;
    private String prefixText = DEFAULT_PREFIX;
    private MySQLManager mySQLManager;
    private Registry registry;
    private Scheduler scheduler;

    protected TechPlugin(B bootstrap) {
        this.bootstrap = bootstrap;
    }

    /**
     * Called by the bootstrap when the server enables it.
     */
    public final void enable() {
        loadSettings();
        try {
            Phrase.load(getTranslationFile());
        } catch (IOException | RuntimeException e) {
            getLogger().log(Level.WARNING, "Could not read " + getTranslationFile() + ", using the default texts", e);
        }
        mySQLManager = new MySQLManager(this);
        registry = new Registry(this);
        scheduler = createScheduler();
        startTasks();
        onEnable();
    }

    /**
     * Called by the bootstrap when the server disables it.
     */
    public final void disable() {
        onDisable();
        try {
            Phrase.save(getTranslationFile());
        } catch (IOException e) {
            getLogger().log(Level.WARNING, "Could not write " + getTranslationFile(), e);
        }
        getMySQLManager().close();
    }

    protected abstract void onEnable();

    protected abstract void onDisable();

    /**
     * The side's scheduler. Nothing on the proxy side uses one, so the default is none.
     */
    protected Scheduler createScheduler() {
        return null;
    }

    /**
     * Starts the side's own repeating tasks, before onEnable. The server cancels them when it
     * disables the plug-in.
     */
    protected void startTasks() {
    }

    public B getBootstrap() {
        return bootstrap;
    }

    public abstract File getDataFolder();

    /**
     * The bootstrap's logger.
     */
    public abstract Logger getLogger();

    public void log(String message) {
        getLogger().info(message);
    }

    /**
     * The version from the bootstrap's description.
     */
    public abstract String getVersion();

    /**
     * Put in front of chat messages. It ends with a space and the base colour (gray), so texts
     * can be appended directly.
     */
    public String getPrefix() {
        return Text.color(prefixText) + " §7";
    }

    /**
     * The prefix as stored in settings.json, with '&' colour codes and without the trailing space
     * and colour.
     */
    public String getPrefixText() {
        return prefixText;
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        saveSettings();
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public Registry getRegistry() {
        return registry;
    }

    public MySQLManager getMySQLManager() {
        return mySQLManager;
    }

    /**
     * The admin-set name of this server in the network; "" when unset.
     */
    public String getOwnServerName() {
        return getMySQLManager().getOwnServerName();
    }

    /**
     * The texts' file: read at enable, written at disable.
     */
    public File getTranslationFile() {
        return new File(getDataFolder(), "translations/en.json");
    }

    private File getSettingsFile() {
        return new File(getDataFolder(), "settings.json");
    }

    /**
     * Reads settings.json (prefix, debug). A missing file is written with the defaults.
     */
    private void loadSettings() {
        File file = getSettingsFile();
        if (!file.isFile()) {
            saveSettings();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                if (object.has("prefix")) prefixText = object.get("prefix").getAsString();
                if (object.has("debug")) isDebugging = object.get("debug").getAsBoolean();
            }
        } catch (IOException | RuntimeException e) {
            getLogger().log(Level.WARNING, "Could not read " + file + ", using the default settings", e);
        }
    }

    private void saveSettings() {
        File file = getSettingsFile();
        JsonObject object = new JsonObject();
        object.addProperty("prefix", prefixText);
        object.addProperty("debug", isDebugging);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(object, writer);
        } catch (IOException e) {
            getLogger().log(Level.WARNING, "Could not write " + file, e);
        }
    }

}
