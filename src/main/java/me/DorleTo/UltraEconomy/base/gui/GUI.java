package me.DorleTo.UltraEconomy.base.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Level;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.legacy.utils.MinecraftVersion;
import me.DorleTo.UltraEconomy.base.scheduler.RecurringTask;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A chest view for one player. It opens itself one tick after it is built (so subclass fields are
 * set by then), redraws after every click and every few ticks while open, and is a listener only
 * while it is open. Subclasses describe one render in construct(Model).
 */
public abstract class GUI implements Listener {

    /** Ticks between two redraws of an open view. */
    private static final long REFRESH_TICKS = 4;

    protected final Player p;
    private final SpigotTechPlugin techPlugin;

    private Inventory inventory;
    private String shownTitle;
    private Map<Integer, Button> shownButtons = new HashMap<>();
    private boolean listening;
    private boolean swapping;
    private RecurringTask refresher;
    /** Click actions running now (no new inventory is opened inside a click). */
    private static int clicking;

    public GUI(Player p, SpigotTechPlugin plugin) {
        this.p = p;
        this.techPlugin = plugin;
        plugin.getScheduler().runTask(this::show);
    }

    /**
     * Describes the view: title, size and buttons (slots from 1).
     */
    protected abstract void construct(Model model);

    /**
     * Draws the view again with its current state and shows it to the player, whether it is
     * open, closed or covered by another view: at once, or on the next tick inside a click.
     */
    public void reopen() {
        if (isShown()) render(false);
        else if (clicking == 0) show();
        else techPlugin.getScheduler().runTask(this::show);
    }

    private boolean isShown() {
        return listening && inventory != null && p.getOpenInventory() != null
                && p.getOpenInventory().getTopInventory() == inventory;
    }

    /**
     * Runs construct into the model and returns index (from 0) to button of this render, or null
     * when that failed (the view is then closed).
     */
    private Map<Integer, Button> build(Model model) {
        Map<Integer, Button> buttons = new HashMap<>();
        try {
            construct(model);
            for (Map.Entry<Integer, Consumer<Button>> entry : model.getButtons().entrySet()) {
                int slot = entry.getKey();
                // Slots outside the view are left out.
                if (slot < 1 || slot > model.getSlots()) continue;
                Button button = new Button();
                entry.getValue().accept(button);
                buttons.put(slot - 1, button);
            }
        } catch (RuntimeException e) {
            fail(e);
            return null;
        }
        return buttons;
    }

    private void show() {
        if (!p.isOnline()) return;
        // Already opened by the refresh task (or an earlier show): redraw it in place.
        if (isShown()) {
            render(true);
            return;
        }
        Model model = new Model();
        Map<Integer, Button> buttons = build(model);
        if (buttons != null) open(model, buttons);
    }

    private void open(Model model, Map<Integer, Button> buttons) {
        Inventory inv = Bukkit.createInventory(null, model.getSlots(), fitTitle(model.getTitle()));
        buttons.forEach((index, button) -> inv.setItem(index, copy(button.item().get())));

        if (!listening) {
            Bukkit.getPluginManager().registerEvents(this, techPlugin.getBootstrap());
            listening = true;
        }
        inventory = inv;
        shownTitle = model.getTitle();
        shownButtons = buttons;

        // The close event of the inventory replaced here is not a close of this view.
        swapping = true;
        try {
            p.openInventory(inv);
        } finally {
            swapping = false;
        }

        if (refresher == null) refresher = techPlugin.getScheduler().runTaskTimer(this::refresh, REFRESH_TICKS, REFRESH_TICKS);
    }

    /**
     * Redraws the open view. A new title or size needs a new inventory, which is opened at once
     * when allowed, else on the next tick (not inside a click).
     */
    private void render(boolean allowNewInventory) {
        Model model = new Model();
        Map<Integer, Button> buttons = build(model);
        if (buttons == null) return;

        if (model.getSlots() != inventory.getSize() || !model.getTitle().equals(shownTitle)) {
            if (allowNewInventory) open(model, buttons);
            else techPlugin.getScheduler().runTask(() -> {
                if (isShown()) render(true);
            });
            return;
        }

        for (int i = 0; i < inventory.getSize(); i++) {
            Button button = buttons.get(i);
            ItemStack item = button == null ? null : button.item().get();
            if (!sameItem(inventory.getItem(i), item)) inventory.setItem(i, copy(item));
        }
        shownButtons = buttons;
    }

    private void refresh() {
        if (!isShown()) {
            stop();
            return;
        }
        render(true);
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        if (isEmpty(a) || isEmpty(b)) return isEmpty(a) && isEmpty(b);
        return Objects.equals(a, b);
    }

    private static ItemStack copy(ItemStack item) {
        return isEmpty(item) ? null : item.clone();
    }

    private static String fitTitle(String title) {
        // Servers before 1.13 refuse titles longer than 32 characters.
        if (title.length() > 32 && !MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_13_R1))
            return title.substring(0, 32);
        return title;
    }

    /** Stops redrawing and listening; the inventory itself is left to the caller. */
    private void stop() {
        listening = false;
        if (refresher != null) {
            refresher.stop();
            refresher = null;
        }
        HandlerList.unregisterAll(this);
    }

    /** A failing render or action is logged and closes the view. */
    private void fail(RuntimeException e) {
        techPlugin.getLogger().log(Level.SEVERE, "Error in view " + getClass().getName(), e);
        boolean shown = isShown();
        stop();
        if (shown) p.closeInventory();
    }

    private boolean isViewer(Object player) {
        return player instanceof Player && ((Player) player).getUniqueId().equals(p.getUniqueId());
    }

    @EventHandler
    public void onViewClick(InventoryClickEvent e) {
        if (!listening || !isViewer(e.getWhoClicked()) || e.getView().getTopInventory() != inventory) return;

        int raw = e.getRawSlot();
        if (raw >= 0 && raw < inventory.getSize()) {
            e.setCancelled(true);
            ActionType type = ActionType.of(e.getClick());
            Button button = shownButtons.get(raw);
            if (type != null && button != null) {
                clicking++;
                try {
                    for (Consumer<ActionType> action : new ArrayList<>(button.getActions())) action.accept(type);
                } catch (RuntimeException ex) {
                    fail(ex);
                    return;
                } finally {
                    clicking--;
                }
            }
        } else if (e.getClick() == ClickType.SHIFT_LEFT || e.getClick() == ClickType.SHIFT_RIGHT
                || e.getClick() == ClickType.DOUBLE_CLICK) {
            e.setCancelled(true);
        }

        // The view may have been left (another view, a text prompt, closed) by the action.
        if (isShown()) render(false);
    }

    @EventHandler
    public void onViewDrag(InventoryDragEvent e) {
        if (!listening || !isViewer(e.getWhoClicked()) || e.getView().getTopInventory() != inventory) return;
        for (int raw : e.getRawSlots()) {
            if (raw < inventory.getSize()) {
                e.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onViewClose(InventoryCloseEvent e) {
        if (!listening || swapping || !isViewer(e.getPlayer()) || e.getInventory() != inventory) return;
        stop();
    }

    @EventHandler
    public void onViewQuit(PlayerQuitEvent e) {
        if (listening && isViewer(e.getPlayer())) stop();
    }
}
