// Stand-in for the Bukkit API (not served here): org.bukkit.event.HandlerList. The stand-in keeps every registration in
// its plugin manager (standin.StandInPluginManager), which dispatches by parameter type; these statics reach it.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import standin.StandInPluginManager;

public class HandlerList {

    public HandlerList() {
    }

    public static void unregisterAll() {
        if (manager() != null) {
            manager().unregisterAllListeners();
        }
    }

    public static void unregisterAll(Plugin plugin) {
        if (manager() != null) {
            manager().unregisterListeners(plugin);
        }
    }

    public static void unregisterAll(Listener listener) {
        if (manager() != null) {
            manager().unregisterListener(listener);
        }
    }

    public void unregister(Plugin plugin) {
        unregisterAll(plugin);
    }

    public void unregister(Listener listener) {
        unregisterAll(listener);
    }

    private static StandInPluginManager manager() {
        return Bukkit.getServer() == null ? null : (StandInPluginManager) Bukkit.getPluginManager();
    }
}
