/*
 * Shows every loaded server world in a paged, searchable menu, marked by whether mob drops are
 * turned off there. The state comes from a list of disabled world names that the plugin supplies
 * when the view is built. Clicking a world flips its name in that list and hands the whole list
 * back to the plugin setter. The class is abstract, so a subclass must supply whatever else the
 * paged menu requires.
 */
package me.DorleTo.UltraEconomy.features.mobDrops.gui;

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

public abstract class MobDropsWorldSelectorView extends PageableGUI<World> {
    private final Player p;
    private final UltraEconomy plugin;
    /**
     * Holds the plugin's disabled-world names by world name. Every click edits this same list
     * object and then passes it back to the plugin.
     */
    private ArrayList<String> disabledWorlds;
    
    private static final Phrase GUI_TITLE =  Phrase.create("MobDropsWorldSelectorView.title", "Worlds > Select World");
    private static final Phrase GUI_LORE_ENABLED = Phrase.create("MobDropsWorldSelectorView.lore.enabled", "Click to **disabled** MobDrops in this world", Colors.GRAY, Colors.RED);
    private static final Phrase GUI_LORE_DISABLED = Phrase.create("MobDropsWorldSelectorView.lore.disabled", "Click to **enable** MobDrops in this world", Colors.GRAY, Colors.GREEN);
    
    public MobDropsWorldSelectorView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.disabledWorlds = plugin.getDisabledMobDropsWorlds();
    }
    
    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<World> getSearch() {
        // Searches match on the world name only.
        return new BasicSearch<World>() {
            @Override
            public String[] getSearchableText(World world) {
                return new String[]{world.getName()};
            }
        };
    }

    @Override
    public World[] getObjects() {
        // Lists the worlds loaded at the moment of the call, in the order Bukkit returns them.
        return Bukkit.getWorlds().stream().toArray(World[]::new);
    }

    @Override
    public void construct(Button b, World world) {
        //Detect if world is disabled
        if(disabledWorlds.contains(world.getName())){
            // A disabled world gets a redstone block with the enable hint.
            b.material(XMaterial.REDSTONE_BLOCK);
            b.item().name(Animation.fading(world.getName(), Colors.DarkCyan, Colors.Cyan))
            .appendLore(GUI_LORE_DISABLED.get());
        }
        // This check is the exact opposite of the one above, so only one look is applied to each
        // button.
        if(!disabledWorlds.contains(world.getName())){
            b.material(XMaterial.GRASS_BLOCK);
            b.item().name(Animation.fading(world.getName(), Colors.DarkCyan, Colors.Cyan))
            .appendLore(GUI_LORE_ENABLED.get());
            
        }
        b.action(type -> {
            // Membership is checked again when the click happens, so an earlier toggle is taken
            // into account.
            if(disabledWorlds.contains(world.getName())){
                disabledWorlds.remove(world.getName());
                plugin.setDisabledMobDropsWorlds(disabledWorlds);
                // Returning here stops the next check from seeing the name missing and adding it
                // straight back.
                return;
            }
            if(!disabledWorlds.contains(world.getName())){
                disabledWorlds.add(world.getName());
                plugin.setDisabledMobDropsWorlds(disabledWorlds);
                return;
            }
                    
        });
    }
}
