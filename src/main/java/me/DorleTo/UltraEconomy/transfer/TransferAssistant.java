package me.DorleTo.UltraEconomy.transfer;

import java.util.Map;

import com.google.gson.JsonObject;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.base.registry.Registry;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.base.storage.implementations.LocalFile;
import me.DorleTo.UltraEconomy.base.storage.implementations.MySQL;

/**
 * Copies the stored data from one backend to the other, when constructed. Each of the six storages
 * in the target ends up holding exactly the entries of the source; the source is left as it is.
 * Of the registries, those registered GLOBAL_IF_AVAILABLE are moved (LOCAL ones live in the data
 * folder with either backend). The running storages keep their backend, so the moved data is used
 * from the next enable on.
 */
public class TransferAssistant {

    private static final String[] STORAGES = {"Currencies", "Accounts", "Banks", "Transactions", "LoggedTrades", "BankAccountMovements"};

    public TransferAssistant(UltraEconomy plugin, boolean fileToMySql) {
        String from = fileToMySql ? "File" : "MySQL";
        String to = fileToMySql ? "MySQL" : "File";
        plugin.log("Moving the stored data from " + from + " to " + to + "...");

        for (String name : STORAGES) {
            StorageImplementation source = open(plugin, name, fileToMySql);
            StorageImplementation target = open(plugin, name, !fileToMySql);

            Map<String, JsonObject> entries = source.loadAll();
            // entries only the target has are removed
            for (String key : target.loadAll().keySet()) {
                if (!entries.containsKey(key)) target.delete(key);
            }
            entries.forEach(target::save);
            plugin.log(name + ": " + entries.size() + " entries moved");
        }

        StorageImplementation source = open(plugin, Registry.STORAGE_NAME, fileToMySql);
        StorageImplementation target = open(plugin, Registry.STORAGE_NAME, !fileToMySql);
        int registries = 0;
        for (String key : plugin.getRegistry().getKeys(RegistrationChoice.GLOBAL_IF_AVAILABLE)) {
            JsonObject state = source.load(key);
            if (state == null) {
                target.delete(key);
            } else {
                target.save(key, state);
                registries++;
            }
        }
        plugin.log("Registries: " + registries + " moved");
        plugin.log("Done. Restart the server to use the moved data.");
    }

    private static StorageImplementation open(UltraEconomy plugin, String name, boolean file) {
        return file ? new LocalFile(plugin, name) : new MySQL(plugin, name);
    }
}
