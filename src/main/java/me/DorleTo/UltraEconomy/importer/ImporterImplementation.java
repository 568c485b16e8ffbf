package me.DorleTo.UltraEconomy.importer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.events.account.AccountCreationEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * Reads balances kept by another economy plug-in.
 */
public abstract class ImporterImplementation {

    /**
     * true if the other plug-in's data can be found.
     */
    public abstract boolean isPresent();

    public abstract List<ImportEntry> readData();

    /**
     * Sets each read player's hand balance of the currency to the read amount; players without an
     * account get one (with the usual creation event).
     */
    public void importData(UltraEconomy plugin, Currency currency) {
        Map<UUID, Account> accounts = new HashMap<>();
        for (Account account : plugin.getAccounts()) accounts.put(account.getUuid(), account);

        for (ImportEntry entry : readData()) {
            Account account = accounts.get(entry.getUuid());
            if (account == null) {
                account = plugin.getAccountStorage().create(new Account(plugin, entry.getUuid(), entry.getPlayerName()));
                accounts.put(entry.getUuid(), account);

                AccountCreationEvent event = new AccountCreationEvent(account);
                event.call(plugin, event);
            }
            account.getBalance(currency).setHand(entry.getMoney());
        }
    }
}
