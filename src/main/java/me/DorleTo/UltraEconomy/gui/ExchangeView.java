/*
 * Shows a 4-row exchange menu with two buttons: an emerald button at slot 12 for choosing the
 * currency to exchange from, and a back button at slot 32 that calls the subclass's onBack.
 */
package me.DorleTo.UltraEconomy.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class ExchangeView extends GUI {
    private final UltraEconomy plugin;
    private Currency fromCurrency;
    private Currency toCurrency;


    public ExchangeView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.plugin = plugin;
    }

    public abstract void onBack();

    @Override
    protected void construct(Model model) {
        model.setTitle("Exchange Currencies");
        model.setSlots(4 * 9);

        model.button(12, this::FromCurrencyButton);

        model.button(32, button -> Common.BackButton(button, type -> onBack()));
    }


    /**
     * Sets the emerald button's material and instruction lore; a click creates a CurrencyPicker
     * for the same player and plugin.
     */
    private void FromCurrencyButton(Button button){
        button.material(XMaterial.EMERALD)
                .lore("§bClick §7to select Currency",
                        "",
                        "§7Select currency which should be",
                        "§7exchanged in a other one");
        button.action(type -> {
            new CurrencyPicker(p, plugin) {
                @Override
                public void onBack() {

                }

                @Override
                public void onSelect(Currency currency) {

                }

                @Override
                public String getTitle() {
                    return null;
                }
            };
        });
    }
}
