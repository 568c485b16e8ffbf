package me.DorleTo.UltraEconomy.base.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.base.storage.implementations.LocalFile;
import me.DorleTo.UltraEconomy.base.storage.implementations.MySQL;

/**
 * Loads and attaches registries. They are kept under the storage name "Registry": LOCAL ones in
 * the data folder, GLOBAL_IF_AVAILABLE ones in MySQL when it is enabled.
 */
public class Registry {

    public static final String STORAGE_NAME = "Registry";

    private final TechPlugin<?> plugin;
    private final Map<String, RegistrationChoice> registrations = new LinkedHashMap<>();
    private StorageImplementation local;
    private StorageImplementation global;

    public Registry(TechPlugin<?> plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the saved state into the registry (if there is one), saves it once, and returns the
     * same instance, whose sync() then writes to the chosen backend.
     */
    public <T extends RegistryStorable> T register(T registry, RegistrationChoice choice) {
        StorageImplementation backend = backend(choice);
        JsonObject saved = backend.load(registry.getKey());
        if (saved != null) registry.setState(saved);
        registry.attach(backend);
        // saved right away, so missing keys filled in by setState or the defaults are stored
        registry.sync();
        synchronized (registrations) {
            registrations.put(registry.getKey(), choice);
        }
        return registry;
    }

    /**
     * Creates the registry through its public no-arg constructor, then registers it.
     */
    public <T extends RegistryStorable> T register(Class<T> type, RegistrationChoice choice) {
        T registry;
        try {
            registry = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create the registry " + type.getName(), e);
        }
        return register(registry, choice);
    }

    /**
     * The keys of the registries registered with this choice.
     */
    public List<String> getKeys(RegistrationChoice choice) {
        List<String> keys = new ArrayList<>();
        synchronized (registrations) {
            registrations.forEach((key, c) -> {
                if (c == choice) keys.add(key);
            });
        }
        return keys;
    }

    private synchronized StorageImplementation backend(RegistrationChoice choice) {
        if (choice == RegistrationChoice.GLOBAL_IF_AVAILABLE && plugin.getMySQLManager().isEnabled()) {
            if (global == null) global = new MySQL(plugin, STORAGE_NAME);
            return global;
        }
        if (local == null) local = new LocalFile(plugin, STORAGE_NAME);
        return local;
    }
}
