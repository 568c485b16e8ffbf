/*
 * Holds one replacement of a bank account's balance in one currency for listeners; the bank
 * account is passed to the BankAccountEvent constructor, while the currency and both balances stay
 * final here.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * A bank account's balance in one currency set to a new value.
 */
public class BankAccountBalanceSetEvent extends BankAccountEvent {

    private final Currency currency;
    private final double oldBalance;
    private final double newBalance;

    /**
     * No amount is stored; a change from 100 to 70 is read as newBalance minus oldBalance, which
     * is -30.
     */
    public BankAccountBalanceSetEvent(BankAccount bankAccount, Currency currency, double oldBalance, double newBalance) {
        super(bankAccount);

        this.currency = currency;
        this.oldBalance = oldBalance;
        this.newBalance = newBalance;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getOldBalance() {
        return oldBalance;
    }

    public double getNewBalance() {
        return newBalance;
    }

}
