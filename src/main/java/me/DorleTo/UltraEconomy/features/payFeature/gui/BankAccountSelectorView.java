/*
 * Shows a pageable, searchable menu of bank accounts the viewing player does not own, and hands
 * the clicked account to a subclass. PageableGUI calls getObjects for the entries and getSearch to
 * match them by name. It calls construct once per entry to build that entry's button. Each
 * button's click calls the abstract select with the button's account, so the subclass decides what
 * choosing an account does.
 */
package me.DorleTo.UltraEconomy.features.payFeature.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.BankAccount;

import org.bukkit.entity.Player;

public abstract class BankAccountSelectorView extends PageableGUI<BankAccount> {

    private final Player p;
    private final UltraEconomy plugin;

    private static final Phrase GUI_TITLE = Phrase.create("BankAccountSelectorView.title", "Select Bank Account");
    private static final Phrase GUI_LORE = Phrase.create("BankAccountSelectorView.lore", "Click to **select** Bank Account", Colors.GRAY, Colors.GREEN);

    public BankAccountSelectorView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
    }

    public abstract void select(BankAccount bankAccount);

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<BankAccount> getSearch() {
        return new BasicSearch<BankAccount>() {
            @Override
            public String[] getSearchableText(BankAccount bankAccount) {
                return new String[]{bankAccount.getName()};
            }
        };
    }

    @Override
    public BankAccount[] getObjects() {
        // Accounts whose owner UUID equals the viewer's are dropped, so a player cannot pick their
        // own bank account. Each call builds a fresh array from the plugin's current accounts.
        return plugin.getBankAccounts().stream().filter(bankAccount -> !bankAccount.getOwner().getUuid().equals(p.getUniqueId())).toArray(BankAccount[]::new);
    }

    @Override
    public void construct(Button button, BankAccount bankAccount) {
        // An account without an icon shows as a gold nugget, and its name is drawn with a gold,
        // yellow and white wave animation.
        button.material(bankAccount.getIcon().orElse(XMaterial.GOLD_NUGGET))
                .name(Animation.wave(bankAccount.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .appendLore(GUI_LORE.get());

        // The click type passed to the action is ignored, so any kind of click selects the
        // account.
        button.action(actionType -> select(bankAccount));
    }
}
