// Stand-in for the Bukkit API (not served here): org.bukkit.event.HandlerList. The stand-in keeps every registration in
// its plugin manager (standin.StandInPluginManager), which dispatches by parameter type; these statics reach it.
package org.bukkit.event;

import org.bukkit.Bukkit;
import standin.StandInPluginManager;

public class HandlerList {

    public HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        if (manager() != null) {
            manager().unregisterListener(listener);
        }
    }

    private static StandInPluginManager manager() {
        return Bukkit.getServer() == null ? null : (StandInPluginManager) Bukkit.getPluginManager();
    }
}
