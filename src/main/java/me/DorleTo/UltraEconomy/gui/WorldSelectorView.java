/*
 * Pages through the worlds on the server as toggle buttons and edits a set of enabled world names.
 * A world whose name is in the set shows a grass block with a disable hint, otherwise a redstone
 * block with an enable hint. Clicking a world adds or removes its name in that set, and leaving
 * through onBack passes the same set to the subclass's onSelect.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.Set;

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

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GREEN;
import static me.DorleTo.UltraEconomy.base.visual.Colors.RED;

public abstract class WorldSelectorView extends PageableGUI<World> {

    /**
     * Names of enabled worlds; the set given by the caller is kept by reference and changed in
     * place by clicks.
     */
    private final Set<String> worlds;

    private static final Phrase GUI_TITLE = create("WorldSelectorView.title", "Worlds > Select World");
    private static final Phrase GUI_LORE_ENABLED = create("WorldSelectorView.lore.enabled", "Click to **disabled** this world", GRAY, RED);
    private static final Phrase GUI_LORE_DISABLED = create("WorldSelectorView.lore.disabled", "Click to **enable** this world", GRAY, GREEN);

    public WorldSelectorView(Player player, UltraEconomy economy, Set<String> worlds) {
        super(player, economy);
        this.worlds = worlds;
    }

    /**
     * Receives the edited set when the user goes back; subclasses decide what to do with it.
     */
    public abstract void onSelect(Set<String> selectedWorlds);

    @Override
    public void onBack() {
        onSelect(worlds);
    }

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<World> getSearch() {
        // Search matches on the world name only.
        return new BasicSearch<World>() {
            @Override
            public String[] getSearchableText(World world) {
                return new String[]{ world.getName() };
            }
        };
    }

    @Override
    public World[] getObjects() {
        // Reads the world list from Bukkit on each call, so worlds loaded after the view opened
        // also appear.
        return Bukkit.getWorlds().toArray(new World[0]);
    }

    @Override
    public void construct(Button button, World world) {
        // The two checks are exclusive, so every world gets exactly one material and one hint
        // line.
        if(worlds.contains(world.getName())) {
            button.material(XMaterial.GRASS_BLOCK);
            button.item().name(Animation.fading(world.getName(), Colors.DarkCyan, Colors.Cyan)).appendLore(GUI_LORE_ENABLED.get());
        }

        if(!worlds.contains(world.getName())) {
            button.material(XMaterial.REDSTONE_BLOCK);
            button.item().name(Animation.fading(world.getName(), Colors.DarkCyan, Colors.Cyan)).appendLore(GUI_LORE_DISABLED.get());
        }

        // Membership is read at click time: an enabled world is removed and a disabled one added,
        // and the early returns stop the second branch from undoing the first.
        button.action(type -> {
            if(worlds.contains(world.getName())) {
                worlds.remove(world.getName());
                return;
            }

            if(!worlds.contains(world.getName())) {
                worlds.add(world.getName());
                return;
            }
        });
    }
}
