/*
 * Records one bank account event: the bank, the player, the movement type, the currency and
 * amount, a fee and a creation time. The constructor takes live objects and keeps Stored
 * references to them, and it works out the fee once from the current bank feature settings.
 * getState and setState store the keys, the type name, the numbers and the time. Loaded records
 * rebuild the references through the StorageController storages and keep the saved fee instead of
 * working it out again.
 */
package me.DorleTo.UltraEconomy.objects;

import java.util.Calendar;
import java.util.UUID;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.storages.StorageController;

public class BankAccountMovement extends Storable {

    private String uid;
    private Stored<BankAccount> bankAccount;
    private Stored<Account> interactedPlayer;
    private BankAccountMovementType transactionType;
    private Stored<Currency> effectedCurrency;
    private double effectedBalance;
    private double additionalFee;
    private long time;

    public BankAccountMovement(BankAccount bankAccount, Account interactedPlayer, BankAccountMovementType transactionType, Currency effectedCurrency, double effectedBalance) {
        // The key is the first six characters of a random UUID string, so it holds hex digits
        // only.
        this.uid = UUID.randomUUID().toString().substring(0, 6);
        this.bankAccount = bankAccount.toStored();
        this.interactedPlayer = interactedPlayer.toStored();
        this.transactionType = transactionType;
        this.effectedCurrency = effectedCurrency.toStored();
        this.effectedBalance = effectedBalance;
        this.additionalFee = transactionType.getFee(effectedBalance);
        this.time = System.currentTimeMillis();
    }

    public void remove() {
        this.destroy();
    }

    public Stored<BankAccount> getBankAccount() {
        return this.bankAccount;
    }

    public Stored<Account> getInteractedPlayer() {
        return this.interactedPlayer;
    }

    public BankAccountMovementType getMovementType() {
        return this.transactionType;
    }

    public Stored<Currency> getEffectedCurrency() {
        return this.effectedCurrency;
    }

    public double getAdditionalFee() {
        return this.additionalFee;
    }

    /**
     * Positive for received and deposited balance and negated for every other type. Example: a
     * stored 50 reads as 50 for a deposit and as -50 for a withdrawal.
     */
    public double getEffectedBalance() {
        if(transactionType == BankAccountMovementType.RECEIVED_BALANCE || transactionType == BankAccountMovementType.DEPOSITED_BALANCE) {
            return effectedBalance;
        } else {
            return -effectedBalance;
        }
    }

    /**
     * Formats as day.month.year, with white numbers and gray dots from § colour codes, in the
     * default time zone; Calendar months start at 0, hence the +1.
     */
    public String getCreatedAtDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return "§f"+calendar.get(Calendar.DAY_OF_MONTH) +"§7." +"§f"+ (calendar.get(Calendar.MONTH) + 1) +"§7." +"§f"+ calendar.get(Calendar.YEAR);
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getKey() {
        return this.uid;
    }

    @Override
    public void setKey(String uid) {
        this.uid = uid;
    }

    /**
     * The constructor draws a new key and time, so both are restored afterwards. The stored fee
     * is restored as well. All three references must resolve, or get()
     * fails.
     */
    public BankAccountMovement createCopy() {
        BankAccountMovement copy = new BankAccountMovement(this.bankAccount.get().get(), this.interactedPlayer.get().get(), this.transactionType, this.effectedCurrency.get().get(), this.effectedBalance);
        copy.uid = this.uid;
        copy.time = this.time;
        copy.additionalFee = this.additionalFee;
        return copy;
    }

    @Override
    public JsonObject getState() {
        JsonObject data = new JsonObject();

        data.addProperty("bankAccount", this.bankAccount.getKey());
        data.addProperty("interactedPlayer",  this.interactedPlayer.getKey());
        data.addProperty("movementType",  this.transactionType.name());
        data.addProperty("effectedCurrency",  this.effectedCurrency.getKey());
        data.addProperty("effectedBalance",  this.effectedBalance);
        data.addProperty("additionalFee", this.additionalFee);
        data.addProperty("time", this.time);

        return data;
    }

    @Override
    public void setState(JsonObject data, TechPlugin plugin) {
        StorageController p = (StorageController) plugin;

        // These references are built from the raw JsonElement keys and resolve lazily through the
        // StorageController the plugin is cast to.
        this.bankAccount =  new Stored<>(data.get("bankAccount"), p::getBankAccountStorage);
        this.interactedPlayer =  new Stored<>(data.get("interactedPlayer"), p::getAccountStorage);
        this.effectedCurrency =  new Stored<>(data.get("effectedCurrency"), p::getCurrencyStorage);
        this.effectedBalance =  data.get("effectedBalance").getAsDouble();
        this.additionalFee = data.get("additionalFee").getAsDouble();
        // valueOf throws IllegalArgumentException for a name that is not a constant of this enum.
        this.transactionType = BankAccountMovementType.valueOf(data.get("movementType").getAsString());
        this.time = data.get("time").getAsLong();

    }

    @Override
    public void onMount(TechPlugin plugin) {

    }

}
