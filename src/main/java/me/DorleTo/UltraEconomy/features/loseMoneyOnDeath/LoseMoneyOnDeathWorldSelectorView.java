/*
 * Pages through every world the server returns and lets the player mark each one as excluded from
 * money loss on death, searchable by world name. The exclusion list of world names is taken from
 * the plugin in the constructor. Each button's look comes from that list, and a click adds or
 * removes the world's name before handing the list back to the plugin. Subclasses supply onBack
 * for returning to the caller.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath;

import java.util.ArrayList;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

public abstract class LoseMoneyOnDeathWorldSelectorView extends PageableGUI<World> {

    private final Player p;
    private final UltraEconomy plugin;
    /**
     * Holds world names, not World objects, so membership checks below always compare by
     * getName().
     */
    private ArrayList<String> disabledWorlds;

    public LoseMoneyOnDeathWorldSelectorView(Player p, UltraEconomy plugin) {
        super(p, plugin);

        this.p = p;
        this.plugin = plugin;
        this.disabledWorlds = plugin.getDisabledLoseMoneyOnDeathWorlds();

    }

    private static final Phrase GUI_TITLE = Phrase.create("LoseMoneyOnDeathWorldSelectorView.title", "Worlds > Select World");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    private static final Phrase GUI_LORE_ENABLED = Phrase.create("LoseMoneyOnDeathWorldSelectorView.lore.enabled", "Click to **disabled** MobDrops in this world", Colors.GRAY, Colors.RED);
    private static final Phrase GUI_LORE_DISABLED = Phrase.create("LoseMoneyOnDeathWorldSelectorView.lore.disabled", "Click to **enable** MobDrops in this world", Colors.GRAY, Colors.GREEN);

    @Override
    public SearchFeature<World> getSearch() {
        // The search matches worlds only by their name.
        return new BasicSearch<World>() {

            @Override
            public String[] getSearchableText(World object) {
                return new String[]{object.getName()};
            }

        };
    }

    @Override
    public World[] getObjects() {
        // Returns whatever worlds Bukkit.getWorlds() lists at the time of the call.
        return Bukkit.getWorlds().stream().toArray(World[]::new);
    }

    @Override
    public void construct(Button b, World object) {
        if (disabledWorlds.contains(object.getName())) {
            b.material(XMaterial.REDSTONE_BLOCK);
            b.item().name(Animation.fading(object.getName(), Colors.DarkCyan, Colors.Cyan)).appendLore(GUI_LORE_DISABLED.get());
        }

        if (!disabledWorlds.contains(object.getName())) {
            b.material(XMaterial.GRASS_BLOCK);
            b.item().name(Animation.fading(object.getName(), Colors.DarkCyan, Colors.Cyan)).appendLore(GUI_LORE_ENABLED.get());
        }

        // Each click toggles the name's membership in the list, then passes the whole list to the
        // plugin setter.
        b.action((action) -> {
            if (disabledWorlds.contains(object.getName())) {
                disabledWorlds.remove(object.getName());
                plugin.setDisabledLoseMoneyOnDeathWorldsRegistry(disabledWorlds);
                // This return is required: after removing a name, the following contains check
                // would be false and the next branch would add it straight back, undoing the
                // click.
                return;
            }

            if (!disabledWorlds.contains(object.getName())) {
                disabledWorlds.add(object.getName());
                plugin.setDisabledLoseMoneyOnDeathWorldsRegistry(disabledWorlds);
                return;
            }
        });
    }

}
