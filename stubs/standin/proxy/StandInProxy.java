// Stand-in for a BungeeCord proxy (not served here): implements the API's ProxyServer with what the plug-in's
// proxy side calls (channels, plugin manager, scheduler, servers, logger, plugins folder), loads bungee.yml's main
// class and passes plugin messages between it and the stand-in server, which is the first server of the list.
// Other servers have no backend: they are listed, but hold no players and receive nothing.
package standin.proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.event.EventBus;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

public class StandInProxy extends ProxyServer {

    private static StandInProxy running;

    private final StandInServer server;
    private final Logger logger;
    private final File pluginsFolder;
    private final PluginManager pluginManager;
    private final StandInTaskScheduler scheduler;
    private final Map<String, StandInServerInfo> servers = new LinkedHashMap<>();
    private final Set<String> channels = new CopyOnWriteArraySet<>();
    private Plugin plugin;
    private volatile boolean stopped;

    private StandInProxy(StandInServer server, String[] serverNames) {
        this.server = server;
        this.logger = Logger.getAnonymousLogger();
        this.logger.setParent(server.getLogger());
        this.pluginsFolder = new File(server.getServerDir(), "proxy/plugins");
        this.scheduler = new StandInTaskScheduler(logger);
        for (int i = 0; i < serverNames.length; i++) {
            String name = serverNames[i].trim();
            servers.put(name, new StandInServerInfo(this, name, new InetSocketAddress("127.0.0.1", server.getPort() + i), i == 0));
        }
        // No library loader: the plug-in's libraries are on the class path already.
        this.pluginManager = new PluginManager(this, new Yaml(), new EventBus(logger), null);
    }

    /**
     * Starts a proxy with these servers (the first is the stand-in server) and enables the plug-in named in
     * bungee.yml on it. A proxy started earlier is stopped first.
     */
    public static synchronized void start(StandInServer server, String[] servers) throws Exception {
        if (running != null) {
            running.stop();
        }
        StandInProxy proxy = new StandInProxy(server, servers);
        running = proxy;
        server.setPluginMessageHook(proxy::fromServer);
        server.setStopHook(proxy::stop);
        proxy.loadPlugin();
        proxy.logger.info("Proxy stand-in started with the servers " + proxy.servers.keySet());
    }

    /** Loads and enables bungee.yml's main class, as the proxy's plugin loader would. */
    private void loadPlugin() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = StandInProxy.class.getClassLoader().getResourceAsStream("bungee.yml")) {
            if (in == null) {
                throw new IOException("No bungee.yml on the class path");
            }
            yml = new Yaml().load(in);
        }
        PluginDescription description = new PluginDescription();
        description.setName(String.valueOf(yml.get("name")));
        description.setMain(String.valueOf(yml.get("main")));
        description.setVersion(String.valueOf(yml.get("version")));

        // The plug-in's classes are loaded anew, so that its statics are its own as in the proxy's own process.
        URL location = Class.forName(description.getMain()).getProtectionDomain().getCodeSource().getLocation();
        String root = description.getMain().substring(0, description.getMain().lastIndexOf('.') + 1);
        ClassLoader loader = new PluginLoader(location, root, StandInProxy.class.getClassLoader());
        Class<? extends Plugin> main = Class.forName(description.getMain(), true, loader).asSubclass(Plugin.class);

        // The API's Plugin() insists on the proxy's own jar class loader, so the plug-in is created without running
        // that constructor and then initialised as that loader would do it.
        Class<?> factoryType = Class.forName("sun.reflect.ReflectionFactory");
        Object factory = factoryType.getMethod("getReflectionFactory").invoke(null);
        Constructor<?> constructor = (Constructor<?>) factoryType.getMethod("newConstructorForSerialization", Class.class, Constructor.class)
                .invoke(factory, main, Object.class.getDeclaredConstructor());
        Plugin instance = (Plugin) constructor.newInstance();
        Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
        init.setAccessible(true);
        init.invoke(instance, this, description);

        plugin = instance;
        instance.onLoad();
        instance.onEnable();
    }

    /** Loads the classes under the plug-in's package itself (child first); everything else from the parent. */
    private static final class PluginLoader extends URLClassLoader {

        private final String root;

        PluginLoader(URL location, String root, ClassLoader parent) {
            super(new URL[]{location}, parent);
            this.root = root;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith(root)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    try {
                        loaded = findClass(name);
                    } catch (ClassNotFoundException e) {
                        loaded = super.loadClass(name, false);
                    }
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }
    }

    /** What a player's connection on the stand-in server sends towards the proxy (main thread). */
    private void fromServer(Player player, String channel, byte[] message) {
        StandInServerInfo info = servers.values().iterator().next();
        ProxiedPlayer proxied = info.proxied(player);
        Server connection = proxied.getServer();
        scheduler.runAsync(plugin, () -> {
            PluginMessageEvent event = pluginManager.callEvent(new PluginMessageEvent(connection, proxied, channel, message));
            // An uncancelled message would go on to the player's client, which is not played here.
            if (!event.isCancelled()) {
                logger.fine("Plugin message on " + channel + " passed to the client of " + player.getName());
            }
        });
    }

    /** False (and the proxy stops) once the stand-in server has stopped. */
    private boolean serverRunning() {
        if (StandInServer.get() == server) {
            return true;
        }
        stop();
        return false;
    }

    /** The players on the stand-in server. */
    List<Player> serverPlayers() {
        return serverRunning() ? new ArrayList<>(server.getOnlinePlayers()) : new ArrayList<>();
    }

    /** Delivers bytes sent to the stand-in server through a player's connection; false when the server is gone. */
    boolean toServer(Player player, String channel, byte[] data) {
        if (!serverRunning()) {
            return false;
        }
        server.deliverPluginMessage(player, channel, data);
        return true;
    }

    @Override
    public void stop() {
        stop("Proxy stopped");
    }

    @Override
    public synchronized void stop(String reason) {
        if (stopped) {
            return;
        }
        stopped = true;
        logger.info(reason);
        if (plugin != null) {
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Error while disabling " + plugin.getDescription().getName(), e);
            }
            pluginManager.unregisterListeners(plugin);
        }
        scheduler.shutdown();
        synchronized (StandInProxy.class) {
            if (running == this) {
                running = null;
                server.setPluginMessageHook(null);
                server.setStopHook(null);
            }
        }
    }

    /** An object of an API interface that answers the named methods through the target and refuses the rest. */
    @SuppressWarnings("unchecked")
    static <T> T partial(Class<T> type, Object target) {
        InvocationHandler handler = (self, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return args[0] == self;
                case "hashCode":
                    return System.identityHashCode(self);
                case "toString":
                    return type.getSimpleName() + "{" + target + "}";
                default:
            }
            Method own;
            try {
                own = target.getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not part of the proxy stand-in");
            }
            try {
                own.setAccessible(true);
                return own.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    // ------------------------------------------------------------------ ProxyServer, as far as it is called

    @Override
    public String getName() {
        return "StandInProxy";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.unmodifiableMap(servers);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.unmodifiableCollection(channels);
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    // ------------------------------------------------------------------ not part of the stand-in

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        throw unsupported();
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        throw unsupported();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        throw unsupported();
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        throw unsupported();
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw unsupported();
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw unsupported();
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw unsupported();
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw unsupported();
    }

    @Override
    public String getGameVersion() {
        throw unsupported();
    }

    @Override
    public int getProtocolVersion() {
        throw unsupported();
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }

    @Override
    public ServerInfo constructServerInfo(String name, java.net.SocketAddress address, String motd, boolean restricted) {
        throw unsupported();
    }

    @Override
    public CommandSender getConsole() {
        throw unsupported();
    }

    @Override
    public int getOnlineCount() {
        throw unsupported();
    }

    @Override
    public void broadcast(String message) {
        throw unsupported();
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw unsupported();
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw unsupported();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        throw unsupported();
    }

    @Override
    public ProxyConfig getConfig() {
        throw unsupported();
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw unsupported();
    }

    @Override
    public Title createTitle() {
        throw unsupported();
    }

    @Override
    public Unsafe unsafe() {
        throw unsupported();
    }
}
