/*
 * Pays out currency items when players kill mobs. On spawn, mobs that come from spawners are
 * tagged with metadata. On a player kill outside the disabled worlds, the handler picks the drops
 * for that entity type, honouring the spawner tag, and keeps those listing the world. It then
 * rolls once per enabled currency and drops a currency item with a whole-number amount at the
 * body. The constructor registers the drop registry locally and registers this listener.
 */
package me.DorleTo.UltraEconomy.features.mobDrops;

import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class MobDropHandler implements Listener {

    private final UltraEconomy plugin;

    private final MobDropsRegistry registry;

    public MobDropHandler(UltraEconomy plugin) {
        this.plugin = plugin;
        // Keeps the instance returned by register and uses it for every lookup.
        this.registry = plugin.getRegistry().register(new MobDropsRegistry(plugin), RegistrationChoice.LOCAL);
        // Each constructed handler is its own listener, so building it twice handles each event
        // twice.
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    /**
     * MONITOR runs after the other listeners, and this handler adds items to the world rather than
     * to the event's drop list.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent e) {
        // getKiller is null for deaths not caused by a player, and instanceof is false on null.
        if(!(e.getEntity().getKiller() instanceof Player))
            return;

        if(plugin.getDisabledMobDropsWorlds().contains(e.getEntity().getWorld().getName())) return;

        // The tag is written by onSpawn; mobs without it count as natural spawns.
        boolean spawnedBySpawner = e.getEntity().hasMetadata("spawnedBySpawner") && e.getEntity().getMetadata("spawnedBySpawner").get(0).asBoolean();
        List<MobDrop> dropList = getDropList(e.getEntityType(), spawnedBySpawner);
        Random r = new Random();

        dropList.stream().filter(drop -> drop.getWorlds().contains(e.getEntity().getWorld().getName())).forEach(drop -> {
            // Disabled currencies are skipped, and each remaining one rolls on its own, so a drop
            // with two currencies can yield 0, 1 or 2 items.
            Currency[] currencies = drop.getCurrencies().stream().filter(Currency::isEnabled).toArray(Currency[]::new);
            for (Currency currency : currencies) {
                // nextInt(99) + 1 gives 1..99, so a percentage of 30 succeeds on rolls 1..30, a
                // 30/99 chance.
                int randInt = r.nextInt(99) + 1;
                if (drop.getPercentage() >= randInt) {
                    double from = drop.getFrom();
                    double to = drop.getTo();

                    // Uniform between from and to; with from 5, to 10 and r = 0.5 this gives 7.5.
                    double randDbl = from + ((to - from) * r.nextDouble());

                    // Math.round rounds half up and returns a long, so 7.5 becomes 8.0 and amounts
                    // are always whole.
                    randDbl = Math.round(randDbl);

                    ItemStack item = CurrencyItemFactory.newItem(currency, randDbl);
                    Location loc = e.getEntity().getLocation();

                    loc.getWorld().dropItem(loc, item);
                }
            }
        });
    }

    @EventHandler
    public void onSpawn(CreatureSpawnEvent e) {
        // Only the SPAWNER reason is tagged; every other spawn reason leaves the mob untagged.
        if (e.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER) {
            e.getEntity().setMetadata("spawnedBySpawner", new FixedMetadataValue(plugin.getBootstrap(), true));
        }
    }

    /**
     * The branches differ only in the spawner filter: spawner mobs match only drops that allow
     * them, and natural mobs match every drop listing their type. Each call returns a new list.
     */
    public List<MobDrop> getDropList(EntityType type, boolean spawnedBySpawner) {
        if (spawnedBySpawner) {
            return registry.getDropList().stream()
                    .filter(MobDrop::isSpawnedBySpawnerAllowed)
                    .filter(drop -> drop.getEntities().contains(type))
                    .collect(Collectors.toList());
        } else {
            return registry.getDropList().stream()
                    .filter(drop -> drop.getEntities().contains(type))
                    .collect(Collectors.toList());
        }
    }

    public MobDropsRegistry getRegistry() {
        return registry;
    }
}
