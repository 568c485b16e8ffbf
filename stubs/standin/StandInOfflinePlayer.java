// Stand-in server (not the Bukkit API): a player who is not online (known from an earlier join, or just a name).
package standin;

import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public class StandInOfflinePlayer implements OfflinePlayer {

    private final StandInServer server;
    private final UUID uniqueId;
    private final String name;

    StandInOfflinePlayer(StandInServer server, UUID uniqueId, String name) {
        this.server = server;
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public String getName() {
        Player player = getPlayer();
        if (player != null) {
            return player.getName();
        }
        StandInServer.Known known = server.known(uniqueId);
        return known != null ? known.name : name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInPlayerProfile(uniqueId, getName());
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uniqueId);
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.known(uniqueId) != null;
    }

    @Override
    public boolean isOp() {
        // Reads the op flag of the player's last session and gives false when there is none, while
        // Bukkit's offline player reads the server's operator list.
        StandInPlayer last = server.lastSession(uniqueId);
        return last != null && last.op;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInOfflinePlayer && ((StandInOfflinePlayer) obj).uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "StandInOfflinePlayer{name=" + getName() + "}";
    }
}
