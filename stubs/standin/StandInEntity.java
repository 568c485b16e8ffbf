// Stand-in server (not the Bukkit API): an entity in a stand-in world (location, metadata; no physics).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class StandInEntity implements Entity {

    private static final AtomicInteger IDS = new AtomicInteger();

    protected final StandInServer server;
    private final int entityId = IDS.incrementAndGet();
    private final UUID uniqueId;
    private final EntityType type;
    protected Location location;
    protected boolean dead;
    private final Map<String, Map<Plugin, MetadataValue>> metadata = new LinkedHashMap<>();

    public StandInEntity(StandInServer server, EntityType type, UUID uniqueId, Location location) {
        this.server = server;
        this.type = type;
        this.uniqueId = uniqueId == null ? UUID.randomUUID() : uniqueId;
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds here, even when dead; on a server, teleporting a removed entity or one
        // carrying passengers returns false.
        this.location = location.clone();
        return true;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public void remove() {
        dead = true;
        if (getWorld() instanceof StandInWorld) {
            ((StandInWorld) getWorld()).removeEntity(this);
        }
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public synchronized void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        metadata.computeIfAbsent(metadataKey, k -> new LinkedHashMap<>()).put(newMetadataValue.getOwningPlugin(), newMetadataValue);
    }

    @Override
    public synchronized List<MetadataValue> getMetadata(String metadataKey) {
        Map<Plugin, MetadataValue> values = metadata.get(metadataKey);
        return values == null ? new ArrayList<>() : new ArrayList<>(values.values());
    }

    @Override
    public synchronized boolean hasMetadata(String metadataKey) {
        return metadata.containsKey(metadataKey) && !metadata.get(metadataKey).isEmpty();
    }

    // An entity as a command sender: it hears nothing and holds no permissions.
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        StringBuilder sb = new StringBuilder();
        for (String word : type.name().toLowerCase(Locale.ROOT).split("_")) {
            sb.append(sb.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public CommandSender.Spigot spigot() {
        return new CommandSender.Spigot() {
            @Override
            public void sendMessage(net.md_5.bungee.api.chat.BaseComponent... components) {
            }
        };
    }

    @Override
    public boolean hasPermission(String name) {
        // Always false here, since isOp is false; on a server a non-operator entity still holds
        // permissions whose default is true or not-op.
        return isOp();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public String toString() {
        return "StandIn" + type + "{id=" + entityId + "}";
    }
}
