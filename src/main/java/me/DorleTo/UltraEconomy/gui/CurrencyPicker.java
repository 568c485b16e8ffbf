/*
 * Shows enabled currencies as buttons and passes the clicked one to the subclass through onSelect;
 * subclasses also supply the title and the back action.
 */
package me.DorleTo.UltraEconomy.gui;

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

public abstract class CurrencyPicker extends GUI {

    private final static CurrencyLayout layout = new CurrencyLayout(14);

    private final UltraEconomy plugin;

    public CurrencyPicker(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.plugin = plugin;
    }

    public abstract void onBack();

    public abstract void onSelect(Currency currency);

    public abstract String getTitle();

    private static final Phrase BUTTON_LORE = Phrase.create("CurrencyPicker.construct.lore", "Click to **select**", Colors.GRAY, Colors.GREEN);

    @Override
    protected void construct(Model model) {
        model.setTitle(getTitle());

        CurrencyList currencies = plugin.getCurrencies().orderedByOrderId();

        // Six or fewer currencies give four rows (36 slots), and seven or more give six rows (54).
        // This count includes disabled currencies, because the filter is applied only in the loop
        // below.
        if(currencies.size() < 7)
            model.setSlots(36);

        if(currencies.size() > 6)
            model.setSlots(54);

        int index = 0;
        for (Currency currency : currencies.stream().filter(Currency::isEnabled).toArray(Currency[]::new)) {
            model.button(layout.getSlot(index, currencies.size()), button -> {
                button.material(currency.getIcon(), currency.getModelId())
                        .name(Animation.wave(currency.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                        .lore(BUTTON_LORE.get())
                        .setDamage(currency.getDamage());

                // Any click type selects, since no action type is checked.
                button.action(event -> onSelect(currency));
            });

            index++;
        }

        // The back button sits in the bottom row of either size: slot 32 of 36, or slot 50 of 54.
        model.button(currencies.size() < 7 ? 32 : 50, button ->
                Common.BackButton(button, t -> onBack())
        );
    }

}
