/*
 * Subtype of BankAccountEvent that adds no state; its constructor only forwards the given account
 * upward.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountPurchaseItemStorageEvent extends BankAccountEvent {

    public BankAccountPurchaseItemStorageEvent(BankAccount account) {
        super(account);
    }
}
