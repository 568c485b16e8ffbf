/*
 * Stores bank account movements and returns them as a list ordered by time, limited to currencies
 * the plugin currently lists. Each log call creates one new movement record through the generic
 * storage.
 */
package me.DorleTo.UltraEconomy.objects.storages;

import java.util.Comparator;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.storage.SimpleStorage;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovement;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.BankAccountMovementsList;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;

public class BankAccountMovementsStorage extends SimpleStorage<BankAccountMovement> {

    public BankAccountMovementsStorage(UltraEconomy plugin, Class<? extends StorageImplementation> storage) {
        super(plugin, "BankAccountMovements", BankAccountMovement.class, storage, true);
    }

    public BankAccountMovementsList getBankAccountMovements() {
        CurrencyList currencies = UltraEconomy.getInstance().getCurrencies();

        // A movement is kept only when its currency reference exists, resolves, and is contained
        // in the plugin's current currency list; others are left out of the result but not
        // deleted. The kept ones are sorted ascending by time, oldest first.
        return this.get().stream().filter(m -> {
            if (m.getEffectedCurrency().isPresent() && m.getEffectedCurrency().get().isPresent()) {
                return currencies.contains(m.getEffectedCurrency().get().get());
            }
            return false;
        }).sorted(Comparator.comparing(BankAccountMovement::getTime))
                .collect(Collectors.toCollection(BankAccountMovementsList::new));
    }

    /**
     * Records one movement per call; nothing is merged with earlier movements of the same bank or
     * currency.
     */
    public void logBankAccountMovement(BankAccount bankAccount, Account account, BankAccountMovementType type, Currency currency, double amount){
        create(new BankAccountMovement(bankAccount, account, type, currency, amount));
    }

}
