/*
 * Stores currencies, seeds a default one when storage is empty, and hands callers only the
 * currencies synced with the server.
 */
package me.DorleTo.UltraEconomy.objects.storages;

import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.storage.SimpleStorage;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;

public class CurrencyStorage extends SimpleStorage<Currency> {

    public CurrencyStorage(UltraEconomy plugin, Class<? extends StorageImplementation> storage) {
        super(plugin, "Currencies", Currency.class, storage, true);

        // Checked on each construction but creates the default only while no currency is stored;
        // the formats set after create use {Amount} as the placeholder for one and for many.
        if(this.get().size() == 0){
            Currency currency = this.create(new Currency("Gems", "Valuable Resource, used for trading", XMaterial.EMERALD));
            currency.getFormat().setSingularFormat("§a§l{Amount} Gem");
            currency.getFormat().setPluralFormat("§a§l{Amount} Gems");
        }
    }

    public CurrencyList getCurrencies(){
        // Filters a copy, so unsynced currencies stay in storage but are hidden from callers.
        return new CurrencyList(this.get()).stream().filter(Currency::isSyncedWithServer).collect(Collectors.toCollection(CurrencyList::new));
    }
}
