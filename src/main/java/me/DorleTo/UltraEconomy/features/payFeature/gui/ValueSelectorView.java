/*
 * Lets the paying player choose how much of one currency to send to a target account, building on
 * CurrencyValueSelectorView, which holds the current value and the currency. The title and the
 * confirm lore show the amount and the target. getMaxValue caps the choice at the payer's on-hand
 * balance. Confirming hands the value to the abstract onSelect.
 */
package me.DorleTo.UltraEconomy.features.payFeature.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.currency.CurrencyValueSelectorView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class ValueSelectorView extends CurrencyValueSelectorView {

    private final Account account;
    private final Account target;

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("ValueSelectorView.title.noValue", "Pay %target% > Select Amount");
    private static final Phrase GUI_TITLE_VALUE = Phrase.create("ValueSelectorView.title.value", "Pay %value% to %target%");
    private static final Phrase CONFIRM_LORE_CLICK = Phrase.create("ValueSelectorView.confirm.lore.click", "**Click** to pay %value% to **%target%**", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase CONFIRM_LORE_AFTER_PAYMENT = Phrase.create("ValueSelectorView.confirm.lore.balanceAfterPayment", "Your Balance after the payment:", Colors.GRAY);


    public ValueSelectorView(Player player, UltraEconomy plugin, Currency currency, Account target) {
        super(player, plugin, currency);
        // The payer's account is looked up once by UUID and is null if none exists. getMaxValue
        // and the confirm lore read it directly, so the player must have an account.
        this.account = plugin.getAccounts().uuid(player.getUniqueId()).orElse(null);
        this.target = target;
    }

    public abstract void onSelect(double value);

    @Override
    public String getTitle() {
        // A value of zero means nothing has been picked yet, so the title leaves out the amount.
        if (value == 0) {
            // title.noValue
            return GUI_TITLE_NOVALUE.get()
                    .replace("%target%", target.getName());
        }
        // title.value
        return GUI_TITLE_VALUE.get()
                .replace("%value%", currency.getFormat().formatNoColor(value))
                .replace("%target%", target.getName());
    }

    @Override
    public double getMaxValue() {
        // Only the on-hand part of the balance is payable, so it bounds what the selector allows.
        return account.getBalance(currency).getOnHand();
    }

    @Override
    public void onConfirm() {
        // Forwards the chosen value unchanged; the subclass carries out the payment.
        onSelect(value);
    }

    /**
     * The last lore line previews the remaining on-hand balance as max minus value, shown in red
     * through the section-sign color code. For example, 100 on hand with 30 chosen shows 70.
     */
    @Override
    public String[] getConfirmButtonLore() {
        // confirm.lore.click
        return new String[]{
                CONFIRM_LORE_CLICK.get()
                        .replace("%value%", currency.getFormat().format(value))
                        .replace("%target%", target.getName()),
                "",
                // confirm.lore.balanceAfterPayment
                CONFIRM_LORE_AFTER_PAYMENT.get(),
                "\u00a7c" + currency.getFormat().formatNoColor(getMaxValue() - value)
        };
    }
}
