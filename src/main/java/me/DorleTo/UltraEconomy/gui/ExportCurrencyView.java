/*
 * Lets a player withdraw part of a currency's on-hand balance as a physical item, built on the
 * inherited amount-selector view, whose selected amount is the inherited value field. The upper
 * bound and the lore previews read the supplied Balance, showing the amount and the balance left
 * after moving. On confirm it checks the amount and tests on a scratch inventory that the item
 * fits. It then fires an account remove-balance event when the player has an account, deducts the
 * balance, gives the item and returns through onBack.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.Map;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountRemoveBalanceEvent;
import me.DorleTo.UltraEconomy.gui.currency.CurrencyValueSelectorView;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public abstract class ExportCurrencyView extends CurrencyValueSelectorView {

    /**
     * The balance the item is taken from; it is read again on every preview, so the lore reflects
     * its current on-hand amount.
     */
    private final Balance balance;

    public ExportCurrencyView(Player p, UltraEconomy plugin, Currency currency, Balance balance) {
        super(p, plugin, currency);
        this.balance = balance;
    }

    private static final Phrase ADD_REMOVE_BUTTON_LORE_1 = Phrase.create("ExportCurrencyView.addRemoveButtonLore.1", "**%value%** will be moved in your Inventory", Colors.GRAY, Colors.GREEN);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_2 = Phrase.create("ExportCurrencyView.addRemoveButtonLore.2", "After moving, your balance is **%balance%**", Colors.GRAY, Colors.RED);


    @Override
    public void AddRemoveButton(Button button, boolean plus, double addValue) {
        // The parent builds the button first; the two preview lines are appended after its own
        // lore.
        super.AddRemoveButton(button, plus, addValue);

        // The previews use the currently selected value, not value plus addValue: with 100 on hand
        // and 30 selected, they show 30 moved and 70 left.
        button.item().appendLore("",
                ADD_REMOVE_BUTTON_LORE_1.get().replace("%value%", currency.getFormat().formatNoColor(value)),
                "",
                ADD_REMOVE_BUTTON_LORE_2.get().replace("%balance%", currency.getFormat().formatNoColor(balance.getOnHand() - value))
        );
    }

    private static final Phrase TITLE = Phrase.create("ExportCurrencyView.title", "Move %balance% to Inventory");
    @Override
    public String getTitle() {
        return TITLE.get().replace("%balance%", currency.getFormat().formatNoColor(value));
    }

    @Override
    public double getMaxValue() {
        // The whole on-hand amount is reported as the largest amount that can be selected.
        return balance.getOnHand();
    }


    private static final Phrase ON_CONFIRM_NOT_ENOUGH_SPACE = Phrase.create("ExportCurrencyView.onConfirm.notEnoughSpace", "You don´t have enough Space in your Inventory", Colors.RED);
    private static final Phrase ON_CONFIRM_NOT_ENOUGH_BALANCE = Phrase.create("ExportCurrencyView.onConfirm.notEnoughBalance", "You don´t have enough in your balance", Colors.RED);
    @Override
    public void onConfirm() {
        // Both guards return without a message or any change: with 40 on hand and 50 selected, or
        // with 0 selected, nothing happens.
        if (balance.getOnHand() < value) return;
        if (value <= 0) return;

        // Simulate adding the item on a copy of the player's inventory to check for space
        Inventory inventory = Bukkit.createInventory(null, 36, "Ultra Economy Copy Inventory");
        // Slots 0 to 35 are the hotbar and main storage of a player inventory; copying them lets
        // addItem run without touching the player's real items.
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, p.getInventory().getItem(i));
        }
        Map<Integer, ItemStack> resultAmount = inventory.addItem(CurrencyItemFactory.newItem(currency, value));
        // addItem returns the leftovers that did not fit, so any non-zero total means the item
        // would not fit entirely; the balance stays untouched and the view goes back.
        if (resultAmount.values().stream().mapToInt(ItemStack::getAmount).sum() != 0) {
            p.sendMessage(plugin.getPrefix() + ON_CONFIRM_NOT_ENOUGH_SPACE.get());

            onBack();
            return;
        }

        // Read before the deduction so the event carries the before and after figures, for example
        // 100 and 70 when 30 is moved.
        double currentBalance = balance.getOnHand();
        if (plugin.getAccounts().uuid(p.getUniqueId()).isPresent()) {
            final Account account = plugin.getAccounts().uuid(p.getUniqueId()).get();

            AccountRemoveBalanceEvent event = new AccountRemoveBalanceEvent(account, currency, value, currentBalance, currentBalance - value);
            event.call(plugin, event);
        }

        // Deduction and delivery happen whether or not an account was found, and nothing is read
        // back from the event first; the item is built again the same way as in the space check.
        balance.removeHand(value);
        p.getInventory().addItem(
                CurrencyItemFactory.newItem(currency, value)
        );

        onBack();
    }

    private static final Phrase CONFIRMATION_BUTTON_LORE_1 = Phrase.create("ExportCurrencyView.confirmationButtonLore.1", "Click to move **move** to Inventory", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CONFIRMATION_BUTTON_LORE_2 = Phrase.create("ExportCurrencyView.confirmationButtonLore.2", "**%balance%** will be moved to your Inventory", Colors.GRAY, Colors.GREEN);
    private static final Phrase CONFIRMATION_BUTTON_LORE_3 = Phrase.create("ExportCurrencyView.confirmationButtonLore.3", "Your balance afterwards is **%balance%**", Colors.GRAY, Colors.RED);

    @Override
    public String[] getConfirmButtonLore() {
        return new String[]{
                CONFIRMATION_BUTTON_LORE_1.get(),
                "",
                CONFIRMATION_BUTTON_LORE_2.get().replace("%balance%", currency.getFormat().formatNoColor(value)),
                CONFIRMATION_BUTTON_LORE_3.get().replace("%balance%", currency.getFormat().formatNoColor(balance.getOnHand() - value))
        };
    }
}
