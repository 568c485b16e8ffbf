/*
 * Base event holding one BankAccount, which its subclasses pass up through this constructor.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.events.UEconEvent;
import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountEvent extends UEconEvent {

    /**
     * Public and final, so it can be read directly as well as via getBankAccount; null is stored
     * as given.
     */
    public final BankAccount bankAccount;

    public BankAccountEvent(BankAccount bankAccount) {
        this.bankAccount = bankAccount;
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }
}
