package me.DorleTo.UltraEconomy.base.registry;

import com.google.gson.JsonObject;

import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;

/**
 * A single settings object saved under a fixed key. The Registry loads it (setState is called
 * only when a saved state exists) and attaches the backend that sync() writes to.
 */
public abstract class RegistryStorable {

    private final String key;
    private StorageImplementation backend;

    protected RegistryStorable(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public abstract void setState(JsonObject state);

    public abstract JsonObject getState();

    /**
     * Saves getState() under the key. Does nothing before the registry is registered.
     */
    public void sync() {
        synchronized (this) {
            if (backend != null) backend.save(key, getState());
        }
    }

    void attach(StorageImplementation backend) {
        synchronized (this) {
            this.backend = backend;
        }
    }
}
