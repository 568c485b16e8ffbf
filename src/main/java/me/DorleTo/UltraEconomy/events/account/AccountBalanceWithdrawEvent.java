/*
 * Holds one withdrawal for listeners: the account from the AccountEvent base plus a final currency
 * and amount. Unlike the add and remove events it carries no balance before or after.
 */
package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * An amount withdrawn from an account's on-hand balance as a currency item.
 */
public class AccountBalanceWithdrawEvent extends AccountEvent {

    private final Currency currency;
    private final double amount;

    public AccountBalanceWithdrawEvent(Account account, Currency currency, double amount) {
        super(account);

        this.currency = currency;
        this.amount = amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

}
