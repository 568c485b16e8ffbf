/*
 * Adapts TechPlugin to the BungeeCord proxy: the data folder, logger and version all come from the
 * wrapped Plugin that the bootstrap passes in, while enable, disable and the side hooks stay in
 * TechPlugin and its subclasses.
 */
package me.DorleTo.UltraEconomy.base;

import java.io.File;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * Proxy-side base. It wraps the BungeeCord plugin that the proxy loads.
 */
public abstract class BungeeTechPlugin extends TechPlugin<Plugin> {

    public BungeeTechPlugin(Plugin plugin) {
        super(plugin);
    }

    @Override
    public File getDataFolder() {
        return getBootstrap().getDataFolder();
    }

    @Override
    public Logger getLogger() {
        return getBootstrap().getLogger();
    }

    @Override
    public String getVersion() {
        return getBootstrap().getDescription().getVersion();
    }

}
