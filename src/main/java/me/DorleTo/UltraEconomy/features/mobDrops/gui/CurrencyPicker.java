/*
 * Base menu that shows every currency, in order-id order, as a clickable button; subclasses supply
 * the title and decide what selecting a currency and going back do. The inventory size and the
 * back button's slot both follow the number of currencies.
 */
package me.DorleTo.UltraEconomy.features.mobDrops.gui;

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

    /**
     * Shared by all pickers; each currency's slot comes from its index and the total count.
     */
    private static final CurrencyLayout layout = new CurrencyLayout(14);

    private final UltraEconomy plugin;

    public CurrencyPicker(Player player, UltraEconomy plugin) {
        super(player, plugin);
        this.plugin = plugin;
    }

    public abstract void onBack();

    public abstract void onSelect(Currency currency);

    public abstract String getTitle();

    private static final Phrase BUTTON_LORE = Phrase.create("CurrencyPicker.construct.lore",
            "Click to **select**",
            Colors.GRAY, Colors.GREEN);

    @Override
    protected void construct(Model model) {
        model.setTitle(getTitle());

        CurrencyList currencies = plugin.getCurrencies().orderedByOrderId();

        // Up to six currencies use 36 slots and seven or more use 54; the two checks cover every
        // count exactly once.
        if(currencies.size() < 7) model.setSlots(36);
        if(currencies.size() > 6) model.setSlots(54);

        int amount = 0;

        for(Currency currency: currencies) {
            model.button(layout.getSlot(amount, currencies.size()), button -> {

                button
                        .material(currency.getIcon())
                        .name(Animation.wave(currency.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                        .lore(BUTTON_LORE.get());

                button.action(type -> onSelect(currency));
            });

            amount++;
        }

        // The back button sits at 32 in the 36-slot layout and at 50 in the 54-slot layout,
        // matching the size chosen above.
        model.button(currencies.size() < 7 ? 32: 50, button -> Common.BackButton(button, type -> onBack()));
    }
}
