/*
 * Proxy-side entry point: enabling it only creates a BungeeNetworkManager for this proxy without
 * keeping a reference, and disabling does nothing.
 */
package me.DorleTo.UltraEconomy;

import me.DorleTo.UltraEconomy.base.BungeeTechPlugin;
import me.DorleTo.UltraEconomy.base.networking.BungeeNetworkManager;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;

public class UltraEconomyBungee extends BungeeTechPlugin implements Listener {

    public UltraEconomyBungee(Plugin plugin) {
        super(plugin);
    }

    @Override
    protected void onEnable() {
        new BungeeNetworkManager(this);
    }

    @Override
    protected void onDisable() {
    }

}
