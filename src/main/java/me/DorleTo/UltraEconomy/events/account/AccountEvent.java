package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.events.UEconEvent;
import me.DorleTo.UltraEconomy.objects.Account;

/**
 * Base for all account events. The account is set once and can be read from the public final field
 * or the getter.
 */
public class AccountEvent extends UEconEvent {

    public final Account account;

    public AccountEvent(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

}
