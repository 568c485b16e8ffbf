// Stand-in server (not the Bukkit API): the plugin-messaging registry (channels must be "namespace:name" in lower
// case, or "BungeeCord"). Incoming bytes reach the listeners through dispatchIncomingMessage.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;

public class StandInMessenger implements Messenger {

    private final Map<Plugin, Set<String>> outgoing = new LinkedHashMap<>();
    private final List<PluginMessageListenerRegistration> incoming = new CopyOnWriteArrayList<>();

    static String validate(String channel) {
        if (channel == null) {
            throw new IllegalArgumentException("Channel cannot be null");
        }
        // "BungeeCord" passes through unchanged here, while Bukkit's messenger rewrites it to
        // "bungeecord:main" before registering or dispatching.
        if (channel.equals("BungeeCord")) {
            return channel;
        }
        if (channel.length() > MAX_CHANNEL_SIZE) {
            throw new IllegalArgumentException("Channel name is too long: " + channel);
        }
        if (channel.indexOf(':') == -1) {
            throw new IllegalArgumentException("Channel must contain : separator (attempted to use " + channel + ")");
        }
        if (!channel.toLowerCase(Locale.ROOT).equals(channel)) {
            throw new IllegalArgumentException("Channel must be entirely lowercase (attempted to use " + channel + ")");
        }
        return channel;
    }

    @Override
    public boolean isReservedChannel(String channel) {
        String c = validate(channel);
        return c.contains("minecraft") && !c.equals("minecraft:brand");
    }

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (isReservedChannel(channel)) {
            throw new IllegalArgumentException("Channel '" + channel + "' is reserved");
        }
        outgoing.computeIfAbsent(plugin, p -> new LinkedHashSet<>()).add(validate(channel));
    }

    @Override
    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        if (isReservedChannel(channel)) {
            throw new IllegalArgumentException("Channel '" + channel + "' is reserved");
        }
        // Duplicates are not checked, so registering the same plugin, channel and listener twice
        // adds two entries and delivers each message twice; Bukkit rejects an existing
        // registration with an IllegalArgumentException.
        PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(this, plugin, validate(channel), listener);
        incoming.add(registration);
        return registration;
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(r -> r.getPlugin() == plugin);
    }

    @Override
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        List<PluginMessageListenerRegistration> targets = new ArrayList<>();
        for (PluginMessageListenerRegistration r : incoming) {
            if (r.getChannel().equals(channel)) {
                targets.add(r);
            }
        }
        for (PluginMessageListenerRegistration r : targets) {
            try {
                r.getListener().onPluginMessageReceived(channel, source, message);
            } catch (Throwable t) {
                Bukkit.getLogger().log(Level.WARNING, "Could not pass incoming plugin message to " + r.getPlugin(), t);
            }
        }
    }
}
