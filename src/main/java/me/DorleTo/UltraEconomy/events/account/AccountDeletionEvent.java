package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;

/**
 * Event for the deletion of an account; it holds only the account.
 */
public class AccountDeletionEvent extends AccountEvent {

    public AccountDeletionEvent(Account account) {
        super(account);
    }

}
