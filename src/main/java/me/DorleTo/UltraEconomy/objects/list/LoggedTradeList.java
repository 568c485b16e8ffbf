/*
 * Filters logged trades; each query builds a new LoggedTradeList from the matches and keeps this
 * list unchanged.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.LoggedTrade;

public class LoggedTradeList extends ArrayList<LoggedTrade> {

    public LoggedTradeList(int initialCapacity) {
        super(initialCapacity);
    }

    public LoggedTradeList() {
    }

    public LoggedTradeList(Collection<? extends LoggedTrade> c) {
        super(c);
    }

    /**
     * A trade matches when the account is on either side, left or right, compared through its
     * Stored form, which is computed once before streaming.
     */
    public LoggedTradeList account(Account account){
        Stored storedAccount = account.toStored();
        return stream().filter(transaction -> transaction.getLeftPlayer().equals(storedAccount) || transaction.getRightPlayer().equals(storedAccount))
                .collect(Collectors.toCollection(LoggedTradeList::new));
    }

    /**
     * Keys match as text, so 7 selects trades keyed "7".
     */
    public LoggedTradeList key(Integer key) {
        return stream().filter(transaction -> transaction.getKey().equals(String.valueOf(key))).collect(Collectors.toCollection(LoggedTradeList::new));
    }
}
