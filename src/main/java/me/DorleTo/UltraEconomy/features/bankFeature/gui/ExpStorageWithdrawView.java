/*
 * Lets a player choose how many experience points to take back out of a bank account's storage.
 * The limit is the account's stored points. The lore previews what stays stored. Confirming passes
 * the chosen count to onSelect, which subclasses implement.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.BankAccount;

import org.bukkit.entity.Player;

public abstract class ExpStorageWithdrawView extends ExpValueSelectorView {

    private final BankAccount bankAccount;

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("ExpPointsStorageWithdrawView.title.noValue", "Exp Storage > Withdraw Points");
    private static final Phrase GUI_TITLE_VALUE = Phrase.create("ExpStorageWithdrawView.title.value", "Exp Storage > %value%");

    private static final Phrase CONFIRM_LORE_CLICK = Phrase.create("ExpStorageWithdrawView.confirm.lore.click", "**Click** to select %value%", Colors.GRAY, Colors.AQUA);
    private static final Phrase CONFIRM_LORE_AFTER_DEPOSIT = Phrase.create("ExpStorageWithdrawView.confirm.lore.balanceAfterDeposit", "Exp Storage level after withdraw: ", Colors.GRAY);

    public ExpStorageWithdrawView(Player player, UltraEconomy economy, BankAccount bankAccount) {
        super(player, economy, bankAccount);

        this.bankAccount = bankAccount;
    }

    /**
     * Receives the selected point count from onConfirm; this view moves no experience itself.
     */
    public abstract void onSelect(int amount);

    @Override
    public String getTitle() {
        // A zero value means nothing is picked yet, so the title has no number.
        if(value == 0)
            return GUI_TITLE_NOVALUE.get();

        return GUI_TITLE_VALUE.get().replace("%value%",  "§d" + value + " Points");    }

    @Override
    public int getMaxValue() {
        // Read from the bank account on every call, so the limit follows the stored total each
        // time the view is built.
        return bankAccount.getExpPoints();
    }

    @Override
    public void onConfirm() {
        onSelect(value);
    }

    @Override
    public String[] getConfirmButtonLore() {
        // The second line shows the stored points left after the withdrawal. For example, 500
        // stored and 200 selected show 300.
        return new String[] {
                CONFIRM_LORE_CLICK.get().replace("%value%", "§d" + value),
                CONFIRM_LORE_AFTER_DEPOSIT.get() + " §d" + (getMaxValue() - value)
        };
    }
}
