/*
 * Value object returned by CurrencyItemFactory.getItemBalance: a key-based currency reference plus
 * the total amount of the inspected stack.
 */
package me.DorleTo.UltraEconomy.item;

import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.objects.Currency;

public class ItemBalance {

    private final Stored<Currency> currency;
    private final double amount;

    public ItemBalance(Stored<Currency> currency, double amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public Stored<Currency> getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }
}
