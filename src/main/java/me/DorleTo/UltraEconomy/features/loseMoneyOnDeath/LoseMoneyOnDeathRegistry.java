/*
 * Stores the lose-money-on-death rules, keyed by uid, plus a global enabled switch, as a
 * RegistryStorable under "loseMoneyOnDeath". getState always writes the current layout with a
 * "legacy" key. setState reads that layout when the key is present; otherwise it treats the object
 * as the older flat single-rule layout and migrates it into one rule. Rules push their own edits
 * back through sync(lmd), create and remove change the map and persist, and the handler reads the
 * rules through getEntryList.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.bukkit.Bukkit;
import org.bukkit.World;
import me.DorleTo.UltraEconomy.objects.Currency;

public class LoseMoneyOnDeathRegistry extends RegistryStorable {

    private final UltraEconomy plugin;

    private boolean enabled;
    /**
     * Maps each uid to its rule. Loading the current layout replaces this map entirely, while
     * migration adds to the existing one.
     */
    private Map<String, LoseMoneyOnDeath> loseMoneyOnDeathHashMap;

    public LoseMoneyOnDeathRegistry(UltraEconomy plugin) {
        super("loseMoneyOnDeath");
        this.plugin = plugin;

        this.enabled = true;
        this.loseMoneyOnDeathHashMap = new HashMap<>();
    }

    /**
     * This is an upsert by uid followed by a full persist, so it both updates a rule and re-adds
     * one that was removed.
     */
    public void sync(LoseMoneyOnDeath lmd) {
        this.loseMoneyOnDeathHashMap.put(lmd.getUid(), lmd);
        sync();
    }

    @Override
    public void setState(JsonObject jsonObject) {

        // Any "legacy" key, whatever its value, marks the layout written by getState. Without it,
        // the object is read as the older flat layout.
        if(jsonObject.get("legacy") != null) {

            this.enabled = jsonObject.get("enabled").getAsBoolean();

            JsonArray jsonArray = jsonObject.getAsJsonArray("loseMoneyOnDeath");

            // Without a "loseMoneyOnDeath" array, the map keeps whatever entries it held before.
            if (jsonArray != null) {
                this.loseMoneyOnDeathHashMap = StreamSupport.stream(jsonArray.spliterator(), false)
                        .map(e -> (JsonObject) e)
                        .map(jsonObjectF -> {
                            // Currency keys that do not resolve, or that throw while being read,
                            // become null and are filtered out. Example: ["gold","bogus"] keeps
                            // only the currency whose key resolves.
                            Set<Currency> currencies = StreamSupport.stream(jsonObjectF.getAsJsonArray("currencies").spliterator(), false)
                                    .map(jsonElement -> {
                                        try {
                                            return plugin.getCurrencies().key(jsonElement.getAsString()).orElse(null);
                                        } catch (Exception exception) {
                                            return null;
                                        }
                                    }).filter(Objects::nonNull).collect(Collectors.toSet());

                            Set<String> worlds = StreamSupport.stream(jsonObjectF.getAsJsonArray("worlds").spliterator(), false)
                                    .map(JsonElement::getAsString)
                                    .filter(Objects::nonNull)
                                    .collect(Collectors.toSet());
                            // A missing "drop" or "enabled" defaults to true, and the default is
                            // written into the parsed object before it is read. "percentage" and
                            // "uid" have no default and must be present.
                            if (jsonObjectF.get("drop") == null)
                                jsonObjectF.addProperty("drop", true);
                            if (jsonObjectF.get("enabled") == null)
                                jsonObjectF.addProperty("enabled", true);

                            // The percentage is read as a float and widened to double when passed
                            // to the constructor.
                            float percentage = jsonObjectF.get("percentage").getAsFloat();
                            boolean enabled = jsonObjectF.get("enabled").getAsBoolean();
                            boolean dropPhysically = jsonObjectF.get("drop").getAsBoolean();

                            String uid = jsonObjectF.get("uid").getAsString();

                            // Collectors.toMap throws IllegalStateException if two stored rules
                            // share a uid.
                            return new LoseMoneyOnDeath(LoseMoneyOnDeathRegistry.this, uid, currencies, worlds, percentage, dropPhysically, enabled);
                        }).collect(Collectors.toMap(LoseMoneyOnDeath::getUid, loseMoneyOnDeath -> loseMoneyOnDeath));
            }
        } else {
            // The older layout must hold "percentage", "enabled" and "drop" at the top level.
            float percentage = jsonObject.get("percentage").getAsFloat();
            boolean enabled = jsonObject.get("enabled").getAsBoolean();
            boolean dropPhysically = jsonObject.get("drop").getAsBoolean();
            // The older rule applied everywhere but the disabled worlds, so the migrated rule gets
            // every world loaded at this moment that is not disabled. Currencies start empty, so
            // the migrated rule takes nothing until currencies are added.
            Set<String> worlds = Bukkit.getWorlds().stream().map(World::getName)
                    .filter(world -> !plugin.getDisabledLoseMoneyOnDeathWorlds().contains(world)).collect(Collectors.toSet());
            Set<Currency> currencies = new HashSet<>();

            // The older single flag sets both the global switch and the migrated rule's own
            // enabled flag.
            this.enabled = enabled;

            // The uid is the first six characters of a random UUID. Example: "3f2a9c1e-…" gives
            // "3f2a9c".
            LoseMoneyOnDeath lmd = new LoseMoneyOnDeath(this, UUID.randomUUID().toString().substring(0, 6), currencies, worlds, percentage, dropPhysically, enabled);

            // The migrated rule is added to the current map next to any entries already there.
            loseMoneyOnDeathHashMap.put(lmd.getUid(), lmd);

        }
    }

    @Override
    public JsonObject getState() {
        JsonObject jsonObject = new JsonObject();
        // This key makes the next load take the current-layout branch of setState.
        jsonObject.addProperty("legacy", false);

        jsonObject.addProperty("enabled", this.enabled);
        JsonArray jsonArray = new JsonArray();

        // Rules are written in HashMap value order, which is not defined.
        for (LoseMoneyOnDeath loseMoneyOnDeath : loseMoneyOnDeathHashMap.values()) {
            JsonObject jsonObjectF = new JsonObject();
            JsonArray currencyJsonArray = new JsonArray();
            JsonArray worldJsonArray = new JsonArray();

            jsonObjectF.addProperty("uid", loseMoneyOnDeath.getUid());

            loseMoneyOnDeath.getCurrencies().forEach(currency -> {
                // Currencies are saved by key, and setState resolves them back through
                // getCurrencies().key.
                currencyJsonArray.add(currency.getKey());
            });

            jsonObjectF.add("currencies", currencyJsonArray);
            loseMoneyOnDeath.getWorlds().forEach(worldJsonArray::add);

            jsonObjectF.add("worlds", worldJsonArray);
            jsonObjectF.addProperty("percentage", loseMoneyOnDeath.getPercentage());
            jsonObjectF.addProperty("drop", loseMoneyOnDeath.isDropPhysically());
            jsonObjectF.addProperty("enabled", loseMoneyOnDeath.isEnabled());

            jsonArray.add(jsonObjectF);
        }

        jsonObject.add("loseMoneyOnDeath", jsonArray);

        return jsonObject;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.sync();
    }

    /**
     * Returns a live view of the map values, so removing through it changes the registry without a
     * sync.
     */
    public Collection<LoseMoneyOnDeath> getEntryList() {
        return loseMoneyOnDeathHashMap.values();
    }

    /**
     * Removal is by uid, so any rule object with the same uid removes the stored one.
     */
    public void remove(LoseMoneyOnDeath lmd) {
        this.loseMoneyOnDeathHashMap.remove(lmd.getUid());
        this.sync();
    }

    public LoseMoneyOnDeath create() {
        Set<Currency> currencies = new HashSet<>();
        Set<String> worlds = new HashSet<>();
        // A new rule covers no currencies or worlds, takes 0%, does not drop and is disabled, so
        // it has no effect until it is configured.
        LoseMoneyOnDeath loseMoneyOnDeath = new LoseMoneyOnDeath(this, UUID.randomUUID().toString().substring(0, 6), currencies, worlds, 0, false, false);
        this.loseMoneyOnDeathHashMap.put(loseMoneyOnDeath.getUid(), loseMoneyOnDeath);
        // The rule is persisted right away, so it is saved even before any setter is called.
        this.sync();
        return loseMoneyOnDeath;
    }
}
