package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;

/**
 * Event for the creation of an account; it holds only the account.
 */
public class AccountCreationEvent extends AccountEvent {

    public AccountCreationEvent(Account account) {
        super(account);
    }

}
