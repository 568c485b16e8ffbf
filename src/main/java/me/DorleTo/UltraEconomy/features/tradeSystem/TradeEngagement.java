/*
 * Serves as the base for the ways a trade can be started. It keeps the plugin and an enabled
 * getter, registers itself as a Bukkit event listener in the constructor, and leaves engage to
 * subclasses.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.misc.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public abstract class TradeEngagement implements Listener {

    protected UltraEconomy plugin;
    private final Getter<Boolean> isEnabled;

    public TradeEngagement(UltraEconomy plugin, Getter<Boolean> isEnabled){
        this.plugin = plugin;
        this.isEnabled = isEnabled;

        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    /**
     * Reads the getter on each call, so a change to the enabled state takes effect without
     * registering again.
     */
    protected boolean isEnabled() {
        return isEnabled.get();
    }

    public abstract void engage(Player initiator, Player receiver);

}
