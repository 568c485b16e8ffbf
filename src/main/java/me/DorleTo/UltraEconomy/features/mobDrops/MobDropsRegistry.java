/*
 * Stores every mob drop by uid and saves them as a JSON object of uid to fields. Loading skips
 * unknown entity names and currency keys and also accepts a legacy single "currency" field. When
 * worlds are missing it fills in the loaded worlds that are not disabled, and when the spawner
 * flag is missing it defaults to true. create, sync and remove change the map and then call the
 * inherited sync().
 */
package me.DorleTo.UltraEconomy.features.mobDrops;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

public class MobDropsRegistry extends RegistryStorable {
    private final UltraEconomy plugin;
    /**
     * setState replaces the whole map, so a values view taken earlier from getDropList keeps
     * showing the old map.
     */
    private Map<String, MobDrop> dropList;

    public MobDropsRegistry(UltraEconomy plugin) {
        super("mobDrops");
        this.plugin = plugin;
        dropList = new HashMap<>();
    }

    /**
     * A put by uid replaces the existing entry, or puts back a drop that had been removed, before
     * syncing.
     */
    public void sync(MobDrop drop) {
        dropList.put(drop.getUid(), drop);
        sync();
    }

    @Override
    public void setState(JsonObject state) {
        // Drops absent from the state are discarded; the keys come from a JSON object, so toMap
        // never meets a duplicate uid.
        dropList = state.entrySet().stream().map(entry -> {
            String uid = entry.getKey();
            JsonObject obj = entry.getValue().getAsJsonObject();
            Set<Currency> currencies = new HashSet<>();
            Set<String> worlds = new HashSet<>();
            // "entities" must be present. Names that match no EntityType throw in valueOf and are
            // dropped through the null filter.
            Set<EntityType> entities = StreamSupport.stream(obj.getAsJsonArray("entities").spliterator(), false)
                    .map(json -> {
                        try {
                            return EntityType.valueOf(json.getAsString());
                        } catch (Exception e) {
                            return null;
                        }
                    }).filter(Objects::nonNull).collect(Collectors.toSet());
            // Currency keys that do not resolve through getCurrencies are dropped.
            if (obj.getAsJsonArray("currencies") != null) {
                currencies = StreamSupport.stream(obj.getAsJsonArray("currencies").spliterator(), false)
                        .map(json -> {
                            try {
                                return plugin.getCurrencies().key(json.getAsString()).orElse(null);
                            } catch (Exception e) {
                                return null;
                            }
                        }).filter(Objects::nonNull).collect(Collectors.toSet());
            }
            // The legacy single currency is resolved through Stored with the currency storage and
            // added next to any list entries only when found.
            if (obj.get("currency") != null) {
                Stored<Currency> currencyStored = new Stored<>(obj.get("currency"), plugin::getCurrencyStorage);
                if (currencyStored.get().isPresent()) currencies.add(currencyStored.get().get());
            }
            if (obj.getAsJsonArray("worlds") != null) {
                worlds = StreamSupport.stream(obj.getAsJsonArray("worlds").spliterator(), false).map(JsonElement::getAsString).filter(Objects::nonNull).collect(Collectors.toSet());
            } else {
                // Add all worlds except disabled ones
                List<String> disabledWorlds = plugin.getDisabledMobDropsWorlds();
                // Uses only the worlds loaded at this moment, so worlds loaded later are not
                // included.
                for (World world : Bukkit.getWorlds().toArray(new World[0])) {
                    if (!disabledWorlds.contains(world.getName()))
                        worlds.add(world.getName());
                }
            }
            // percentage, from and to are required and read with no fallback.
            int percentage = obj.get("percentage").getAsInt();
            double from = obj.get("from").getAsDouble();
            double to = obj.get("to").getAsDouble();
            // Writes the default into the state object itself, so older entries load as allowing
            // spawner mobs.
            if (obj.get("spawnedBySpawnerAllowed") == null)
                obj.addProperty("spawnedBySpawnerAllowed", true);
            boolean spawnBySpawnerAllowed = obj.get("spawnedBySpawnerAllowed").getAsBoolean();
            return new MobDrop(this, uid, entities, currencies, worlds, percentage, from, to, spawnBySpawnerAllowed);
        }).collect(Collectors.toMap(MobDrop::getUid, drop -> drop));
    }

    @Override
    public JsonObject getState() {
        // Mirrors setState's format but always writes a "currencies" list and never the legacy
        // "currency" field.
        JsonObject map = new JsonObject();
        for (MobDrop drop : dropList.values()) {
            JsonObject ser = new JsonObject();
            JsonArray entities = new JsonArray();
            JsonArray currencies = new JsonArray();
            JsonArray worlds = new JsonArray();
            drop.getEntities().forEach(entityType -> entities.add(entityType.name()));
            ser.add("entities", entities);
            drop.getCurrencies().forEach(currency -> currencies.add(currency.getKey()));
            ser.add("currencies", currencies);
            drop.getWorlds().forEach(worlds::add);
            ser.add("worlds", worlds);
            ser.addProperty("percentage", drop.getPercentage());
            ser.addProperty("from", drop.getFrom());
            ser.addProperty("to", drop.getTo());
            ser.addProperty("spawnedBySpawnerAllowed", drop.isSpawnedBySpawnerAllowed());
            map.add(drop.getUid(), ser);
        }
        return map;
    }

    /**
     * A live view of the current map that reflects puts and removes until setState swaps the map.
     */
    public Collection<MobDrop> getDropList() {
        return dropList.values();
    }

    public MobDrop create(int percentage, double from, double to) {
        // A new drop covers every living entity type but has no worlds and no currencies. The
        // handler's world filter and its currency loop therefore give it nothing until both are
        // set.
        Set<EntityType> entityTypeSet = Arrays.stream(EntityType.values()).filter(EntityType::isAlive).collect(Collectors.toSet());
        Set<String> worldSet = new HashSet<>();
        Set<Currency> currencySet = new HashSet<>();

        // The uid is the first six hex characters of a random UUID string, for example "3f2a9c".
        MobDrop drop = new MobDrop(this, UUID.randomUUID().toString().substring(0, 6), entityTypeSet, currencySet, worldSet, percentage, from, to, true);

        dropList.put(drop.getUid(), drop);
        sync();
        return drop;
    }

    /**
     * Deletes by uid and syncs; a later sync(drop) would put it back.
     */
    public void remove(MobDrop drop) {
        dropList.remove(drop.getUid());
        sync();
    }
}
