/*
 * Bank account event that also holds one BankAccountUpgrade, set at construction and returned
 * unchanged by its getter.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;

public class BankAccountUpgradingEvent extends BankAccountEvent {

    /**
     * Final, so the upgrade cannot be replaced after the event is built; a null argument is kept
     * as is.
     */
    private final BankAccountUpgrade bankAccountUpgrade;

    public BankAccountUpgradingEvent(BankAccount account, BankAccountUpgrade bankAccountUpgrade) {
        super(account);

        this.bankAccountUpgrade = bankAccountUpgrade;
    }

    public BankAccountUpgrade getBankAccountUpgrade() {
        return bankAccountUpgrade;
    }
}
