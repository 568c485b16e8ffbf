/*
 * CurrencyEvent subtype whose constructor only forwards the given currency to the parent.
 */
package me.DorleTo.UltraEconomy.events.currency;

import me.DorleTo.UltraEconomy.objects.Currency;

public class CurrencyCreationEvent extends CurrencyEvent {

    public CurrencyCreationEvent(Currency currency) {
        super(currency);
    }

}
