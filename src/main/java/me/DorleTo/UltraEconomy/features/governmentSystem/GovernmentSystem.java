/*
 * Makes sure an account named "Government" exists, and sets up the feature's stored settings and
 * event listening when it is constructed. The constructor gets a GovernmentSystemRegistry from the
 * plugin registry and registers this object as a Bukkit listener. checkCreateGovernment looks the
 * account up by name. If there is none, it creates the account with a fixed UUID and fires an
 * AccountCreationEvent.
 */
package me.DorleTo.UltraEconomy.features.governmentSystem;

import java.util.Optional;
import java.util.UUID;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.events.account.AccountCreationEvent;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class GovernmentSystem implements Listener {

    private final UltraEconomy plugin;
    private final GovernmentSystemRegistry registry;

    public GovernmentSystem(UltraEconomy plugin) {
        this.plugin = plugin;
        // The registry is requested by class with GLOBAL_IF_AVAILABLE, and the instance that
        // register returns is the one this feature keeps and exposes.
        this.registry = plugin.getRegistry().register(GovernmentSystemRegistry.class, RegistrationChoice.GLOBAL_IF_AVAILABLE);
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());

    }
    public GovernmentSystemRegistry getRegistry() {
        return registry;
    }

    public void checkCreateGovernment() {
        // The lookup is by name only, so an existing account called "Government" stops creation
        // whatever its UUID is.
        Optional<Account> optionalAccount = plugin.getAccounts().name("Government");
        if (!optionalAccount.isPresent()) {
            Account account = plugin.getAccountStorage().create(new Account(plugin, UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5"),"Government"));

            // The event is built from the account returned by storage, so listeners see the stored
            // account and not the one passed to create.
            AccountCreationEvent event = new AccountCreationEvent(account);
            event.call(plugin, event);
        }
    }
}
