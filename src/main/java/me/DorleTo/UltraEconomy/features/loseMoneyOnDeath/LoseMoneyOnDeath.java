/*
 * Represents one death-penalty rule: which currencies and worlds it covers, what percentage of the
 * on-hand balance it takes, whether the loss drops as an item, and whether it is active. Every
 * setter and add/remove method first changes the field and then calls registry.sync(this). That
 * call re-puts the rule under its uid and persists the whole registry. remove() deletes the rule
 * from the registry's map.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath;

import java.util.Set;

import me.DorleTo.UltraEconomy.objects.Currency;

public class LoseMoneyOnDeath {
    private final LoseMoneyOnDeathRegistry registry;
    /**
     * The uid is the map key in the registry. It is final so the key stays stable across syncs.
     */
    private final String uid;

    private Set<Currency> currencies;
    private Set<String> worlds;
    /**
     * This is a percentage of the on-hand balance. The handler divides by 100, so 10 takes a
     * tenth.
     */
    private double percentage;
    private boolean dropPhysically;
    private boolean enabled;


    /**
     * The sets are stored as given, not copied. Building a rule does not register it; the caller
     * must put it into the registry.
     */
    public LoseMoneyOnDeath(LoseMoneyOnDeathRegistry loseMoneyOnDeathRegistry, String uid, Set<Currency> currencies, Set<String> worlds, double percentage, boolean dropPhysically, boolean enabled) {
        this.registry = loseMoneyOnDeathRegistry;
        this.uid = uid;
        this.currencies = currencies;
        this.worlds = worlds;
        this.percentage = percentage;
        this.dropPhysically = dropPhysically;
        this.enabled = enabled;
    }

    /**
     * After removal, any later setter call puts the rule back, because sync(this) re-puts it under
     * its uid.
     */
    public void remove() {
        this.registry.remove(this);
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the live set, so changes made on it directly are not synced.
     */
    public Set<Currency> getCurrencies() {
        return currencies;
    }

    public void setCurrencies(Set<Currency> currencies) {
        this.currencies = currencies;
        this.registry.sync(this);
    }

    /**
     * This mutates the current set in place, so the set must accept additions.
     */
    public void addCurrency(Currency currency) {
        this.currencies.add(currency);
        this.registry.sync(this);
    }

    public void removeCurrency(Currency currency) {
        this.currencies.remove(currency);
        this.registry.sync(this);
    }

    /**
     * Returns the live set of world names that the handler matches against the death world's name.
     */
    public Set<String> getWorlds() {
        return worlds;
    }

    public void setWorlds(Set<String> worlds) {
        this.worlds = worlds;
        this.registry.sync(this);
    }

    public void addWorld(String world) {
        this.worlds.add(world);
        this.registry.sync(this);
    }

    public void removeWorld(String world) {
        this.worlds.remove(world);
        this.registry.sync(this);
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
        this.registry.sync(this);
    }

    public boolean isDropPhysically() {
        return dropPhysically;
    }

    public void setDropPhysically(boolean dropPhysically) {
        this.dropPhysically = dropPhysically;
        this.registry.sync(this);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This flag is per rule. The handler also needs the registry-wide switch to be on.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.registry.sync(this);
    }
}
