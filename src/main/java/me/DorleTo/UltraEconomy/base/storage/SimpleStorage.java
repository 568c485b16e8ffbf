package me.DorleTo.UltraEconomy.base.storage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;

import me.DorleTo.UltraEconomy.base.TechPlugin;

/**
 * Keeps every object of one type in memory, by key, and writes each change through to its
 * backend (one StorageImplementation per storage name). Everything is loaded in the constructor.
 */
public class SimpleStorage<T extends Storable> {

    private final TechPlugin<?> plugin;
    private final StorageImplementation implementation;
    // in load and creation order
    private final Map<String, T> entries = new LinkedHashMap<>();
    // serializes the writes of this storage
    private final Object writeLock = new Object();

    /**
     * @param cached all storages keep their entries in memory; the flag is accepted as given
     */
    public SimpleStorage(TechPlugin<?> plugin, String name, Class<T> type, Class<? extends StorageImplementation> implementation, boolean cached) {
        this.plugin = plugin;
        this.implementation = StorageImplementation.create(implementation, plugin, name);

        for (Map.Entry<String, JsonObject> entry : this.implementation.loadAll().entrySet()) {
            try {
                // The stored classes have no no-arg constructor: setState fills the fields.
                T object = allocate(type);
                object.setKey(entry.getKey());
                object.setState(entry.getValue(), plugin);
                object.storage = this;
                object.onMount(plugin);
                entries.put(object.getKey(), object);
            } catch (Exception e) {
                // The entry stays in the backend; it is only left out of memory.
                plugin.log("Could not load " + name + " entry " + entry.getKey() + ": " + e);
            }
        }
    }

    /**
     * A copy of the current entries.
     */
    public List<T> get() {
        synchronized (entries) {
            return new ArrayList<>(entries.values());
        }
    }

    /**
     * The entry with exactly this key.
     */
    public Optional<T> get(String key) {
        synchronized (entries) {
            return Optional.ofNullable(entries.get(key));
        }
    }

    /**
     * Adds the object under its key (replacing an entry with the same key), saves it and returns
     * the same object.
     */
    public T create(T object) {
        object.storage = this;
        synchronized (entries) {
            entries.put(object.getKey(), object);
        }
        save(object);
        object.onMount(plugin);
        return object;
    }

    void save(Storable object) {
        synchronized (writeLock) {
            String key = object.getKey();
            if (!holds(key, object)) return;
            implementation.save(key, object.getState());
        }
    }

    void remove(Storable object) {
        synchronized (writeLock) {
            String key = object.getKey();
            synchronized (entries) {
                if (entries.get(key) != object) return;
                entries.remove(key);
            }
            implementation.delete(key);
        }
    }

    private boolean holds(String key, Storable object) {
        synchronized (entries) {
            return entries.get(key) == object;
        }
    }

    private static Object unsafe;
    private static Method allocateInstance;

    /**
     * Creates an instance without running a constructor.
     */
    private static synchronized <T> T allocate(Class<T> type) throws ReflectiveOperationException {
        if (unsafe == null) {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = field.get(null);
            allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
        }
        return type.cast(allocateInstance.invoke(unsafe, type));
    }
}
