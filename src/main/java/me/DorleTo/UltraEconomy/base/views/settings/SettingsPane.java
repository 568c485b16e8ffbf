package me.DorleTo.UltraEconomy.base.views.settings;

import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;

import org.bukkit.entity.Player;

/**
 * One tab of a settings view. It fills the middle of the view (rows 3 to 5, slots 19 to 45) with
 * its buttons.
 */
public abstract class SettingsPane {

    protected final Player p;
    protected final SettingsView view;

    public SettingsPane(Player player, SettingsView view) {
        this.p = player;
        this.view = view;
    }

    public abstract String getName();

    public abstract XMaterial getIcon();

    public abstract void construct(Model model);
}
