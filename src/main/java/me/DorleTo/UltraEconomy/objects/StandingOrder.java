/*
 * Describes a recurring payment from a bank account: the target account, amount, currency,
 * interval, next and last run times, description and creator. Account identities are kept as UUID
 * strings and looked up when needed, while the currency is a Stored reference or null. The order
 * is saved inside its bank account and is not stored on its own: every setter calls the bank
 * account's issueSync, and toJsonObject writes the same layout that the JSON constructor reads.
 */
package me.DorleTo.UltraEconomy.objects;

import java.util.Calendar;
import java.util.Optional;
import java.util.UUID;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.visual.Text;
import com.google.gson.JsonObject;

public class StandingOrder {

    private final BankAccount bankAccount;
    /**
     * Kept as UUID text; getPaidAccount parses it, so text that is not a valid UUID makes
     * UUID.fromString throw IllegalArgumentException.
     */
    private String paidAccount;
    private String createdBy;
    /**
     * Null until a currency is set, and also null after loading an order that was saved without
     * one.
     */
    private Stored<Currency> paidCurrency;

    private double paidBalance;
    private long createdAt;
    /**
     * Multiplied by 1000 and added to epoch milliseconds, so it is in seconds; nextExecute and
     * lastExecution are in epoch milliseconds.
     */
    private long executionInterval;
    private long nextExecute;
    private long lastExecution;
    private String description;


    public StandingOrder(BankAccount bankAccount, Account paidAccount, Account createdAccount) {
        this.bankAccount = bankAccount;
        this.paidAccount = paidAccount.getUuid().toString();

        this.createdBy = createdAccount.getUuid().toString();
        this.paidCurrency = null;
        this.paidBalance = 0;
        this.executionInterval = 0;
        this.createdAt = System.currentTimeMillis();
        // The interval is still 0 at this point, so the first run time equals the creation time.
        this.nextExecute = System.currentTimeMillis() + executionInterval * 1000;
        this.lastExecution = 0;
        // Stored raw; getDescription translates its color codes each time it is read.
        this.description = "&eDefault Description";
    }

    public StandingOrder(BankAccount bankAccount, JsonObject storedStandingOrder) {
        this.bankAccount = bankAccount;
        this.paidAccount = storedStandingOrder.get("paidAccount").getAsString();
        this.paidBalance = storedStandingOrder.get("paidBalance").getAsDouble();
        this.createdAt = storedStandingOrder.get("createdAt").getAsLong();
        this.createdBy = storedStandingOrder.get("createdBy").getAsString();
        this.executionInterval = storedStandingOrder.get("executionInterval").getAsLong();
        this.nextExecute = storedStandingOrder.get("nextExecute").getAsLong();
        this.lastExecution = storedStandingOrder.get("lastExecution").getAsLong();
        this.description = storedStandingOrder.get("description").getAsString();
        // An empty string means no currency, which is what toJsonObject writes when the reference
        // is null or does not resolve.
        String keyString = storedStandingOrder.get("paidCurrency").getAsString();
        if(!keyString.isEmpty()) {
            this.paidCurrency = new Stored<>(storedStandingOrder.get("paidCurrency"), () -> UltraEconomy.getInstance().getCurrencyStorage());
        } else {
            this.paidCurrency = null;
        }
    }

    public JsonObject toJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("paidAccount", paidAccount);
        object.addProperty("paidBalance", paidBalance);
        object.addProperty("createdAt", createdAt);
        object.addProperty("createdBy", createdBy);
        object.addProperty("executionInterval", executionInterval);
        object.addProperty("nextExecute", nextExecute);
        object.addProperty("lastExecution", lastExecution);
        object.addProperty("description", description);
        // A currency reference that no longer resolves is saved as empty, so it loads back as
        // null.
        if(paidCurrency != null) {
            if(paidCurrency.isPresent()) {
                object.addProperty("paidCurrency", paidCurrency.getKey());
            } else {
                object.addProperty("paidCurrency", "");
            }
        } else {
            object.addProperty("paidCurrency", "");
        }
        return object;
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }

    /**
     * Returns an empty Optional when the accounts registry has no account with that UUID.
     */
    public Optional<Account> getPaidAccount() {
        return UltraEconomy.getInstance().getAccounts().uuid(UUID.fromString(paidAccount));
    }

    public Stored<Currency> getPaidCurrency() {
        return paidCurrency;
    }

    public double getPaidBalance() {
        return paidBalance;
    }

    public void setPaidCurrency(Stored<Currency> paidCurrency) {
        this.paidCurrency = paidCurrency;
        bankAccount.issueSync();
    }

    public void setPaidBalance(double paidBalance) {
        this.paidBalance = paidBalance;
        bankAccount.issueSync();
    }

    public void setPaidAccount(String paidAccount) {
        this.paidAccount = paidAccount;
        bankAccount.issueSync();
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Renders day.month.year with § color codes between the parts. Calendar counts months from
     * zero, hence the +1.
     */
    public String getCreatedAtDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getCreatedAt());

        return "§f" + cal.get(Calendar.DAY_OF_MONTH) + "§7." + "§f" + (cal.get(Calendar.MONTH) + 1) + "§7." + "§f" + cal.get(Calendar.YEAR);
    }

    /**
     * Adds the hour from Calendar.HOUR, which is the 12-hour field, and the minute. Numbers are
     * printed without zero padding.
     */
    public String getLastExecuteAtDateAndTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getLastExecution());

        return "§f" + cal.get(Calendar.DAY_OF_MONTH) + "§7." + "§f" + (cal.get(Calendar.MONTH) + 1) + "§7." + "§f" + cal.get(Calendar.YEAR) + " §8" + cal.get(Calendar.HOUR) + "§8:" + cal.get(Calendar.MINUTE);
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        bankAccount.issueSync();
    }

    public long getExecutionInterval() {
        return executionInterval;
    }

    public void setExecutionInterval(long executionInterval) {
        this.executionInterval = executionInterval;
        bankAccount.issueSync();
    }

    public long getNextExecute() {
        return nextExecute;
    }

    public void setNextExecute(long nextExecute) {
        this.nextExecute = nextExecute;
        bankAccount.issueSync();
    }

    public String getDescription() {
        return Text.color(description);
    }

    public void setDescription(String description) {
        this.description = description;
        bankAccount.issueSync();
    }

    /**
     * Parses the stored text on every call, so it needs valid UUID text.
     */
    public UUID getCreatedBy() {
        return UUID.fromString(createdBy);
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        bankAccount.issueSync();
    }

    public long getLastExecution() {
        return lastExecution;
    }

    public void setLastExecution(long lastExecution) {
        this.lastExecution = lastExecution;
        bankAccount.issueSync();
    }
}
