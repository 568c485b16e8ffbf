/*
 * Lets the player change the display order of currencies by grabbing one entry and then clicking
 * another to swap their order numbers. The constructor first renumbers all currencies. construct
 * then lays out the same grid as the currency list, with only a back button added. The selected
 * field carries the grabbed currency between clicks, and CurrencyButton reads it to choose each
 * entry's lore and enchantment.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.List;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;

public abstract class CurrencyReorderView extends GUI {

    private static final CurrencyLayout layout = new CurrencyLayout(14);

    private final UltraEconomy plugin;
    /**
     * Null while nothing is grabbed. A first click sets it, and the next click clears it, whether
     * that click swaps or deselects.
     */
    private Currency selected;

    public CurrencyReorderView(Player player, UltraEconomy plugin) {
        super(player, plugin);
        this.plugin = plugin;

        // Renumbers every currency to 1..n in its current order, so ids like 2, 5, 9 become 1, 2,
        // 3. Swaps then exchange distinct, contiguous numbers. This loop calls issueSync for
        // every currency whose number changed; swapped pairs are synced below.
        int i = 1;
        for (Currency currency : plugin.getCurrencies().orderedByOrderId()) {
            if (currency.getOrderNumber() != i) {
                currency.setOrderNumber(i);
                currency.issueSync();
            }
            i++;
        }
    }

    /**
     * Called when the back button is clicked.
     */
    public abstract void onBack();

    private static final Phrase GUI_TITLE = create("CurrencyReorderView.gui.title", "Currency > Reorder");

    @Override
    protected void construct(Model model) {
        model.setTitle(GUI_TITLE.get());

        List<Currency> currencies = plugin.getCurrencies().orderedByOrderId();

        // Same sizing and back-button slots as the currency list: 36 slots for up to 6 currencies,
        // 54 from 7 on.
        if (currencies.size() < 7)
            model.setSlots(36);

        if (currencies.size() > 6)
            model.setSlots(54);

        int i = 0;

        for (Currency currency : currencies) {
            model.button(layout.getSlot(i, currencies.size()), button -> CurrencyButton(button, currency));
            i++;
        }

        model.button(currencies.size() < 7 ? 32 : 50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase ENTRY_DESELECT_ACTION = create("CurrencyReorderView.entry.deselectAction",
            "**Left Click** to **deselect** this Currency",
            Colors.GRAY, Colors.AQUA, Colors.RED);

    private static final Phrase ENTRY_SWAP_ACTION = create("CurrencyReorderView.entry.swapAction",
            "**Left Click** to swap with **%currencyName%**",
            Colors.GRAY, Colors.AQUA, Colors.YELLOW);

    private static final Phrase ENTRY_GRAB_ACTION = create("CurrencyReorderView.entry.grabAction",
            "**Left Click** to **grab** this Currency",
            Colors.GRAY, Colors.AQUA, Colors.GREEN);

    public void CurrencyButton(Button button, Currency currency) {
        button.material(currency.getIcon(), currency.getModelId()).name("§e§l" + currency.getName());

        // There are three lore states. The grabbed entry gets a deselect hint and is enchanted
        // with Luck. Every other entry gets a swap hint naming the grabbed currency, placed at the
        // top of its lore. With nothing grabbed, each entry gets a grab hint.
        if (selected != null) {

            if (selected.equals(currency)) {
                button.item().appendLore(ENTRY_DESELECT_ACTION.get());
                button.item().addEnchantment(Enchantment.LUCK, 1);
            } else {
                button.item().appendLoreBeginning(
                                ENTRY_SWAP_ACTION.get().replace("%currencyName%", selected.getName()),
                                "");
            }

        } else {
            button.item().appendLoreBeginning(ENTRY_GRAB_ACTION.get(), "");
        }

        button.action(type -> {
            // Example: with A (order 2) grabbed, clicking C (order 4) gives A order 4 and C order
            // 2, and both are synced. Clicking A again only clears the selection.
            if (selected != null) {
                if (!selected.equals(currency)) {
                    // Saved before overwriting, since selected's number is replaced on the next
                    // line.
                    int orderNumber = selected.getOrderNumber();
                    selected.setOrderNumber(currency.getOrderNumber());
                    currency.setOrderNumber(orderNumber);
                    selected.issueSync();
                    currency.issueSync();
                }

                selected = null;
            } else {
                selected = currency;
            }
        });
    }
}
