/*
 * Looks up accounts in a list of bank employees; both lookups return the first match, or an empty
 * Optional when nothing matches.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import me.DorleTo.UltraEconomy.objects.Account;

public class BankEmployeeList extends ArrayList<Account> {

    public BankEmployeeList(int initialCapacity) {
        super(initialCapacity);
    }

    public BankEmployeeList() {
    }

    public BankEmployeeList(Collection<? extends Account> c) {
        super(c);
    }

    public Optional<Account> uuid(UUID owner) {
        return stream().filter(bankAccount -> bankAccount.getUuid().equals(owner)).findFirst();
    }

    /**
     * Ignores case, so "ABC" finds "abc"; with duplicate names only the earlier entry in list
     * order is returned.
     */
    public Optional<Account> name(String name) {
        return stream().filter(account -> account.getName().equalsIgnoreCase(name)).findFirst();
    }
}
