/*
 * CurrencyEvent subtype whose constructor only forwards the given currency upward.
 */
package me.DorleTo.UltraEconomy.events.currency;

import me.DorleTo.UltraEconomy.objects.Currency;

public class CurrencyResetEvent extends CurrencyEvent {

    public CurrencyResetEvent(Currency currency) {
        super(currency);
    }
}
