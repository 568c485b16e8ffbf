/*
 * Pages through one bank account's money movements as paper buttons. getObjects fetches the
 * account's movements from the plugin and drops those with neither a balance change nor a fee.
 * getSearch matches an entry by the name of the account that took part in it. construct builds
 * each button's lore from the movement's type, date, amounts and age, and a click on the button
 * removes that movement. The class is declared abstract.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovement;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.item.XMaterial.PAPER;
import static me.DorleTo.UltraEconomy.base.visual.Colors.*;

public abstract class BankTransactionListView extends PageableGUI<BankAccountMovement> {

    /**
     * Used only to fetch the movement list; the list is rebuilt on every getObjects call rather
     * than cached.
     */
    private final UltraEconomy plugin;
    /**
     * Fixes both the title and which account's movements are listed.
     */
    private final BankAccount bankAccount;

    public BankTransactionListView(Player player, UltraEconomy plugin, BankAccount bankAccount) {
        super(player, plugin);
        this.plugin = plugin;
        this.bankAccount = bankAccount;
    }

    private static final Phrase GUI_TITLE = Phrase.create(
            "BankAccountMovementsView.gui.title",
            "%target% > Bank Transactions");

    @Override
    public String getTitle() {
        // The phrase can be translated, but the %target% placeholder must survive for the account
        // name to appear.
        return GUI_TITLE.get().replace("%target%", bankAccount.getName());
    }

    @Override
    public SearchFeature<BankAccountMovement> getSearch() {
        return new BasicSearch<BankAccountMovement>() {

            @Override
            public String[] getSearchableText(BankAccountMovement object) {
                // A movement with no interacting account contributes an empty array, so it has no
                // text for a search to match.
                return object.getInteractedPlayer().get()
                        .map(account -> new String[] { account.getName() })
                        .orElse(new String[0]);
            }
        };
    }

    @Override
    public BankAccountMovement[] getObjects() {
        // A movement is kept if either amount is non-zero. For example, balance 0 with fee 2.5 is
        // kept, while balance 0 with fee 0 is dropped. The comparison is an exact double
        // comparison.
        return plugin.getBankAccountMovements().bankAccount(bankAccount)
                .stream()
                .filter(trade ->
                    (trade.getEffectedBalance() != 0 ||
                    trade.getAdditionalFee() != 0)
                )
                .toArray(BankAccountMovement[]::new);
    }

    private static final Phrase GUI_LORE_REMOVE_TRADE = Phrase.create(
            "BankAccountMovementsView.gui.lore.removeMovement",
            "Click to **remove** Transaction",
            GRAY, RED);

    private static final Phrase GUI_LORE_INTERACTED_EMPLOYEE_NAME = Phrase.create(
            "BankAccountMovementsView.gui.lore.interactedEmployeeName",
            "Interacted Player: **%interactedPlayer%**",
            GRAY, AQUA);

    private static final Phrase GUI_LORE_EFFECTED_BALANCE = Phrase.create(
            "BankAccountMovementsView.gui.lore.effectedBalance",
            "Effected Balance", GRAY);

    private static final Phrase GUI_LORE_ADDITIONAL_FEES = Phrase.create(
            "BankAccountMovementsView.gui.lore.additionalFees",
            "Additional Fees", GRAY);

    private static final Phrase GUI_LORE_CREATED_AT = Phrase.create(
            "BankAccountMovementsView.gui.lore.createdAt",
            "Created At: **%createdAt%**", GRAY, WHITE);

    private static final Phrase GUI_LORE_TYPE = Phrase.create(
            "BankAccountMovementsView.gui.lore.type",
            "Type: **%type%**", GRAY, WHITE);

    private static final Phrase GUI_LORE_AGO_STRING = Phrase.create(
            "BankAccountMovementsView.gui.lore.agoString",
            "%time% ago",
            DARK_GRAY);

    private static final Phrase GUI_LORE_SERVER = Phrase.create(
            "BankAccountMovementsView.gui.lore.server",
            "Server: **%server%**", GRAY, WHITE);

    @Override
    public void construct(Button button, BankAccountMovement movement) {
        Optional<Account> interactedPlayer = movement.getInteractedPlayer().get();
        Optional<Currency> effectedCurrency = movement.getEffectedCurrency().get();
        double effectedBalance = movement.getEffectedBalance();
        // An entry with no interacting account is left as an unconfigured button. A currency is
        // required only when the balance changed; the fee line is skipped when none is set.
        if(!interactedPlayer.isPresent() || (effectedBalance != 0 && !effectedCurrency.isPresent())) {
            return;
        }
        // A zero balance would also get the red "- ", but the balance line is only shown for
        // non-zero amounts. The amount itself is printed as an absolute value, so -50 shows as "-
        // 50".
        String signString = effectedBalance > 0 ? GREEN + "+ " : RED + "- ";
        // The elapsed time is now minus the movement time, read as milliseconds, which assumes
        // getTime is an epoch-millisecond value.
        String timeString = Tools.getTimeString(System.currentTimeMillis() - movement.getTime(),TimeUnit.MILLISECONDS);

        button
                .material(PAPER)
                .name(Animation.wave(
                        movement.getMovementType().getTitle(),
                        GOLD, WHITE)    )
                .lore(
                        GUI_LORE_TYPE.get().replace("%type%", movement.getMovementType().getTitle()),
                        GUI_LORE_CREATED_AT.get().replace("%createdAt%", movement.getCreatedAtDate()),
                        GUI_LORE_INTERACTED_EMPLOYEE_NAME.get()
                                .replace("%interactedPlayer%", interactedPlayer.get().getName())
        );

        // Separates the three fixed lore lines from the amount block that follows.
        button.item().appendLore("");

        // The guard above guarantees a currency whenever the balance is non-zero, so the get()
        // here cannot fail.
        if(effectedBalance != 0)
            button
                .item()
                .appendLore(GUI_LORE_EFFECTED_BALANCE.get(),
                        signString + effectedCurrency.get().getFormat().format(Math.abs(effectedBalance)));

        // The second blank line is added only together with the balance block, so a fee-only entry
        // gets no double gap.
        if(effectedBalance != 0)
            button.item().appendLore("");

        // A fee-only movement may have no currency, because the guard only demands one when the
        // balance changed, so the currency is checked again here. Deposits and received balances
        // never show a fee line. The fee is printed as stored, without abs, behind a red minus.
        if(movement.getAdditionalFee() != 0 && effectedCurrency.isPresent()) {
            if (movement.getMovementType() != BankAccountMovementType.DEPOSITED_BALANCE
                    && movement.getMovementType() != BankAccountMovementType.RECEIVED_BALANCE) {
                button
                        .item()
                        .appendLore(GUI_LORE_ADDITIONAL_FEES.get(),
                                RED + "- " + effectedCurrency.get().getFormat().format(movement.getAdditionalFee()),
                                "");
            }
        }

        // Every shown entry ends with its age, a blank line and the remove hint.
        button
                .item()
                .appendLore(
                        GUI_LORE_AGO_STRING.get().replace("%time%", timeString),
                        "",
                        GUI_LORE_REMOVE_TRADE.get());

        // The click removes the movement right away, with no confirmation step. This view does not
        // refresh its own page here.
        button.action(t -> {
            movement.remove();
        });

    }
}
