package me.DorleTo.UltraEconomy.base.views.settings;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * A view with a tab per settings pane in the top row, the selected pane's buttons below and a
 * back button. The panes are asked for on every redraw.
 */
public abstract class SettingsView extends GUI {

    private static final Phrase TITLE = Phrase.create("SettingsView.title", "Settings » %pane%");
    private static final Phrase TAB_SELECTED = Phrase.create("SettingsView.tab.selected", "Selected", Colors.GREEN);
    private static final Phrase TAB_CLICK = Phrase.create("SettingsView.tab.click", "**Click** to show", Colors.GRAY, Colors.AQUA);

    protected final SpigotTechPlugin plugin;
    private int selected;

    public SettingsView(Player p, SpigotTechPlugin plugin) {
        super(p, plugin);
        this.plugin = plugin;
    }

    public abstract SettingsPane[] getPanes();

    public abstract void onBack();

    @Override
    protected void construct(Model model) {
        SettingsPane[] panes = getPanes();
        // The number of panes may change between redraws (the debugger pane comes and goes).
        if (selected >= panes.length) selected = 0;

        model.setSlots(54);
        model.setTitle(TITLE.get().replace("%pane%", panes.length == 0 ? "" : panes[selected].getName()));

        // The second row separates the tabs from the pane and marks the selected tab.
        for (int slot = 10; slot <= 18; slot++) {
            model.button(slot, button -> button.material(XMaterial.GRAY_STAINED_GLASS_PANE).name());
        }

        // Tabs in the top row, centred, two slots apart while they fit.
        int step = panes.length <= 5 ? 2 : 1;
        int first = 5 - (panes.length - 1) * step / 2;
        for (int i = 0; i < panes.length; i++) {
            final int index = i;
            SettingsPane pane = panes[i];
            int slot = first + i * step;
            model.button(slot, button -> {
                button.material(pane.getIcon())
                        .name(index == selected ? Animation.wave(pane.getName(), Colors.GOLD, Colors.YELLOW) : Colors.YELLOW + pane.getName())
                        .lore(index == selected ? TAB_SELECTED.get() : TAB_CLICK.get());
                button.action(type -> selected = index);
            });
            if (index == selected) {
                model.button(slot + 9, button -> button.material(XMaterial.GREEN_STAINED_GLASS_PANE).name());
            }
        }

        if (panes.length > 0) panes[selected].construct(model);

        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }
}
