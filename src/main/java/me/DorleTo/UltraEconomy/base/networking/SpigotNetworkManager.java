package me.DorleTo.UltraEconomy.base.networking;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

/**
 * Server side of the network: receives the server list that the proxy sends on the plugin-message
 * channel. Plugin messages travel through a player's connection, so the list is asked for when a
 * player joins while none has arrived yet; the proxy also resends it every few seconds.
 */
public class SpigotNetworkManager implements PluginMessageListener, Listener {

    /** What the server sends the proxy to ask for the list. */
    static final byte[] REQUEST = "request".getBytes(StandardCharsets.UTF_8);

    private final SpigotTechPlugin plugin;
    private volatile NetworkData data;

    public SpigotNetworkManager(SpigotTechPlugin plugin) {
        this.plugin = plugin;
        JavaPlugin bootstrap = plugin.getBootstrap();

        Bukkit.getMessenger().registerOutgoingPluginChannel(bootstrap, NetworkData.CHANNEL);
        Bukkit.getMessenger().registerIncomingPluginChannel(bootstrap, NetworkData.CHANNEL, this);
        Bukkit.getPluginManager().registerEvents(this, bootstrap);

        // After a reload players may already be online.
        Bukkit.getOnlinePlayers().stream().findFirst().ifPresent(this::request);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        if (data != null) return;
        Player player = e.getPlayer();
        // The connection to the proxy is set up once the join has finished.
        plugin.getScheduler().runTaskLater(() -> {
            if (data == null && player.isOnline()) request(player);
        }, 20L);
    }

    private void request(Player player) {
        player.sendPluginMessage(plugin.getBootstrap(), NetworkData.CHANNEL, REQUEST);
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!channel.equals(NetworkData.CHANNEL)) return;
        try {
            data = NetworkData.fromBytes(message);
        } catch (IOException e) {
            plugin.log("Ignored an unreadable network message: " + e);
        }
    }

    /** The last data the proxy sent; empty until some has arrived. */
    public Optional<NetworkData> getData() {
        return Optional.ofNullable(data);
    }

    /** The server the proxy says this one is. */
    public Optional<NServer> getThisServer() {
        NetworkData current = data;
        return current == null ? Optional.empty() : getServerFromName(current.getServerName());
    }

    public Optional<NServer> getServerFromName(String name) {
        NetworkData current = data;
        if (current == null) return Optional.empty();
        return current.getServerList().stream().filter(server -> server.getName().equals(name)).findFirst();
    }
}
