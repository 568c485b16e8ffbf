/*
 * Holds the government settings as a RegistryStorable stored under "governmentSystem". Only the
 * enabled flag goes through getState and setState. Employee limit and starting balance live in
 * memory with defaults of 5 and 25000.0. Each setter assigns the new value and then calls sync(),
 * so the registry persists the state as it stands after the change.
 */
package me.DorleTo.UltraEconomy.features.governmentSystem;

import java.util.HashMap;
import java.util.Map;

import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.StandingOrder;

public class GovernmentSystemRegistry extends RegistryStorable {
    private boolean enabled;
    private boolean taxEnabled;
    private boolean takingAllBalanceFromGovernment;
    private boolean puttingAllBalanceToGovernment;
    private int employeeLimit;
    private double startGovernmentBalance;
    private double defaultTaxAmount;
    private HashMap<String, Double> permBasedTaxes;
    private Map<Stored<Account>, StandingOrder> standingOrders;
    private long taxInterval;
    private long nextTaxInterval;



    /**
     * These defaults apply until setState runs. setState then overwrites only enabled, so the
     * employee limit and starting balance keep these values after a load.
     */
    public GovernmentSystemRegistry() {
        super("governmentSystem");
        this.enabled = true;
        this.employeeLimit = 5;
        this.startGovernmentBalance = 25000.0;

    }

    /**
     * The stored object must contain "enabled". Otherwise get returns null and getAsBoolean fails
     * with a NullPointerException.
     */
    @Override
    public void setState(JsonObject jsonObject) {
        this.enabled = jsonObject.get("enabled").getAsBoolean();
    }

    @Override
    public JsonObject getState() {
        // The returned object holds exactly one property, "enabled", which is the key setState
        // expects.
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("enabled", enabled);
        return jsonObject;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The assignment comes before sync() so that the synced state already holds the new flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.sync();
    }

    public int getEmployeeLimit() {
        return employeeLimit;
    }

    public void setEmployeeLimit(int employeeLimit) {
        this.employeeLimit = employeeLimit;
        this.sync();
    }

    public double getStartGovernmentBalance() {
        return startGovernmentBalance;
    }

    public void setStartGovernmentBalance(double startGovernmentBalance) {
        this.startGovernmentBalance = startGovernmentBalance;
        this.sync();
    }
}
