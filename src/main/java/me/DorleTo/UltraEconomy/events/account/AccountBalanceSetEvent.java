/*
 * Holds one replacement of an account's on-hand balance for listeners; unlike the add and remove
 * events it carries no amount, so a listener wanting the change computes newBalance minus
 * oldBalance.
 */
package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * An account's on-hand balance in one currency set to a new value.
 */
public class AccountBalanceSetEvent extends AccountEvent {

    private final Currency currency;
    private final double oldBalance;
    private final double newBalance;

    /**
     * Both balances are stored as given; a change from 40 to 25 gives a difference of -15.
     */
    public AccountBalanceSetEvent(Account account, Currency currency, double oldBalance, double newBalance) {
        super(account);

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
