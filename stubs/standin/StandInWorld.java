// Stand-in server (not the Bukkit API): a world. It keeps the entities that are in it (dropped items, mobs) and
// prints what is dropped: "[<world>] dropped <MATERIAL> x<n> "<name>"".
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Records dropped items and spawned entities in one list that removeEntity shrinks; its UID comes
 * from the name alone, and a cancelled CreatureSpawnEvent stops a living entity from being added.
 */
public class StandInWorld implements World {

    private final StandInServer server;
    private final String name;
    private final UUID uid;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Location getSpawnLocation() {
        // A fixed point, unlike Bukkit, where this returns the world's configured spawn.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInItem entity = new StandInItem(server, location, item);
        entities.add(entity);
        server.print("[" + name + "] dropped " + StandInServer.describe(item, false));
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location given, without the random offset Bukkit adds to a natural
        // drop.
        return dropItem(location, item);
    }

    /** An item put on the ground without printing (what a player is about to pick up). */
    StandInItem placeItem(Location location, ItemStack item) {
        StandInItem entity = new StandInItem(server, location, item);
        entities.add(entity);
        return entity;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /** Spawns a mob, firing CreatureSpawnEvent for living types; null when the event is cancelled. */
    Entity spawn(Location location, EntityType type, CreatureSpawnEvent.SpawnReason reason) {
        if (type == EntityType.PLAYER || type == EntityType.DROPPED_ITEM || type == EntityType.UNKNOWN) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        }
        Location at = location.clone();
        at.setWorld(this);
        StandInEntity entity;
        if (type.isAlive()) {
            entity = new StandInLivingEntity(server, type, null, at);
            CreatureSpawnEvent event = new CreatureSpawnEvent((StandInLivingEntity) entity, reason);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return null;
            }
        } else {
            entity = new StandInEntity(server, type, null, at);
        }
        entities.add(entity);
        return entity;
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }
}
