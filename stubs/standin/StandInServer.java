// Stand-in server (not the Bukkit API): the server itself and the test harness. start(dir) loads and enables the
// plug-ins named by the plugin.yml files on the class path (data folders in <dir>/plugins/<name>/) and starts ticking;
// run(line) executes one console line (see the console table in README.md) on the main thread and returns what was printed
// during it and the 2 ticks after it; stop() disables the plug-ins and stops the threads (no System.exit).
// Like a server, it keeps the players who ever joined (players.txt) and each player's data (playerdata/).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.ChannelNotRegisteredException;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.profile.PlayerProfile;

public class StandInServer implements Server {

    public static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";

    /** Receives what a player's connection sends towards the proxy (Player.sendPluginMessage). */
    public interface PluginMessageHook {
        void send(Player player, String channel, byte[] message);
    }

    static final class Known {
        final UUID uniqueId;
        final String name;
        final long firstPlayed;
        long lastPlayed;

        Known(UUID uniqueId, String name, long firstPlayed, long lastPlayed) {
            this.uniqueId = uniqueId;
            this.name = name;
            this.firstPlayed = firstPlayed;
            this.lastPlayed = lastPlayed;
        }
    }

    private static StandInServer running;

    private final File serverDir;
    private final Logger logger;
    private final StandInScheduler scheduler;
    private final StandInPluginManager pluginManager;
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInMessenger messenger = new StandInMessenger();
    private final SimpleCommandMap commandMap;
    private final StandInConsoleSender console = new StandInConsoleSender(this);
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StandInPlayer> lastSessions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, Known> known = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, StandInWorld> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Plugin> mainPlugins = new ArrayList<>();
    private volatile List<String> capture;
    private volatile PluginMessageHook pluginMessageHook;
    private volatile Runnable stopHook;
    private volatile boolean stopped;

    private StandInServer(File serverDir) {
        this.serverDir = serverDir.getAbsoluteFile();
        this.logger = Logger.getAnonymousLogger();
        this.logger.setUseParentHandlers(false);
        this.logger.setLevel(Level.ALL);
        this.logger.addHandler(new ConsoleHandler());
        this.scheduler = new StandInScheduler(this);
        this.pluginManager = new StandInPluginManager(this);
        this.commandMap = new SimpleCommandMap(this);
    }

    // ------------------------------------------------------------------ harness

    /** Starts a server in the folder: loads and enables the plug-ins of every plugin.yml on the class path, ticks. */
    public static synchronized StandInServer start(File serverDir) {
        if (running != null) {
            throw new IllegalStateException("A stand-in server is already running; stop it first");
        }
        StandInServer server = new StandInServer(serverDir);
        server.serverDir.mkdirs();
        Bukkit.setServer(server);
        running = server;
        server.loadKnown();
        server.getWorld0("world");
        server.scheduler.start();
        try {
            server.scheduler.runOnMain(server::loadPlugins);
        } catch (Exception e) {
            server.logger.log(Level.SEVERE, "Could not load the plug-ins", e);
        }
        return server;
    }

    /** The running server, or null. */
    public static StandInServer get() {
        return running;
    }

    /**
     * Executes one console line and returns the lines printed while it ran and during the 2 ticks after it.
     * "wait" sleeps on the calling thread while the server ticks; "chat" fires the chat event off the main thread.
     */
    public List<String> run(String line) {
        List<String> out = Collections.synchronizedList(new ArrayList<>());
        capture = out;
        try {
            String trimmed = line.trim();
            String[] parts = trimmed.split(" ");
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                return new ArrayList<>(out);
            }
            if (parts[0].equals("stop")) {
                stop();
                return new ArrayList<>(out);
            }
            int tick;
            if (parts[0].equals("wait")) {
                Thread.sleep(Math.round(Double.parseDouble(parts[1]) * 1000));
                tick = scheduler.getCurrentTick();
            } else if (parts.length >= 2 && parts[1].equals("chat")) {
                StandInPlayer player = onlinePlayer(parts[0]);
                if (player != null) {
                    chat(player, trimmed.substring(trimmed.indexOf(" chat") + 5).trim());
                }
                tick = scheduler.getCurrentTick();
            } else {
                tick = scheduler.runOnMain(() -> {
                    try {
                        execute(trimmed);
                    } catch (RuntimeException e) {
                        logger.log(Level.SEVERE, "The line \"" + trimmed + "\" failed", e);
                    }
                    afterWork();
                });
            }
            scheduler.awaitTick(tick + 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            logger.log(Level.SEVERE, "The line \"" + line + "\" failed", e.getCause());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "The line \"" + line + "\" failed", e);
        } finally {
            capture = null;
        }
        return new ArrayList<>(out);
    }

    /** Runs code on the main thread (as a handler or task would) and returns its result. */
    public <T> T sync(Callable<T> work) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        scheduler.runOnMain(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Disables the plug-ins (which save), stops the main thread and the async pool. */
    public void stop() {
        synchronized (StandInServer.class) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        Runnable hook = stopHook;
        if (hook != null) {
            hook.run();
        }
        try {
            scheduler.runOnMain(() -> {
                pluginManager.disablePlugins();
                pluginManager.unregisterAllListeners();
                commandMap.clearCommands();
            });
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while stopping", e);
        }
        scheduler.shutdown();
        onlinePlayers().forEach(this::savePlayer);
        online.clear();
        saveKnown();
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
                Bukkit.setServer(null);
            }
        }
    }

    /** The online player of that name (exact, case-insensitive), or null. */
    public Player player(String name) {
        return getPlayerExact(name);
    }

    /** The first plug-in loaded from plugin.yml. */
    public Plugin getPlugin() {
        return mainPlugins.isEmpty() ? null : mainPlugins.get(0);
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public File getServerDir() {
        return serverDir;
    }

    public void setPluginMessageHook(PluginMessageHook hook) {
        this.pluginMessageHook = hook;
    }

    /** Runs first when the server stops (the proxy stand-in stops with it). */
    public void setStopHook(Runnable hook) {
        this.stopHook = hook;
    }

    /** Hands bytes that arrive through the player's connection to the registered listeners, on the main thread. */
    public void deliverPluginMessage(Player player, String channel, byte[] message) {
        try {
            scheduler.runOnMain(() -> messenger.dispatchIncomingMessage(player, channel, message));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not deliver a plugin message on " + channel, e);
        }
    }

    /** Prints one output line (and records it for run()). */
    public void print(String line) {
        synchronized (System.out) {
            System.out.println(line);
        }
        List<String> c = capture;
        if (c != null) {
            c.add(line);
        }
    }

    // ------------------------------------------------------------------ plug-ins, players, worlds

    private void loadPlugins() {
        File pluginsFolder = new File(serverDir, "plugins");
        List<PluginDescriptionFile> descriptions = new ArrayList<>();
        try {
            for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("plugin.yml"))) {
                try (InputStream in = url.openStream()) {
                    PluginDescriptionFile description = new PluginDescriptionFile(in);
                    if (descriptions.stream().noneMatch(d -> d.getName().equalsIgnoreCase(description.getName()))) {
                        descriptions.add(description);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Could not read " + url, e);
                }
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not look for plugin.yml", e);
        }
        for (PluginDescriptionFile description : descriptions) {
            try {
                mainPlugins.add(pluginManager.loadPlugin(description, pluginsFolder));
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Could not load " + description.getFullName(), e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
        // Plug-ins are enabled in the order their plugin.yml files were found on the class path; a
        // Bukkit server orders them by depend, softdepend and loadbefore, and enables STARTUP
        // plug-ins before the worlds load.
        for (Plugin plugin : mainPlugins) {
            pluginManager.enablePlugin(plugin);
        }
    }

    private File knownFile() {
        return new File(serverDir, "players.txt");
    }

    private void loadKnown() {
        File file = knownFile();
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] p = line.split(" ");
                if (p.length == 4) {
                    UUID id = UUID.fromString(p[0]);
                    known.put(id, new Known(id, p[1], Long.parseLong(p[2]), Long.parseLong(p[3])));
                }
            }
        } catch (IOException | RuntimeException e) {
            logger.log(Level.WARNING, "Could not read " + file, e);
        }
    }

    private void saveKnown() {
        StringBuilder sb = new StringBuilder();
        synchronized (known) {
            for (Known k : known.values()) {
                sb.append(k.uniqueId).append(' ').append(k.name).append(' ').append(k.firstPlayed).append(' ').append(k.lastPlayed).append('\n');
            }
        }
        try {
            Files.write(knownFile().toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not write " + knownFile(), e);
        }
    }

    private File playerFile(UUID id) {
        return new File(serverDir, "playerdata/" + id + ".dat");
    }

    private void savePlayer(StandInPlayer player) {
        try {
            player.save(playerFile(player.getUniqueId()));
        } catch (IOException | RuntimeException e) {
            logger.log(Level.WARNING, "Could not save the data of " + player.getName(), e);
        }
    }

    Known known(UUID id) {
        return known.get(id);
    }

    StandInPlayer lastSession(UUID id) {
        return lastSessions.get(id);
    }

    static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private StandInWorld getWorld0(String name) {
        synchronized (worlds) {
            return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n));
        }
    }

    private StandInPlayer onlinePlayer(String name) {
        StandInPlayer player = (StandInPlayer) getPlayerExact(name);
        if (player == null) {
            print("[console] " + name + " is not online");
        }
        return player;
    }

    void join(String name, boolean op) {
        if (getPlayerExact(name) != null) {
            print("[console] " + name + " is already online");
            return;
        }
        // Every name maps to its offline-mode UUID, so a name always gives the same id here; an
        // online-mode Bukkit server takes the id from the player's account.
        UUID id = offlineUUID(name);
        StandInPlayer previous = lastSessions.get(id);
        Known record = known.get(id);
        long now = System.currentTimeMillis();
        Location location = previous != null ? previous.getLocation() : getWorld0("world").getSpawnLocation();
        StandInPlayer player = new StandInPlayer(this, name, id, location, previous, record != null, record != null ? record.firstPlayed : now);
        if (previous == null && playerFile(id).exists()) {
            try {
                player.load(playerFile(id));
            } catch (IOException | ClassNotFoundException | RuntimeException e) {
                logger.log(Level.WARNING, "Could not read the saved data of " + name, e);
            }
        }
        player.op |= op;
        player.lastPlayed = now;
        // Only PlayerLoginEvent and then PlayerJoinEvent fire, both on the main thread; a Bukkit
        // server fires AsyncPlayerPreLoginEvent before them, off the main thread, and that event
        // never fires here.
        PlayerLoginEvent login = new PlayerLoginEvent(player, "localhost", InetAddress.getLoopbackAddress());
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print("[console] " + name + " could not log in: " + login.getKickMessage());
            return;
        }
        online.put(id, player);
        lastSessions.put(id, player);
        if (record == null) {
            known.put(id, new Known(id, name, now, now));
        } else {
            record.lastPlayed = now;
        }
        saveKnown();
        PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(join);
        if (join.getJoinMessage() != null && !join.getJoinMessage().isEmpty()) {
            print("[console] " + join.getJoinMessage());
        }
    }

    void quit(StandInPlayer player, String kickMessage) {
        if (!player.online) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        online.remove(player.getUniqueId());
        player.online = false;
        Known record = known.get(player.getUniqueId());
        if (record != null) {
            record.lastPlayed = System.currentTimeMillis();
        }
        savePlayer(player);
        if (kickMessage != null) {
            print("[console] " + player.getName() + " was kicked: " + kickMessage);
        }
        if (quit.getQuitMessage() != null && !quit.getQuitMessage().isEmpty()) {
            print("[console] " + quit.getQuitMessage());
        }
    }

    /** A player types a command: the pre-process event first (cancelled = not run), then the command map. */
    void playerCommand(StandInPlayer player, String commandLine) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + commandLine);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String message = event.getMessage();
        dispatchCommand(event.getPlayer(), message.startsWith("/") ? message.substring(1) : message);
    }

    /** A player chats: AsyncPlayerChatEvent (off the main thread when called from elsewhere), then the recipients. */
    void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(!isPrimaryThread(), player, message, new LinkedHashSet<>(getOnlinePlayers()));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        // The formatted line goes only to the recipients; a Bukkit server also writes the chat
        // line to its console log.
        String text = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        for (Player recipient : new ArrayList<>(event.getRecipients())) {
            recipient.sendMessage(text);
        }
    }

    void sendPluginMessage(StandInPlayer player, Plugin source, String channel, byte[] message) {
        if (source == null || message == null) {
            throw new IllegalArgumentException("Source and message cannot be null");
        }
        StandInMessenger.validate(channel);
        if (!messenger.isOutgoingChannelRegistered(source, channel)) {
            throw new ChannelNotRegisteredException(channel);
        }
        PluginMessageHook hook = pluginMessageHook;
        if (hook != null && player.online) {
            hook.send(player, channel, message.clone());
        }
    }

    /** After each console line and each tick: prints the open inventory of each player when it opened or its text changed. */
    void afterWork() {
        for (StandInPlayer player : onlinePlayers()) {
            if (player.hasDefaultView()) {
                continue;
            }
            InventoryView view = player.getOpenInventory();
            String dump = dump(player.getName(), "opens", view.getTitle(), view.getTopInventory());
            // A redraw that only moves colours (an animation) is not printed again.
            String visible = ChatColor.stripColor(dump);
            if (player.dumpPending || !visible.equals(player.lastDump)) {
                player.dumpPending = false;
                player.lastDump = visible;
                for (String line : dump.split("\n")) {
                    print(line);
                }
            }
        }
    }

    private static String dump(String player, String verb, String title, Inventory inventory) {
        StringBuilder sb = new StringBuilder("[" + player + "] " + verb + " \"" + title + "\" (" + inventory.getSize() + " slots)");
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                sb.append("\n  ").append(i).append(": ").append(describe(contents[i], true));
            }
        }
        return sb.toString();
    }

    /** "<MATERIAL> x<amount> "<name>" | <lore> | <lore>" (name and lore only when present). */
    public static String describe(ItemStack item, boolean withLore) {
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                sb.append(" \"").append(meta.getDisplayName()).append('"');
            }
            if (withLore && meta.hasLore()) {
                for (String lore : meta.getLore()) {
                    sb.append(" | ").append(lore);
                }
            }
        }
        return sb.toString();
    }

    List<StandInPlayer> onlinePlayers() {
        synchronized (online) {
            return new ArrayList<>(online.values());
        }
    }

    // ------------------------------------------------------------------ console lines

    /** Executes one console line (on the main thread). */
    void execute(String line) {
        String[] parts = line.split(" +");
        String rest = parts.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (parts[0]) {
            case "join":
                join(parts[1], parts.length > 2 && parts[2].equalsIgnoreCase("op"));
                return;
            case "quit": {
                StandInPlayer player = onlinePlayer(parts[1]);
                if (player != null) {
                    quit(player, null);
                }
                return;
            }
            case "perm":
            case "unperm": {
                StandInPlayer player = onlinePlayer(parts[1]);
                if (player != null) {
                    if (parts[0].equals("perm")) {
                        player.permissions.add(parts[2]);
                    } else {
                        player.permissions.remove(parts[2]);
                    }
                }
                return;
            }
            case "console":
                dispatchCommand(console, rest.startsWith("/") ? rest.substring(1) : rest);
                return;
            case "plugin":
                enableSimplePlugin(parts[1]);
                return;
            case "papi":
                papi(parts[1], rest.substring(parts[1].length()).trim());
                return;
            case "vault":
                vault(parts[1], Arrays.copyOfRange(parts, 2, parts.length));
                return;
            case "proxy":
                proxy(parts[1].split(","));
                return;
            default:
                break;
        }
        if (parts.length < 2) {
            print("[console] Unknown line: " + line);
            return;
        }
        StandInPlayer player = onlinePlayer(parts[0]);
        if (player == null) {
            return;
        }
        if (parts[1].startsWith("/")) {
            playerCommand(player, rest.substring(1));
            return;
        }
        switch (parts[1]) {
            case "chat":
                chat(player, rest.substring(4).trim());
                break;
            case "click":
                click(player, Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : "left", false);
                break;
            case "invclick":
                click(player, Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : "left", true);
                break;
            case "close":
                player.closeInventory();
                break;
            case "show":
                show(player);
                break;
            case "give":
                give(player, parts[2], parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
                break;
            case "use":
                use(player);
                break;
            case "pickup":
                pickup(player, parts[2], parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
                break;
            case "interact":
                interact(player, parts[2]);
                break;
            case "level":
                player.setLevel(Integer.parseInt(parts[2]));
                break;
            case "exp":
                setTotalExp(player, Integer.parseInt(parts[2]));
                break;
            case "world":
                player.teleport(getWorld0(parts[2]).getSpawnLocation());
                break;
            case "die":
                die(player);
                break;
            case "kill":
                kill(player, parts[2], parts.length > 3 && parts[3].equalsIgnoreCase("spawner"));
                break;
            default:
                print("[console] Unknown line: " + line);
        }
    }

    private void click(StandInPlayer player, int slot, String clickName, boolean ownInventory) {
        InventoryView view = player.getOpenInventory();
        int top = view.getTopInventory().getSize();
        boolean crafting = view.getType() == InventoryType.CRAFTING;
        int raw = slot;
        if (ownInventory) {
            if (slot < 0 || slot > 40 || !crafting && slot > 35) {
                print("[console] " + player.getName() + " has no slot " + slot + " in this view");
                return;
            }
            if (crafting) {
                raw = slot < 9 ? 36 + slot : slot < 36 ? slot : slot == 40 ? 45 : 8 - (slot - 36);
            } else {
                raw = slot < 9 ? top + 27 + slot : top + slot - 9;
            }
        }
        if (raw < 0 || raw >= view.countSlots()) {
            print("[console] " + player.getName() + " has no slot " + slot + " in this view");
            return;
        }
        ClickType click = ClickType.valueOf(clickName.toUpperCase(Locale.ROOT));
        InventoryType.SlotType slotType;
        int converted = view.convertSlot(raw);
        if (raw < top) {
            slotType = crafting ? (raw == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING) : InventoryType.SlotType.CONTAINER;
        } else {
            slotType = converted < 9 ? InventoryType.SlotType.QUICKBAR : converted >= 36 && converted <= 39 ? InventoryType.SlotType.ARMOR : InventoryType.SlotType.CONTAINER;
        }
        // Only the event is fired: no item moves whether or not a listener cancels it, whereas a
        // Bukkit server carries out the click when the event is not cancelled.
        pluginManager.callEvent(new InventoryClickEvent(view, slotType, raw, click));
    }

    private void show(StandInPlayer player) {
        if (!player.hasDefaultView()) {
            InventoryView view = player.getOpenInventory();
            for (String line : dump(player.getName(), "sees", view.getTitle(), view.getTopInventory()).split("\n")) {
                print(line);
            }
        }
        for (String line : dump(player.getName(), "has", "Inventory", player.getInventory()).split("\n")) {
            print(line);
        }
        print("[" + player.getName() + "] level " + player.getLevel() + ", exp " + player.getExp() + ", total exp "
                + player.getTotalExperience() + ", world " + player.getWorld().getName());
    }

    private Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + name);
        }
        return material;
    }

    private void give(StandInPlayer player, String materialName, int amount) {
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(new ItemStack(material(materialName), amount));
        for (ItemStack left : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    private void use(StandInPlayer player) {
        ItemStack hand = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand, null, BlockFace.SELF, EquipmentSlot.HAND));
    }

    private void pickup(StandInPlayer player, String materialName, int amount) {
        ItemStack stack = new ItemStack(material(materialName), amount);
        StandInWorld world = (StandInWorld) player.getWorld();
        StandInItem item = world.placeItem(player.getLocation(), stack);
        int room = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack c = player.getInventory().getItem(i);
            room += c == null ? stack.getMaxStackSize() : c.isSimilar(stack) ? Math.max(0, c.getMaxStackSize() - c.getAmount()) : 0;
        }
        EntityPickupItemEvent event = new EntityPickupItemEvent(player, item, Math.max(0, amount - room));
        pluginManager.callEvent(event);
        if (event.isCancelled() || item.isDead()) {
            return;
        }
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item.getItemStack().clone());
        if (leftover.isEmpty()) {
            item.remove();
        } else {
            item.setItemStack(leftover.values().iterator().next());
        }
    }

    private void interact(StandInPlayer player, String otherName) {
        StandInPlayer other = onlinePlayer(otherName);
        if (other == null) {
            return;
        }
        boolean sneaking = player.isSneaking();
        // The player counts as sneaking while the event runs and gets their earlier state back
        // afterwards; on a Bukkit server the event sees whatever sneak state the player really
        // has.
        player.setSneaking(true);
        try {
            pluginManager.callEvent(new PlayerInteractEntityEvent(player, other, EquipmentSlot.HAND));
        } finally {
            player.setSneaking(sneaking);
        }
    }

    private static void setTotalExp(StandInPlayer player, int points) {
        int level = 0;
        int left = points;
        while (true) {
            int need = level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
            if (left < need) {
                player.level = level;
                player.exp = (float) left / need;
                break;
            }
            left -= need;
            level++;
        }
        player.totalExperience = points;
    }

    private void die(StandInPlayer player) {
        player.closeInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null) {
                drops.add(item.clone());
            }
        }
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops, Math.min(player.getLevel() * 7, 100), 0, 0, 0, player.getName() + " died");
        pluginManager.callEvent(event);
        if (!event.getKeepInventory()) {
            player.getInventory().clear();
            for (ItemStack drop : event.getDrops()) {
                if (drop != null && !drop.getType().isAir()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }
        }
        if (!event.getKeepLevel()) {
            player.level = event.getNewLevel();
            player.exp = 0;
            player.totalExperience = event.getNewTotalExp();
        }
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            print("[console] " + event.getDeathMessage());
        }
        // There is no respawn step: no PlayerRespawnEvent fires and the player stays where they
        // died, with health set straight back to 20.
        player.setHealth(20);
    }

    private void kill(StandInPlayer player, String typeName, boolean spawner) {
        EntityType type = EntityType.valueOf(typeName.toUpperCase(Locale.ROOT));
        if (!type.isAlive() || type == EntityType.PLAYER) {
            print("[console] " + type + " is not a mob");
            return;
        }
        StandInWorld world = (StandInWorld) player.getWorld();
        StandInLivingEntity mob = (StandInLivingEntity) world.spawn(player.getLocation(), type,
                spawner ? CreatureSpawnEvent.SpawnReason.SPAWNER : CreatureSpawnEvent.SpawnReason.NATURAL);
        if (mob == null) {
            print("[console] the " + type + " did not spawn");
            return;
        }
        mob.killer = player;
        mob.setHealth(0);
        mob.dead = true;
        // Drops start empty and the dropped experience is a fixed 5 for every mob type; a Bukkit
        // server fills both from the mob's own loot and experience value.
        EntityDeathEvent event = new EntityDeathEvent(mob, new ArrayList<>(), 5);
        pluginManager.callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            if (drop != null && !drop.getType().isAir()) {
                world.dropItemNaturally(mob.getLocation(), drop);
            }
        }
        world.removeEntity(mob);
    }

    private void enableSimplePlugin(String name) {
        Plugin existing = pluginManager.getPlugin(name);
        if (existing != null) {
            pluginManager.enablePlugin(existing);
            return;
        }
        try {
            Plugin plugin = pluginManager.loadPlugin(new PluginDescriptionFile(name, "1.0", SimplePlugin.class.getName()), new File(serverDir, "plugins"));
            pluginManager.enablePlugin(plugin);
        } catch (ReflectiveOperationException e) {
            logger.log(Level.SEVERE, "Could not create plug-in " + name, e);
        }
    }

    private void papi(String playerName, String text) {
        try {
            Method method = Class.forName("me.clip.placeholderapi.PlaceholderAPI").getMethod("setPlaceholders", OfflinePlayer.class, String.class);
            print("[papi] " + method.invoke(null, getOfflinePlayer(playerName), text));
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            print("[papi] the PlaceholderAPI stand-in is not available");
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "PlaceholderAPI failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void vault(String methodName, String[] args) {
        Class<?> service = null;
        for (Class<?> known : servicesManager.getKnownServices()) {
            if (known.getName().equals("net.milkbowl.vault.economy.Economy")) {
                service = known;
            }
        }
        if (service == null) {
            print("[vault] no Economy is registered");
            return;
        }
        Object provider = servicesManager.getRegistration(service).getProvider();
        List<Method> candidates = new ArrayList<>();
        for (Method m : service.getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                candidates.add(m);
            }
        }
        // Prefer the methods that are not deprecated, then those taking OfflinePlayers.
        candidates.sort(Comparator.<Method>comparingInt(m -> m.isAnnotationPresent(Deprecated.class) ? 1 : 0)
                .thenComparingInt(m -> -(int) Arrays.stream(m.getParameterTypes()).filter(OfflinePlayer.class::equals).count()));
        for (Method m : candidates) {
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            try {
                print("[vault] " + render(m.invoke(provider, values)));
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Economy." + methodName + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        print("[vault] Economy has no method " + methodName + " taking " + args.length + " argument(s) like these");
    }

    private Object convert(String arg, Class<?> type) {
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        if (type == OfflinePlayer.class) {
            return getOfflinePlayer(arg);
        }
        if (type == String.class) {
            return arg;
        }
        throw new IllegalArgumentException("Cannot convert to " + type);
    }

    private static String render(Object value) {
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Enum) {
            return String.valueOf(value);
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                items.add(render(o));
            }
            return items.toString();
        }
        if (value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                items.add(render(java.lang.reflect.Array.get(value, i)));
            }
            return items.toString();
        }
        List<String> parts = new ArrayList<>();
        for (Field f : value.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    parts.add(f.getName() + "=" + render(f.get(value)));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        if (parts.isEmpty()) {
            for (Method m : value.getClass().getMethods()) {
                String n = m.getName();
                if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && !n.equals("getClass")
                        && (n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2)) {
                    try {
                        parts.add(n + "=" + render(m.invoke(value)));
                    } catch (ReflectiveOperationException ignored) {
                    }
                }
            }
        }
        return value.getClass().getSimpleName() + "{" + String.join(", ", parts) + "}";
    }

    private void proxy(String[] servers) {
        try {
            Class.forName("standin.proxy.StandInProxy").getMethod("start", StandInServer.class, String[].class).invoke(null, this, servers);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            print("[console] the proxy stand-in is not available");
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "The proxy stand-in failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ Server

    @Override
    public String getVersion() {
        // Fixed strings; a Bukkit server reports the version it actually runs.
        return "standin (MC: 1.20.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.4-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(onlinePlayers());
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player player : onlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lowerName)) {
                int curDelta = Math.abs(player.getName().length() - lowerName.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
                if (curDelta == 0) {
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : onlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        synchronized (known) {
            for (Known k : known.values()) {
                if (k.name.equalsIgnoreCase(name)) {
                    return new StandInOfflinePlayer(this, k.uniqueId, k.name);
                }
            }
        }
        // Names are resolved only against the players.txt records and otherwise get the
        // offline-mode UUID; no account lookup is made, as an online-mode Bukkit server may do for
        // a name it has not seen.
        return new StandInOfflinePlayer(this, offlineUUID(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new StandInOfflinePlayer(this, id, null);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> players = new ArrayList<>();
        synchronized (known) {
            for (Known k : known.values()) {
                players.add(getOfflinePlayer(k.uniqueId));
            }
        }
        return players.toArray(new OfflinePlayer[0]);
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed values; a Bukkit server reads online mode and port from its configuration.
        return true;
    }

    @Override
    public int getPort() {
        return 25565;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    /** The world of that name, created on first use (as the console line "world" does). */
    public World world(String name) {
        return getWorld0(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        if (!type.isCreatable()) {
            throw new IllegalArgumentException("InventoryType." + type + " cannot be used to create a inventory");
        }
        return new StandInInventory(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
            sender.sendMessage(UNKNOWN_COMMAND);
        } catch (CommandException ex) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, null, ex);
        }
        return false;
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isMainThread();
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandInPlayerProfile(uniqueId, name);
    }

    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        for (Player player : onlinePlayers()) {
            player.sendPluginMessage(source, channel, message);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Log lines as "[console] ...", with warnings and errors marked and a short stack trace. */
    private final class ConsoleHandler extends Handler {

        private final Formatter formatter = new Formatter() {
            @Override
            public String format(LogRecord record) {
                return formatMessage(record);
            }
        };

        @Override
        public void publish(LogRecord record) {
            String level = record.getLevel() == Level.SEVERE ? "[SEVERE] " : record.getLevel() == Level.WARNING ? "[WARNING] " : "";
            Throwable t = record.getThrown();
            String prefix = "";
            if (record.getMessage() != null) {
                for (String line : (level + formatter.format(record)).split("\n")) {
                    print("[console] " + line);
                }
            } else {
                prefix = level;
            }
            StackTraceElement[] enclosing = new StackTraceElement[0];
            while (t != null) {
                print("[console] " + prefix + t);
                StackTraceElement[] trace = t.getStackTrace();
                int m = trace.length - 1;
                int n = enclosing.length - 1;
                while (m >= 0 && n >= 0 && trace[m].equals(enclosing[n])) {
                    m--;
                    n--;
                }
                // Each throwable shows at most 8 frames after dropping those it shares with the
                // trace that wraps it, then "... N more" counting every frame not shown;
                // Throwable.printStackTrace shows all unshared frames instead. For a 20-frame
                // trace sharing 5 with its enclosing one, m is 14, frames 0 to 7 print and "... 12
                // more" follows.
                for (int i = 0; i <= Math.min(m, 7); i++) {
                    print("[console]     at " + trace[i]);
                }
                if (trace.length > Math.min(m, 7) + 1) {
                    print("[console]     ... " + (trace.length - Math.min(m, 7) - 1) + " more");
                }
                enclosing = trace;
                t = t.getCause();
                prefix = "Caused by: ";
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
