/*
 * Holds one bank-account upgrade tier: a price, display text and icon, and numeric caps on
 * standing orders, stored items, stored experience, transactions, employees and bank balance. A
 * new instance gets a random six-character key and fixed default values. The JSON constructor and
 * setState rebuild the same fields from the property names that getState writes, so those three
 * must be changed together. Each setter stores its value and then calls update, which hands this
 * object to the plugin's bank feature registry.
 */
package me.DorleTo.UltraEconomy.objects;

import java.util.UUID;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonObject;

public class BankAccountUpgrade extends Storable {

    private UltraEconomy plugin;
    private String uid, name;
    private double price;
    private String description;
    private XMaterial icon;
    private int standingOrderLimit;
    private int itemStorageLimit;
    private int expStorageLimit;
    private int transactionLimit;
    private int employeeLimit;
    private double bankBalanceLimit;


    /**
     * Creates an upgrade with a random key and fixed starting values; this constructor does not
     * call update, so the registry is not told about the new object here.
     */
    public BankAccountUpgrade(UltraEconomy plugin, String name) {
        this.plugin = plugin;
        // The key is the first six characters of a random UUID string, which are all hexadecimal
        // digits; setKey can replace it later.
        uid = UUID.randomUUID().toString().substring(0, 6);

        this.name = name;
        this.price = 100;
        this.description = "Offers everything to handle a business!";
        this.icon = XMaterial.DIAMOND;
        this.standingOrderLimit = 150;
        this.bankBalanceLimit = 200000;
        this.itemStorageLimit = 50;
        this.expStorageLimit = 50;
        this.transactionLimit = 200;
        this.employeeLimit = 15;
    }

    /**
     * Rebuilds an upgrade from stored JSON under the given key. Every property must be present,
     * because Gson's get returns null for a missing member and the following getAs call then
     * throws.
     */
    public BankAccountUpgrade(String uid, JsonObject state) {
        this.uid = uid;

        name = state.get("name").getAsString();
        price = state.get("price").getAsDouble();
        description = state.get("description").getAsString();
        icon = XMaterial.fromNameString(state.get("icon").getAsString());
        standingOrderLimit = state.get("standingOrderLimit").getAsInt();
        bankBalanceLimit = state.get("bankBalanceLimit").getAsDouble();
        itemStorageLimit = state.get("itemStorageLimit").getAsInt();
        expStorageLimit = state.get("expStorageLimit").getAsInt();
        transactionLimit = state.get("transactionLimit").getAsInt();
        employeeLimit = state.get("employeeLimit").getAsInt();


    }

    /**
     * The key is not written into the state; it travels separately, through the constructor or
     * setKey. Numbers go in as JSON numbers and the icon as its enum name.
     */
    @Override
    public JsonObject getState() {
        JsonObject state = new JsonObject();

        state.addProperty("name", name);
        state.addProperty("price", price);
        state.addProperty("description", description);
        state.addProperty("icon", icon.name());
        state.addProperty("standingOrderLimit", standingOrderLimit);
        state.addProperty("bankBalanceLimit", bankBalanceLimit);
        state.addProperty("itemStorageLimit", itemStorageLimit);
        state.addProperty("expStorageLimit", expStorageLimit);
        state.addProperty("transactionLimit", transactionLimit);
        state.addProperty("employeeLimit", employeeLimit);

        return state;
    }

    /**
     * Does the same reads as the JSON constructor, overwriting the fields in place. It does not
     * call update and supplies no defaults for missing properties.
     */
    @Override
    public void setState(JsonObject state, TechPlugin<?> plugin) {
        name = state.get("name").getAsString();
        price = state.get("price").getAsDouble();
        description = state.get("description").getAsString();
        icon = XMaterial.fromNameString(state.get("icon").getAsString());
        standingOrderLimit = state.get("standingOrderLimit").getAsInt();
        bankBalanceLimit = state.get("bankBalanceLimit").getAsDouble();
        itemStorageLimit = state.get("itemStorageLimit").getAsInt();
        expStorageLimit = state.get("expStorageLimit").getAsInt();
        transactionLimit = state.get("transactionLimit").getAsInt();
        employeeLimit = state.get("employeeLimit").getAsInt();

    }

    /**
     * No work on mount; all state comes from the constructors or setState.
     */
    @Override
    public void onMount(TechPlugin<?> plugin) {

    }

    public double getPrice() {
        return price;
    }

    /**
     * Like every setter here, it writes the field and then calls update, so changing several
     * values triggers one registry update per call.
     */
    public void setPrice(double price) {
        this.price = price;

        update();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;

        update();
    }

    public XMaterial getIcon() {
        return icon;
    }

    public void setIcon(XMaterial icon) {
        this.icon = icon;

        update();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

        update();
    }

    public int getStandingOrderLimit() {
        return standingOrderLimit;
    }

    public void setStandingOrderLimit(int standingOrderLimit) {
        this.standingOrderLimit = standingOrderLimit;

        update();
    }

    public int getItemStorageLimit() {
        return itemStorageLimit;
    }

    public void setItemStorageLimit(int itemStorageLimit) {
        this.itemStorageLimit = itemStorageLimit;
        update();
    }

    public int getExpStorageLimit() {
        return expStorageLimit;
    }

    public void setExpStorageLimit(int expStorageLimit) {
        this.expStorageLimit = expStorageLimit;
        update();
    }

    public int getTransactionLimit() {
        return transactionLimit;
    }

    public void setTransactionLimit(int transactionLimit) {
        this.transactionLimit = transactionLimit;
        update();
    }

    public int getEmployeeLimit() {
        return employeeLimit;
    }

    public void setEmployeeLimit(int employeeLimit) {
        this.employeeLimit = employeeLimit;
        update();
    }

    public double getBankBalanceLimit() {
        return bankBalanceLimit;
    }

    public void setBankBalanceLimit(double bankBalanceLimit) {
        this.bankBalanceLimit = bankBalanceLimit;
        update();
    }

    /**
     * Wraps the key with a supplier of the inherited storage field; that field is read when the
     * supplier runs, not when this method is called.
     */
    public Stored<BankAccountUpgrade> toStored() {
        return new Stored<>(uid, () -> storage);
    }

    @Override
    public String getKey() { return uid; }

    @Override
    public void setKey(String uid) { this.uid = uid; }

    /**
     * Goes through the static plugin instance rather than the plugin field, so it also works for
     * upgrades built by the JSON constructor, which leaves that field unset.
     */
    public void update() {
        UltraEconomy.getInstance().getBankFeatureRegistry().updateBankAccountUpgrade(this);
    }

}
