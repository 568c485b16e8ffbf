/*
 * Lets a player choose an amount of a currency to deposit into a bank account, on top of the
 * shared currency value selector. The selected value drives the title and the confirm lore. The
 * limit is the on-hand balance minus the fee for that value. Confirming passes the value to
 * onSelect, which subclasses implement.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.math.BigDecimal;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.currency.CurrencyValueSelectorView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class DepositBankBalanceView extends CurrencyValueSelectorView {

    private final Account account;
    private final BankAccount bankAccount;

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("DepositBankBalance.title.noValue", "Deposit to %bankAccount% > Amount");
    private static final Phrase GUI_TITLE_VALUE = Phrase.create("DepositBankBalance.title.value", "Deposit %value% to %bankAccount%");
    private static final Phrase CONFIRM_LORE_CLICK = Phrase.create("DepositBankBalance.confirm.lore.click", "**Click** to deposit %value% to **%bankAccount%**", Colors.GRAY, Colors.AQUA, Colors.WHITE);
    private static final Phrase CONFIRM_LORE_AFTER_DEPOSIT = Phrase.create("DepositBankBalance.confirm.lore.balanceAfterDeposit", "Your Balance after the deposit:", Colors.GRAY);
    private static final Phrase GUI_LORE_ADDITIONAL_FEES = Phrase.create("DepositBankBalance.lore.additionalFees", "Additional Fees", Colors.GRAY);


    public DepositBankBalanceView(Player player, UltraEconomy economy, Currency currency, BankAccount bankAccount) {
        super(player, economy, currency);

        // Looked up once by the player's UUID. It is null when no account matches, and getMaxValue
        // reads it on every call.
        this.account = economy.getAccounts().uuid(player.getUniqueId()).orElse(null);
        this.bankAccount = bankAccount;
    }

    /**
     * Receives the selected amount from onConfirm; this view moves no money itself.
     */
    public abstract void onSelect(double amount);

    @Override
    public String getTitle() {
        // Until an amount is picked, the title names only the bank account.
        if(value == 0)
            return GUI_TITLE_NOVALUE.get().replace("%bankAccount%", bankAccount.getName());

        return GUI_TITLE_VALUE.get().replace("%value%", currency.getFormat().formatNoColor(value)).replace("%bankAccount%", bankAccount.getName());    }

    @Override
    public double getMaxValue() {
        // The fee is taken for the current value, so the limit moves as the value changes. For
        // example, 100 on hand and a fee of 2 give a limit of 98.
        return account.getBalance(currency).getOnHand() - BankAccountMovementType.DEPOSITED_BALANCE.getFee(value);
    }

    @Override
    public void onConfirm() {
        onSelect(value);
    }


    @Override
    public String[] getConfirmButtonLore() {
        double fee = BankAccountMovementType.DEPOSITED_BALANCE.getFee(value);
        // getMaxValue already subtracts the fee, so the result is on-hand minus fee minus value.
        // With 100 on hand, a fee of 2 and a value of 30, it is 68.
        BigDecimal decimal = BigDecimal.valueOf(getMaxValue()).subtract(BigDecimal.valueOf(value));

        // Only a positive fee adds the fee lines. The appended §7 turns the text after the colored
        // amount back to gray.
        if(fee > 0)
            return new String[] {
                    CONFIRM_LORE_CLICK.get()
                            .replace("%value%", currency.getFormat().format(value) + "§7")
                            .replace("%bankAccount%", bankAccount.getName()),
                    "",
                    GUI_LORE_ADDITIONAL_FEES.get(),
                    Colors.RED + "- " + currency.getFormat().format(fee),
                    "",
                    CONFIRM_LORE_AFTER_DEPOSIT.get(),
                    "§c" + currency.getFormat().formatNoColor(decimal.doubleValue())};

        // Layout without a fee: the click line, a spacer and the balance left after the deposit.
        return new String[] {
                CONFIRM_LORE_CLICK.get()
                        .replace("%value%", currency.getFormat().format(value))
                        .replace("%bankAccount%", bankAccount.getName()),
                "", CONFIRM_LORE_AFTER_DEPOSIT.get(),
                "§c" + currency.getFormat().formatNoColor(decimal.doubleValue())};
    }
}
