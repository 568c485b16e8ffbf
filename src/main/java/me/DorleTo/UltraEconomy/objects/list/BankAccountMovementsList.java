/*
 * Filters lists of bank account movements; each query streams this list into a new
 * BankAccountMovementsList and leaves the original untouched, so filters can be chained.
 */
package me.DorleTo.UltraEconomy.objects.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovement;

public class BankAccountMovementsList extends ArrayList<BankAccountMovement> {

    public BankAccountMovementsList(int initialCapacity) {
        super(initialCapacity);
    }

    public BankAccountMovementsList() {
    }

    public BankAccountMovementsList(Collection<? extends BankAccountMovement> c) {
        super(c);
    }

    /**
     * Converts the account to its Stored form once, then keeps movements whose stored account
     * equals it, so matching uses Stored.equals.
     */
    public BankAccountMovementsList bankAccount(BankAccount bankAccount){
        Stored storedBackAccount = bankAccount.toStored();
        return stream().filter(movement -> movement.getBankAccount().equals(storedBackAccount))
                .collect(Collectors.toCollection(BankAccountMovementsList::new));
    }

    /**
     * The key is compared as text: 5 matches only the key "5".
     */
    public BankAccountMovementsList key(Integer key) {
        return stream().filter(transaction -> transaction.getKey().equals(String.valueOf(key))).collect(Collectors.toCollection(BankAccountMovementsList::new));
    }
}
