package me.DorleTo.UltraEconomy.base.networking;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.DorleTo.UltraEconomy.base.BungeeTechPlugin;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * Proxy side of the network: sends every server the list of all servers (name, address, player
 * names) and its own name on the plugin-message channel, every 5 seconds and whenever a server
 * asks for it.
 */
public class BungeeNetworkManager implements Listener {

    private final ProxyServer proxy;

    public BungeeNetworkManager(BungeeTechPlugin plugin) {
        Plugin bootstrap = plugin.getBootstrap();
        this.proxy = bootstrap.getProxy();

        proxy.registerChannel(NetworkData.CHANNEL);
        proxy.getPluginManager().registerListener(bootstrap, this);
        proxy.getScheduler().schedule(bootstrap, this::sendToAll, 0, 5, TimeUnit.SECONDS);
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent e) {
        if (!e.getTag().equals(NetworkData.CHANNEL)) return;
        // The channel is ours alone: nothing on it goes on to a player.
        e.setCancelled(true);
        if (e.getSender() instanceof Server) {
            send(((Server) e.getSender()).getInfo());
        }
    }

    private void sendToAll() {
        for (ServerInfo server : proxy.getServers().values()) {
            send(server);
        }
    }

    private void send(ServerInfo target) {
        NetworkData data = new NetworkData(target.getName(), getServerList());
        // Not queued: a server without players cannot receive it and gets it on the next round.
        target.sendData(NetworkData.CHANNEL, data.toBytes(), false);
    }

    private ServerList getServerList() {
        ServerList list = new ServerList();
        for (ServerInfo server : proxy.getServers().values()) {
            SocketAddress address = server.getSocketAddress();
            String host = address.toString();
            int port = 0;
            if (address instanceof InetSocketAddress) {
                host = ((InetSocketAddress) address).getHostString();
                port = ((InetSocketAddress) address).getPort();
            }
            List<String> players = new ArrayList<>();
            for (ProxiedPlayer player : server.getPlayers()) {
                players.add(player.getName());
            }
            list.add(new NServer(server.getName(), host, port, players));
        }
        return list;
    }
}
