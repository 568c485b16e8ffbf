/*
 * Builds a paged inventory menu that lists every registered mob drop as a spawner button, plus an
 * anvil button that creates a new drop. Each entry's lore shows the drop chance and scrolling
 * lists of entity types, worlds and currencies. Left click opens a MobDropView editor for that
 * drop, and Q removes it. Each editor opened from here reopens this same list through onBack. The
 * class is abstract, so callers instantiate a subclass.
 */
package me.DorleTo.UltraEconomy.features.mobDrops.gui;

import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDrop;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDropsRegistry;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Colors.*;
import static me.DorleTo.UltraEconomy.base.visual.LoreScroller.scroller;

public abstract class MobDropListView extends PageableGUI<MobDrop> {

    private final UltraEconomy plugin;
    /**
     * Captured once when the view is built and passed to every scroller call in construct, so all
     * scrolling lists share one starting time.
     */
    private final long start;
    /**
     * getObjects reads the drop list from this cached registry, while the create button asks the
     * plugin for the registry again.
     */
    private final MobDropsRegistry registry;

    public MobDropListView(Player player, UltraEconomy plugin) {
        super(player, plugin);

        this.plugin = plugin;
        this.start = System.currentTimeMillis();
        this.registry = plugin.getMobDropsRegistry();
    }

    private static final Phrase GUI_TITLE = create("MobDropListView.gui.title", "Features > Mob Drops");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<MobDrop> getSearch() {
        return null;
    }

    @Override
    public MobDrop[] getObjects() {
        // Copies the registry's list into a fresh array on each call; a zero-length argument lets
        // toArray size the result itself.
        return registry.getDropList().toArray(new MobDrop[0]);
    }

    private static final Phrase BUTTON_LEFT_CLICK = create("MobDropListView.button.lore.leftClick", "**Left Click** to **edit** drop", GRAY, AQUA, YELLOW);
    private static final Phrase BUTTON_PRESS_Q = create("MobDropListView.button.lore.pressQ", "**Press Q** to **delete**", GRAY, AQUA, RED);
    /**
     * In construct, %chance% is replaced with String.valueOf of the drop's percentage; the
     * trailing % stays as a literal percent sign.
     */
    private static final Phrase CHANCE_OF_DROP = create("MobDropListView.button.lore.chanceOfDrop", "Chance of Drop: **%chance%**%", GRAY, YELLOW);
    private static final Phrase DROPPING_FROM = create("MobDropListView.button.lore.droppingFrom", "Dropping from", GRAY);
    private static final Phrase NO_ENTRY = create("MobDropListView.button.lore.noEntry", "None", RED);
    private static final Phrase WORLDS = create("MobDropListView.button.lore.worlds", "Worlds", GRAY);
    private static final Phrase CURRENCIES = create("MobDropListView.button.lore.currencies", "Currencies", GRAY);

    @Override
    public void construct(Button button, MobDrop drop) {
        // The name shows the drop's from/to range, so from 5 and to 10 gives "§75 §f- §710". The
        // lore ends with the "Dropping from:" header that the entity list below fills.
        button.material(XMaterial.SPAWNER).name("§7" + drop.getFrom() + " §f- §7" + drop.getTo())
                .lore(BUTTON_LEFT_CLICK.get(), BUTTON_PRESS_Q.get(), "", CHANCE_OF_DROP.get().replace("%chance%", String.valueOf(drop.getPercentage())), "", DROPPING_FROM.get()  + "§7:");

        button.item().appendLore(scroller(drop.getEntities().stream().map(type -> "§7- §e" + Tools.getEnumName(type)).collect(Collectors.toList()), 3, start));

        // An empty entity set gives scroller an empty list, so a "None" line keeps the header from
        // standing alone. The worlds and currencies sections below follow the same pattern.
        if (drop.getEntities().isEmpty()) {
            button.item().appendLore("§7- " + NO_ENTRY.get());
        }

        button.item().appendLore("", WORLDS.get() + "§7:");

        button.item().appendLore(scroller(drop.getWorlds().stream().map(s -> "§7- §e" + s).collect(Collectors.toList()), 3, start));

        if (drop.getWorlds().isEmpty()) {
            button.item().appendLore("§7- " + NO_ENTRY.get());
        }

        button.item().appendLore("", CURRENCIES.get() + "§7:");

        button.item().appendLore(scroller(drop.getCurrencies().stream().map(currency -> "§7- §e" + currency.getName()).collect(Collectors.toList()), 3, start));

        if (drop.getCurrencies().isEmpty()) {
            button.item().appendLore("§7- " + NO_ENTRY.get());
        }

        // Only LEFT and Q are handled, and any other click type does nothing. Q calls
        // drop.remove() without reopening or refreshing this view here.
        button.action(type -> {
            if (type == ActionType.LEFT) {
                // The anonymous subclass sends the editor's back action to this same list
                // instance, not to a new one.
                new MobDropView(p, plugin, drop) {
                    @Override
                    public void onBack() {
                        MobDropListView.this.reopen();
                    }
                };
            }
            if (type == ActionType.Q){
                drop.remove();
            }
        });
    }

    private static final Phrase MODEL_NAME = create("MobDropListView.model.name", "Create Drop");
    private static final Phrase MODEL_LORE = create("MobDropListView.model.lore", "Click to **create** drop", GRAY, GREEN);

    @Override
    protected void construct(Model model) {
        // The base model is built first, and the anvil is then placed in its right option slot.
        super.construct(model);

        model.button(getRightOptionSlot(), button -> {
            button.material(XMaterial.ANVIL).name(Animation.wave(MODEL_NAME.get(), DarkCyan, Cyan))
                    .lore(MODEL_LORE.get());
            button.action(type -> {
                // Any click type creates a drop and registers it with these fixed arguments before
                // its editor opens.
                MobDrop drop = plugin.getMobDropsRegistry().create(25, 50.0, 80.0);
                new MobDropView(p, plugin, drop) {
                    @Override
                    public void onBack() {
                        MobDropListView.this.reopen();
                    }
                };
            });
        });

    }
}
