// Stand-in server (not the Bukkit API): a living entity (mob) with its health and killer.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {

    private double health = 20;
    Player killer;

    public StandInLivingEntity(StandInServer server, EntityType type, UUID uniqueId, Location location) {
        super(server, type, uniqueId, location);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public void setHealth(double health) {
        this.health = health;
    }
}
