/*
 * Holds one bank account rename for listeners: the bank account is passed to the BankAccountEvent
 * constructor and both names are kept final.
 */
package me.DorleTo.UltraEconomy.events.bank;

import me.DorleTo.UltraEconomy.objects.BankAccount;

/**
 * A bank account renamed, with the old and the new name.
 */
public class BankAccountRenameEvent extends BankAccountEvent {

    private final String oldName;
    private final String newName;

    /**
     * Both names are stored as passed, without being compared, so equal or null names pass
     * through.
     */
    public BankAccountRenameEvent(BankAccount bankAccount, String oldName, String newName) {
        super(bankAccount);

        this.oldName = oldName;
        this.newName = newName;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

}
