/*
 * Holds six on/off choices for an account's messages about item and experience storage deposits
 * and withdrawals and about payments sent and received. A new instance turns all of them on, and
 * the JSON constructor reads the same keys that toJsonObject writes. Each setter updates its field
 * and then calls the holding account's issueSync.
 */
package me.DorleTo.UltraEconomy.objects;

import com.google.gson.JsonObject;

public class Notifications {

    /**
     * The account that is asked to sync after every change.
     */
    private Account holder;

    private boolean itemStorageWithdraw;
    private boolean itemStorageDeposit;
    private boolean expStorageDeposit;
    private boolean expStorageWithdraw;
    private boolean paymentReceiveMessage;
    private boolean paymentSentMessage;

    public Notifications(Account holder) {
        this.holder = holder;
        this.itemStorageDeposit = true;
        this.itemStorageWithdraw = true;
        this.expStorageDeposit = true;
        this.expStorageWithdraw = true;
        this.paymentReceiveMessage = true;
        this.paymentSentMessage = true;
    }

    /**
     * Every key must be present: Gson's get returns null for a missing key, and calling
     * getAsBoolean on it throws a NullPointerException.
     */
    public Notifications(Account holder, JsonObject storedDaily) {
        this.holder = holder;

        this.itemStorageDeposit = storedDaily.get("itemStorageDeposit").getAsBoolean();
        this.itemStorageWithdraw = storedDaily.get("itemStorageWithdraw").getAsBoolean();
        this.expStorageDeposit = storedDaily.get("expStorageDeposit").getAsBoolean();
        this.expStorageWithdraw = storedDaily.get("expStorageWithdraw").getAsBoolean();
        this.paymentReceiveMessage = storedDaily.get("paymentReceiveMessage").getAsBoolean();
        this.paymentSentMessage = storedDaily.get("paymentSentMessage").getAsBoolean();
    }

    public JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("itemStorageDeposit", itemStorageDeposit);
        object.addProperty("itemStorageWithdraw", itemStorageWithdraw);
        object.addProperty("expStorageDeposit", expStorageDeposit);
        object.addProperty("expStorageWithdraw", expStorageWithdraw);
        object.addProperty("paymentReceiveMessage", paymentReceiveMessage);
        object.addProperty("paymentSentMessage", paymentSentMessage);
        return object;
    }

    public boolean isItemStorageWithdraw() {
        return itemStorageWithdraw;
    }

    /**
     * The field is set before issueSync so that the sync records the new value; the other setters
     * follow the same order.
     */
    public void setItemStorageWithdraw(boolean itemStorageWithdraw) {
        this.itemStorageWithdraw = itemStorageWithdraw;
        holder.issueSync();
    }

    public boolean isItemStorageDeposit() {
        return itemStorageDeposit;
    }

    public void setItemStorageDeposit(boolean itemStorageDeposit) {
        this.itemStorageDeposit = itemStorageDeposit;
        holder.issueSync();
    }

    public boolean isExpStorageDeposit() {
        return expStorageDeposit;
    }

    public void setExpStorageDeposit(boolean expStorageDeposit) {
        this.expStorageDeposit = expStorageDeposit;
        holder.issueSync();
    }

    public boolean isExpStorageWithdraw() {
        return expStorageWithdraw;
    }

    public void setExpStorageWithdraw(boolean expStorageWithdraw) {
        this.expStorageWithdraw = expStorageWithdraw;
        holder.issueSync();
    }

    public boolean isPaymentReceiveMessage() {
        return paymentReceiveMessage;
    }

    public void setPaymentReceiveMessage(boolean paymentReceiveMessage) {
        this.paymentReceiveMessage = paymentReceiveMessage;
        holder.issueSync();
    }

    public boolean isPaymentSentMessage() {
        return paymentSentMessage;
    }

    public void setPaymentSentMessage(boolean paymentSentMessage) {
        this.paymentSentMessage = paymentSentMessage;
        holder.issueSync();
    }
}
