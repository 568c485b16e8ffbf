/*
 * Queries and orders a list of currencies; lookups match by command-usage name or by key, filters
 * return a new CurrencyList, and orderedByOrderId sorts this list in place.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.objects.Currency;

public class CurrencyList extends ArrayList<Currency> {

    public CurrencyList(int initialCapacity) {
        super(initialCapacity);
    }

    public CurrencyList() {
    }

    public CurrencyList(Collection<? extends Currency> c) {
        super(c);
    }

    public Optional<Currency> name(String name) {
        return stream().filter(currency -> currency.getNameCommandUsage().equalsIgnoreCase(name)).findFirst();
    }

    /**
     * Returns a list rather than an Optional, so every currency whose key is the text form of the
     * number is kept, e.g. 3 matches "3".
     */
    public CurrencyList keyToList(Integer key) {
        return stream().filter(currency -> currency.getKey().equals(String.valueOf(key))).collect(Collectors.toCollection(CurrencyList::new));
    }

    public Optional<Currency> key(String key) {
        return  stream().filter(currency -> currency.getKey().equals(key)).findFirst();
    }

    /**
     * Changes this list and returns it; currencies with equal order numbers are then ordered by
     * key.
     */
    public CurrencyList orderedByOrderId(){
        sort(Comparator.comparing(Currency::getOrderNumber).thenComparing(Currency::getKey));
        return this;
    }
}
