/*
 * Holds one account's amount of a single currency, split into a bank part and a hand part, with
 * sums, setters and JSON conversion. Each accepted change calls issueSync on the holding Account
 * so that it gets saved.
 */
package me.DorleTo.UltraEconomy.objects;

import com.google.gson.JsonObject;

public class Balance {

    private Account holder;
    private double bank;
    private double hand;

    public Balance(Account holder, double bank, double hand) {
        this.holder = holder;
        this.bank = bank;
        this.hand = hand;
    }

    /**
     * Reads "bank" and "hand"; both keys must be present.
     */
    public Balance(Account holder, JsonObject jsonObject) {
        this.holder = holder;
        this.bank = jsonObject.get("bank").getAsDouble();
        this.hand = jsonObject.get("hand").getAsDouble();
    }

    public double getOnHand() {
        return this.hand;
    }

    /**
     * Both the new holder and the previous one sync, since the balance moves between them.
     */
    public void setHolder(Account holder) {
        Account oldHolder = this.holder;
        this.holder = holder;
        this.holder.issueSync();
        oldHolder.issueSync();
    }

    public double getOnBank() {
        return this.bank;
    }

    public double getSum() {
        return this.hand + this.bank;
    }

    /**
     * Infinite or NaN amounts are ignored with no error and no sync. The add and remove helpers
     * pass through here too, so a sum that overflows to Infinity is dropped and the old value
     * stays.
     */
    public void setBank(double amount) {
        if(!Double.isInfinite(amount) && !Double.isNaN(amount)) {
            this.bank = amount;
            this.holder.issueSync();
        }
    }

    public void setHand(double amount) {
        if(!Double.isInfinite(amount) && !Double.isNaN(amount)) {
            this.hand = amount;
            this.holder.issueSync();
        }
    }

    public void addHand(double amount) {
        setHand(this.hand + amount);
    }

    public void removeHand(double amount) {
        setHand(this.hand - amount);
    }

    public void addBank(double amount) {
        setBank(this.bank + amount);
    }

    public void removeBank(double amount) {
        setBank(this.bank - amount);
    }

    public JsonObject toJsonObject() {
        JsonObject obj = new JsonObject();

        obj.addProperty("bank", this.bank);
        obj.addProperty("hand", this.hand);

        return obj;
    }

    /**
     * The copy keeps the same holder, so its setters sync the same Account.
     */
    public Balance createCopy() {
        return new Balance(holder, bank, hand);
    }

}
