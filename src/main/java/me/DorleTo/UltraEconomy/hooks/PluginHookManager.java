/*
 * Connects this plugin to PlaceholderAPI and Vault, keeping one Runnable per plugin name that
 * creates the matching hook object. The constructor hooks whichever of them is already known to
 * the plugin manager. It then registers as a listener so that one enabling later is hooked from
 * its enable event. tryHook removes an entry after running it, so each hook is created at most
 * once. replacePlaceholders works only once the PlaceholderAPI hook exists.
 */
package me.DorleTo.UltraEconomy.hooks;

import java.util.HashMap;
import java.util.HashSet;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.hooks.pluginHooks.PlaceholderAPIHook;
import me.DorleTo.UltraEconomy.hooks.pluginHooks.VaultHook;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;

public class PluginHookManager implements Listener {

    private final UltraEconomy plugin;
    /**
     * Holds the hooks still waiting, by plugin name. An entry is removed as soon as its Runnable
     * runs.
     */
    private final HashMap<String, Runnable> hooks;

    private PlaceholderAPIHook placeholderAPIHook;
    private VaultHook vaultHook;

    public PluginHookManager(UltraEconomy plugin) {
        this.plugin = plugin;

        hooks = new HashMap<>();
        hooks.put("PlaceholderAPI", () -> placeholderAPIHook = new PlaceholderAPIHook(plugin));
        hooks.put("Vault", () -> vaultHook = new VaultHook(plugin));

        // Loops over a copy of the keys because tryHook removes entries from hooks during the
        // loop.
        new HashSet<>(hooks.keySet()).forEach(k -> tryHook(false, k));

        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    /**
     * Names that are unknown or already hooked return at once. Without force, the named plugin
     * must be known to the plugin manager; force skips that check.
     */
    public void tryHook(boolean force, String string) {
        if (!hooks.containsKey(string)) return;
        if ((force || Bukkit.getPluginManager().getPlugin(string) != null)) {
            hooks.get(string).run();
            hooks.remove(string);
            plugin.log("Hooked into " + string);
        }
    }

    /**
     * Each plugin enabling after registration reaches here and is force-hooked by its name. Names
     * not in the map are ignored by tryHook.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLoad(PluginEnableEvent e) {
        tryHook(true, e.getPlugin().getName());
    }

    /**
     * Returns the string unchanged when PlaceholderAPI has not been hooked.
     */
    public String replacePlaceholders(Player player, String string) {
        if (placeholderAPIHook != null) {
            string = placeholderAPIHook.replace(player, string);
        }

        return string;
    }

    public static boolean isTownyRunning() {
        return Bukkit.getPluginManager().isPluginEnabled("Towny");
    }

}
