package me.DorleTo.UltraEconomy.base.storage;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import com.google.gson.JsonObject;

import me.DorleTo.UltraEconomy.base.TechPlugin;

/**
 * A backend for one storage name: it keeps key → JSON state. Subclasses need a public
 * (TechPlugin, String) constructor.
 */
public abstract class StorageImplementation {

    protected final TechPlugin<?> plugin;
    protected final String name;

    protected StorageImplementation(TechPlugin<?> plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    /**
     * Every entry, in a stable order.
     */
    public abstract Map<String, JsonObject> loadAll();

    /**
     * The state saved under the key, or null.
     */
    public abstract JsonObject load(String key);

    /**
     * Inserts or replaces the state under the key.
     */
    public abstract void save(String key, JsonObject state);

    public abstract void delete(String key);

    public static StorageImplementation create(Class<? extends StorageImplementation> type, TechPlugin<?> plugin, String name) {
        try {
            return type.getConstructor(TechPlugin.class, String.class).newInstance(plugin, name);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException("Could not open storage " + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not open storage " + name, e);
        }
    }
}
