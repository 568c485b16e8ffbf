/*
 * Stores one account's twelve on/off permission flags and keeps them linked to their BankAccount.
 * An instance is built with every flag false or read back from a JsonObject, and toJsonObject
 * writes the same twelve keys, so its output can be fed straight into the JSON constructor. Each
 * setter, and setFullAccess, changes state and then calls bankAccount.issueSync(), so the owning
 * account is told of every change made through this class. Getters only read fields.
 */
package me.DorleTo.UltraEconomy.objects;

import com.google.gson.JsonObject;

public class BankAccountPermission {

    /**
     * Owning account; fixed at construction and used only to call issueSync after a flag changes.
     */
    private final BankAccount bankAccount;
    /**
     * Every flag starts false, so a permission is withheld unless granted by a setter,
     * setFullAccess or stored JSON.
     */
    private boolean iconChange;
    private boolean rename;
    private boolean transferOwnership;
    private boolean accountMovements;
    private boolean balanceDeposit;
    private boolean balanceWithdraw;
    private boolean balancePayment;
    private boolean deleteBankAccount;
    private boolean expStorageDeposit;
    private boolean expStorageWithdraw;
    private boolean itemStorageDeposit;
    private boolean itemStorageWithdraw;


    /**
     * Builds a permission set that grants nothing; no sync is issued here.
     */
    public BankAccountPermission(BankAccount bankAccount){
        this.bankAccount = bankAccount;
        this.iconChange = false;
        this.rename = false;
        this.transferOwnership = false;
        this.accountMovements = false;
        this.balanceDeposit = false;
        this.balanceWithdraw = false;
        this.balancePayment = false;
        this.deleteBankAccount = false;
        this.expStorageDeposit = false;
        this.expStorageWithdraw = false;
        this.itemStorageDeposit = false;
        this.itemStorageWithdraw = false;
    }

    /**
     * The first eight keys must be present: Gson's get returns null for a missing key, and calling
     * getAsBoolean on that null throws a NullPointerException.
     */
    public BankAccountPermission(BankAccount bankAccount, JsonObject jsonObject){
        this.bankAccount = bankAccount;
        this.iconChange = jsonObject.get("iconChange").getAsBoolean();
        this.rename = jsonObject.get("rename").getAsBoolean();
        this.transferOwnership = jsonObject.get("transferOwnership").getAsBoolean();
        this.accountMovements = jsonObject.get("accountMovements").getAsBoolean();
        this.balanceDeposit = jsonObject.get("balanceDeposit").getAsBoolean();
        this.balanceWithdraw = jsonObject.get("balanceWithdraw").getAsBoolean();
        this.balancePayment = jsonObject.get("balancePayment").getAsBoolean();
        this.deleteBankAccount = jsonObject.get("deleteBankAccount").getAsBoolean();

        // Backfill storage permissions missing from older data
        if (jsonObject.get("expStorageDeposit") == null ||
                jsonObject.get("expStorageWithdraw") == null ||
                jsonObject.get("itemStorageDeposit") == null ||
                jsonObject.get("itemStorageWithdraw") == null) {
            // The four storage fields have not been assigned yet, so they hold Java's default
            // false and each key is written as false. This rewrites all four keys, even those
            // already present, and it changes the caller's jsonObject. For example, input with
            // expStorageDeposit true but no itemStorageWithdraw key ends with all four storage
            // flags false.
            jsonObject.addProperty("expStorageDeposit", expStorageDeposit);
            jsonObject.addProperty("expStorageWithdraw", expStorageWithdraw);
            jsonObject.addProperty("itemStorageDeposit", itemStorageDeposit);
            jsonObject.addProperty("itemStorageWithdraw", itemStorageWithdraw);
        }

        // After the backfill all four storage keys exist, so these reads cannot hit a missing key.
        this.expStorageDeposit = jsonObject.get("expStorageDeposit").getAsBoolean();
        this.expStorageWithdraw = jsonObject.get("expStorageWithdraw").getAsBoolean();
        this.itemStorageDeposit = jsonObject.get("itemStorageDeposit").getAsBoolean();
        this.itemStorageWithdraw = jsonObject.get("itemStorageWithdraw").getAsBoolean();
    }

    public boolean iconChange() {
        return iconChange;
    }

    public void setIconChange(boolean iconChange) {
        this.iconChange = iconChange;
        // The sync is issued even when the new value equals the old one, because nothing compares
        // them first.
        bankAccount.issueSync();
    }

    public boolean rename() {
        return rename;
    }

    public void setRename(boolean rename) {
        this.rename = rename;
        bankAccount.issueSync();
    }

    public boolean transferOwnership() {
        return transferOwnership;
    }

    public void setTransferOwnership(boolean transferOwnership) {
        this.transferOwnership = transferOwnership;
        bankAccount.issueSync();
    }

    public boolean accountMovements() {
        return accountMovements;
    }

    public void setAccountMovements(boolean accountMovements) {
        this.accountMovements = accountMovements;
        bankAccount.issueSync();
    }

    public boolean balanceDeposit() {
        return balanceDeposit;
    }

    public void setBalanceDeposit(boolean deposit) {
        this.balanceDeposit = deposit;
        bankAccount.issueSync();
    }

    public boolean balanceWithdraw() {
        return balanceWithdraw;
    }

    public void setBalanceWithdraw(boolean withdraw) {
        this.balanceWithdraw = withdraw;
        bankAccount.issueSync();
    }

    public boolean deleteBankAccount() {
        return deleteBankAccount;
    }

    public void setDeleteBankAccount(boolean deleteBankAccount) {
        this.deleteBankAccount = deleteBankAccount;
        bankAccount.issueSync();
    }

    public boolean balancePayment() {
        return balancePayment;
    }

    public void setBalancePayment(boolean balancePayment) {
        this.balancePayment = balancePayment;
        bankAccount.issueSync();
    }


    /**
     * The four storage setters follow the same write-then-sync pattern as the balance and account
     * setters above.
     */
    public void setExpStorageDeposit(boolean expStorageDeposit) {
        this.expStorageDeposit = expStorageDeposit;
        bankAccount.issueSync();
    }

    public void setExpStorageWithdraw(boolean expStorageWithdraw) {
        this.expStorageWithdraw = expStorageWithdraw;
        bankAccount.issueSync();
    }

    public void setItemStorageDeposit(boolean itemStorageDeposit) {
        this.itemStorageDeposit = itemStorageDeposit;
        bankAccount.issueSync();
    }

    public void setItemStorageWithdraw(boolean itemStorageWithdraw) {
        this.itemStorageWithdraw = itemStorageWithdraw;
        bankAccount.issueSync();
    }

    public boolean itemStorageDeposit() {
        return itemStorageDeposit;
    }

    public boolean itemStorageWithdraw() {
        return itemStorageWithdraw;
    }

    public boolean expStorageDeposit() {
        return expStorageDeposit;
    }

    public boolean expStorageWithdraw() {
        return expStorageWithdraw;
    }

    /**
     * Grants the eight balance and account flags with a single sync at the end. The four storage
     * flags are left as they were, so full access here does not include exp or item storage.
     */
    public void setFullAccess(){
        this.balanceWithdraw = true;
        this.balanceDeposit = true;
        this.balancePayment = true;
        this.deleteBankAccount = true;
        this.accountMovements = true;
        this.rename = true;
        this.iconChange= true;
        this.transferOwnership = true;
        bankAccount.issueSync();
    }

    /**
     * Always writes all twelve keys with the same names the JSON constructor reads. A reload of
     * this output therefore never takes the backfill branch and keeps the storage flags as saved.
     */
    public JsonObject toJsonObject(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("iconChange", iconChange);
        jsonObject.addProperty("rename", rename);
        jsonObject.addProperty("transferOwnership", transferOwnership);
        jsonObject.addProperty("accountMovements", accountMovements);
        jsonObject.addProperty("balanceDeposit", balanceDeposit);
        jsonObject.addProperty("balanceWithdraw", balanceWithdraw);
        jsonObject.addProperty("balancePayment", balancePayment);
        jsonObject.addProperty("deleteBankAccount", deleteBankAccount);

        // Storage keys are written separately but read back in the constructor only after the
        // first eight.
        jsonObject.addProperty("expStorageDeposit", expStorageDeposit);
        jsonObject.addProperty("expStorageWithdraw", expStorageWithdraw);
        jsonObject.addProperty("itemStorageDeposit", itemStorageDeposit);
        jsonObject.addProperty("itemStorageWithdraw", itemStorageWithdraw);
        return jsonObject;
    }
}
