/*
 * CurrencyEvent subtype whose constructor only passes the given currency to the parent.
 */
package me.DorleTo.UltraEconomy.events.currency;

import me.DorleTo.UltraEconomy.objects.Currency;

public class CurrencyDeletionEvent extends CurrencyEvent {

    public CurrencyDeletionEvent(Currency currency) {
        super(currency);
    }

}
