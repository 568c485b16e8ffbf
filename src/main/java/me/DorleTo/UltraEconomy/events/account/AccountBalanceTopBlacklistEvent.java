package me.DorleTo.UltraEconomy.events.account;

import me.DorleTo.UltraEconomy.objects.Account;

/**
 * An account put on or taken off the balance-top blacklist, with the state before and after.
 */
public class AccountBalanceTopBlacklistEvent extends AccountEvent {

    private final boolean wasBlacklisted;
    private final boolean blacklisted;

    public AccountBalanceTopBlacklistEvent(Account account, boolean wasBlacklisted, boolean blacklisted) {
        super(account);

        this.wasBlacklisted = wasBlacklisted;
        this.blacklisted = blacklisted;
    }

    public boolean wasBlacklisted() {
        return wasBlacklisted;
    }

    public boolean isBlacklisted() {
        return blacklisted;
    }

}
