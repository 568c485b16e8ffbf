/*
 * Defines a per-player GUI on the GUI base class. Its construct hook is empty, so nothing is added
 * to the root model.
 */
package me.DorleTo.UltraEconomy.features.governmentSystem.gui.settings;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;

import org.bukkit.entity.Player;

public class GovernmentSystemView extends GUI {

    public GovernmentSystemView(Player player, SpigotTechPlugin plugin) {
        super(player, plugin);
    }

    @Override
    protected void construct(Model rootModel) {

    }
}
