package me.DorleTo.UltraEconomy.base.dialog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.reflection.titleAndActionbar.ActionBar;
import me.DorleTo.UltraEconomy.base.scheduler.RecurringTask;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * A text prompt: it closes the player's inventory, shows the title (and action bar) and takes the
 * player's next chat line, which is not broadcast. onResult runs on the main thread with the raw
 * line; true ends the prompt, false keeps it open for another try. Typing "cancel" ends it through
 * onClose. One prompt per player: a new prompt replaces the old one without a callback.
 * (Not a view, and all members are private, so anonymous prompts see their outer view's names.)
 */
public abstract class UserInput {

    private static final String CANCEL_WORD = "cancel";
    private static final int TITLE_TICKS = 20 * 60 * 60;
    private static final long ACTION_BAR_TICKS = 40;

    private static final Map<UUID, UserInput> prompts = new ConcurrentHashMap<>();

    private static final Phrase CANCEL_HINT = Phrase.create("UserInput.cancelHint", "Type **cancel** to cancel", Colors.GRAY, Colors.RED);

    private final Player target;
    private final SpigotTechPlugin owner;
    private final PromptListener listener;
    private RecurringTask actionBarTask;
    private volatile boolean ended;

    public UserInput(Player p, SpigotTechPlugin plugin, String title, String subTitle) {
        this(p, plugin, title, subTitle, "");
    }

    /**
     * The title shows a number (the largest value allowed).
     */
    public UserInput(Player p, SpigotTechPlugin plugin, Number title, String subTitle, String actionBar) {
        this(p, plugin, numberTitle(title), subTitle, actionBar);
    }

    public UserInput(Player p, SpigotTechPlugin plugin, String title, String subTitle, String actionBar) {
        this.target = p;
        this.owner = plugin;
        this.listener = new PromptListener(this);

        UserInput previous = prompts.put(p.getUniqueId(), this);
        if (previous != null) previous.endPrompt(false);

        p.closeInventory();
        p.sendTitle(title, subTitle, 10, TITLE_TICKS, 10);
        p.sendMessage(plugin.getPrefix() + CANCEL_HINT.get());
        if (actionBar != null && !actionBar.isEmpty()) {
            ActionBar bar = new ActionBar(plugin);
            actionBarTask = plugin.getScheduler().runTaskTimer(() -> bar.sendActionBar(target, actionBar), 0, ACTION_BAR_TICKS);
        }
        Bukkit.getPluginManager().registerEvents(listener, plugin.getBootstrap());
    }

    /**
     * Handles the typed line; true accepts it and ends the prompt.
     */
    public abstract boolean onResult(String input);

    /**
     * Runs when the prompt ends without an accepted line.
     */
    public void onClose(Player player) {
    }

    private static String numberTitle(Number number) {
        double value = number.doubleValue();
        if (value == Math.rint(value) && !Double.isInfinite(value)) return String.valueOf((long) value);
        return String.valueOf(number);
    }

    private boolean promptActive() {
        return !ended && prompts.get(target.getUniqueId()) == this;
    }

    /** Main thread. */
    private void receiveLine(String input) {
        if (!promptActive()) return;

        if (input.trim().equalsIgnoreCase(CANCEL_WORD)) {
            endPrompt(true);
            onClose(target);
            return;
        }

        if (onResult(input)) endPrompt(true);
    }

    /**
     * Stops the prompt; clearTitle is false when a new prompt has already taken the screen.
     */
    private void endPrompt(boolean clearTitle) {
        if (ended) return;
        ended = true;
        prompts.remove(target.getUniqueId(), this);
        if (actionBarTask != null) actionBarTask.stop();
        HandlerList.unregisterAll(listener);
        if (clearTitle && !prompts.containsKey(target.getUniqueId())) target.resetTitle();
    }

    /**
     * The chat and quit handlers of one prompt.
     */
    public static final class PromptListener implements Listener {

        private final UserInput input;

        private PromptListener(UserInput input) {
            this.input = input;
        }

        /** Fired off the main thread; the line is handed to the main thread. */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent e) {
            if (!e.getPlayer().getUniqueId().equals(input.target.getUniqueId()) || !input.promptActive()) return;
            e.setCancelled(true);
            String message = e.getMessage();
            input.owner.getScheduler().runTask(() -> input.receiveLine(message));
        }

        @EventHandler
        public void onQuit(PlayerQuitEvent e) {
            if (e.getPlayer().getUniqueId().equals(input.target.getUniqueId())) input.endPrompt(false);
        }
    }
}
