/*
 * Takes money from a player who dies, according to the stored loss rules. The registry's global
 * switch is checked first, and players without an account are skipped. Every enabled rule whose
 * worlds include the death world then takes its percentage from each of its enabled currencies.
 * For each currency it fires an AccountRemoveBalanceEvent, lowers the on-hand balance and, if the
 * rule says so, drops the amount as a currency item at the death location.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.events.account.AccountRemoveBalanceEvent;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class LoseMoneyOnDeathHandler implements Listener {

    private final UltraEconomy plugin;
    private final LoseMoneyOnDeathRegistry registry;

    public LoseMoneyOnDeathHandler(UltraEconomy plugin) {
        this.plugin = plugin;
        // A fresh registry is registered with LOCAL, and the instance returned is kept for the
        // listener to read.
        this.registry = plugin.getRegistry().register(new LoseMoneyOnDeathRegistry(plugin), RegistrationChoice.LOCAL);
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());

    }

    public LoseMoneyOnDeathRegistry getRegistry() {
        return registry;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        if(!registry.isEnabled())
            return;

        Optional<Account> optionalAccount = plugin.getAccounts().uuid(event.getEntity().getUniqueId());
        optionalAccount.ifPresent(account -> {

            // Several rules can match the same death. Each works on the balance the earlier rules
            // left. Example: 1000 on hand and two 10% rules give 1000 → 900 → 810. Rules are
            // visited in the map's value order.
            registry.getEntryList().stream()
                    .filter(LoseMoneyOnDeath::isEnabled)
                    .filter(lmd -> lmd.getWorlds().contains(event.getEntity().getWorld().getName()))
                    .forEach(lmd -> {

                        // Currencies that are disabled are skipped even when the rule lists them.
                        for (Currency currency : lmd.getCurrencies().stream().filter(Currency::isEnabled).toArray(Currency[]::new)) {
                            Balance balance = account.getBalance(currency);
                            // Example: 250 on hand at 20% gives 250 / 100 * 20 = 50.
                            double removeAmount = balance.getOnHand() / 100 * lmd.getPercentage();
                            // A zero balance or a zero percentage gives 0. That case fires no
                            // event and drops no item.
                            if(removeAmount == 0)
                                continue;

                            // The event carries the amount and the on-hand values before and
                            // after. It is called before the balance actually changes.
                            AccountRemoveBalanceEvent accountEvent = new AccountRemoveBalanceEvent(account, currency, removeAmount, balance.getOnHand(), balance.getOnHand() - removeAmount);
                            accountEvent.call(plugin, accountEvent);
                            balance.removeHand(removeAmount);

                            if(lmd.isDropPhysically()) {
                                Location location = event.getEntity().getLocation();
                                // The dropped item carries the same amount that was removed, so
                                // the money moves from the balance into the world instead of
                                // vanishing.
                                location.getWorld().dropItem(location, CurrencyItemFactory.newItem(currency, removeAmount));
                            }
                        }

                    });
        });
    }
}
