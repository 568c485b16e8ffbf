/*
 * Lets a player reorder currencies by swapping two at a time. The first click grabs a currency, a
 * click on another currency swaps their order numbers and syncs all currencies, and a second click
 * on the grabbed one drops it. The constructor first renumbers every currency 1..n in the current
 * order-id order. The selected field carries the grab from one click to the next, and the lore of
 * each button reflects it.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.util.List;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XEnchantment;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class CurrencyReorderView extends GUI {

    private final static CurrencyLayout layout = new CurrencyLayout(14);

    private final UltraEconomy plugin;
    /**
     * Null means nothing is grabbed; otherwise it holds the currency picked by the previous click.
     */
    private Currency selected;

    public CurrencyReorderView(Player player, UltraEconomy plugin) {
        super(player, plugin);

        this.plugin = plugin;

        // After this loop three currencies get the numbers 1, 2 and 3 in their existing order, so
        // swaps start from consecutive numbers.
        int orderNumber = 1;
        for(Currency currency : plugin.getCurrencies().orderedByOrderId()){
            currency.setOrderNumber(orderNumber);

            orderNumber++;
        }
    }

    public abstract void onBack();

    private static final Phrase GUI_TITLE = Phrase.create("CurrencyReorderView.gui.title", "Currency > Reorder");
    @Override
    protected void construct(Model model) {
        model.setTitle(GUI_TITLE.get());

        List<Currency> currencies = plugin.getCurrencies().orderedByOrderId();

        // Uses the same 36/54-slot sizing and back-button slots as the currency list.
        if(currencies.size() < 7)
            model.setSlots(36);

        if(currencies.size() > 6){
            model.setSlots(54);
        }

        int i = 0;
        for(Currency currency : currencies) {
            model.button(layout.getSlot(i, currencies.size()), button -> CurrencyButton(button, currency));
            i++;
        }

        model.button(currencies.size() < 7 ? 32 : 50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase ENTRY_DESELECT_ACTION = Phrase.create("CurrencyReorderView.entry.deselectAction", "**Left Click** to **deselect** this Currency", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase ENTRY_SWAP_ACTION = Phrase.create("CurrencyReorderView.entry.swapAction", "**Left Click** to swap with **%currencyName%**", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase ENTRY_GRAB_ACTION = Phrase.create("CurrencyReorderView.entry.grabAction", "**Left Click** to **grab** this Currency", Colors.GRAY, Colors.AQUA, Colors.GREEN);

    public void CurrencyButton(Button button, Currency currency) {
        button.material(currency.getIcon(), currency.getModelId())
                .name("§e§l" + currency.getName());

        // There are three lore states: the grabbed currency itself (deselect, enchant glow), other
        // currencies while one is grabbed (swap with it), and every currency when none is grabbed
        // (grab).
        if(selected != null) {
            if(selected.equals(currency)){
                button.item().appendLore(ENTRY_DESELECT_ACTION.get());
                button.item().addEnchantment(XEnchantment.LUCK_OF_THE_SEA.getEnchant(), 1);
            } else {
                button.item().appendLoreBeginning(ENTRY_SWAP_ACTION.get().replace("%currencyName%", selected.getName()), "");
            }
        }else{
            button.item().appendLoreBeginning(ENTRY_GRAB_ACTION.get(), "");
        }

        button.action(type -> {
            if(selected != null){
                if(!selected.equals(currency)){
                    // For example, if the grabbed currency has 2 and the clicked one has 5, the
                    // grabbed one gets 5 and the clicked one gets 2.
                    int number = selected.getOrderNumber();
                    selected.setOrderNumber(currency.getOrderNumber());
                    currency.setOrderNumber(number);

                    // Every currency is synced, since the constructor renumbered them all.
                    for(Currency other : plugin.getCurrencies().orderedByOrderId()){
                        other.issueSync();
                    }
                }

                // Cleared both after a swap and when the grabbed currency is clicked again.
                selected = null;
            }else{
                selected = currency;
            }
        });
    }

}
