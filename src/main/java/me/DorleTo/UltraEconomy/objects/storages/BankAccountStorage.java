/*
 * Storage for bank accounts, registered under the name "Banks" and set up through SimpleStorage
 * with a chosen StorageImplementation class; it also registers itself as a Bukkit event listener
 * when constructed.
 */
package me.DorleTo.UltraEconomy.objects.storages;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.storage.SimpleStorage;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.list.BankAccountList;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class BankAccountStorage extends SimpleStorage<BankAccount> implements Listener {

    private final UltraEconomy plugin;

    public BankAccountStorage(UltraEconomy plugin, Class<? extends StorageImplementation> implementation) {
        super(plugin, "Banks", BankAccount.class, implementation, true);
        this.plugin = plugin;

        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    /**
     * Wraps the currently stored accounts in a BankAccountList so callers can use its query
     * helpers.
     */
    public BankAccountList getBankAccounts() {
        return new BankAccountList(get());
    }

}
