/*
 * Holds bank account upgrades and finds one by name, ignoring case; only the first match in list
 * order is returned, or an empty Optional if none matches.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;

public class BankUpgradeList extends ArrayList<BankAccountUpgrade> {

    public BankUpgradeList(int initialCapacity) {
        super(initialCapacity);
    }

    public BankUpgradeList() {
    }

    public BankUpgradeList(Collection<? extends BankAccountUpgrade> c) {
        super(c);
    }

    public Optional<BankAccountUpgrade> name(String name) {
        return stream().filter(account -> account.getName().equalsIgnoreCase(name)).findFirst();
    }

}
