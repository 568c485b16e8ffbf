package me.DorleTo.UltraEconomy;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The class the server loads (plugin.yml main). It builds UltraEconomy and forwards enable and
 * disable to it.
 */
public class UltraEconomyPlugin extends JavaPlugin {

    private UltraEconomy ultraEconomy;

    @Override
    public void onEnable() {
        ultraEconomy = new UltraEconomy(this);
        ultraEconomy.enable();
    }

    @Override
    public void onDisable() {
        ultraEconomy.disable();
    }

}
