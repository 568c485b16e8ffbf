/*
 * Records an amount of one currency moved from one account to another, along with a seen flag. It
 * is a Storable keyed by a short random id: getState saves the keys of the two accounts and of the
 * currency, and setState rebuilds Stored references that resolve through StorageController. Of the
 * mutators shown, only setSeen writes through by calling sync.
 */
package me.DorleTo.UltraEconomy.objects;

import java.util.UUID;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.storages.StorageController;

public class Transaction extends Storable {

    private String uid;

    private Stored<Account> from;
    private Stored<Account> to;
    private Stored<Currency> currency;
    private double amount;
    private boolean seen;

    public Transaction(Account from, Account to, Currency currency, double amount) {
        // Same key scheme as trade logs: the first six characters of a random UUID.
        this.uid = UUID.randomUUID().toString().substring(0, 6);
        this.from = from.toStored();
        this.to = to.toStored();
        this.currency = currency.toStored();
        this.amount = amount;
        this.seen = false;
    }


    public boolean isSeen() {
        return seen;
    }

    /**
     * Calls sync right after the change, so the updated flag is persisted.
     */
    public void setSeen(boolean seen) {
        this.seen = seen;
        this.sync();
    }

    public Stored<Account> getFrom() {
        return from;
    }

    public Stored<Account> getTo() {
        return to;
    }

    public Stored<Currency> getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }


    @Override
    public String getKey() {
        return uid;
    }

    @Override
    public void setKey(String key) {
        this.uid = key;
    }

    @Override
    public JsonObject getState() {
        JsonObject object = new JsonObject();
        object.addProperty("from", from.getKey());
        object.addProperty("to", to.getKey());
        object.addProperty("currency", currency.getKey());
        object.addProperty("amount", amount);
        object.addProperty("seen", seen);
        return object;
    }

    @Override
    public void setState(JsonObject object, TechPlugin plugin) {
        StorageController ctr = (StorageController) plugin;

        // Only keys are read here; the accounts and the currency are resolved later through the
        // storage getters.
        this.from = new Stored<>(object.get("from"), ctr::getAccountStorage);
        this.to = new Stored<>(object.get("to"), ctr::getAccountStorage);
        this.currency = new Stored<>(object.get("currency"), ctr::getCurrencyStorage);
        this.amount = object.get("amount").getAsDouble();
        this.seen = object.get("seen").getAsBoolean();
    }

    @Override
    public void onMount(TechPlugin plugin) {
    }

    public void remove() {
        this.destroy();
    }

    public Transaction createCopy() {
        // Dereferences every Stored reference with get().get(), so both accounts and the currency
        // must resolve. The copy then gets this uid and seen flag, because the constructor would
        // generate a new id and set seen to false.
        Transaction transaction = new Transaction(((Account)from.get().get()), ((Account)to.get().get()), (currency.get().get()), amount);
        transaction.uid = uid;
        transaction.seen = seen;
        return transaction;
    }
}
