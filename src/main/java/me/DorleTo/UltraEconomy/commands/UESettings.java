/*
 * Builds a player's settings view from four panes, in this order: customisation, miscellaneous,
 * language and MySQL.
 */
package me.DorleTo.UltraEconomy.commands;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.views.settings.CustomisationPane;
import me.DorleTo.UltraEconomy.base.views.settings.LanguagePane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsPane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsView;
import me.DorleTo.UltraEconomy.base.views.settings.mysqlpane.MySQLPane;
import me.DorleTo.UltraEconomy.gui.MiscellaneousPane;

import org.bukkit.entity.Player;

/**
 * Being abstract, this class is only usable through a concrete subclass.
 */
public abstract class UESettings extends SettingsView {
    private UltraEconomy uecon;
    public UESettings(Player p, SpigotTechPlugin plugin, UltraEconomy uecon) {
        super(p, plugin);
        this.uecon = uecon;
    }
    @Override
    public SettingsPane[] getPanes() {
        // Each call creates new pane instances, with p and plugin inherited from SettingsView;
        // only MiscellaneousPane is built without the plugin.
        return new SettingsPane[]{
                new CustomisationPane(p, this, plugin),
                new MiscellaneousPane(p, this),
                new LanguagePane(p, this, plugin),
                new MySQLPane(p, this, plugin)};
    }

}
