/*
 * Abstract settings view that keeps the UltraEconomy instance next to the player and base plugin
 * handed to SettingsView, and defines which panes the view offers.
 */
package me.DorleTo.UltraEconomy.gui.settings;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.views.settings.CustomisationPane;
import me.DorleTo.UltraEconomy.base.views.settings.DebuggerPane;
import me.DorleTo.UltraEconomy.base.views.settings.LanguagePane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsPane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsView;
import me.DorleTo.UltraEconomy.base.views.settings.mysqlpane.MySQLPane;

import org.bukkit.entity.Player;

public abstract class UESettings extends SettingsView {

    private UltraEconomy uecon;

    public UESettings(Player p, SpigotTechPlugin plugin, UltraEconomy uecon) {
        super(p, plugin);
        this.uecon = uecon;
    }

    @Override
    public SettingsPane[] getPanes() {
        // Builds a new array on each call. The panes keep insertion order, and the debugger pane
        // is added last only while UltraEconomy.isDebugging is set, giving four or five entries.
        List<SettingsPane> list = new ArrayList<>();

        list.add(new CustomisationPane(p, this, plugin));
        list.add(new MiscellaneousPane(p, this));
        list.add(new LanguagePane(p, this, plugin));
        list.add(new MySQLPane(p, this, plugin));
        if(UltraEconomy.isDebugging){
            list.add(new DebuggerPane(p, this, plugin));
        }

        return list.toArray(new SettingsPane[0]);
    }
}
