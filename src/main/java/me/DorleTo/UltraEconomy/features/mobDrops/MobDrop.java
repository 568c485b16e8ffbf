/*
 * Holds one drop rule, and each mutator changes a field and then calls registry.sync(this). The
 * entity set is changed in place through addEntity and removeEntity, while getEntities hands out
 * only a read-only view, so entity edits always pass through a sync. remove hands the drop back to
 * the registry, which deletes it by uid.
 */
package me.DorleTo.UltraEconomy.features.mobDrops;

import java.util.Collections;
import java.util.Set;

import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.EntityType;

/**
 * One drop rule: which entities, worlds and currencies it applies to, the chance, and the amount
 * range. The setters call registry.sync(this), which re-puts this drop by uid and persists it.
 */
public class MobDrop {

    /**
     * The registry that every mutator notifies and that remove deletes from.
     */
    private final MobDropsRegistry registry;

    /**
     * The map key in the registry; being final keeps the map entry for this drop valid.
     */
    private final String uid;
    /**
     * The reference is final but the contents change through addEntity and removeEntity, so the
     * set passed in must be mutable.
     */
    private final Set<EntityType> entities;
    private Set<Currency> currencies;
    private Set<String> worlds;
    /**
     * The handler compares this against a roll of 1..99 and drops when percentage >= roll: 0 never
     * drops, and 99 or more always drops.
     */
    private int percentage;
    /**
     * The amount is from + (to - from) * random, and nothing here checks that from <= to.
     */
    private double from;
    private double to;
    private boolean spawnedBySpawnerAllowed;

    public MobDrop(MobDropsRegistry registry, String uid, Set<EntityType> entities, Set<Currency> currencies, Set<String> worlds, int percentage, double from, double to, boolean spawnedBySpawnerAllowed) {
        this.registry = registry;
        this.uid = uid;
        this.entities = entities;
        this.currencies = currencies;
        this.worlds = worlds;
        this.percentage = percentage;

        this.from = from;
        this.to = to;
        this.spawnedBySpawnerAllowed = spawnedBySpawnerAllowed;
    }

    public String getUid() {
        return uid;
    }

    public Set<Currency> getCurrencies() {
        return currencies;
    }

    /**
     * Stores the given set reference, then syncs.
     */
    public void setCurrencies(Set<Currency> currencies) {
        this.currencies = currencies;
        registry.sync(this);
    }

    public Set<String> getWorlds() {
        return worlds;
    }

    public void setWorlds(Set<String> worlds) {
        this.worlds = worlds;
        registry.sync(this);
    }

    public Set<EntityType> getEntities() {
        // Read-only, so that every entity change goes through a method that syncs.
        return Collections.unmodifiableSet(entities);
    }

    /**
     * Adding a type already present leaves the set as it was, but sync still runs.
     */
    public void addEntity(EntityType type) {
        this.entities.add(type);
        registry.sync(this);
    }

    public void removeEntity(EntityType type) {
        this.entities.remove(type);
        registry.sync(this);
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
        registry.sync(this);
    }

    public double getFrom() {
        return from;
    }

    public void setFrom(double from) {
        this.from = from;
        registry.sync(this);
    }

    public double getTo() {
        return to;
    }

    public void setTo(double to) {
        this.to = to;
        registry.sync(this);
    }

    /**
     * After removal, any setter on this object would put it back, because sync(this) re-puts it by
     * uid.
     */
    public void remove(){
        registry.remove(this);
    }

    public boolean isSpawnedBySpawnerAllowed() {
        return spawnedBySpawnerAllowed;
    }

    public void setSpawnedBySpawnerAllowed(boolean spawnedBySpawnerAllowed) {
        this.spawnedBySpawnerAllowed = spawnedBySpawnerAllowed;
        registry.sync(this);
    }
}
