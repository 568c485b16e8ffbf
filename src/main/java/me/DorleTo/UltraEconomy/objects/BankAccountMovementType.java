/*
 * Lists the kinds of bank account movement, each with a number and a display title, and works out
 * a movement's fee from the plugin's BankFeatureRegistry settings. getFee picks a setting per type
 * and, for the amount-based types, reads percentage or flat strings through parseFee.
 * getBalanceInteractionFee returns the raw setting for display, prefixed with a colour code. Types
 * with no fee case cost 0.
 */
package me.DorleTo.UltraEconomy.objects;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;

public enum BankAccountMovementType {

    /**
     * The numbers run from 1 to 23 in declaration order; PAID_BALANCE and MADE_TRANSACTION share
     * the title "Paid Balance".
     */
    DEPOSITED_BALANCE(1, "Deposited Balance"),
    WITHDREW_BALANCE(2, "Withdrew Balance"),
    CHANGED_ICON(3, "Changed Icon"),
    RENAME(4, "Renamed Bank Account"),
    ADDED_EMPLOYEE(5, "Added Access"),
    REMOVED_EMPLOYEE(6, "Removed Access"),
    CREATED_STANDING_ORDER(7, "Created Standing Order"),
    DELETED_STANDING_ORDER(8, "Deleted Standing Order"),
    TRANSFERRED_OWNERSHIP(9, "Transferred Ownership"),
    UPGRADED_BANK_ACCOUNT(10, "Upgraded BankAccount"),
    DELETED_BANK_ACCOUNT(11, "Deleted BankAccount"),
    PAID_BALANCE(12, "Paid Balance"),
    INTERESTS(13, "Bank Interest"),
    ITEM_DEPOSITED(14, "Deposited Item"),
    ITEM_WITHDREW(15, "Withdrew Item"),
    EXP_DEPOSITED(16, "Deposited EXP"),
    EXP_WITHDRAW(17, "Withdrew EXP"),
    RECEIVED_BALANCE(18, "Received Balance"),
    PURCHASED_EXP_STORAGE(19, "Purchased EXP Storage"),
    PURCHASED_ITEM_STORAGE(20, "Purchased Item Storage"),
    UPGRADED_BANK(21, "Upgraded Bank"),
    DOWNGRADED_BANK(22, "Downgraded Bank"),
    MADE_TRANSACTION(23, "Paid Balance");

    private final int i;
    private final String title;

    BankAccountMovementType(int i, String title) {
        this.i = i;
        this.title = title;
    }

    public int getI() {
        return this.i;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Settings are read on each call, so a fee follows the configuration at the time the movement
     * is created. Deposit, standing order creation, paid balance and withdraw scale with the
     * amount through parseFee. Transfer, rename, icon and employee fees are returned as given.
     * Item and EXP storage fees are parsed as plain numbers, without the percentage handling.
     */
    public double getFee(double amount) {
        BankFeatureRegistry features = UltraEconomy.getInstance().getBankFeatureRegistry();
        switch (this) {
            case DEPOSITED_BALANCE: {
              return parseFee(features.getDepositFee(), amount);
            }
            case TRANSFERRED_OWNERSHIP: {
                return features.getTransferOwnershipFee();
            }
            case CREATED_STANDING_ORDER: {
                return parseFee(features.getStandingOrderCreationCost(), amount);
            }
            case PAID_BALANCE: {
                return parseFee(features.getTransactionFee(), amount);
            }
            case RENAME: {
                return features.getRenameFee();
            }
            case CHANGED_ICON: {
                return features.getIconChangeFee();
            }
            case ADDED_EMPLOYEE: {
                return features.getEmployeeCost();
            }
            case WITHDREW_BALANCE: {
                return parseFee(features.getWithdrawFee(), amount);
            }
            case ITEM_DEPOSITED: {
                return Double.parseDouble(features.getItemStorageDepositFee());
            }
            case ITEM_WITHDREW: {
                return Double.parseDouble(features.getItemStorageWithdrawFee());
            }
            case EXP_DEPOSITED: {
                return Double.parseDouble(features.getExpStorageDepositFee());
            }
            case EXP_WITHDRAW: {
                return Double.parseDouble(features.getExpStorageWithdrawFee());
            }
        }
        return 0;
    }

    /**
     * Reads a fee setting: with "%" a percentage of the amount, otherwise a flat number.
     */
    public static double parseFee(String setting, double amount) {
        // Example: "5%" with amount 200 gives 200 * 5 / 100 = 10, while "3" gives 3 whatever the
        // amount. A setting that is still not a number after removing "%" throws
        // NumberFormatException.
        return setting.contains("%") ? amount * (Double.parseDouble(setting.replace("%", "")) / 100.0) : Double.parseDouble(setting);
    }

    /**
     * §d marks a percentage fee and §6 a flat one, so a 5% deposit fee shows as "§d5%". Types
     * other than deposit, paid balance and withdraw give an empty string.
     */
    public static String getBalanceInteractionFee(BankAccountMovementType type) {
        BankFeatureRegistry features = UltraEconomy.getInstance().getBankFeatureRegistry();
        switch (type) {
            case DEPOSITED_BALANCE: {
                return (features.getDepositFee().contains("%") ? "§d" : "§6") + features.getDepositFee();
            }
            case PAID_BALANCE: {
                return (features.getTransactionFee().contains("%") ? "§d" : "§6") + features.getTransactionFee();
            }
            case WITHDREW_BALANCE: {
                return (features.getWithdrawFee().contains("%") ? "§d" : "§6") +  features.getWithdrawFee();
            }
        }
        return "";
    }
}
