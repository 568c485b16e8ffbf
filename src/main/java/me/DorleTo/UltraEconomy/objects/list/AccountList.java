/*
 * An ArrayList of accounts whose finders scan in list order and return the first match as an
 * Optional: by key or by name ignoring case, or by exact UUID.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import me.DorleTo.UltraEconomy.objects.Account;

public class AccountList extends ArrayList<Account> {

    public AccountList(int capacity) {
        super(capacity);
    }

    public AccountList() {
    }

    public AccountList(Collection<? extends Account> c) {
        super(c);
    }

    /**
     * With duplicate keys the earliest entry wins, and an empty list gives an empty Optional.
     */
    public Optional<Account> key(String key){
        return stream().filter(account -> account.getKey().equalsIgnoreCase(key)).findFirst();
    }

    public Optional<Account> uuid(UUID uuid){
        return stream().filter(account -> account.getUuid().equals(uuid)).findFirst();
    }

    public Optional<Account> name(String name){
        // Accounts with a null name are skipped instead of compared, so they never match and never
        // throw.
        return stream().filter(account -> (account.getName() != null) && account.getName().equalsIgnoreCase(name)).findFirst();
    }
}
