/*
 * Holds one player's economy record, keyed by UUID. It stores the name, a balance-top blacklist
 * flag, an optional skin texture, notification settings, one Balance per currency, amounts
 * received while offline and a pay toggle. Mutators change a field and then call sync() from
 * Storable, while getState and setState turn the whole record into a JsonObject and back.
 * Currencies are held as Stored references that resolve through the plugin's currency storage when
 * read, and bank queries go to the plugin's bank account list via UltraEconomy.getInstance().
 * Reading a balance can add an entry and trigger a sync, because getBalance creates missing
 * balances on demand.
 */
package me.DorleTo.UltraEconomy.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.legacy.SkinTexture;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.list.BankAccountList;

import org.bukkit.Bukkit;

public class Account extends Storable {

    private final UltraEconomy plugin;
    private UUID uuid;
    private String name;

    private boolean isBalanceTopBlacklisted;
    private SkinTexture skinTexture;

    /**
     * Keyed by Stored currency reference; entries are added lazily by getBalance and the whole map
     * is rebuilt by setState.
     */
    private Map<Stored<Currency>, Balance> balances;
    private Notifications notifications;
    /**
     * Running per-currency totals built up by addBalanceWhileOffline and saved under
     * "receivedBalanceWhileOffline".
     */
    private HashMap<Stored<Currency>, Double> receivedBalanceWhileOffline;
    private boolean payToggle;

    public Account(UltraEconomy plugin, UUID uuid, String name) {
        this.plugin = plugin;
        this.uuid = uuid;
        this.name = name;
        this.isBalanceTopBlacklisted = false;
        this.skinTexture = null;

        this.balances = new HashMap<>();
        this.notifications = new Notifications(this);
        this.receivedBalanceWhileOffline = new HashMap<>();
        this.payToggle = false;
    }

    /**
     * Returns the existing Balance, or puts a new one with 0 in the bank and the start balance on
     * hand, syncs, and calls itself once; that second call finds the new entry. Example: a
     * currency with start balance 100 not yet held yields hand 100, bank 0.
     */
    public Balance getBalance(Stored<Currency> currency) {
        Balance b = this.balances.get(currency);
        if(b != null) return b;

        // No balance for this currency yet: create one with the currency's start balance
        this.balances.put(currency, new Balance(this, 0, getStartBalance(currency.orElse(null))));
        sync();
        return getBalance(currency);
    }

    public Balance getBalance(Currency currency) {
        return getBalance(currency.toStored());
    }

    public int getStartBalance(Currency c) {
        return c.getStartBalance();
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        sync();
    }

    public boolean isBalanceTopBlacklisted() {
        return this.isBalanceTopBlacklisted;
    }

    public void setBalanceTopBlacklisted(boolean isBalanceTopBlacklisted) {
        this.isBalanceTopBlacklisted = isBalanceTopBlacklisted;
        sync();
    }

    public Optional<SkinTexture> getSkinTexture() {
        return Optional.ofNullable(this.skinTexture);
    }

    public void setSkinTexture(SkinTexture skinTexture) {
        this.skinTexture = skinTexture;
        sync();
    }

    @Override
    public String getKey() {
        return this.uuid.toString();
    }

    /**
     * UUID.fromString throws IllegalArgumentException when the key is not a UUID string.
     */
    @Override
    public void setKey(String key) {
        this.uuid = UUID.fromString(key);
    }

    /**
     * The isPresent filters leave out balances and offline amounts whose currency no longer
     * resolves, so those entries are not written on save; the skin is written only when one is
     * set.
     */
    @Override
    public JsonObject getState() {
        JsonObject object = new JsonObject();

        object.addProperty("name", this.name);
        object.addProperty("isBalanceTopBlacklisted", this.isBalanceTopBlacklisted);
        if(this.skinTexture != null) object.addProperty("skin", this.skinTexture.toString());
        object.add("notifications", this.notifications.toJsonObject());
        JsonObject balanceState = new JsonObject();
        this.balances.entrySet().stream().filter(ent -> ent.getKey().isPresent()).forEach(ent -> {
            String identifier = ent.getKey().getKey();
            Balance balance = ent.getValue();
            balanceState.add(identifier, balance.toJsonObject());
        });
                object.add("balances", balanceState);

        JsonObject receivedBalance = new JsonObject();
        this.receivedBalanceWhileOffline.entrySet().stream().filter(ent -> ent.getKey().isPresent()).forEach(ent ->
                receivedBalance.addProperty(ent.getKey().getKey(), ent.getValue())
        );

        object.add("receivedBalanceWhileOffline", receivedBalance);
        object.addProperty("payToggle", this.payToggle);


        return object;
    }

    /**
     * Missing optional keys are first written into the incoming object with the current or default
     * value and then read back, so the later reads always find them. "name" and "balances" have no
     * such fallback and must be present; a JSON null name becomes "UNDEFINED".
     */
    @Override
    public void setState(JsonObject object, TechPlugin plugin0) {
        UltraEconomy plugin = (UltraEconomy) plugin0;

        this.name = object.get("name").isJsonNull() ? "UNDEFINED" : object.get("name").getAsString();
        if(object.get("isBalanceTopBlacklisted") == null) object.addProperty("isBalanceTopBlacklisted", this.isBalanceTopBlacklisted);
        this.isBalanceTopBlacklisted = object.get("isBalanceTopBlacklisted").getAsBoolean();
        this.skinTexture = object.has("skin") ? new SkinTexture(object.get("skin").getAsString()) : null;
        if(object.get("notifications") == null) object.add("notifications", new Notifications(this).toJsonObject());
        this.notifications = new Notifications(this, object.get("notifications").getAsJsonObject());

        // Each saved currency key becomes a Stored that resolves later through getCurrencyStorage,
        // and each Balance reads its bank and hand from the nested object.
        this.balances = new HashMap<>();

        for(Map.Entry<String, JsonElement> ent : object.getAsJsonObject("balances").entrySet()) {
            this.balances.put(new Stored<>(ent.getKey(), plugin::getCurrencyStorage), new Balance(this, (JsonObject) ent.getValue()));
        }

        this.receivedBalanceWhileOffline = new HashMap<>();
        // With no saved entry the map was just emptied, so an empty object is written and the loop
        // below adds nothing.
        if(object.get("receivedBalanceWhileOffline") == null) {
            JsonObject receivedBalance = new JsonObject();
            this.receivedBalanceWhileOffline.entrySet().stream().filter(ent -> ent.getKey().isPresent()).forEach(ent -> receivedBalance.addProperty(ent.getKey().getKey(), ent.getValue()));
            object.add("receivedBalanceWhileOffline", receivedBalance);
        }


        for(Map.Entry<String, JsonElement> ent : object.getAsJsonObject("receivedBalanceWhileOffline").entrySet()) {
            this.receivedBalanceWhileOffline.put(new Stored<>(ent.getKey(), plugin::getCurrencyStorage), ent.getValue().getAsDouble());
        }


        if(object.get("payToggle") == null) object.addProperty("payToggle", false);
        this.payToggle = object.get("payToggle").getAsBoolean();
    }

    public void delete() {
        this.destroy();
    }

    @Override
    public void onMount(TechPlugin plugin) {

    }

    public void issueSync() {
        this.sync();
    }

    /**
     * The reference carries this account's key and resolves through the storage field inherited
     * from Storable, read only when the supplier runs.
     */
    public Stored<Account> toStored() {
        return new Stored<>(getKey(), () -> storage);
    }

    public Notifications getNotifications() {
        return this.notifications;
    }

    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    /**
     * Each Balance is copied with Balance.createCopy, which keeps this account as its holder. The
     * Notifications object is shared by reference, and the offline map is copied entry by entry.
     */
    public Account createCopy() {
        Account copy = new Account(UltraEconomy.getInstance(), this.uuid, this.name);
        this.balances.forEach((key, value) -> copy.balances.put(key, value.createCopy()));
        copy.notifications = this.notifications;
        copy.skinTexture = this.skinTexture;
        copy.isBalanceTopBlacklisted = this.isBalanceTopBlacklisted;
        copy.receivedBalanceWhileOffline.putAll(this.receivedBalanceWhileOffline);
        copy.payToggle = this.payToggle;

        return copy;
    }

    public HashMap<Stored<Currency>, Double> getReceivedBalanceWhileOffline() {
        return receivedBalanceWhileOffline;
    }

    /**
     * Adds to any running total for the currency. Example: 5 and then 3 leave 8.
     */
    public void addBalanceWhileOffline(Currency currency, double amount) {
        if(this.receivedBalanceWhileOffline.containsKey(currency.toStored())) {
            this.receivedBalanceWhileOffline.put(currency.toStored(), this.receivedBalanceWhileOffline.get(currency.toStored()) + amount);
        } else {
            this.receivedBalanceWhileOffline.put(currency.toStored(), amount);
        }
        issueSync();
    }

    public void setPayToggle(boolean payToggle) {
        this.payToggle = payToggle;
        this.issueSync();
    }

    public boolean isPayToggle() {
        return payToggle;
    }

    public boolean hasOwnBankAccount() {
        return UltraEconomy.getInstance().getBankAccounts().owner(this).isPresent();
    }

    public Optional<BankAccount> getOwnBankAccount() {
        return UltraEconomy.getInstance().getBankAccounts().owner(this);
    }

    public boolean hasAccessToBanksAsEmployee() {
        // True if any bank account lists this account's Stored reference among its employee keys.
        return UltraEconomy.getInstance().getBankAccounts().stream().anyMatch(b -> b.getEmployees().entrySet().stream().anyMatch(e -> e.getKey().equals(this.toStored())));
    }

    public int amountOfBankAccesses() {
        // Counts matching employee entries across all bank accounts, so being employed at three
        // banks gives 3.
        return (int) UltraEconomy.getInstance().getBankAccounts().stream().flatMap(b -> b.getEmployees().entrySet().stream()).filter(e -> e.getKey().equals(this.toStored())).count();
    }

    public BankAccountList getSharedBankAccounts() {
        return UltraEconomy.getInstance().getBankAccounts().listOfEmployeeAccesses(this);
    }

    /**
     * Returns false for a null currency or an amount of zero or less. Otherwise it adds to the
     * hand part, first creating the Balance with its start balance if needed. Example: start
     * balance 100 plus 50 leaves 150 on hand.
     */
    public boolean addBalance(Currency currency, double amount) {
        if(currency == null || amount <= 0) return false;

        Balance balance = getBalance(currency);
        balance.addHand(amount);
        sync();
        return true;
    }

    /**
     * Same checks as addBalance; the amount is taken from hand without comparing it to what is
     * held, so hand can go below zero. canAffordWithHand is the separate check.
     */
    public boolean removeBalance(Currency currency, double amount) {
        if(currency == null || amount <= 0) return false;

        Balance balance = getBalance(currency);
        balance.removeHand(amount);
        sync();
        return true;
    }

    public boolean hasAnyBalance() {
        return !this.balances.isEmpty();
    }

    /**
     * Compares only the hand part. A currency with no Balance yet gives false and creates none,
     * even if its start balance would cover the amount.
     */
    public boolean canAffordWithHand(Currency currency, double amount) {
        if(this.balances.containsKey(currency.toStored())) {
            return this.balances.get(currency.toStored()).getOnHand() >= amount;
        }
        return false;
    }

    public boolean canAffordWithBank(Currency currency, double amount) {
        return false;
    }

    public boolean canAcceptBalance(Currency currency, double amount) {
        return true;
    }

    public boolean isFakeAccount() {
        // Based on whether the player is online or the server has a record of this UUID having
        // joined before.
        return Bukkit.getPlayer(uuid) == null && !Bukkit.getOfflinePlayer(uuid).hasPlayedBefore();
    }


}
