package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * A payment between two accounts in one currency. The account (the event's subject) is the payer,
 * the recipient the other side.
 */
public class AccountPayEvent extends AccountEvent {

    private final Currency currency;
    private final Account recipient;
    private final double amount;

    public AccountPayEvent(Currency currency, Account account, Account recipient, double amount) {
        super(account);

        this.currency = currency;
        this.recipient = recipient;
        this.amount = amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Account getRecipient() {
        return recipient;
    }

    public double getAmount() {
        return amount;
    }

}
