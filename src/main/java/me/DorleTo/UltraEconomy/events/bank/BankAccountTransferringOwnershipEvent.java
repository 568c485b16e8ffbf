/*
 * Bank account event that also carries optional source and target accounts, both fixed at
 * construction and returned unchanged by the getters.
 */
package me.DorleTo.UltraEconomy.events.bank;

import java.util.Optional;

import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;

public class BankAccountTransferringOwnershipEvent extends BankAccountEvent {

    /**
     * Either side may be empty; the Optional references themselves are stored without any null
     * check.
     */
    private final Optional<Account> fromAccount;
    private final Optional<Account> toAccount;

    public BankAccountTransferringOwnershipEvent(BankAccount account, Optional<Account> fromAccount, Optional<Account> toAccount) {
        super(account);
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
    }

    public Optional<Account> getFromAccount() {
        return fromAccount;
    }

    public Optional<Account> getToAccount() {
        return toAccount;
    }
}
