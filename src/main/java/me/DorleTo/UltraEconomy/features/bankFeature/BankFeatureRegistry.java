/*
 * Holds the bank feature's settings (switches, fees, limits, recurring costs, the chosen currency
 * and the list of account upgrades) and converts them to and from one JsonObject. The constructor
 * fills defaults, setState overwrites the fields from a saved object, and getState writes the same
 * keys back, so a setting added to one of the two methods must be added to the other or it will
 * not survive a save and reload. Every mutator assigns its field and then calls the inherited
 * sync(), while setState assigns fields directly without calling it. Each recurring charge is kept
 * as a pair: an interval in seconds and the next due time in epoch milliseconds. This class only
 * stores and saves these times; nothing here advances them.
 */
package me.DorleTo.UltraEconomy.features.bankFeature;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;
import me.DorleTo.UltraEconomy.objects.Currency;

/**
 * Passes the name "bankFeature" to RegistryStorable, which also provides sync(). setState and
 * getState are its load and save hooks.
 */
public class BankFeatureRegistry extends RegistryStorable {

    /**
     * Starts false from its initializer and is not touched by the constructor. After that only
     * setState and setEnabled change it.
     */
    private boolean enabled = false;
    private boolean interestEnabled;
    private boolean overdraftEnabled;
    private boolean transactionLimitEnabled;
    private boolean expStorageEnabled;
    private boolean itemStorageEnabled;
    private boolean standingOrderEnabled;
    private boolean governmentAccountEnabled;
    /**
     * The government flags are saved under keys that drop "Account", so
     * governmentAccountPuttingFees is stored as "governmentPuttingFees". Only the last of these
     * five flags may be missing from saved data.
     */
    private boolean governmentAccountPuttingCreationCosts;
    private boolean governmentAccountPuttingFees;
    private boolean governmentAccountTakingInterests;
    private boolean governmentAccountTakingStartBalance;
    private boolean governmentAccountPuttingItemAndExpStorageCost;
    /**
     * This flag and isUpgradeDowngradeAllowed may also be missing from saved data. When missing,
     * setState keeps the constructor defaults, false and true respectively.
     */
    private boolean isCustomModelAllowed;
    private boolean isUpgradeDowngradeAllowed;



    /**
     * Stored as a float, 5.5 by default, and written to JSON as a number. Nothing in this class
     * scales or checks its range.
     */
    private float interestPercentage;
    private float defaultExpStorageLimit;
    /**
     * Unlike the neighbouring fields, these doubles have no access modifier, so other classes in
     * this package can read and write them without going through the setters and sync().
     */
    double employeeCost;
    double expStorageCost;
    double defaultBankBalanceLimit;
    double startBankBalance;
    /**
     * Its default of 100 comes from the initializer rather than the constructor. setState always
     * overwrites it with the saved "creationCost".
     */
    double bankAccountCreationCost = 100;
    double overdraftLimit;
    double itemStorageCost;
    double iconChangeFee;
    double renameFee;
    double transferOwnershipFee;

    private long bankAccountCreationCostInterval = 0;
    /**
     * Field initializers run in declaration order, so the interval above is already 0 here and
     * this due time starts at the moment of construction.
     */
    private long nextBankAccountCreationCostInterval = System.currentTimeMillis() + bankAccountCreationCostInterval * 1000;
    /**
     * Interval fields hold seconds and "next" fields hold epoch milliseconds, as the constructor's
     * conversion now + interval * 1000 shows.
     */
    private long interestInterval;
    private long nextInterestInterval;
    private long transactionLimitInterval;
    private long nextTransactionLimitInterval;
    private long employeeCostInterval;
    private long nextEmployeeCostInterval;
    private long expStorageCostInterval;
    private long nextExpStorageCostInterval;
    private long itemStorageCostInterval;
    private long nextItemStorageCostInterval;

    /**
     * Read back with getAsInt, so these limits must be stored as numbers in the saved object.
     */
    private int defaultTransactionLimit;
    private int defaultEmployeeLimit;
    private int defaultStandingOrderLimit;
    private int defaultItemStorageLimit;

    private boolean upgradesEnabled;

    /**
     * Fees and standing-order costs are kept as text (defaults "5", "6" and "7" for withdraw,
     * deposit and transaction). This class never parses them, so a setter saves whatever string it
     * receives unchanged.
     */
    private String withdrawFee;
    private String depositFee;
    private String transactionFee;
    private String standingOrderCreationCost;
    private String standingOrderExecutionCost;
    private String expStorageDepositFee;
    private String expStorageWithdrawFee;
    private String itemStorageDepositFee;
    private String itemStorageWithdrawFee;

    /**
     * Upgrades are filled in the order of the "bankUpgrades" entries on load. Each one is saved
     * under its own key.
     */
    private ArrayList<BankAccountUpgrade> bankAccountUpgrade;

    /**
     * Null means no currency has been chosen. getState writes an empty string in that case, and
     * setState turns the empty string back into null.
     */
    private Stored<Currency> usedCurrency;

    /**
     * Defaults for a registry that has never been loaded. A later setState replaces nearly all of
     * them.
     */
    public BankFeatureRegistry() {
        super("bankFeature");
        this.startBankBalance = 77;
        this.defaultBankBalanceLimit = 100000;
        this.interestPercentage = 5.5f;
        this.interestInterval = 120;
        // With the default interval of 120 seconds, the first interest time is now + 120 * 1000,
        // which is 120000 ms after construction.
        this.nextInterestInterval = System.currentTimeMillis() + interestInterval * 1000;
        this.interestEnabled = false;
        this.overdraftLimit = 0;
        this.overdraftEnabled = false;
        this.governmentAccountEnabled = false;
        this.governmentAccountPuttingCreationCosts = true;
        this.governmentAccountPuttingFees = true;
        this.governmentAccountTakingInterests = false;
        this.governmentAccountTakingStartBalance = false;
        this.governmentAccountPuttingItemAndExpStorageCost = true;
        this.defaultTransactionLimit = 100;
        this.transactionLimitInterval = 0;
        // This due time and the three below it are computed from bankAccountCreationCostInterval,
        // which is 0 at this point, so each starts at the current time.
        this.nextTransactionLimitInterval = System.currentTimeMillis() + bankAccountCreationCostInterval * 1000;
        this.transactionLimitEnabled = false;
        this.defaultEmployeeLimit = 10;
        this.employeeCost = 500;
        this.employeeCostInterval = 0;
        this.nextEmployeeCostInterval = System.currentTimeMillis() + bankAccountCreationCostInterval * 1000;
        this.defaultExpStorageLimit = 25;
        this.expStorageCost = 5000;
        this.expStorageCostInterval = 0;
        this.nextExpStorageCostInterval = System.currentTimeMillis() + bankAccountCreationCostInterval * 1000;
        this.expStorageEnabled = true;
        this.defaultItemStorageLimit = 35;
        this.itemStorageCost = 7500;
        this.itemStorageCostInterval = 0;
        this.nextItemStorageCostInterval = System.currentTimeMillis() + bankAccountCreationCostInterval * 1000;
        this.itemStorageEnabled = true;
        this.upgradesEnabled = true;
        this.iconChangeFee = 0;
        this.renameFee = 50;
        this.transferOwnershipFee = 100;
        this.withdrawFee = "5";
        this.depositFee = "6";
        this.transactionFee = "7";
        this.expStorageDepositFee = "0";
        this.expStorageWithdrawFee = "0";
        this.itemStorageDepositFee = "0";
        this.itemStorageWithdrawFee = "0";
        this.defaultStandingOrderLimit = 100;
        this.standingOrderCreationCost = "25";
        this.standingOrderExecutionCost = "10";
        this.standingOrderEnabled = true;
        // Starts empty, so a fresh registry saves an empty "bankUpgrades" object.
        this.bankAccountUpgrade = new ArrayList<>();
        // With no currency, getUsedCurrency returns Optional.empty() and getState writes
        // "usedCurrency" as "".
        this.usedCurrency = null;
        this.isCustomModelAllowed = false;
        this.isUpgradeDowngradeAllowed = true;
    }

    /**
     * Every key read through "standingOrderEnabled" must be present, and so must "bankUpgrades"
     * and "usedCurrency". For a missing key, JsonObject.get returns null and the chained call
     * throws, leaving the fields assigned before it already changed.
     */
    @Override
    public void setState(JsonObject object) {
        this.enabled = object.get("enabled").getAsBoolean();
        this.bankAccountCreationCost = object.get("creationCost").getAsDouble();
        this.bankAccountCreationCostInterval = object.get("creationCostInterval").getAsLong();
        // Due times are taken as saved rather than recomputed from the current time, so a pending
        // due time survives a reload.
        this.nextBankAccountCreationCostInterval = object.get("nextCreationCostInterval").getAsLong();
        this.startBankBalance = object.get("startBalance").getAsDouble();
        this.defaultBankBalanceLimit = object.get("defaultBalanceLimit").getAsDouble();
        this.interestPercentage = object.get("interestPercentage").getAsFloat();
        this.interestInterval = object.get("interestInterval").getAsLong();
        this.nextInterestInterval = object.get("nextInterestInterval").getAsLong();
        this.interestEnabled = object.get("interestEnabled").getAsBoolean();
        this.overdraftLimit = object.get("overdraftLimit").getAsDouble();
        this.overdraftEnabled = object.get("overdraftEnabled").getAsBoolean();
        this.governmentAccountEnabled = object.get("governmentEnabled").getAsBoolean();
        this.governmentAccountPuttingCreationCosts = object.get("governmentPuttingCreationCost").getAsBoolean();
        this.governmentAccountPuttingFees = object.get("governmentPuttingFees").getAsBoolean();
        this.governmentAccountTakingInterests = object.get("governmentTakingInterests").getAsBoolean();
        this.governmentAccountTakingStartBalance = object.get("governmentTakingStartBalance").getAsBoolean();
        this.defaultTransactionLimit = object.get("defaultTransactionLimit").getAsInt();
        this.transactionLimitInterval = object.get("transactionLimitInterval").getAsLong();
        this.nextTransactionLimitInterval = object.get("nextTransactionLimitInterval").getAsLong();
        this.transactionLimitEnabled = object.get("transactionLimitEnabled").getAsBoolean();
        this.defaultEmployeeLimit = object.get("defaultEmployeeLimit").getAsInt();
        this.employeeCost = object.get("employeeCost").getAsDouble();
        this.employeeCostInterval = object.get("employeeCostInterval").getAsLong();
        this.nextEmployeeCostInterval = object.get("nextEmployeeCostInterval").getAsLong();
        this.defaultExpStorageLimit = object.get("defaultExpStorageLimit").getAsFloat();
        this.expStorageCost = object.get("expStorageCost").getAsDouble();
        this.expStorageCostInterval = object.get("expStorageCostInterval").getAsLong();
        this.nextExpStorageCostInterval = object.get("nextExpStorageCostInterval").getAsLong();
        this.expStorageEnabled = object.get("expStorageEnabled").getAsBoolean();
        this.defaultItemStorageLimit = object.get("defaultItemStorageLimit").getAsInt();
        this.itemStorageCost = object.get("itemStorageCost").getAsDouble();
        this.itemStorageCostInterval = object.get("itemStorageCostInterval").getAsLong();
        this.nextItemStorageCostInterval = object.get("nextItemStorageCostInterval").getAsLong();
        this.itemStorageEnabled = object.get("itemStorageEnabled").getAsBoolean();
        this.upgradesEnabled = object.get("upgradesEnabled").getAsBoolean();
        this.iconChangeFee = object.get("iconChangeFee").getAsDouble();
        this.renameFee = object.get("renameFee").getAsDouble();
        this.transferOwnershipFee = object.get("transferOwnershipFee").getAsDouble();
        this.withdrawFee = object.get("withdrawFee").getAsString();
        this.depositFee = object.get("depositFee").getAsString();
        this.transactionFee = object.get("transactionFee").getAsString();
        this.defaultStandingOrderLimit = object.get("defaultStandingOrderLimit").getAsInt();
        this.standingOrderCreationCost = object.get("standingOrderCreationCost").getAsString();
        this.standingOrderExecutionCost = object.get("standingOrderExecutionCost").getAsString();
        this.standingOrderEnabled = object.get("standingOrderEnabled").getAsBoolean();

        // A new list is built, so calling setState twice does not duplicate upgrades from the
        // first call.
        this.bankAccountUpgrade = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("bankUpgrades").entrySet()) {
            // Each entry's key is passed to the upgrade together with its value, which must be a
            // JSON object or the cast throws ClassCastException.
            this.bankAccountUpgrade.add(new BankAccountUpgrade(entry.getKey(), (JsonObject) entry.getValue()));
        }
        // An empty string is the saved form of "no currency" that getState writes. Any other value
        // is treated as a currency key.
        if (!object.get("usedCurrency").getAsString().isEmpty()) {
            // The currency storage is passed as a supplier rather than fetched now, so it is
            // looked up only when the Stored invokes it.
            this.usedCurrency = new Stored<>(object.get("usedCurrency"), () -> UltraEconomy.getInstance().getCurrencyStorage());
        }else {
            this.usedCurrency = null;
        }
        // Older saved states lack these keys, so they are filled in with the defaults.
        // Each of the five keys is filled in on its own when missing, from the current field
        // value, so a save that has some of them keeps those values. The fields still hold the
        // constructor defaults or the previously loaded state, since they are only reassigned
        // below. This writes into the caller's object.
        if (object.get("expStorageWithdrawFee") == null){
            object.addProperty("expStorageWithdrawFee", expStorageWithdrawFee);
        }
        if (object.get("expStorageDepositFee") == null){
            object.addProperty("expStorageDepositFee", expStorageDepositFee);
        }
        if (object.get("itemStorageDepositFee") == null){
            object.addProperty("itemStorageDepositFee", itemStorageDepositFee);
        }
        if (object.get("itemStorageWithdrawFee") == null){
            object.addProperty("itemStorageWithdrawFee", itemStorageWithdrawFee);
        }
        if (object.get("governmentPuttingItemAndExpStorageCost") == null){
            object.addProperty("governmentPuttingItemAndExpStorageCost", governmentAccountPuttingItemAndExpStorageCost);
        }
        // Because of the fill-in above, each of these five keys exists at this point, so get
        // cannot return null here.
        this.expStorageDepositFee = object.get("expStorageDepositFee").getAsString();
        this.expStorageWithdrawFee = object.get("expStorageWithdrawFee").getAsString();
        this.itemStorageWithdrawFee = object.get("itemStorageWithdrawFee").getAsString();
        this.itemStorageDepositFee = object.get("itemStorageDepositFee").getAsString();
        this.governmentAccountPuttingItemAndExpStorageCost = object.get("governmentPuttingItemAndExpStorageCost").getAsBoolean();

        // The two remaining optional keys follow the same pattern, but each is filled in and then
        // read immediately.
        if (object.get("isCustomModelAllowed") == null){
            object.addProperty("isCustomModelAllowed", isCustomModelAllowed);
        }
        this.isCustomModelAllowed = object.get("isCustomModelAllowed").getAsBoolean();
        if (object.get("isUpgradeDowngradeAllowed") == null){
            object.addProperty("isUpgradeDowngradeAllowed", isUpgradeDowngradeAllowed);
        }
        this.isUpgradeDowngradeAllowed = object.get("isUpgradeDowngradeAllowed").getAsBoolean();

    }

    @Override
    public JsonObject getState() {
        // Builds a new object on each call, and its key set matches what setState reads, so its
        // output can be passed straight back to setState.
        JsonObject object = new JsonObject();
        object.addProperty("enabled", enabled);
        object.addProperty("creationCost", bankAccountCreationCost);
        object.addProperty("creationCostInterval", bankAccountCreationCostInterval);
        object.addProperty("nextCreationCostInterval", nextBankAccountCreationCostInterval);
        object.addProperty("startBalance", startBankBalance);
        object.addProperty("defaultBalanceLimit", defaultBankBalanceLimit);
        object.addProperty("interestPercentage", interestPercentage);
        object.addProperty("interestInterval", interestInterval);
        object.addProperty("nextInterestInterval", nextInterestInterval);
        object.addProperty("interestEnabled", interestEnabled);
        object.addProperty("overdraftLimit", overdraftLimit);
        object.addProperty("overdraftEnabled", overdraftEnabled);
        object.addProperty("governmentEnabled", governmentAccountEnabled);
        object.addProperty("governmentPuttingCreationCost", governmentAccountPuttingCreationCosts);
        object.addProperty("governmentPuttingFees", governmentAccountPuttingFees);
        object.addProperty("governmentTakingInterests", governmentAccountTakingInterests);
        object.addProperty("governmentTakingStartBalance", governmentAccountTakingStartBalance);
        // Written unconditionally here, even though setState treats it as optional, so any object
        // produced by this method contains it.
        object.addProperty("governmentPuttingItemAndExpStorageCost", governmentAccountPuttingItemAndExpStorageCost);
        object.addProperty("defaultTransactionLimit", defaultTransactionLimit);
        object.addProperty("transactionLimitInterval", transactionLimitInterval);
        object.addProperty("nextTransactionLimitInterval", nextTransactionLimitInterval);
        object.addProperty("transactionLimitEnabled", transactionLimitEnabled);
        object.addProperty("defaultEmployeeLimit", defaultEmployeeLimit);
        object.addProperty("employeeCost", employeeCost);
        object.addProperty("employeeCostInterval", employeeCostInterval);
        object.addProperty("nextEmployeeCostInterval", nextEmployeeCostInterval);
        object.addProperty("defaultExpStorageLimit", defaultExpStorageLimit);
        object.addProperty("expStorageCost", expStorageCost);
        object.addProperty("expStorageCostInterval", expStorageCostInterval);
        object.addProperty("nextExpStorageCostInterval", nextExpStorageCostInterval);
        object.addProperty("expStorageEnabled", expStorageEnabled);
        object.addProperty("defaultItemStorageLimit", defaultItemStorageLimit);
        object.addProperty("itemStorageCost", itemStorageCost);
        object.addProperty("itemStorageCostInterval", itemStorageCostInterval);
        object.addProperty("nextItemStorageCostInterval", nextItemStorageCostInterval);
        object.addProperty("itemStorageEnabled", itemStorageEnabled);
        object.addProperty("upgradesEnabled", upgradesEnabled);
        object.addProperty("iconChangeFee", iconChangeFee);
        object.addProperty("renameFee", renameFee);
        object.addProperty("transferOwnershipFee", transferOwnershipFee);
        object.addProperty("withdrawFee", withdrawFee);
        object.addProperty("depositFee", depositFee);
        object.addProperty("transactionFee", transactionFee);
        object.addProperty("defaultStandingOrderLimit", defaultStandingOrderLimit);
        object.addProperty("standingOrderCreationCost", standingOrderCreationCost);
        object.addProperty("standingOrderExecutionCost", standingOrderExecutionCost);
        object.addProperty("standingOrderEnabled", standingOrderEnabled);

        final JsonObject upgrades = new JsonObject();
        // Upgrades with an empty key are left out of the saved object. Two upgrades with the same
        // key share one JSON property, and the later one in the list replaces the earlier.
        bankAccountUpgrade.stream().filter(upgrade -> !upgrade.getKey().isEmpty()).forEach(upgrade -> upgrades.add(upgrade.getKey(), upgrade.getState()));
        object.add("bankUpgrades", upgrades);

        // If a currency is set but isPresent() reports false, "" is written, so the next load
        // comes back with no currency at all.
        if (usedCurrency != null && usedCurrency.isPresent()){
            object.addProperty("usedCurrency", usedCurrency.getKey());
        }else {
            object.addProperty("usedCurrency","");
        }
        // The optional keys are always written here, so only data not produced by this method ever
        // reaches the fill-in branch in setState.
        object.addProperty("expStorageWithdrawFee", expStorageWithdrawFee);
        object.addProperty("expStorageDepositFee", expStorageDepositFee);
        object.addProperty("itemStorageDepositFee", itemStorageDepositFee);
        object.addProperty("itemStorageWithdrawFee", itemStorageWithdrawFee);
        object.addProperty("isCustomModelAllowed", isCustomModelAllowed);
        object.addProperty("isUpgradeDowngradeAllowed", isUpgradeDowngradeAllowed);
        return object;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Like every mutator in this class, it assigns the field first and then calls sync(), so
     * sync() sees the new value.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.sync();
    }

    public void setCustomModelAllowed(boolean isCustomModelAllowed){
        this.isCustomModelAllowed = isCustomModelAllowed;
        this.sync();
    }

    public boolean isCustomModelAllowed(){
        return isCustomModelAllowed;
    }

    public double getBankAccountCreationCost() {
        return bankAccountCreationCost;
    }

    public void setBankAccountCreationCost(double bankAccountCreationCost) {
        this.bankAccountCreationCost = bankAccountCreationCost;
        this.sync();
    }

    public long getBankAccountCreationCostInterval() {
        return bankAccountCreationCostInterval;
    }

    public void setBankAccountCreationCostInterval(long bankAccountCreationCostInterval) {
        this.bankAccountCreationCostInterval = bankAccountCreationCostInterval;
        this.sync();
    }

    public long getNextBankAccountCreationCostInterval() {
        return nextBankAccountCreationCostInterval;
    }

    public void setNextBankAccountCreationCostInterval(long nextBankAccountCreationCostInterval) {
        // Expects an epoch-millisecond timestamp, matching how the constructor builds due times.
        // The value is stored as given.
        this.nextBankAccountCreationCostInterval = nextBankAccountCreationCostInterval;
        this.sync();
    }

    public double getStartBankBalance() {
        return startBankBalance;
    }

    public void setStartBankBalance(double startBankBalance) {
        // Only the stored setting changes. Nothing here adjusts the balance of an existing
        // account.
        this.startBankBalance = startBankBalance;
        this.sync();
    }

    public double getDefaultBankBalanceLimit() {
        return defaultBankBalanceLimit;
    }

    public void setDefaultBankBalanceLimit(double defaultBankBalanceLimit) {
        this.defaultBankBalanceLimit = defaultBankBalanceLimit;
        this.sync();
    }

    public float getInterestPercentage() {
        return interestPercentage;
    }

    public void setInterestPercentage(float interestPercentage) {
        this.interestPercentage = interestPercentage;
        this.sync();
    }

    public long getInterestInterval() {
        return interestInterval;
    }

    public void setInterestInterval(long interestInterval) {
        // Changing the interval does not move the stored next due time, because the two are
        // independent fields. Call setNextInterestInterval as well to reschedule.
        this.interestInterval = interestInterval;
        this.sync();
    }

    public long getNextInterestInterval() {
        return nextInterestInterval;
    }

    public void setNextInterestInterval(long nextInterestInterval) {
        // For example, now + getInterestInterval() * 1000 puts the next interest one full interval
        // ahead.
        this.nextInterestInterval = nextInterestInterval;
        this.sync();
    }

    public boolean isInterestEnabled() {
        return interestEnabled;
    }

    public void setInterestEnabled(boolean interestEnabled) {
        this.interestEnabled = interestEnabled;
        this.sync();
    }

    public Optional<Currency> getUsedCurrency() {
        // Returns Optional.empty() when no currency is set. Otherwise the lookup is left to the
        // Stored.
        if (usedCurrency != null){
            return usedCurrency.get();
        }
        return Optional.empty();
    }

    public void setUsedCurrency(Stored<Currency> usedCurrency) {
        // Accepts null, which clears the currency. getState then writes "" for it.
        this.usedCurrency = usedCurrency;
        this.sync();
    }

    public boolean isOverdraftEnabled() {
        return overdraftEnabled;
    }

    public void setOverdraftEnabled(boolean overdraftEnabled) {
        this.overdraftEnabled = overdraftEnabled;
        this.sync();
    }

    public boolean isTransactionLimitEnabled() {
        return transactionLimitEnabled;
    }

    public void setTransactionLimitEnabled(boolean transactionLimitEnabled) {
        this.transactionLimitEnabled = transactionLimitEnabled;
        this.sync();
    }

    public boolean isExpStorageEnabled() {
        return expStorageEnabled;
    }

    public void setExpStorageEnabled(boolean expStorageEnabled) {
        this.expStorageEnabled = expStorageEnabled;
        this.sync();
    }

    public boolean isItemStorageEnabled() {
        return itemStorageEnabled;
    }

    public void setItemStorageEnabled(boolean itemStorageEnabled) {
        this.itemStorageEnabled = itemStorageEnabled;
        this.sync();
    }

    public boolean isStandingOrderEnabled() {
        return standingOrderEnabled;
    }

    public void setStandingOrderEnabled(boolean standingOrderEnabled) {
        this.standingOrderEnabled = standingOrderEnabled;
        this.sync();
    }

    public double getOverdraftLimit() {
        return overdraftLimit;
    }

    public void setOverdraftLimit(double overdraftLimit) {
        // No range check, so any double, including negatives, is stored and saved.
        this.overdraftLimit = overdraftLimit;
        this.sync();
    }

    public double getEmployeeCost() {
        return employeeCost;
    }

    public void setEmployeeCost(double employeeCost) {
        this.employeeCost = employeeCost;
        this.sync();
    }

    public double getExpStorageCost() {
        return expStorageCost;
    }

    public void setExpStorageCost(double expStorageCost) {
        this.expStorageCost = expStorageCost;
        this.sync();
    }

    public float getDefaultExpStorageLimit() {
        return defaultExpStorageLimit;
    }

    public void setDefaultExpStorageLimit(float defaultExpStorageLimit) {
        // Kept as a float, unlike the int item storage limit, and saved as a number.
        this.defaultExpStorageLimit = defaultExpStorageLimit;
        this.sync();
    }

    public double getItemStorageCost() {
        return itemStorageCost;
    }

    public void setItemStorageCost(double itemStorageCost) {
        this.itemStorageCost = itemStorageCost;
        this.sync();
    }

    public int getDefaultItemStorageLimit() {
        return defaultItemStorageLimit;
    }

    public void setDefaultItemStorageLimit(int defaultItemStorageLimit) {
        this.defaultItemStorageLimit = defaultItemStorageLimit;
        this.sync();
    }

    public double getIconChangeFee() {
        return iconChangeFee;
    }

    public void setIconChangeFee(double iconChangeFee) {
        this.iconChangeFee = iconChangeFee;
        this.sync();
    }

    public double getRenameFee() {
        return renameFee;
    }

    public void setRenameFee(double renameFee) {
        this.renameFee = renameFee;
        this.sync();
    }

    public double getTransferOwnershipFee() {
        return transferOwnershipFee;
    }

    public void setTransferOwnershipFee(double transferOwnershipFee) {
        this.transferOwnershipFee = transferOwnershipFee;
        this.sync();
    }

    public String getWithdrawFee() {
        return withdrawFee;
    }

    public void setWithdrawFee(String withdrawFee) {
        // The text is stored without parsing, so invalid input shows up only where the fee is
        // later used.
        this.withdrawFee = withdrawFee;
        this.sync();
    }

    public String getDepositFee() {
        return depositFee;
    }

    public void setDepositFee(String depositFee) {
        this.depositFee = depositFee;
        this.sync();
    }

    public String getTransactionFee() {
        return transactionFee;
    }

    public String getExpStorageDepositFee() {
        return expStorageDepositFee;
    }

    public String getExpStorageWithdrawFee() {
        return expStorageWithdrawFee;
    }

    public String getItemStorageDepositFee() {
        return itemStorageDepositFee;
    }

    public String getItemStorageWithdrawFee() {
        return itemStorageWithdrawFee;
    }

    public void setExpStorageDepositFee(String expStorageDepositFee) {
        this.expStorageDepositFee = expStorageDepositFee;
        this.sync();
    }

    public void setExpStorageWithdrawFee(String expStorageWithdrawFee) {
        this.expStorageWithdrawFee = expStorageWithdrawFee;
        this.sync();
    }

    public void setItemStorageDepositFee(String itemStorageDepositFee) {
        this.itemStorageDepositFee = itemStorageDepositFee;
        this.sync();
    }

    public void setItemStorageWithdrawFee(String itemStorageWithdrawFee) {
        this.itemStorageWithdrawFee = itemStorageWithdrawFee;
        this.sync();
    }

    public void setTransactionFee(String transactionFee) {
        // Same unparsed-string rule as the other fee setters.
        this.transactionFee = transactionFee;
        this.sync();
    }

    public String getStandingOrderCreationCost() {
        return standingOrderCreationCost;
    }

    public void setStandingOrderCreationCost(String standingOrderCreationCost) {
        this.standingOrderCreationCost = standingOrderCreationCost;
        this.sync();
    }

    public String getStandingOrderExecutionCost() {
        return standingOrderExecutionCost;
    }

    public void setStandingOrderExecutionCost(String standingOrderExecutionCost) {
        this.standingOrderExecutionCost = standingOrderExecutionCost;
        this.sync();
    }

    public long getTransactionLimitInterval() {
        return transactionLimitInterval;
    }

    public void setTransactionLimitInterval(long transactionLimitInterval) {
        // Like the other interval setters, this leaves its matching "next" time unchanged.
        this.transactionLimitInterval = transactionLimitInterval;
        this.sync();
    }

    public long getNextTransactionLimitInterval() {
        return nextTransactionLimitInterval;
    }

    public void setNextTransactionLimitInterval(long nextTransactionLimitInterval) {
        // Due times for the transaction limit, employee, exp storage and item storage costs are
        // set only through these setters or setState.
        this.nextTransactionLimitInterval = nextTransactionLimitInterval;
        this.sync();
    }

    public long getEmployeeCostInterval() {
        return employeeCostInterval;
    }

    public void setEmployeeCostInterval(long employeeCostInterval) {
        this.employeeCostInterval = employeeCostInterval;
        this.sync();
    }

    public long getNextEmployeeCostInterval() {
        return nextEmployeeCostInterval;
    }

    public void setNextEmployeeCostInterval(long nextEmployeeCostInterval) {
        this.nextEmployeeCostInterval = nextEmployeeCostInterval;
        this.sync();
    }

    public long getExpStorageCostInterval() {
        return expStorageCostInterval;
    }

    public void setExpStorageCostInterval(long expStorageCostInterval) {
        this.expStorageCostInterval = expStorageCostInterval;
        this.sync();
    }

    public long getNextExpStorageCostInterval() {
        return nextExpStorageCostInterval;
    }

    public void setNextExpStorageCostInterval(long nextExpStorageCostInterval) {
        this.nextExpStorageCostInterval = nextExpStorageCostInterval;
        this.sync();
    }

    public long getItemStorageCostInterval() {
        return itemStorageCostInterval;
    }

    public void setItemStorageCostInterval(long itemStorageCostInterval) {
        this.itemStorageCostInterval = itemStorageCostInterval;
        this.sync();
    }

    public long getNextItemStorageCostInterval() {
        return nextItemStorageCostInterval;
    }

    public void setNextItemStorageCostInterval(long nextItemStorageCostInterval) {
        this.nextItemStorageCostInterval = nextItemStorageCostInterval;
        this.sync();
    }

    public int getDefaultTransactionLimit() {
        return defaultTransactionLimit;
    }

    public void setDefaultTransactionLimit(int defaultTransactionLimit) {
        // Saved as an int and read back with getAsInt.
        this.defaultTransactionLimit = defaultTransactionLimit;
        this.sync();
    }

    public int getDefaultEmployeeLimit() {
        return defaultEmployeeLimit;
    }

    public void setDefaultEmployeeLimit(int defaultEmployeeLimit) {
        this.defaultEmployeeLimit = defaultEmployeeLimit;
        this.sync();
    }

    public int getDefaultStandingOrderLimit() {
        return defaultStandingOrderLimit;
    }

    public void setDefaultStandingOrderLimit(int defaultStandingOrderLimit) {
        this.defaultStandingOrderLimit = defaultStandingOrderLimit;
        this.sync();
    }

    public boolean isGovernmentAccountEnabled() {
        return governmentAccountEnabled;
    }

    public void setGovernmentAccountEnabled(boolean governmentAccountEnabled) {
        // Like the other government flags, it is saved under the shortened "government..." key.
        this.governmentAccountEnabled = governmentAccountEnabled;
        this.sync();
    }

    public boolean isUpgradesEnabled() {
        return upgradesEnabled;
    }

    public void setUpgradesEnabled(boolean upgradesEnabled) {
        this.upgradesEnabled = upgradesEnabled;
        this.sync();
    }

    public boolean isGovernmentAccountPuttingCreationCosts() {
        return governmentAccountPuttingCreationCosts;
    }

    public void setGovernmentAccountPuttingCreationCosts(boolean governmentAccountPuttingCreationCosts) {
        this.governmentAccountPuttingCreationCosts = governmentAccountPuttingCreationCosts;
        this.sync();
    }

    public boolean isGovernmentAccountPuttingItemAndExpStorageCost() {
        return governmentAccountPuttingItemAndExpStorageCost;
    }

    public void setGovernmentAccountPuttingItemAndExpStorageCost(boolean governmentAccountPuttingItemAndExpStorageCost) {
        // Its key is optional on load, so setState supplies the current value when the key is
        // missing.
        this.governmentAccountPuttingItemAndExpStorageCost = governmentAccountPuttingItemAndExpStorageCost;
        this.sync();
    }

    public boolean isGovernmentAccountPuttingFees() {
        return governmentAccountPuttingFees;
    }

    public void setGovernmentAccountPuttingFees(boolean governmentAccountPuttingFees) {
        this.governmentAccountPuttingFees = governmentAccountPuttingFees;
        this.sync();
    }

    public boolean isGovernmentAccountTakingInterests() {
        return governmentAccountTakingInterests;
    }

    public void setGovernmentAccountTakingInterests(boolean governmentAccountTakingInterests) {
        this.governmentAccountTakingInterests = governmentAccountTakingInterests;
        this.sync();
    }

    public boolean isGovernmentAccountTakingStartBalance() {
        return governmentAccountTakingStartBalance;
    }

    public void setGovernmentAccountTakingStartBalance(boolean governmentAccountTakingStartBalance) {
        this.governmentAccountTakingStartBalance = governmentAccountTakingStartBalance;
        this.sync();
    }

    public ArrayList<BankAccountUpgrade> getBankAccountUpgrade() {
        // Returns the live list, so adding or removing through it changes what getState saves but
        // skips sync().
        return bankAccountUpgrade;
    }

    public void setBankAccountUpgrade(ArrayList<BankAccountUpgrade> bankAccountUpgrade) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list also
        // change this registry. Passing null makes getState fail with a NullPointerException when
        // it streams the list.
        this.bankAccountUpgrade = bankAccountUpgrade;
        this.sync();
    }

    public void updateBankAccountUpgrade(BankAccountUpgrade upgrade) {
        // ArrayList.remove drops only the first element equal to upgrade, then add appends it. An
        // update therefore moves the upgrade to the end of the list, and an upgrade that was not
        // in the list is simply added.
        bankAccountUpgrade.remove(upgrade);
        bankAccountUpgrade.add(upgrade);
        this.sync();
    }

    public void removeBankAccountUpgrade(BankAccountUpgrade upgrade) {
        // If no equal element exists, the list is unchanged, but sync() is still called.
        bankAccountUpgrade.remove(upgrade);
        this.sync();
    }

    public void addBankAccountUpgrade(BankAccountUpgrade upgrade) {
        // No duplicate check is made. Two upgrades with the same key collapse into one entry when
        // getState saves them.
        bankAccountUpgrade.add(upgrade);
        this.sync();
    }

    public boolean isUpgradeDowngradeAllowed(){
        return isUpgradeDowngradeAllowed;
    }

    public void setUpgradeDowngradeAllowed(boolean isUpgradeDowngradeAllowed){
        // Its key is optional on load and defaults to true when missing.
        this.isUpgradeDowngradeAllowed = isUpgradeDowngradeAllowed;
        this.sync();
    }
}
