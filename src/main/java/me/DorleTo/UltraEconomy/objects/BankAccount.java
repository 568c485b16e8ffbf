/*
 * Models one bank account as a Storable whose state round-trips through getState and setState as a
 * Gson JsonObject, and almost every mutator calls sync() afterwards so the change is persisted.
 * Per-currency Balance objects live in the balances map and are mirrored onto the owner Account's
 * bank balance on set, add and remove. Employee access is an int bitmask per Stored<Account>,
 * changed with EmployeePermissions.getRaw through OR, AND-NOT and mask comparison. Transaction and
 * bank balance limits come from the matched BankAccountUpgrade or else the BankFeatureRegistry
 * defaults. setState also converts older JSON layouts by writing the new keys into the incoming
 * object before reading them.
 */
package me.DorleTo.UltraEconomy.objects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.item.ItemSerializer;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.util.Experience;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BankAccount extends Storable {

    private final UltraEconomy plugin;

    /**
     * Storage key: the constructor sets it to the first 8 characters of a random UUID string, and
     * setKey replaces it when a stored record is loaded.
     */
    private String uid;
    private Account owner;
    private String name;
    private String ownerName;
    private String upgradeKey;
    /**
     * Each account with access maps to its raw EmployeePermissions bitmask; 0 means access with no
     * permissions, as granted by addAccess.
     */
    private Map<Stored<Account>, Integer> employees;
    /**
     * Keyed by the issuing account, so each issuer has at most one standing order here and adding
     * another replaces it.
     */
    private Map<Stored<Account>, StandingOrder> standingOrders;
    private ArrayList<ItemStack> items;
    private XMaterial icon;
    private int damage;

    private int modelId;
    private Map<Stored<Currency>, Balance> balances;
    /**
     * New accounts start at 5. canMakeTransaction compares this against the upgrade or default
     * limit.
     */
    private int transactionCounter;
    private int expPoints;
    private boolean expStorageWithdraw;
    private boolean itemStorageWithdraw;
    private boolean hasItemStorage;
    private boolean hasExpStorage;
    /**
     * Scratch counter for addItemToItemStorage. It is a field because the forEach lambda there
     * must decrement it, and Java lambdas cannot assign captured locals.
     */
    private int toBeAddedStackAmount;
    /**
     * Per-currency totals built up by addBalanceWhileOffline and persisted with the account;
     * nothing in this class adds them to balances.
     */
    private HashMap<Stored<Currency>, Double> receivedBalanceWhileOffline;

    /**
     * Starts a fresh account with a gold ingot icon, upgradeKey "none", both withdraw flags on,
     * both storages off and empty collections; no sync() is made here.
     */
    public BankAccount(UltraEconomy plugin, Account owner, String name) {
        this.uid = UUID.randomUUID().toString().substring(0, 8);
        this.plugin = plugin;

        this.owner = owner;
        this.name = name;
        this.icon = XMaterial.GOLD_INGOT;
        this.damage = 0;
        this.modelId = 0;
        this.standingOrders = new HashMap<Stored<Account>, StandingOrder>();
        this.balances = new HashMap<Stored<Currency>, Balance>();
        this.employees = new HashMap<Stored<Account>, Integer>();
        this.items = new ArrayList<>();
        this.upgradeKey = "none";
        this.transactionCounter = 5;
        this.expStorageWithdraw = true;
        this.itemStorageWithdraw = true;
        this.hasItemStorage = false;
        this.hasExpStorage = false;
        this.expPoints = 0;
        this.toBeAddedStackAmount = 0;
        this.receivedBalanceWhileOffline = new HashMap<>();
    }

    @Override
    public String getKey() {
        return this.uid;
    }

    @Override
    public void setKey(String s) {
        this.uid = s;
    }

    /**
     * Lazily creates the Balance for a currency. On first access it sets the owner's bank balance
     * for that currency to the configured start bank balance, stores a new Balance built from that
     * value, syncs, and recurses once, which now finds the entry in the map.
     */
    public Balance getBalance(Stored<Currency> currency) {
        Balance balance = balances.get(currency);
        if (balance != null)
            return balance;

        owner.getBalance(currency).setBank(UltraEconomy.getInstance().getBankFeatureRegistry().getStartBankBalance());
        balances.put(currency, new Balance(owner, owner.getBalance(currency).getOnBank(), 0));

        sync();
        return getBalance(currency);
    }

    public Map<Stored<Account>, Integer> getEmployees() {
        return employees;
    }

    public void setEmployees(Map<Stored<Account>, Integer> employees) {
        this.employees = employees;
        sync();
    }

    public Map<Stored<Account>, StandingOrder> getStandingOrders() {
        return standingOrders;
    }

    public void setStandingOrders(Map<Stored<Account>, StandingOrder> standingOrders) {
        this.standingOrders = standingOrders;
        sync();
    }

    /**
     * Unlike getBalance(Stored), this returns 0 for a currency with no entry instead of creating
     * one, so reading never triggers the start-balance setup.
     */
    public double getBalance(Currency currency) {
        return balances.containsKey(currency.toStored()) ? getBalance(currency.toStored()).getOnBank() : 0;
    }

    /**
     * Creates the entry first if needed, then writes the same amount to this account's balance and
     * to the owner's bank balance so both stay equal.
     */
    public void setBalance(Currency currency, double amount) {
        getBalance(currency.toStored()).setBank(amount);
        owner.getBalance(currency).setBank(amount);
        sync();
    }

    /**
     * Same as getBalance(Stored), so it may create the entry and overwrite the owner's bank value
     * with the start balance.
     */
    public Balance getTotalBalance(Currency currency) {
        return getBalance(currency.toStored());
    }

    public double getStartBalance() {
        return UltraEconomy.getInstance().getBankFeatureRegistry().getStartBankBalance();
    }

    public Account getOwner() {
        return owner;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        sync();
    }

    public Optional<XMaterial> getIcon() {
        return Optional.ofNullable(icon);
    }

    public void setIcon(XMaterial icon) {
        this.icon = icon;
        sync();
    }

    public void setDamage(int damage) {
        this.damage = damage;
        sync();
    }

    public int getDamage() {
        return damage;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
        sync();
    }

    public int getModelId() {
        return modelId;
    }

    /**
     * Grants access with mask 0; calling this for an existing employee resets that employee's mask
     * to 0.
     */
    public void addAccess(Account account) {
        employees.put(account.toStored(), 0);
        sync();
    }

    /**
     * Puts the ALL_PERMISSIONS mask, replacing any mask the account had before.
     */
    public void addOwnerAccess(Account account) {
        employees.put(account.toStored(), EmployeePermissions.ALL_PERMISSIONS);
        sync();
    }

    public void removeAccess(Account account) {
        employees.remove(account.toStored());
        sync();
    }

    /**
     * The new order replaces any earlier one from the same issuer, because the map is keyed by
     * issuer.
     */
    public StandingOrder addStandingOrder(Account issuer, Account target) {
        StandingOrder order = new StandingOrder(this, issuer, target);
        standingOrders.put(issuer.toStored(), order);
        sync();
        return order;
    }

    public void removeStandingOrder(Account issuer) {
        standingOrders.remove(issuer.toStored());
        sync();
    }
    public int getTransactionCounter() {
        return transactionCounter;
    }
    @Override
    public JsonObject getState() {
        JsonObject json = new JsonObject();
        json.addProperty("owner", owner.getKey());
        json.addProperty("name", name);
        json.addProperty("icon", icon.name());
        json.addProperty("upgradeKey", upgradeKey);
        json.addProperty("transactionCounter", transactionCounter);
        JsonObject balances = new JsonObject();
        // Each balance is written under the referenced currency's key as the Balance's own JSON
        // object.
        this.balances.entrySet().stream().filter(s -> s.getKey().isPresent()).forEach(pair -> balances.add(pair.getKey().getKey(), pair.getValue().toJsonObject()));
        json.add("balances", balances);

        JsonObject employees = new JsonObject();
        this.employees.entrySet().stream().filter(s -> s.getKey().isPresent()).forEach(pair -> employees.add(pair.getKey().getKey(), new JsonPrimitive(pair.getValue())));
        json.add("sharedTo", employees);

        JsonObject standingOrders = new JsonObject();
        this.standingOrders.entrySet().stream().filter(s -> s.getKey().isPresent()).forEach(pair -> standingOrders.add(pair.getKey().getKey(), pair.getValue().toJsonObject()));
        json.add("standingOrders", standingOrders);

        json.addProperty("itemStorageWithdraw", itemStorageWithdraw);
        json.addProperty("expStorageWithdraw", expStorageWithdraw);
        json.addProperty("hasItemStorage", hasItemStorage);
        json.addProperty("hasExpStorage", hasExpStorage);
        json.addProperty("expPoints", expPoints);

        JsonArray items = new JsonArray();
        // Each ItemStack is encoded to a string by ItemSerializer.itemTo64; setState decodes these
        // with itemFrom64.
        this.items.forEach(item -> items.add(ItemSerializer.itemTo64(item)));
        json.add("itemStacks", items);

        json.add("balances", balances);

        JsonObject _receivedBalanceWhileOffline = new JsonObject();
        // Amounts are written as plain numbers keyed by currency key.
        this.receivedBalanceWhileOffline.entrySet().stream().filter(s -> s.getKey().isPresent()).forEach(pair -> _receivedBalanceWhileOffline.addProperty(pair.getKey().getKey(), pair.getValue()));
        json.add("receivedBalanceWhileOffline", _receivedBalanceWhileOffline);

        return json;
    }

    @Override
    public void setState(JsonObject json, TechPlugin techPlugin) {
        UltraEconomy plugin = (UltraEconomy) techPlugin;

        // Legacy records without "owner": looks up an account by a UUID parsed from this object's
        // key, then by "ownerName", and writes the found key into json. The UUID match wins when
        // both match. The key must parse as a UUID, otherwise UUID.fromString throws
        // IllegalArgumentException.
        if(json.get("owner") == null)
        {
            Optional<Account> account = plugin.getAccounts().uuid(UUID.fromString(getKey()));
            Optional<Account> accountByName = plugin.getAccounts().name(json.get("ownerName").getAsString());
            account.ifPresent(a -> json.addProperty("owner", a.getKey()));
            if(!account.isPresent() && accountByName.isPresent())
                json.addProperty("owner", accountByName.get().getKey());
        }

        // If neither lookup above matched, json still has no "owner" and this line throws a
        // NullPointerException.
        Optional<Account> owner = plugin.getAccounts().key(json.get("owner").getAsString());
        // Only a missing owner falls back to the fixed-UUID Government account. get() throws
        // NoSuchElementException if that account is absent too.
        this.owner = owner.orElseGet(() -> plugin.getAccounts().uuid(UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5")).get());
        this.name = json.get("name").getAsString();
        this.icon = XMaterial.fromNameString(json.get("icon").getAsString());
        this.upgradeKey = json.get("upgradeKey").getAsString();
        this.transactionCounter = json.get("transactionCounter").getAsInt();

        balances = new HashMap<Stored<Currency>, Balance>();
        for (Map.Entry<String, JsonElement> balanceEntry : json.getAsJsonObject("balances").entrySet()) {
            // Each Balance is rebuilt against the owner resolved above, and the currency reference
            // is bound to plugin::getCurrencyStorage.
            balances.put(new Stored<>(balanceEntry.getKey(), plugin::getCurrencyStorage), new Balance(this.owner, (JsonObject) balanceEntry.getValue()));
        }
        employees = new HashMap<Stored<Account>, Integer>();
        // Legacy "employees" layout: each entry holds named booleans that are folded into one
        // bitmask, e.g. rename and balanceDeposit true give getRaw(RENAME, BALANCE_DEPOSIT). The
        // owner's entry gets ALL_PERMISSIONS whatever its flags say.
        if(json.get("sharedTo") == null) {
            for (Map.Entry<String, JsonElement> employeeEntry : json.getAsJsonObject("employees").entrySet()) {
                JsonObject sharedToJson = employeeEntry.getValue().getAsJsonObject();
                List<EmployeePermissions> permissions = new ArrayList<>();

                if(employeeEntry.getKey().equals(this.owner.toStored().toString())) {
                    employees.put(new Stored<>(employeeEntry.getKey(), plugin::getAccountStorage), EmployeePermissions.ALL_PERMISSIONS);
                    continue;
                }

                // A flag counts only when it is present and true; a missing flag leaves that
                // permission off.
                if (sharedToJson.has("iconChange") && sharedToJson.getAsJsonPrimitive("iconChange").getAsBoolean())
                    permissions.add(EmployeePermissions.ICON_CHANGE);
                if (sharedToJson.has("rename") && sharedToJson.getAsJsonPrimitive("rename").getAsBoolean())
                    permissions.add(EmployeePermissions.RENAME);
                if (sharedToJson.has("transferOwnership") && sharedToJson.getAsJsonPrimitive("transferOwnership").getAsBoolean())
                    permissions.add(EmployeePermissions.TRANSFER_OWNERSHIP);
                if (sharedToJson.has("accountMovements") && sharedToJson.getAsJsonPrimitive("accountMovements").getAsBoolean())
                    permissions.add(EmployeePermissions.ACCOUNT_MOVEMENTS);
                if (sharedToJson.has("balanceDeposit") && sharedToJson.getAsJsonPrimitive("balanceDeposit").getAsBoolean())
                    permissions.add(EmployeePermissions.BALANCE_DEPOSIT);
                if (sharedToJson.has("balanceWithdraw") && sharedToJson.getAsJsonPrimitive("balanceWithdraw").getAsBoolean())
                    permissions.add(EmployeePermissions.BALANCE_WITHDRAW);
                if (sharedToJson.has("balancePayment") && sharedToJson.getAsJsonPrimitive("balancePayment").getAsBoolean())
                    permissions.add(EmployeePermissions.BALANCE_PAY);
                if (sharedToJson.has("deleteBankAccount") && sharedToJson.getAsJsonPrimitive("deleteBankAccount").getAsBoolean())
                    permissions.add(EmployeePermissions.DELETE_BANK_ACCOUNT);


                int permissionValue = EmployeePermissions.getRaw(permissions.toArray(new EmployeePermissions[0]));
                employees.put(new Stored<>(employeeEntry.getKey(), plugin::getAccountStorage), permissionValue);
            }


            // Writes the converted masks back under "sharedTo", so the loop below, which runs for
            // both layouts, reads them and json now holds the new layout.
            JsonObject sharedToJsonObject = new JsonObject();
            this.employees.entrySet().stream().filter(s -> s.getKey().isPresent()).forEach(pair -> sharedToJsonObject.add(pair.getKey().getKey(), new JsonPrimitive(pair.getValue())));
            json.add("sharedTo", sharedToJsonObject);
        }
        // Reads each account key with its int permission mask.
        for (Map.Entry<String, JsonElement> sharedToJson : json.getAsJsonObject("sharedTo").entrySet()) {
            employees.put(new Stored<>(sharedToJson.getKey(), plugin::getAccountStorage), sharedToJson.getValue().getAsInt());
        }

        standingOrders = new HashMap<Stored<Account>, StandingOrder>();
        for (Map.Entry<String, JsonElement> standingOrderJsonEntry : json.getAsJsonObject("standingOrders").entrySet()) {
            // Each StandingOrder is built with this account passed in alongside its JSON.
            standingOrders.put(new Stored<>(standingOrderJsonEntry.getKey(), plugin::getAccountStorage), new StandingOrder(this, (JsonObject) standingOrderJsonEntry.getValue()));
        }

        // If any of the four storage flags is missing, all four are rewritten from the current
        // fields. On a freshly built object these are the constructor defaults, and any flags that
        // were present are overwritten too.
        if (json.get("itemStorageWithdraw") == null || json.get("expStorageWithdraw") == null || json.get("hasItemStorage") == null || json.get("hasExpStorage") == null) {
            json.addProperty("itemStorageWithdraw", itemStorageWithdraw);
            json.addProperty("expStorageWithdraw", expStorageWithdraw);
            json.addProperty("hasItemStorage", hasItemStorage);
            json.addProperty("hasExpStorage", hasExpStorage);
        }

        // A missing "itemStacks" is filled from the current items list so the later read sees an
        // array.
        if (json.get("itemStacks") == null) {
            JsonArray items = new JsonArray();
            if (this.items != null) {
                this.items.forEach(item -> items.add(ItemSerializer.itemTo64(item)));
                json.add("itemStacks", items);
            }
        }

        hasItemStorage = json.get("hasItemStorage").getAsBoolean();
        hasExpStorage = json.get("hasExpStorage").getAsBoolean();
        itemStorageWithdraw = json.get("itemStorageWithdraw").getAsBoolean();
        expStorageWithdraw = json.get("expStorageWithdraw").getAsBoolean();

        // A legacy "expLevel" is converted with Experience.levelToExp and replaced by "expPoints".
        // With neither key present the account gets levelToExp(0).
        if(!json.has("expPoints")) {
            //expLevelToExp
            int level = 0;
            if(json.has("expLevel")) {
                level = json.get("expLevel").getAsInt();
                json.remove("expLevel");
            }
            json.addProperty("expPoints", Experience.levelToExp(level));
        }
        expPoints = json.get("expPoints").getAsInt();

        JsonArray itemsJson = json.has("itemStacks") ? json.get("itemStacks").getAsJsonArray() : new JsonArray();
        ArrayList<ItemStack> items2 = new ArrayList<>();
        // An IOException while decoding any entry aborts the whole load as a RuntimeException, and
        // the fields already assigned above stay changed.
        itemsJson.forEach(itemJson -> {
            try {
                items2.add(ItemSerializer.itemFrom64(itemJson.getAsString()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        this.items = items2;

        // The map is emptied before the check, so a missing key is filled with an empty object and
        // nothing is loaded.
        receivedBalanceWhileOffline = new HashMap<>();
        if (json.get("receivedBalanceWhileOffline") == null) {
            JsonObject receivedBalanceWhileOffline = new JsonObject();
            this.receivedBalanceWhileOffline.entrySet().stream().filter(s -> s.getKey().isPresent()).forEach(pair -> receivedBalanceWhileOffline.addProperty(pair.getKey().getKey(), pair.getValue()));
            json.add("receivedBalanceWhileOffline", receivedBalanceWhileOffline);
        }
        for (Map.Entry<String, JsonElement> receivedBalanceWhileOfflineEntry : json.getAsJsonObject("receivedBalanceWhileOffline").entrySet()) {
            receivedBalanceWhileOffline.put(new Stored<Currency>(receivedBalanceWhileOfflineEntry.getKey(), plugin::getCurrencyStorage), receivedBalanceWhileOfflineEntry.getValue().getAsDouble());
        }
    }

    public void delete() {
        destroy();
    }

    /**
     * Used by addBalance, removeBalance and addBalanceWhileOffline after they change state.
     */
    public void issueSync() {
        sync();
    }

    @Override
    public void onMount(TechPlugin<?> techPlugin) {

    }


    /**
     * The lambda reads the inherited storage field each time it is called, not when the Stored is
     * created.
     */
    public Stored<BankAccount> toStored() {
        return new Stored<BankAccount>(getKey(), () -> storage);
    }

    /**
     * Returns the first upgrade whose key contains upgradeKey as a substring. For example,
     * upgradeKey "gold" also matches an upgrade keyed "gold_plus" if that one comes first. A null
     * plugin, registry or list gives empty.
     */
    public Optional<BankAccountUpgrade> getUpgrade() {
        UltraEconomy instance = UltraEconomy.getInstance();
        if (instance != null) {
            BankFeatureRegistry bankFeatureRegistry = instance.getBankFeatureRegistry();
            if (bankFeatureRegistry != null) {
                List<BankAccountUpgrade> upgrades = bankFeatureRegistry.getBankAccountUpgrade();
                if (upgrades != null) {
                    return upgrades.stream().filter(upgrade -> upgrade.getKey() != null && upgrade.getKey().contains(upgradeKey)).findFirst();
                }
            }
        }
        return Optional.empty();
    }

    public void setUpgrade(String upgradeKey) {
        this.upgradeKey = upgradeKey;
        sync();
    }

    public void setItems(ArrayList<ItemStack> items) {
        this.items = items;
        sync();
    }

    public ArrayList<ItemStack> getItems() {
        return items;
    }

    /**
     * Merges a stack into storage. First it tops up each similar stack below its max size, then it
     * puts the remainder into new stacks. Example at max 64 with a similar stack of 60 and 10
     * added: 4 go to the existing stack, then a clone holding 6 is appended. With no similar
     * stack, i itself is stored unsplit.
     */
    public void addItemToItemStorage(ItemStack i) {

        toBeAddedStackAmount = i.getAmount();

        if (items.stream().anyMatch(itemStack -> itemStack.isSimilar(i))) {

            items.stream().filter(itemStack -> itemStack.isSimilar(i)).forEach(item -> {
                if (item.getAmount() != item.getMaxStackSize()) {
                    int stackSpacesLeft = i.getMaxStackSize() - item.getAmount();
                    int amountToAdd = Math.min(stackSpacesLeft, toBeAddedStackAmount);
                    item.setAmount(item.getAmount() + amountToAdd);
                    toBeAddedStackAmount -= amountToAdd;
                }
            });

            // For items with max stack size 1, the same i object is appended once per remaining
            // unit rather than cloned.
            if (i.getMaxStackSize() == 1) {
                for (int j = 0; j < toBeAddedStackAmount; j++) {
                    items.add(i);
                }
            } else {
                // Splits the remainder into full stacks plus one partial: 130 left at max 64 gives
                // stacks of 64, 64 and 2.
                while (toBeAddedStackAmount > 0) {
                    int singleItemAmount = Math.min(i.getMaxStackSize(), toBeAddedStackAmount);
                    ItemStack newItemStack = i.clone();
                    newItemStack.setAmount(singleItemAmount);
                    items.add(newItemStack);
                    toBeAddedStackAmount -= newItemStack.getAmount();
                }
            }

            sync();
        } else {
            items.add(i);
            sync();
        }
    }

    public void removeItemFromItemStorage(ItemStack i) {
        // Removes the first element equal to i under ItemStack.equals, which also compares the
        // amount.
        items.remove(i);
        sync();
    }

    public void setItemStorageWithdraw(boolean itemStorageWithdraw) {
        this.itemStorageWithdraw = itemStorageWithdraw;
        sync();
    }

    public boolean getItemStorageWithdraw() {
        return itemStorageWithdraw;
    }

    public void setExpStorageWithdraw(boolean expStorageWithdraw) {
        this.expStorageWithdraw = expStorageWithdraw;
        sync();
    }

    public boolean getExpStorageWithdraw() {
        return expStorageWithdraw;
    }

    public boolean getHasItemStorage() {
        return hasItemStorage;
    }

    public boolean getHasExpStorage() {
        return hasExpStorage;
    }

    public void setHasItemStorage(boolean hasItemStorage) {
        this.hasItemStorage = hasItemStorage;
        sync();
    }

    public void setHasExpStorage(boolean hasExpStorage) {
        this.hasExpStorage = hasExpStorage;
        sync();
    }

    public void setExpPoints(int expPoints) {
        this.expPoints = expPoints;
        sync();
    }

    public int getExpPoints() {
        return expPoints;
    }

    /**
     * Balances are deep-copied. Employees and items get new collections, but the ItemStacks are
     * shared. Standing orders are copied and bound to the copy. The copy gets a new
     * random key.
     */
    public BankAccount createCopy() {
        // The constructor gives the copy a new key and fresh maps. The fields below are then
        // copied over, while receivedBalanceWhileOffline stays empty.
        BankAccount copy = new BankAccount(UltraEconomy.getInstance(), this.owner, this.name);
        copy.damage = this.damage;
        copy.modelId = this.modelId;
        copy.icon = this.icon;
        copy.upgradeKey = this.upgradeKey;
        copy.transactionCounter = this.transactionCounter;
        // The Stored currency keys are shared with this account; only the Balance values are
        // copied.
        this.balances.forEach((stored, balance) -> {
            copy.balances.put(stored, balance.createCopy());
        });
        copy.employees = new HashMap<>(this.employees);
        this.standingOrders.forEach((stored, order) -> copy.standingOrders.put(stored, new StandingOrder(copy, order.toJsonObject())));
        copy.itemStorageWithdraw = this.itemStorageWithdraw;
        copy.expStorageWithdraw = this.expStorageWithdraw;
        copy.hasItemStorage = this.hasItemStorage;
        copy.hasExpStorage = this.hasExpStorage;
        copy.expPoints = this.expPoints;
        copy.items = new ArrayList<>(this.items);
        return copy;
    }

    /**
     * Allowed while the limit is off or counter + amount stays at or below the limit. Example:
     * counter 5, limit 10: amount 5 passes, amount 6 fails.
     */
    public boolean canMakeTransaction(int amount) {
        int maxTransactions = getUpgrade().isPresent() ? getUpgrade().get().getTransactionLimit() :
                UltraEconomy.getInstance().getBankFeatureRegistry().getDefaultTransactionLimit();
        if (UltraEconomy.getInstance().getBankFeatureRegistry().isTransactionLimitEnabled() && transactionCounter + amount > maxTransactions) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Increases the transaction counter
     *
     * @param amount positive integer number
     * @return true if success
     */
    public boolean increaseTransactionCounter(int amount) {
        // Same check as canMakeTransaction(amount). The counter only grows and syncs when the
        // check passes, so callers need not check first.
        int maxTransactions = getUpgrade().isPresent() ? getUpgrade().get().getTransactionLimit() :
                UltraEconomy.getInstance().getBankFeatureRegistry().getDefaultTransactionLimit();
        if (UltraEconomy.getInstance().getBankFeatureRegistry().isTransactionLimitEnabled() && transactionCounter + amount > maxTransactions) {
            return false;
        } else {
            this.transactionCounter += amount;
            sync();
            return true;
        }
    }

    public void clearTransactionCounter() {
        // Resets to 0, below the 5 a new account starts with.
        this.transactionCounter = 0;
        sync();
    }

    /**
     * Works only for existing employees and returns false if the account has no entry. It ORs in
     * the new bits, e.g. current 5 with raw 2 gives 7.
     */
    public boolean addPermission(Account account, EmployeePermissions... permissions) {
        Integer current = employees.get(account.toStored());
        if (current != null) {
            int newPermissions = (current | EmployeePermissions.getRaw(permissions));
            employees.put(account.toStored(), newPermissions);
            sync();
            return true;
        }
        return false;
    }

    public boolean removePermission(Account account, EmployeePermissions... permissions) {
        Integer current = employees.get(account.toStored());
        if (current != null) {
            // Clears bits with AND-NOT, e.g. current 7 with raw 2 gives 5. The entry stays even
            // when the mask reaches 0.
            int newPermissions = (current & ~EmployeePermissions.getRaw(permissions));
            employees.put(account.toStored(), newPermissions);
            sync();
            return true;
        }
        return false;
    }

    /**
     * True only when every requested bit is set: mask 5 passes a request of raw 4 but fails a
     * request of raw 6.
     */
    public boolean hasPermissionAsEmployee(Account account, EmployeePermissions... permissions) {
        Integer raw = employees.get(account.toStored());
        if (raw == null) return false;

        int permissionsRaw = EmployeePermissions.getRaw(permissions);
        return (raw & permissionsRaw) == permissionsRaw;
    }

    /**
     * Refuses accounts without an entry unless the player has the admin permission. Otherwise it
     * passes when the mask holds all requested bits, when account is the owner, or when the player
     * is an admin. For an admin with no entry the mask test is skipped and the admin check
     * decides.
     */
    public boolean hasPermission(Player player, Account account, EmployeePermissions... permissions) {
        Integer rawPermissions = employees.get(account.toStored());
        boolean isAdmin = player.hasPermission(UEconPerms.ADMIN.getPermission());

        if (rawPermissions == null && !isAdmin)
            return false;

        int permissionsRaw = rawPermissions != null ? EmployeePermissions.getRaw(permissions) : 0;
        return (rawPermissions != null && (rawPermissions & permissionsRaw) == permissionsRaw) || owner.equals(account) || player.hasPermission(UEconPerms.ADMIN.getPermission());
    }

    public boolean addBalance(Currency currency, double bal) {
        // Rejects a null currency and amounts of zero or less. Otherwise it credits both this bank
        // balance and the owner's bank balance and syncs both.
        if(currency == null || bal <= 0)
            return false;

        getBalance(currency.toStored()).addBank(bal);
        owner.getBalance(currency).addBank(bal);
        owner.issueSync();
        this.issueSync();

        return true;
    }

    public boolean removeBalance(Currency currency, double bal) {
        // Zero passes here but negatives do not. The amount is not compared with the current
        // balance; removeBalanceIfRequirementsArePassed does that check.
        if(currency == null || bal < 0)
            return false;

        getBalance(currency.toStored()).removeBank(bal);
        owner.getBalance(currency).removeBank(bal);
        owner.issueSync();
        this.issueSync();

        return true;
    }

    public boolean balanceInteraction(Currency currency, double bal) {
        // Signed entry point: -25 becomes removeBalance(currency, 25), and 0 goes to addBalance,
        // which returns false.
        if(bal >= 0)
            return addBalance(currency, bal);

        return removeBalance(currency, -bal);
    }

    public boolean canAcceptBalance(Currency currency, double amount) {
        // Checks room under the bank balance limit: limit 1000 and 900 on bank accept up to 100.
        // It may create the currency entry through getBalance.
        return getBankBalanceLimit() - getBalance(currency.toStored()).getOnBank() >= amount;
    }

    /**
     * Removes the balance from the bank account if the transaction limit allows it and the bank
     * holds the amount or, when overdraft is enabled, the amount stays within the overdraft limit
     * @param currency the currency
     * @param bal the balance
     * @return true if the balance was removed
     */
    public boolean removeBalanceIfRequirementsArePassed(Currency currency, double bal){
        boolean isOverdraftEnabled = UltraEconomy.getInstance().getBankFeatureRegistry().isOverdraftEnabled();

        // The transaction counter is only checked here, not increased.
        if(!canMakeTransaction(1))
            return false;

        // With overdraft on, the amount must fit within the balance plus the overdraft limit, e.g.
        // balance 50 and limit 100 allow up to 150. Otherwise it must fit within the balance
        // alone.
        if(isOverdraftEnabled ? calculateSumToOverdraftLimit(currency) < bal : getBalance(currency.toStored()).getOnBank() < bal)
            return false;

        return this.removeBalance(currency,bal);
    }

    public boolean sendBalanceToAccount(Account account, Currency currency, double bal) {
        // Only credits the target account; this bank's balances are not changed here, and the
        // result is true whatever addBalance reports.
        account.addBalance(currency,bal);
        return true;
    }

    public boolean sendBalanceToBank(BankAccount bankAccount, Currency currency, double bal) {
        // Debits this bank under the usual checks, then credits the target. If the credit fails,
        // the debit is reversed by crediting this bank again. Example: bal 0 passes the removal,
        // the target rejects it, the re-credit also rejects 0, and false is returned.
        boolean removed = removeBalanceIfRequirementsArePassed(currency,bal);
        if(!removed)
            return false;

        boolean added = bankAccount.addBalance(currency,bal);

        if(!added && removed){
            addBalance(currency,bal);
        }

        return removed && added;
    }

    public double getBankBalanceLimit() {
        return getUpgrade().isPresent() ? getUpgrade().get().getBankBalanceLimit() :
                UltraEconomy.getInstance().getBankFeatureRegistry().getDefaultBankBalanceLimit();
    }

    public String getFormattedBalanceLimit() {
        // Two decimals via String.format, which uses the default locale's decimal separator.
        return String.format("%.2f",getBankBalanceLimit());
    }

    /**
     * Caps the amount at the bank balance limit
     * @param amount the amount to be added
     * @return the capped amount
     */
    public double calculateSumToLimit(double amount){
        return Math.min(amount, getBankBalanceLimit());
    }

    /**
     * Calculates the amount that can still be spent until the overdraft limit is reached
     * @param currency the currency
     * @return the remaining amount, negative if the overdraft limit is already exceeded
     */
    public double calculateSumToOverdraftLimit(Currency currency){
        // Both branches equal balance plus limit. Example with limit 100: balance 30 gives 130,
        // -30 gives 70, -120 gives -20.
        double fixedLimit = UltraEconomy.getInstance().getBankFeatureRegistry().getOverdraftLimit();
        double balance = getBalance(currency.toStored()).getOnBank();

        if (balance < 0){
            return fixedLimit - Math.abs(balance);
        } else {
            return balance + fixedLimit;
        }
    }

    public boolean addBankTransaction(BankAccountMovementType type, Player player, Currency currency, double amount) {
        // Needs a plugin Account for the player's UUID and a free transaction slot. The counter is
        // increased before the movement is logged, so a false return means nothing was logged.
        Optional<Account> account = UltraEconomy.getInstance().getAccounts().uuid(player.getUniqueId());
        if (!account.isPresent()) return false;
        if(!increaseTransactionCounter(1)) return false;
        UltraEconomy.getInstance().getBankAccountMovementsStorage().logBankAccountMovement(this, account.get(), type, currency, amount);
        return true;
    }

    public boolean canAfford(Currency currency, double balance) {
        // Returns false for a currency with no entry and does not create one. With overdraft on,
        // balance plus overdraft limit must cover the amount (on bank -20, limit 100: up to 80);
        // otherwise the balance alone must.
        if(!balances.containsKey(currency.toStored()))
            return false;

        double accountBalance = getBalance(currency.toStored()).getOnBank();
        boolean isOverdraftEnabled = UltraEconomy.getInstance().getBankFeatureRegistry().isOverdraftEnabled();
        boolean isAccountBalancePositive = accountBalance >= 0;
        double sumToOverdraftLimit = calculateSumToOverdraftLimit(currency);

        if(isOverdraftEnabled) {
            if (isAccountBalancePositive) {
                return sumToOverdraftLimit >= balance;
            } else {
                return sumToOverdraftLimit >= balance;
            }
        }

        return accountBalance >= balance;
    }

    public double getBankLimit(Currency currency) {
        // Returns the same value as getBankBalanceLimit(); the currency argument is not used.
        return getUpgrade().isPresent() ? getUpgrade().get().getBankBalanceLimit() :
                UltraEconomy.getInstance().getBankFeatureRegistry().getDefaultBankBalanceLimit();
    }

    public HashMap<Stored<Currency>, Double> getReceivedBalanceWhileOffline() {
        // Returns the live map, so changes made through it skip the issueSync done by
        // addBalanceWhileOffline.
        return receivedBalanceWhileOffline;
    }

    public void addBalanceWhileOffline(Currency currency, double amount) {
        // Accumulates per currency: receiving 10 and then 5 while offline stores 15.
        if(receivedBalanceWhileOffline.containsKey(currency.toStored())) {
            receivedBalanceWhileOffline.put(currency.toStored(), receivedBalanceWhileOffline.get(currency.toStored()) + amount);
        } else {
            receivedBalanceWhileOffline.put(currency.toStored(), amount);
        }
        issueSync();
    }

    public boolean hasAnyBalance(){
        // True once any currency entry exists, including one created just by calling
        // getBalance(Stored), whatever its amount.
        return !this.balances.isEmpty();
    }
}
