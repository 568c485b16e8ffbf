package me.DorleTo.UltraEconomy.base.storage;

import com.google.gson.JsonObject;

import me.DorleTo.UltraEconomy.base.TechPlugin;

/**
 * An object kept in a SimpleStorage under its key, saved as the JSON of getState().
 */
public abstract class Storable {

    /**
     * The storage holding this object. Null until the object is created in or loaded by a storage.
     */
    protected SimpleStorage storage;

    public abstract String getKey();

    /**
     * Called on load, before setState.
     */
    public abstract void setKey(String key);

    public abstract JsonObject getState();

    public abstract void setState(JsonObject state, TechPlugin<?> plugin);

    public abstract void onMount(TechPlugin<?> plugin);

    /**
     * Saves the current state. Does nothing for an object that is not (or no longer) held by its
     * storage.
     */
    protected void sync() {
        SimpleStorage s = storage;
        if (s != null) s.save(this);
    }

    /**
     * Removes this object from its storage and from the backend. Later syncs do nothing.
     */
    protected void destroy() {
        SimpleStorage s = storage;
        if (s != null) s.remove(this);
    }
}
