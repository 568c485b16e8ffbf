// Stand-in server (not the Bukkit API): an online player. What the server would show the player is printed:
// "[Steve] <message>", "[Steve actionbar] ...", "[Steve title] ... / ...", "[Steve sound] NAME".
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class StandInPlayer extends StandInLivingEntity implements Player {

    private final String name;
    private String displayName;
    boolean op;
    final Set<String> permissions;
    final StandInPlayerInventory inventory;
    private final StandInInventory enderChest;
    private final StandInInventoryView defaultView;
    private InventoryView openView;
    private InventoryView closing;
    private ItemStack cursor;
    int level;
    float exp;
    int totalExperience;
    private boolean sneaking;
    private final Set<UUID> hidden = new HashSet<>();
    boolean online = true;
    final boolean playedBefore;
    final long firstPlayed;
    long lastPlayed;
    /** The inventory dump last printed for the open view, and whether a fresh open asks for one. */
    String lastDump;
    boolean dumpPending;

    StandInPlayer(StandInServer server, String name, UUID uniqueId, Location location, StandInPlayer previous, boolean playedBefore, long firstPlayed) {
        super(server, EntityType.PLAYER, uniqueId, location);
        this.name = name;
        this.displayName = name;
        this.playedBefore = playedBefore;
        this.firstPlayed = firstPlayed;
        this.inventory = new StandInPlayerInventory(this);
        this.enderChest = new StandInInventory(this, InventoryType.ENDER_CHEST, 27, InventoryType.ENDER_CHEST.getDefaultTitle());
        this.defaultView = new StandInInventoryView(new StandInCraftingInventory(this), inventory, this, "Crafting");
        this.openView = defaultView;
        if (previous != null) {
            this.op = previous.op;
            this.permissions = previous.permissions;
            this.inventory.setContents(previous.inventory.getContents());
            this.enderChest.setContents(previous.enderChest.getContents());
            this.level = previous.level;
            this.exp = previous.exp;
            this.totalExperience = previous.totalExperience;
        } else {
            this.permissions = new LinkedHashSet<>();
        }
    }

    /** Writes what a server keeps of a player between runs (op, permissions, experience, inventories, place). */
    void save(File file) throws IOException {
        Map<String, Object> data = new HashMap<>();
        data.put("op", op);
        data.put("permissions", new ArrayList<>(permissions));
        data.put("level", level);
        data.put("exp", exp);
        data.put("totalExperience", totalExperience);
        data.put("inventory", new ArrayList<>(Arrays.asList(inventory.getContents())));
        data.put("enderChest", new ArrayList<>(Arrays.asList(enderChest.getContents())));
        data.put("world", getWorld().getName());
        data.put("x", location.getX());
        data.put("y", location.getY());
        data.put("z", location.getZ());
        file.getParentFile().mkdirs();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        }
    }

    @SuppressWarnings("unchecked")
    void load(File file) throws IOException, ClassNotFoundException {
        Map<String, Object> data;
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new FileInputStream(file))) {
            data = (Map<String, Object>) in.readObject();
        }
        op = (Boolean) data.get("op");
        permissions.addAll((List<String>) data.get("permissions"));
        level = (Integer) data.get("level");
        exp = (Float) data.get("exp");
        totalExperience = (Integer) data.get("totalExperience");
        inventory.setContents(((List<ItemStack>) data.get("inventory")).toArray(new ItemStack[0]));
        enderChest.setContents(((List<ItemStack>) data.get("enderChest")).toArray(new ItemStack[0]));
        location = new Location(server.world((String) data.get("world")), (Double) data.get("x"), (Double) data.get("y"), (Double) data.get("z"));
    }

    private void show(String channel, String text) {
        String prefix = "[" + name + (channel == null ? "" : " " + channel) + "] ";
        for (String line : String.valueOf(text).split("\n", -1)) {
            server.print(prefix + line);
        }
    }

    // ---- CommandSender / permissions
    @Override
    public void sendMessage(String message) {
        if (message != null) {
            show(null, message);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String name) {
        // Here op grants every node, and so does "*"; in Bukkit, op only grants permissions whose
        // default allows ops, and "*" is not a wildcard unless a plugin defines it.
        return op || permissions.contains(name) || permissions.contains("*");
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public Player.Spigot spigot() {
        return new Player.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                show(null, BaseComponent.toLegacyText(components));
            }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                show(position == ChatMessageType.ACTION_BAR ? "actionbar" : null, BaseComponent.toLegacyText(components));
            }
        };
    }

    // ---- OfflinePlayer
    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInPlayerProfile(getUniqueId(), name);
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    // ---- HumanEntity: inventories
    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    boolean hasDefaultView() {
        return openView == defaultView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!online) {
            return null;
        }
        closeInventory();
        String title = inventory instanceof StandInInventory ? ((StandInInventory) inventory).getTitle() : inventory.getType().getDefaultTitle();
        StandInInventoryView view = new StandInInventoryView(inventory, this.inventory, this, title);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        if (inventory instanceof StandInInventory) {
            ((StandInInventory) inventory).addViewer(this);
        }
        dumpPending = true;
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == defaultView || view == closing) {
            return;
        }
        server.print("[" + name + "] closes \"" + view.getTitle() + "\"");
        closing = view;
        try {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        } finally {
            closing = null;
        }
        if (view.getTopInventory() instanceof StandInInventory) {
            ((StandInInventory) view.getTopInventory()).removeViewer(this);
        }
        if (openView == view) {
            openView = defaultView;
            lastDump = null;
            dumpPending = false;
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(org.bukkit.Material.AIR, 0) : cursor;
    }

    // ---- Player
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Volume and pitch are ignored, and the location is used only for the null check; only the
        // sound name is printed.
        if (location != null && sound != null) {
            show("sound", sound.name());
        }
    }

    /**
     * The body is empty, so nothing is printed; Bukkit sends the client a packet to stop the
     * sound.
     */
    @Override
    public void stopSound(Sound sound) {
    }

    /**
     * The body is empty, like stopSound, so nothing is printed or stopped.
     */
    @Override
    public void stopAllSounds() {
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        if (exp < 0.0F || exp > 1.0F) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        this.exp = exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        if (level < 0) {
            throw new IllegalArgumentException("Experience level must not be negative (" + level + ")");
        }
        this.level = level;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
        if (exp < 0) {
            throw new IllegalArgumentException("Total experience points must not be negative (" + exp + ")");
        }
        totalExperience = exp;
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade timings are ignored, and a null title or subtitle prints as empty text.
        show("title", (title == null ? "" : title) + " / " + (subtitle == null ? "" : subtitle));
    }

    /**
     * The body is empty, so nothing is printed, whereas Bukkit tells the client to clear the title
     * on screen.
     */
    @Override
    public void resetTitle() {
    }

    // ---- plugin messaging
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        server.sendPluginMessage(this, source, channel, message);
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
