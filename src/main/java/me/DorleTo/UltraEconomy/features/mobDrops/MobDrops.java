/*
 * Pays out currency items when players kill mobs, using the drop rules held in a locally
 * registered MobDropsRegistry. At spawn time, creatures from spawners are tagged with metadata. At
 * death, that tag, the entity type and the world decide which rules apply, and each rule then
 * rolls its own chance and amount. The spawn handler has to have tagged a mob before it dies for
 * that mob to count as spawner-spawned.
 */
package me.DorleTo.UltraEconomy.features.mobDrops;

import java.util.List;
import java.util.Optional;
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
import org.bukkit.metadata.FixedMetadataValue;

public class MobDrops implements Listener {

    private final UltraEconomy plugin;
    private final MobDropsRegistry registry;

    public MobDrops(UltraEconomy plugin) {
        this.plugin = plugin;
        // getDropList reads whichever registry instance register returns and this field keeps.
        this.registry = plugin.getRegistry().register(new MobDropsRegistry(plugin), RegistrationChoice.LOCAL);

        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent e){

        // instanceof is false for a null killer, so natural deaths and non-player kills both
        // return here and only player kills pay out.
        if(!(e.getEntity().getKiller() instanceof Player)){
            return;
        }

        if(plugin.getDisabledMobDropsWorlds().contains(e.getEntity().getWorld().getName())) return;

        // get(0) runs only after hasMetadata confirms the tag exists; untagged mobs count as not
        // spawned by a spawner.
        boolean spawnedBySpawner = e.getEntity().hasMetadata("spawnedBySpawner") && e.getEntity().getMetadata("spawnedBySpawner").get(0).asBoolean();
        List<MobDrop> dropList = getDropList(e.getEntityType(), spawnedBySpawner);
        Random rand = new Random();

        for(MobDrop drop: dropList){
            if(!drop.getWorlds().contains(e.getEntity().getWorld().getName())) continue;
            Optional<Currency> currencyOptional = drop.getCurrency().get();
            if(!currencyOptional.isPresent()) {
                continue;
            }

            // Draws an integer from 1 to 99, and the drop happens when its percentage is at least
            // the draw, so a percentage of 30 passes on draws 1 through 30.
            int currentPercentage = rand.nextInt(100 - 1) + 1;

            if(drop.getPercentage() >= currentPercentage) {
                float min = drop.getFrom();
                float max = drop.getTo();
                // Picks a uniform amount between from and to, then rounds it: from 2, to 5 and
                // nextFloat 0.5 give 3.5, which rounds to 4.
                float result = min + rand.nextFloat() * (max - min);
                float addRound = Math.round(result);

                Location deathLocation = e.getEntity().getLocation();
                deathLocation.getWorld().dropItem(deathLocation, CurrencyItemFactory.newItem(currencyOptional.get(), addRound));
            }
        }
    }

    @EventHandler
    public void onSpawn(CreatureSpawnEvent event){
        // Only spawner spawns get the tag; onDeath treats a missing tag as a natural spawn.
        if(event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.SPAWNER) {
            event.getEntity().setMetadata("spawnedBySpawner", new FixedMetadataValue(plugin.getBootstrap(), true));
        }
    }

    /**
     * Natural mobs match every rule listing their type, while spawner mobs match only rules that
     * also allow spawner mobs; the world check happens later in onDeath.
     */
    public List<MobDrop> getDropList(EntityType entityType, boolean spawnedBySpawner){
        if(spawnedBySpawner) {
            return registry.getDropList().stream().filter(MobDrop::isSpawnedBySpawnerAllowed).filter(mobDrop -> mobDrop.getEntities().contains(entityType)).collect(Collectors.toList());
        } else {
            return registry.getDropList().stream().filter(mobDrop -> mobDrop.getEntities().contains(entityType)).collect(Collectors.toList());
        }
    }

    public MobDropsRegistry getRegistry() {
        return registry;
    }
}
