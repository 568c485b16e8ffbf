package me.DorleTo.UltraEconomy;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * The plugin class BungeeCord loads (bungee.yml). It creates the proxy side and forwards enable
 * and disable to it.
 */
public class UltraEconomyBungeePlugin extends Plugin {

    private UltraEconomyBungee ultraEconomy;

    @Override
    public void onEnable() {
        ultraEconomy = new UltraEconomyBungee(this);
        ultraEconomy.enable();
    }

    @Override
    public void onDisable() {
        ultraEconomy.disable();
    }
}
