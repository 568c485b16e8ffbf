/*
 * Lets a player choose how many experience points to move from themselves into a bank account's
 * storage. The limit is the player's current total experience. The lore previews the points the
 * player keeps. Confirming passes the chosen count to onSelect, which subclasses implement.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.util.Experience;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.BankAccount;

import org.bukkit.entity.Player;

public abstract class ExpStorageDepositView extends ExpValueSelectorView {

    private final BankAccount bankAccount;

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("ExpPointsStorageDepositView.title.noValue", "Exp Storage > Deposit Points");
    private static final Phrase GUI_TITLE_VALUE = Phrase.create("ExpStorageDepositView.title.value", "Exp Storage > %value%");

    private static final Phrase CONFIRM_LORE_CLICK = Phrase.create("ExpStorageDepositView.confirm.lore.click", "**Click** to select %value%", Colors.GRAY, Colors.AQUA);
    private static final Phrase CONFIRM_LORE_AFTER_DEPOSIT = Phrase.create("ExpPointsStorageDepositView.confirm.lore.balanceAfterDeposit", "Your Exp Points after deposit: ", Colors.GRAY);

    public ExpStorageDepositView(Player player, UltraEconomy economy, BankAccount bankAccount) {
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

        return GUI_TITLE_VALUE.get().replace("%value%",  "§d" + value+ " Points");
    }

    @Override
    public int getMaxValue() {
        // Total experience is cast down to an int, dropping any fraction, so the selector works in
        // whole points.
        return (int) Experience.getTotalExp(p);
    }

    @Override
    public void onConfirm() {
        onSelect(value);
    }

    @Override
    public String[] getConfirmButtonLore() {
        // The second line shows the points left after the deposit. For example, 300 total and 120
        // selected show 180.
        return new String[] {
                CONFIRM_LORE_CLICK.get().replace("%value%", "§d" + value),
                CONFIRM_LORE_AFTER_DEPOSIT.get() + " §d" + (getMaxValue() - value)
        };
    }
}
