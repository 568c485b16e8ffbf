/*
 * Adapts the currency amount picker to paying out of a bank account. getMaxValue caps the amount
 * at the balance plus any enabled overdraft limit, minus the payment fee, rounded to cents.
 * getConfirmButtonLore previews the fee, overdraft use and resulting balance, and confirming hands
 * the chosen value to the subclass's onSelect.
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

public abstract class BankBalancePaymentView extends CurrencyValueSelectorView {

    /**
     * Account whose balance in the selector's currency drives the maximum and the lore preview.
     */
    private final BankAccount bankAccount;

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("BankBalancePaymentView.title.noValue", "Bank Payment > Amount");
    private static final Phrase GUI_TITLE_VALUE = Phrase.create("BankBalancePaymentView.title.value", "Bank Payment > %value%");
    private static final Phrase CONFIRM_LORE_CLICK = Phrase.create("BankBalancePaymentView.confirm.lore.click", "**Click** to select %value%", Colors.GRAY, Colors.AQUA);
    private static final Phrase CONFIRM_LORE_AFTER_PAYMENT = Phrase.create("BankBalancePaymentView.confirm.lore.balanceAfterWithdraw", "Your Balance after the payment:", Colors.GRAY);
    private static final Phrase GUI_LORE_ADDITIONAL_FEES = Phrase.create("BankBalancePaymentView.lore.additionalFees", "Additional Fees", Colors.GRAY);
    private static final Phrase GUI_LORE_OVERDRAFT_AMOUNT_USAGE = Phrase.create("BankBalancePaymentView.lore.overdraftAmountUsage", "Overdraft Amount Usage", Colors.GRAY);

    public BankBalancePaymentView(Player player, UltraEconomy economy, BankAccount bankAccount, Currency currency) {
        super(player, economy, currency);
        this.bankAccount = bankAccount;
    }

    /**
     * Receives the confirmed amount; what is done with it is left to the subclass.
     */
    public abstract void onSelect(double value);

    @Override
    public String getTitle() {
        // A value of zero means nothing has been chosen yet, so the title shows "Amount" instead
        // of a formatted figure.
        if(value == 0) {
            return GUI_TITLE_NOVALUE.get();
        }
        return GUI_TITLE_VALUE.get().replace("%value%", currency.getFormat().formatNoColor(value));
    }

    @Override
    public double getMaxValue() {
        // Example: balance 100, overdraft enabled with limit 50, fee 2 for the current value gives
        // 150 - 2 = 148.00. BigDecimal.valueOf keeps the subtraction decimal before HALF_UP
        // rounding to two places. The fee used is the one for the currently selected value, not
        // for the maximum.
        return BigDecimal.valueOf(bankAccount.getBalance(this.currency) + (plugin.getBankFeatureRegistry().isOverdraftEnabled() ? plugin.getBankFeatureRegistry().getOverdraftLimit() : 0D))
                .subtract(BigDecimal.valueOf(BankAccountMovementType.PAID_BALANCE.getFee(value)))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    public void onConfirm() {
        onSelect(value);
    }

    @Override
    public String[] getConfirmButtonLore() {
        double fee = BankAccountMovementType.PAID_BALANCE.getFee(value);
        // 1 when overdraft is enabled and the value alone exceeds the balance, else 0; the fee is
        // not part of this test.
        int overdraftUsage = plugin.getBankFeatureRegistry().isOverdraftEnabled() && bankAccount.getBalance(currency) - value < 0D ? 1 : 0;

        List<String> list = new ArrayList<>();
        list.add(CONFIRM_LORE_CLICK.get().replace("%value%", currency.getFormat().format(value) + "§7").replace("%bankAccount%", bankAccount.getName()));
        list.add("");
        if(fee > 0D) {
            list.add(GUI_LORE_ADDITIONAL_FEES.get());
            list.add(Colors.RED + "- " + currency.getFormat().format(fee));
            list.add("");
            if(overdraftUsage != 0) {
                list.add(GUI_LORE_OVERDRAFT_AMOUNT_USAGE.get());
                // Shortfall including the fee: balance 40, value 50, fee 1 gives |40 - 51| = 11.
                list.add(Colors.RED + "- " + currency.getFormat().format(Math.abs(bankAccount.getBalance(this.currency) - (value + BankAccountMovementType.PAID_BALANCE.getFee(value)))));
                list.add("");
            }
        }
        list.add(CONFIRM_LORE_AFTER_PAYMENT.get());

        BigDecimal balance = BigDecimal.valueOf(bankAccount.getBalance(this.currency));
        BigDecimal valueDecimal = BigDecimal.valueOf(value);
        BigDecimal feeDecimal = BigDecimal.valueOf(fee);

        // Example: balance 100.00, value 30, fee 0.50 gives 69.50, rounded HALF_UP to two places
        // and shown after the red §c prefix.
        BigDecimal balanceAfter = balance.subtract(valueDecimal).subtract(feeDecimal).setScale(2, RoundingMode.HALF_UP);

        list.add("§c" + currency.getFormat().formatNoColor(balanceAfter.doubleValue()));

        return list.toArray(new String[0]);
    }
}
