/*
 * Permissions are bit flags: each constant holds 1 shifted by its index, and getRaw ORs them into
 * one mask. ALL_PERMISSIONS is 4095, which is bits 0 through 11 set.
 */
package me.DorleTo.UltraEconomy.objects;

public enum EmployeePermissions {
    BALANCE_WITHDRAW(0),
    BALANCE_DEPOSIT(1),
    BALANCE_PAY(2),
    TRANSFER_OWNERSHIP(3),
    RENAME(4),
    ACCOUNT_MOVEMENTS(5),
    DELETE_BANK_ACCOUNT(6),
    EXP_STORAGE_DEPOSIT(7),
    EXP_STORAGE_WITHDRAW(8),
    ITEM_STORAGE_DEPOSIT(9),
    ITEM_STORAGE_WITHDRAW(10),
    ICON_CHANGE(11);

    public static final int ALL_PERMISSIONS = getRaw(values());

    private int raw;

    EmployeePermissions(int index) {
        this.raw = 1 << index;
    }

    /**
     * Null entries are skipped, and repeated entries leave the mask unchanged. An empty call
     * returns 0.
     */
    public static int getRaw(EmployeePermissions... permissions) {
        int raw = 0;

        for (EmployeePermissions p : permissions)
            if (p != null)
                raw |= p.raw;

        return raw;
    }
}
