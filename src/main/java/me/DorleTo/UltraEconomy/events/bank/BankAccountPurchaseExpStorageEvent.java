/*
 * Subtype of BankAccountEvent whose constructor only forwards the given account to the parent.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountPurchaseExpStorageEvent extends BankAccountEvent {

    public BankAccountPurchaseExpStorageEvent(BankAccount account) {
        super(account);
    }
}
