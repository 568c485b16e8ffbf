/*
 * Storage for transactions under the name "Transactions", built on SimpleStorage with the given
 * StorageImplementation class.
 */
package me.DorleTo.UltraEconomy.objects.storages;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.storage.SimpleStorage;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.objects.Transaction;
import me.DorleTo.UltraEconomy.objects.list.TransactionList;

public class TransactionStorage extends SimpleStorage<Transaction> {

    public TransactionStorage(TechPlugin plugin, Class<? extends StorageImplementation> implementation) {
        super(plugin, "Transactions", Transaction.class, implementation, true);
    }

    /**
     * Wraps everything get() returns in a TransactionList so callers can filter it, for example
     * with key.
     */
    public TransactionList getTransactions() {
        return new TransactionList(get());
    }

}
