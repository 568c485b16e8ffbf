/*
 * A pageable menu that lists every Bukkit Sound constant, searchable by its enum name.
 * Right-clicking an entry plays that sound to the viewing player as a preview. Left-clicking
 * passes the sound to the subclass's select, which decides what happens next.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.translations.Phrase;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.item.XMaterial.MUSIC_DISC_13;
import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Colors.AQUA;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GREEN;

public abstract class SoundSelectorView extends PageableGUI<Sound> {
    private final Player p;
    private final UltraEconomy plugin;

    private static final Phrase GUI_TITLE = create("SoundSelectorView.title" , "Select Sound");
    private static final Phrase GUI_LORE_LEFT_CLICK = create("SoundSelectorView.lore.leftClick" , "**Left Click** to **select** sound", GRAY, AQUA, GREEN);
    private static final Phrase GUI_LORE_RIGHT_RIGHT = create("SoundSelectorView.lore.rightClick" , "**Right Click** to **play** sound", GRAY, AQUA, GOLD);

    public SoundSelectorView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
    }

    public abstract void select(Sound sound);

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<Sound> getSearch() {
        // The search matches only against the constant's name, such as the raw enum text shown as
        // each button's name.
        return new BasicSearch<Sound>() {
            @Override
            public String[] getSearchableText(Sound sound) {
                return new String[] { sound.name() };
            }
        };
    }

    @Override
    public Sound[] getObjects() {
        // Every constant known to the running server becomes one entry, in enum declaration order.
        return Sound.values();
    }

    @Override
    public void construct(Button button, Sound sound) {
        button.material(MUSIC_DISC_13)
                .name(sound.name())
                .lore(GUI_LORE_LEFT_CLICK.get(), GUI_LORE_RIGHT_RIGHT.get());
        // Only left and right clicks do anything. Any other ActionType is ignored.
        button.action(type -> {
            if(type == ActionType.RIGHT) {
                // Plays at the player's own location at volume 1 and pitch 1 through
                // Player.playSound, so only this player hears the preview.
                p.playSound(p.getLocation(), sound, 1, 1);
            }

            if(type == ActionType.LEFT) {
                // Selection does not close or reopen the menu here. That is left to the subclass's
                // select.
                select(sound);
            }
        });
    }
}
