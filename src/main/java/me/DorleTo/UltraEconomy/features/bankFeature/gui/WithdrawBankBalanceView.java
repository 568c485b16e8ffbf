/*
 * Builds the amount picker for withdrawing one currency from a bank account, on top of the generic
 * currency value selector that holds the chosen value. The title, the upper limit and the confirm
 * button lore are all computed from the current value, the account balance and the registry's
 * overdraft settings. Confirming hands the value to the subclass through onSelect.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.currency.CurrencyValueSelectorView;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class WithdrawBankBalanceView extends CurrencyValueSelectorView {

    /**
     * Account whose name fills the title and lore, and whose balance in this view's currency sets
     * the limit and the remaining-balance line.
     */
    private final BankAccount bankAccount;

    public WithdrawBankBalanceView(Player p, UltraEconomy plugin, Currency currency, BankAccount bankAccount) {
        super(p, plugin, currency);

        this.bankAccount = bankAccount;
    }

    /**
     * Receives the value unchanged from onConfirm; what the withdrawal actually does is left to
     * the subclass.
     */
    public abstract void onSelect(double amount);

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("WithdrawBankBalance.title.noValue", "Withdraw from %bankAccount% > Amount");

    private static final Phrase GUI_TITLE_VALUE = Phrase.create("WithdrawBankBalance.title.value", "Withdraw %value% from %bankAccount%");

    @Override
    public String getTitle() {
        // Zero means no amount has been picked yet, so the title leaves out the value placeholder.
        if (value == 0) {
            return GUI_TITLE_NOVALUE
                    .get().replace("%bankAccount%", bankAccount.getName());
        } else {
            return GUI_TITLE_VALUE
                    .get()
                    .replace("%value%", currency.getFormat().formatNoColor(value))
                    .replace("%bankAccount%", bankAccount.getName());
        }
    }

    @Override
    public double getMaxValue() {
        // The limit is balance plus the overdraft limit (only when overdraft is enabled), minus
        // the fee for the currently selected value, so the limit moves as the value changes; e.g.
        // balance 500, overdraft 200, fee 5 gives 695.
        return bankAccount.getBalance(currency) + (plugin.getBankFeatureRegistry().isOverdraftEnabled() ? plugin.getBankFeatureRegistry().getOverdraftLimit() : 0) - BankAccountMovementType.WITHDREW_BALANCE.getFee(value);
    }

    @Override
    public void onConfirm() {
        onSelect(value);
    }

    private static final Phrase CONFIRM_LORE_CLICK = Phrase.create(
        "WithdrawBankBalance.confirm.lore.click",
        "**Click** to withdraw %value% from **%bankAccount%**",
        Colors.GRAY, Colors.AQUA, Colors.WHITE
    );

    private static final Phrase CONFIRM_LORE_AFTER_WITHDRAW = Phrase.create(
        "WithdrawBankBalance.confirm.lore.balanceAfterWithdraw",
        "Your Balance after the withdraw:",
        Colors.GRAY
    );

    private static final Phrase GUI_LORE_ADDITIONAL_FEES = Phrase.create(
        "WithdrawBankBalance.lore.additionalFees",
        "Additional Fees",
        Colors.GRAY
    );

    private static final Phrase GUI_LORE_OVERDRAFT_AMOUNT_USAGE = Phrase.create(
        "WithdrawBankBalance.lore.overdraftAmountUsage",
        "Overdraft Amount Usage",
        Colors.GRAY
    );

    @Override
    public String[] getConfirmButtonLore() {
        double fee = BankAccountMovementType.WITHDREW_BALANCE.getFee(value);

        // Overdraft counts as used when the balance minus the value alone goes below zero; the fee
        // is not part of this test.
        boolean overdraftUsed = plugin.getBankFeatureRegistry().isOverdraftEnabled() && (bankAccount.getBalance(currency) - value) < 0;

        List<String> list = new ArrayList<>();

        // The trailing section-sign code switches back to gray after the formatted amount, so the
        // account name part keeps the phrase's colours.
        list.add(CONFIRM_LORE_CLICK.get().replace("%value%", currency.getFormat().format(value) + "\u00A77").replace("%bankAccount%", bankAccount.getName()));

        list.add("");

        if (fee > 0) {
            list.add(GUI_LORE_ADDITIONAL_FEES.get());
            list.add(Colors.RED + "- " + currency.getFormat().format(fee));
            list.add("");


            // This block sits inside the fee check, so the overdraft line appears only when a fee
            // is charged.
            if (overdraftUsed) {
                list.add(GUI_LORE_OVERDRAFT_AMOUNT_USAGE.get());
                // Shows how far below zero the withdrawal plus its fee reaches; e.g. balance 50,
                // value 80, fee 2 gives |50 - 82| = 32.
                list.add(Colors.RED + "- " + currency.getFormat().format(Math.abs(bankAccount.getBalance(currency) - (value + BankAccountMovementType.WITHDREW_BALANCE.getFee(value)))));
                list.add("");
            }
        }

        list.add(CONFIRM_LORE_AFTER_WITHDRAW.get());
        BigDecimal balanceDecimal = BigDecimal.valueOf(bankAccount.getBalance(currency));
        BigDecimal valueDecimal = BigDecimal.valueOf(value);
        BigDecimal feeDecimal = BigDecimal.valueOf(fee);
        // BigDecimal keeps the subtraction exact before rounding half-up to two places; e.g. 100 -
        // 25.5 - 0.255 = 74.245, shown as 74.25.
        BigDecimal remainingDecimal = balanceDecimal.subtract(valueDecimal).subtract(feeDecimal).setScale(2, RoundingMode.HALF_UP);
        list.add("\u00A7c" + currency.getFormat().formatNoColor(remainingDecimal.doubleValue()));

        return list.toArray(new String[0]);
    }
}
