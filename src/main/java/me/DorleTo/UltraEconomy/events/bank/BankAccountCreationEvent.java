/*
 * Subtype of BankAccountEvent whose constructor only hands the given account to the parent.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountCreationEvent extends BankAccountEvent {

    public BankAccountCreationEvent(BankAccount account) {
        super(account);
    }
}
