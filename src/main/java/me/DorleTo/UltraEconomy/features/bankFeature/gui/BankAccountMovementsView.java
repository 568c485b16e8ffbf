/*
 * Pages through the movements recorded for one bank account, one button per movement. getObjects
 * asks the plugin's movement store for this account's entries, and construct turns each entry into
 * an icon with an animated title, conditional lore and a click action that removes the movement.
 * The held account also fills the title placeholder.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovement;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class BankAccountMovementsView extends PageableGUI<BankAccountMovement> {
    private final UltraEconomy plugin;
    /**
     * Scopes both the title and the list of movements shown.
     */
    private final BankAccount bankAccount;

    public BankAccountMovementsView(Player p, UltraEconomy plugin, BankAccount bankAccount) {
        super(p, plugin);
        this.plugin = plugin;
        this.bankAccount = bankAccount;
    }

    private static final Phrase GUI_TITLE = Phrase.create("BankAccountMovementsView.gui.title", "%target% > Account Movements");

    @Override
    public String getTitle() {
        // With the default phrase, an account named Savings gives "Savings > Account Movements".
        return GUI_TITLE.get().replace("%target%", this.bankAccount.getName());
    }

    @Override
    public SearchFeature<BankAccountMovement> getSearch() {
        return null;
    }

    @Override
    public BankAccountMovement[] getObjects() {
        // The filtered collection from the plugin is copied into an array for the pager to page
        // over.
        return plugin.getBankAccountMovements().bankAccount(this.bankAccount).toArray(new BankAccountMovement[0]);
    }

    private static final Phrase GUI_LORE_REMOVE_TRADE = Phrase.create("BankAccountMovementsView.gui.lore.removeMovement", "Click to **remove** Movement", Colors.GRAY, Colors.RED);
    private static final Phrase GUI_LORE_INTERACTED_EMPLOYEE_NAME = Phrase.create("BankAccountMovementsView.gui.lore.interactedEmployeeName", "Interacted Employee: **%employeeName%**", Colors.GRAY, Colors.AQUA);
    private static final Phrase GUI_LORE_EFFECTED_BALANCE = Phrase.create("BankAccountMovementsView.gui.lore.effectedBalance", "Effected Balance: %balance%", Colors.GRAY);
    private static final Phrase GUI_LORE_ADDITIONAL_FEES = Phrase.create("BankAccountMovementsView.gui.lore.additionalFees", "Additional Fees: %additionalFees%", Colors.GRAY);
    private static final Phrase GUI_LORE_CREATED_AT = Phrase.create("BankAccountMovementsView.gui.lore.createdAt", "Created At: **%createdAt%**", Colors.GRAY, Colors.WHITE);

    @Override
    public void construct(Button button, BankAccountMovement bankAccountMovement) {
        // Both optionals are unwrapped with get(). The interacted account must always be present,
        // and the currency must be present whenever the balance or fee is nonzero, or get() throws
        // NoSuchElementException.
        Optional<Account> interactedAccount = bankAccountMovement.getInteractedPlayer().get();
        Optional<Currency> effectedCurrency = bankAccountMovement.getEffectedCurrency().get();

        button.material(bankAccountMovement.getMovementType().getIcon())
                .name(Animation.wave(bankAccountMovement.getMovementType().getTitle(), Colors.GOLD, Colors.WHITE));

        // lore() starts the lore and every later line is appended. With a nonzero balance and a
        // nonzero fee, the order is employee, balance, fees, created-at, blank, remove. With both
        // zero, only employee, created-at, blank and remove remain.
        if (bankAccountMovement.getEffectedBalance() != 0) {
            button.item().lore(
                GUI_LORE_INTERACTED_EMPLOYEE_NAME.get().replace("%employeeName%", interactedAccount.get().getName()),
                GUI_LORE_EFFECTED_BALANCE.get().replace("%balance%", effectedCurrency.get().getFormat().format(bankAccountMovement.getEffectedBalance()))
            );
        } else {
            button.item().lore(
                GUI_LORE_INTERACTED_EMPLOYEE_NAME.get().replace("%employeeName%", interactedAccount.get().getName())
            );
        }

        // A zero fee adds no line, so the currency is only needed here when a fee exists.
        if (bankAccountMovement.getAdditionalFee() != 0) {
            button.item().appendLore(
                GUI_LORE_ADDITIONAL_FEES.get().replace("%additionalFees%", effectedCurrency.get().getFormat().format(bankAccountMovement.getAdditionalFee()))
            );
        }

        button.item().appendLore(
            GUI_LORE_CREATED_AT.get().replace("%createdAt%", bankAccountMovement.getCreatedAtDate()),
            "",
            GUI_LORE_REMOVE_TRADE.get()
        );

        // A click calls remove() on this movement.
        button.action(getActionFunc -> bankAccountMovement.remove());
    }
}
