/*
 * Narrows a list of transactions to those whose key equals the decimal text of a given number, and
 * returns the matches as a new TransactionList.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.objects.Transaction;

public class TransactionList extends ArrayList<Transaction> {

    public TransactionList(int initialCapacity) {
        super(initialCapacity);
    }

    public TransactionList() {
    }

    public TransactionList(Collection<? extends Transaction> c) {
        super(c);
    }

    /**
     * For example, key 12 is compared against "12"; the source list is left unchanged.
     */
    public TransactionList key(Integer key) {
        return stream().filter(transaction -> transaction.getKey().equals(String.valueOf(key))).collect(Collectors.toCollection(TransactionList::new));
    }
}
