/*
 * Shows every lose-money-on-death entry from the plugin's registry as a paged menu. Each entry
 * gets one command-block button whose lore lists its drop chance, its physical-drop flag and
 * scrolling lists of its worlds and currencies. An anvil in the right option slot creates a new
 * entry. Left-clicking an entry, or creating one, opens an OnDeathView editor whose back action
 * reopens this same list. Pressing Q on an entry removes it. No search feature is supplied.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.gui;

import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.LoreScroller;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeath;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeathRegistry;

import org.bukkit.entity.Player;

public abstract class OnDeathListView extends PageableGUI<LoseMoneyOnDeath> {

    private final UltraEconomy plugin;
    /**
     * Time the view was built, handed to every LoreScroller call so all scrolled lists in this
     * view share one starting time.
     */
    private final long start;
    private final LoseMoneyOnDeathRegistry registry;

    public OnDeathListView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.plugin = plugin;
        this.start = System.currentTimeMillis();
        // Fetched once, but getObjects reads the registry again on each call, so entries added or
        // removed since then are picked up.
        this.registry = plugin.getDropMoneyOnDeathRegistry();
    }

    private static final Phrase GUI_TITLE = Phrase.create("LoseMoneyOnDeathListView.gui.title", "Features > Lose money on death");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<LoseMoneyOnDeath> getSearch() {
        return null;
    }

    @Override
    public LoseMoneyOnDeath[] getObjects() {
        // Passing a zero-length array lets toArray allocate an array of the right size, which is
        // empty when the registry holds no entries.
        return registry.getEntryList().toArray(new LoseMoneyOnDeath[0]);
    }

    private static final Phrase ENTRY_NAME = Phrase.create("LoseMoneyOnDeathListView.button.name", "Entry", Colors.GRAY);
    private static final Phrase BUTTON_LEFT_CLICK = Phrase.create("LoseMoneyOnDeathListView.button.lore.leftClick", "**Left Click** to **edit** drop", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase BUTTON_PRESS_Q = Phrase.create("LoseMoneyOnDeathListView.button.lore.pressQ", "**Press Q** to **delete**", Colors.GRAY, Colors.AQUA, Colors.RED);
    /**
     * The %chance% placeholder is filled in construct and the trailing % is a literal sign, so a
     * percentage of 25 reads "Chance of Drop: 25%".
     */
    private static final Phrase CHANCE_OF_DROP = Phrase.create("LoseMoneyOnDeathListView.button.lore.chanceOfDrop", "Chance of Drop: **%chance%**%", Colors.GRAY, Colors.YELLOW);
    private static final Phrase DROPPING = Phrase.create("LoseMoneyOnDeathListView.button.lore.dropping", "Dropping: %enabled%", Colors.GRAY);
    private static final Phrase NO_ENTRY = Phrase.create("LoseMoneyOnDeathListView.button.lore.noEntry", "None", Colors.RED);
    private static final Phrase WORLDS = Phrase.create("LoseMoneyOnDeathListView.button.lore.worlds", "Worlds", Colors.GRAY);
    private static final Phrase CURRENCIES = Phrase.create("LoseMoneyOnDeathListView.button.lore.currencies", "Currencies", Colors.GRAY);
    private static final Phrase ENABLED = Phrase.create("LoseMoneyOnDeathListView.button.lore.enabled", "enabled", Colors.GREEN);
    private static final Phrase DISABLED = Phrase.create("LoseMoneyOnDeathListView.button.lore.disabled", "disabled", Colors.RED);

    @Override
    public void construct(Button button, LoseMoneyOnDeath death) {
        button
                .material(XMaterial.COMMAND_BLOCK)
                .name(ENTRY_NAME.get())
                .lore(
                        BUTTON_LEFT_CLICK.get(),
                        BUTTON_PRESS_Q.get(),
                        "",
                        CHANCE_OF_DROP.get().replace("%chance%", String.valueOf(death.getPercentage())),
                        DROPPING.get().replace("%enabled%", death.isDropPhysically() ? ENABLED.get() : DISABLED.get()),
                        "",
                        WORLDS.get() + "\u00a77:"
                );

        // Each world name gets formatting-code prefixes and the list goes through LoreScroller
        // with the shared start time instead of being appended whole.
        button.item().appendLore(LoreScroller.scroller(death.getWorlds().stream().map(s -> "\u00a77- \u00a7e" + s).collect(Collectors.toList()), 3, start));

        // The scroller still runs on an empty list, so this extra "None" line is the only thing
        // shown under the header.
        if (death.getWorlds().isEmpty()) button.item().appendLore("\u00a77- " + NO_ENTRY.get());

        button.item().appendLore("", CURRENCIES.get() + "\u00a77:");

        button.item().appendLore(LoreScroller.scroller(death.getCurrencies().stream().map(currency -> "\u00a77- \u00a7e" + currency.getName()).collect(Collectors.toList()), 3, start));

        if (death.getCurrencies().isEmpty()) button.item().appendLore("\u00a77- " + NO_ENTRY.get());

        // Only LEFT and Q do anything; any other click type falls through both checks and is
        // ignored.
        button.action(type -> {
            if (type == ActionType.LEFT) {
                // OnDeathView is abstract, so an anonymous subclass supplies onBack, and
                // OnDeathListView.this makes it reopen this list instance.
                new OnDeathView(p, plugin, death) {
                    @Override
                    public void onBack() {
                        OnDeathListView.this.reopen();
                    }
                };
            }

            if (type == ActionType.Q) {
                death.remove();
            }
        });
    }

    private static final Phrase MODEL_NAME = Phrase.create("LoseMoneyOnDeathListView.model.name", "Create Entry");
    private static final Phrase MODEL_LORE = Phrase.create("LoseMoneyOnDeathListView.model.lore", "Click to **create** entry", Colors.GRAY, Colors.GREEN);

    @Override
    protected void construct(Model model) {
        // The parent layout is built first, then the anvil is added at the slot returned by
        // getRightOptionSlot.
        super.construct(model);

        model.button(getRightOptionSlot(), button -> {
            button
                    .material(XMaterial.ANVIL)
                    .name(Animation.wave(MODEL_NAME.get(), Colors.DarkCyan, Colors.Cyan))
                    .lore(MODEL_LORE.get());

            // Any click type creates the entry, and it is created before the editor opens, so it
            // stays in the registry even if the player goes straight back.
            button.action(type -> {
                LoseMoneyOnDeath death = registry.create();

                new OnDeathView(p, plugin, death) {
                    @Override
                    public void onBack() {
                        OnDeathListView.this.reopen();
                    }
                };
            });
        });
    }

}
