/*
 * Holds one on-hand balance decrease for listeners, matching the add event field for field; the
 * account sits in the AccountEvent base and the other four values are final.
 */
package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * An amount removed from an account's on-hand balance in one currency, with the on-hand balance
 * before and after.
 */
public class AccountRemoveBalanceEvent extends AccountEvent {

    private final Currency currency;
    private final double amount;
    private final double oldBalance;
    private final double newBalance;

    /**
     * A removal of 5 from 10 comes as amount 5, old 10, new 5; nothing checks that the three
     * agree.
     */
    public AccountRemoveBalanceEvent(Account account, Currency currency, double amount, double oldBalance, double newBalance) {
        super(account);

        this.currency = currency;
        this.amount = amount;
        this.oldBalance = oldBalance;
        this.newBalance = newBalance;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    public double getOldBalance() {
        return oldBalance;
    }

    public double getNewBalance() {
        return newBalance;
    }

}
