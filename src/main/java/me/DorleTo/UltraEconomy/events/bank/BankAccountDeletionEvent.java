/*
 * Subtype of BankAccountEvent whose constructor only passes the given account up to the parent.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountDeletionEvent extends BankAccountEvent {

    public BankAccountDeletionEvent(BankAccount account) {
        super(account);
    }
}
