// Stand-in for a BungeeCord proxy (not served here): one server of the proxy's list. Only the first one is backed by
// the stand-in server (its players, its plugin messages); the others have no players and receive nothing.
package standin.proxy;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;

import org.bukkit.entity.Player;

class StandInServerInfo implements ServerInfo {

    private final StandInProxy proxy;
    private final String name;
    private final InetSocketAddress address;
    private final boolean backed;

    StandInServerInfo(StandInProxy proxy, String name, InetSocketAddress address, boolean backed) {
        this.proxy = proxy;
        this.name = name;
        this.address = address;
        this.backed = backed;
    }

    /** The proxy's view of a player of the stand-in server. */
    ProxiedPlayer proxied(Player player) {
        return StandInProxy.partial(ProxiedPlayer.class, new Connected(player));
    }

    private List<Player> backendPlayers() {
        return backed ? proxy.serverPlayers() : new ArrayList<>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public SocketAddress getSocketAddress() {
        return address;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        List<ProxiedPlayer> players = new ArrayList<>();
        for (Player player : backendPlayers()) {
            players.add(proxied(player));
        }
        return players;
    }

    @Override
    public void sendData(String channel, byte[] data) {
        sendData(channel, data, true);
    }

    /** Sent through the connection of one of the server's players; without players nothing is sent. */
    @Override
    public boolean sendData(String channel, byte[] data, boolean queue) {
        Iterator<Player> players = backendPlayers().iterator();
        if (players.hasNext()) {
            return proxy.toServer(players.next(), channel, data);
        }
        // With no players and queue set, this stub throws, whereas BungeeCord keeps the message
        // and sends it once a player joins that server.
        if (queue) {
            throw new UnsupportedOperationException("Queued plugin messages are not part of the proxy stand-in");
        }
        return false;
    }

    @Override
    public String getMotd() {
        throw new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    @Override
    public boolean isRestricted() {
        throw new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    @Override
    public String getPermission() {
        throw new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    @Override
    public boolean canAccess(CommandSender sender) {
        throw new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    @Override
    public void ping(Callback<ServerPing> callback) {
        throw new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    @Override
    public String toString() {
        return "StandInServerInfo{name=" + name + "}";
    }

    /** The members of ProxiedPlayer that the stand-in answers. */
    private final class Connected {

        private final Player player;

        Connected(Player player) {
            this.player = player;
        }

        String getName() {
            return player.getName();
        }

        UUID getUniqueId() {
            return player.getUniqueId();
        }

        Server getServer() {
            return StandInProxy.partial(Server.class, new Connection(player));
        }

        @Override
        public String toString() {
            return player.getName();
        }
    }

    /** The members of a player's server connection (Server) that the stand-in answers. */
    private final class Connection {

        private final Player player;

        Connection(Player player) {
            this.player = player;
        }

        ServerInfo getInfo() {
            return StandInServerInfo.this;
        }

        void sendData(String channel, byte[] data) {
            proxy.toServer(player, channel, data);
        }

        boolean isConnected() {
            return player.isOnline();
        }

        @Override
        public String toString() {
            return name + "/" + player.getName();
        }
    }
}
