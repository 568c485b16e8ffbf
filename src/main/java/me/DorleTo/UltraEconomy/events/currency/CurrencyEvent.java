/*
 * Base event holding one Currency, readable as a public final field or via getCurrency; subclasses
 * forward theirs here.
 */
package me.DorleTo.UltraEconomy.events.currency;

import me.DorleTo.UltraEconomy.events.UEconEvent;
import me.DorleTo.UltraEconomy.objects.Currency;

public class CurrencyEvent extends UEconEvent {

    public final Currency currency;

    public CurrencyEvent(Currency currency) {
        this.currency = currency;
    }

    public Currency getCurrency() {
        return currency;
    }

}
