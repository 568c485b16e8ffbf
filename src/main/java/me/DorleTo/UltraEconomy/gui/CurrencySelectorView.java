/*
 * Builds a chest menu of the plugin's enabled currencies, in order-id order, where each currency
 * is a toggle for membership in the set passed to the constructor. Each button's lore and click
 * action are fixed by whether the set held that currency when the menu was built. A click adds the
 * currency to that shared set or removes it. The back button passes the same set, with any
 * changes, to the subclass's onBack.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.Objects;
import java.util.Set;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;

import org.bukkit.entity.Player;

public abstract class CurrencySelectorView extends GUI {

    private final UltraEconomy plugin;
    private final Set<Currency> currenciesSet;
    private static final CurrencyLayout layout = new CurrencyLayout(14);

    public CurrencySelectorView(Player p, UltraEconomy plugin, Set<Currency> currenciesSet) {
        super(p, plugin);
        this.plugin = plugin;
        this.currenciesSet = currenciesSet;
    }

    /**
     * Receives the very set given to the constructor, so the caller sees every toggle made in this
     * menu.
     */
    public abstract void onBack(Set<Currency> currencies);


    private static final Phrase GUI_TITLE = Phrase.create("CurrencySelectorView.title", "Currencies > Select Currency");
    private static final Phrase BUTTON_LORE_TOGGLE = Phrase.create("CurrencySelectorView.button.lore.toggle", "Click to", Colors.GRAY);
    private static final Phrase BUTTON_LORE_TOGGLE_SELECTED = Phrase.create("CurrencySelectorView.button.lore.toggle.selected", "deselect", Colors.RED);
    private static final Phrase BUTTON_LORE_TOGGLE_DESELECTED = Phrase.create("CurrencySelectorView.button.lore.toggle.deselected", "select", Colors.GREEN);

    protected void construct(Model model) {
        model.setTitle(GUI_TITLE.get());

        CurrencyList list = plugin.getCurrencies().orderedByOrderId();

        // The row count is decided from the full ordered list, before null and disabled entries
        // are dropped. Five currencies give 4 rows (36 slots), while eight give 6 rows (54 slots)
        // even if only six of them are enabled.
        if (list.size() < 7) {
            model.setSlots(4 * 9);
        }

        if (list.size() > 6) {
            model.setSlots(6 * 9);
        }

        int index = 0;
        for (Currency currency : list.stream().filter(Objects::nonNull).filter(Currency::isEnabled).toArray(Currency[]::new)) {
            // Captured once per build, so the lore text and the toggle direction both match the
            // set's state at that moment rather than at click time.
            boolean contains = currenciesSet.contains(currency);

            // The slot comes from the shared layout, using this currency's position among the
            // shown currencies and the size of the whole unfiltered list.
            model.button(layout.getSlot(index, list.size()), button -> {
                button
                        .material(currency.getIcon(), currency.getModelId())
                        .name(Animation.wave(currency.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                        .lore(BUTTON_LORE_TOGGLE.get() + " " + (contains ? BUTTON_LORE_TOGGLE_SELECTED.get() : BUTTON_LORE_TOGGLE_DESELECTED.get()))
                        .setDamage(currency.getDamage());
                button.action(type -> {
                    if (contains) {
                        currenciesSet.remove(currency);
                    } else {
                        currenciesSet.add(currency);
                    }

                });
            });

            index++;
        }

        // The back button sits at slot 32 or 50, using the same size threshold as the row count,
        // so it lands in the bottom row of either menu size (slots 27-35 or 45-53).
        model.button(list.size() < 7 ? 32 : 50, button -> Common.BackButton(button, type -> onBack(currenciesSet)));
    }
}
