/*
 * Lists bank accounts as a pageable, searchable menu, with one button per bank whose lore shows
 * the owner, balances, accesses and transaction count. getObjects supplies the entries and, while
 * onlineOnly is set, keeps only banks whose owner is online; the search matches on the bank name
 * alone. Left click opens BankView, and Q asks for confirmation before deleting; both paths come
 * back here via reopen. A toggle button in the right option slot flips the online filter.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import me.DorleTo.UltraEconomy.CachedOnlineChecker;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.bank.BankAccountDeletionEvent;
import me.DorleTo.UltraEconomy.features.bankFeature.gui.BankView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class BankAccountListView extends PageableGUI<BankAccount> {

    private final Player p;
    private final UltraEconomy plugin;
    /**
     * Obtained once through CachedOnlineChecker.scan() in the constructor and reused both for the
     * online filter and for deciding whether to notify an owner on deletion.
     */
    private final CachedOnlineChecker onlineChecker;
    /**
     * Starts true, so banks of offline owners are hidden until the toggle is clicked; it is
     * public, so callers can also change it directly.
     */
    public boolean onlineOnly;

    public BankAccountListView(Player player, UltraEconomy plugin) {
        super(player, plugin);

        this.p = player;
        this.plugin = plugin;
        this.onlineChecker = CachedOnlineChecker.scan();
        this.onlineOnly = true;
    }

    private static final Phrase GUI_TITLE = Phrase.create("BankAccountListView.gui.title","Bank Accounts > List");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<BankAccount> getSearch() {
        return new BasicSearch<BankAccount>() {
            @Override
            public String[] getSearchableText(BankAccount bank) {
                return new String[] {bank.getName()};
            }
        };
    }

    /**
     * Kept apart from getObjects, so the unfiltered array of every bank account can be read or
     * overridden on its own.
     */
    public BankAccount[] getBanks() {
        return plugin.getBankAccounts().toArray(new BankAccount[0]);
    }

    @Override
    public BankAccount[] getObjects() {
        // When onlineOnly is false, the first operand passes every bank; when it is true, only
        // banks whose owner's uuid the checker reports as online remain.
        return Arrays.stream(getBanks())
                .filter(bankAccount -> !onlineOnly || onlineChecker.isOnline(bankAccount.getOwner().getUuid()))
                .toArray(BankAccount[]::new);
    }

    private static final Phrase GUI_LORE_LEFT_CLICK = Phrase.create("BankAccountListView.gui.lore.leftClick", "**Left Click** to view Bank Account", Colors.GRAY, Colors.AQUA);
    private static final Phrase GUI_LORE_Q = Phrase.create("BankAccountListView.gui.lore.q", "**Press Q** to **delete**", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase GUI_LORE_BALANCES = Phrase.create("BankAccountListView.gui.lore.balances", "Balances", Colors.GRAY);
    private static final Phrase GUI_LORE_ACCESSES = Phrase.create("BankAccountListView.gui.lore.accesses","Accesses", Colors.GRAY);
    private static final Phrase GUI_ARGUMENT_NONE = Phrase.create("BankAccountListView.argument.none","None", Colors.RED);
    private static final Phrase GUI_LORE_TRANSACTIONS = Phrase.create("BankAccountListView.gui.lore.transactions","Transactions", Colors.GRAY);
    private static final Phrase GUI_LORE_DELETE_USER = Phrase.create("BankAccountListView.gui.lore.deleteBank", "Confirm deletion of Bank %target%");
    private static final Phrase BANK_ACCOUNT_DELETED_OWNER = Phrase.create("BankAccountListView.bankAccountDeletedOwner", "Your Bank Account **%name%** has been deleted by **%issuer%**", Colors.GRAY, Colors.WHITE, Colors.AQUA);
    private static final Phrase BANK_ACCOUNT_DELETED_ISSUER = Phrase.create("BankAccountListView.bankAccountDeletedIssuer", "Successfully deleted Bank Account **%name%** of **%owner%**", Colors.GRAY, Colors.WHITE, Colors.AQUA);
    private static final Phrase GUI_LORE_OWNER = Phrase.create("BankAccountListView.gui.lore.owner","Owner", Colors.GRAY);

    @Override
    public void construct(Button button, BankAccount bankAccount) {
        // The icon falls back in order: the bank's own icon, then its upgrade's icon, then a gold
        // ingot.
        button.material(bankAccount.getIcon().orElseGet(() -> bankAccount.getUpgrade().map(BankAccountUpgrade::getIcon).orElse(XMaterial.GOLD_INGOT)), bankAccount.getModelId())
                .setDamage(bankAccount.getDamage());

        button.item().name(Animation.wave(bankAccount.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE));
        button.item().lore(GUI_LORE_LEFT_CLICK.get(), GUI_LORE_Q.get(), "", GUI_LORE_OWNER.get() + ":", "§f- " + bankAccount.getOwner().getName(), "",  GUI_LORE_BALANCES.get() + ":");

        // Currencies blocked for banks and currencies with a zero balance are left out of the
        // list; "None" is shown only when the bank reports no balance at all.
        if(bankAccount.hasAnyBalance()) {

            for (Currency currency : plugin.getCurrencies()) {
                if(currency.getIsBlockedForBank()) continue;

                if(bankAccount.getBalance(currency) == 0) continue;
                button.item().appendLore("§f- " + currency.getFormat().format(bankAccount.getBalance(currency)));
            }

        }else {
            button.item().appendLore("§f- " + GUI_ARGUMENT_NONE.get());
        }

        button.item().appendLore("", GUI_LORE_ACCESSES.get() + ":");
        // Names are listed only when there is more than one employee entry. Entries whose account
        // cannot be loaded, and the owner's own entry, are skipped, and a single entry shows
        // "None".
        if(bankAccount.getEmployees().size() > 1) {
            for (Map.Entry<Stored<Account>, ?> entry : bankAccount.getEmployees().entrySet()) {
                Optional<Account> account = entry.getKey().get();
                if(account.isPresent() && !bankAccount.getOwner().getUuid().equals(account.get().getUuid()))
                    button.item().appendLore("§f- " + account.get().getName());
            }
        }else {
                button.item().appendLore("§f- " + GUI_ARGUMENT_NONE.get() );
        }

        // The transaction count is the size of this bank's movement list, fetched each time the
        // button is built.
        button.item().appendLore("", GUI_LORE_TRANSACTIONS.get() + ": §e" + plugin.getBankAccountMovements().bankAccount(bankAccount).size());

        button.action(action -> {
            // Q opens a confirmation. The return stops a Q press from falling through to BankView,
            // which every other action type opens.
            if(action == ActionType.Q) {
                new ConfirmationView(p, plugin, GUI_LORE_DELETE_USER.get().replace("%target%", bankAccount.getName())) {
                    @Override
                    public void choose(boolean result) {
                        if (result) {
                            // The deletion event is fired before anything is removed; then the
                            // owner is notified, and only then does delete run.
                            BankAccountDeletionEvent event = new BankAccountDeletionEvent(bankAccount);
                            event.call(BankAccountListView.this.plugin, event);

                            // The owner is messaged only if the checker reports them online and
                            // Bukkit also returns a player for that uuid.
                            if(BankAccountListView.this.onlineChecker.isOnline(bankAccount.getOwner().getUuid())) {
                                Player owner = Bukkit.getPlayer(bankAccount.getOwner().getUuid());
                                if (owner != null)
                                    owner.sendMessage(BankAccountListView.this.plugin.getPrefix() + BANK_ACCOUNT_DELETED_OWNER.get().replace("%name%", bankAccount.getName()).replace("%issuer%", p.getName()));
                            }

                            bankAccount.delete();
                            // The issuer's message reads the bank name and owner from the bank
                            // object after delete has run.
                            p.sendMessage(BankAccountListView.this.plugin.getPrefix() + BANK_ACCOUNT_DELETED_ISSUER.get().replace("%name%", bankAccount.getName()).replace("%owner%", bankAccount.getOwner().getName()));
                        }

                        // Runs for both answers, so cancelling also returns to the list.
                        BankAccountListView.this.reopen();
                    }
                };
                return;
            }

            new BankView(p, plugin, bankAccount) {
                @Override
                public void onBack() {
                    BankAccountListView.this.reopen();
                }
            };
        });
    }

    private static final Phrase FILTER_TITLE = Phrase.create("BankAccountListView.onlineFilter.title", "Visibility");
    private static final Phrase FILTER_ENABLE_ACTION = Phrase.create("BankAccountListView.onlineFilter.enableAction", "Click to **hide** Bank of offline Owners", Colors.GRAY, Colors.YELLOW);
    private static final Phrase FILTER_DISABLE_ACTION = Phrase.create("BankAccountListView.onlineFilter.disableAction", "Click to **show** Bank of offline Owners", Colors.GRAY, Colors.YELLOW);

    @Override
    protected void construct(Model model){
        super.construct(model);

        // An eye icon with the "show" hint appears while offline owners are hidden, and a pearl
        // with the "hide" hint while all are shown; the click only flips the flag.
        model.button(getRightOptionSlot(), button -> {
                button.material(onlineOnly ? XMaterial.ENDER_EYE : XMaterial.ENDER_PEARL)
                .name(Animation.wave(FILTER_TITLE.get(), Colors.AQUA, Colors.WHITE))
                .lore((onlineOnly ? FILTER_DISABLE_ACTION : FILTER_ENABLE_ACTION).get());
                button.action(action -> onlineOnly = !onlineOnly);
        });
    }

}
