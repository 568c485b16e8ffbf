/*
 * Lists economy accounts in a pageable menu that can be searched by account name. Each account
 * gets one button showing its skin head, its on-hand and bank balances per currency, and its trade
 * count. getObjects filters getAccounts through a snapshot of online players taken once in the
 * constructor, for as long as onlineOnly is true. The right option button flips that flag.
 * Pressing Q on an account asks for confirmation, then raises a deletion event and deletes the
 * account. Any other action opens AccountView, whose back action reopens this list.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountDeletionEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.CurrencyFormat;

import org.bukkit.entity.Player;

/**
 * Declared abstract, so it is opened through an anonymous or concrete subclass.
 */
public abstract class AccountListView extends PageableGUI<Account> {

    private final Player player;

    public AccountListView(Player player, UltraEconomy plugin) {
        super(player, plugin);
        this.player = player;
        this.plugin = plugin;
        // The online snapshot is taken once and kept in a final field, so players who join or
        // leave after the view is built are not reflected by this view.
        this.onlineChecker = CachedOnlineChecker.scan();
        // New views start by showing only online accounts.
        this.onlineOnly = true;
    }

    private static final Phrase GUI_TITLE = Phrase.create("AccountListView.gui.title", "Accounts > List");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<Account> getSearch() {
        return new BasicSearch<Account>() {
            @Override
            public String[] getSearchableText(Account account) {
                return new String[]{account.getName()};
            }
        };
    }

    private final UltraEconomy plugin;
    private final CachedOnlineChecker onlineChecker;

    /**
     * Builds a new array from the plugin's account collection on every call.
     */
    public Account[] getAccounts() {
        return plugin.getAccounts().toArray(new Account[0]);
    }

    /**
     * Read by getObjects for filtering and by construct(Model) for the filter button's icon and
     * lore.
     */
    public boolean onlineOnly;

    @Override
    public Account[] getObjects() {
        // When onlineOnly is false the predicate short-circuits to true and every account passes.
        // When it is true, only accounts whose UUID the snapshot reports as online are kept.
        return Arrays.stream(getAccounts()).filter(a -> !onlineOnly || onlineChecker.isOnline(a.getUuid())).toArray(Account[]::new);
    }


    private static final Phrase GUI_LORE_LEFT_CLICK = Phrase.create("AccountListView.gui.lore.leftClick", "**Left Click** to view Account", Colors.GRAY, Colors.AQUA);
    private static final Phrase GUI_LORE_Q = Phrase.create("AccountListView.gui.lore.q", "**Press Q** to **delete**", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase GUI_LORE_BALANCES = Phrase.create("AccountListView.gui.lore.balances", "Balances", Colors.GRAY);
    private static final Phrase GUI_LORE_IN_BANK = Phrase.create("AccountListView.gui.lore.inBank", "**%value%** in Bank", Colors.GRAY, Colors.WHITE);
    private static final Phrase GUI_ARGUMENT_NONE = Phrase.create("AccountListView.argument.none", "None", Colors.RED);
    private static final Phrase GUI_LORE_TRANSACTIONS = Phrase.create("AccountListView.gui.lore.transactions", "Transactions", Colors.GRAY);
    private static final Phrase GUI_LORE_TRADES = Phrase.create("AccountListView.gui.lore.trades", "Trades", Colors.GRAY);
    private static final Phrase GUI_LORE_DELETE_USER = Phrase.create("AccountListView.gui.lore.deleteUser", "Confirm deletion of User %target%");


    @Override
    public void construct(Button button, Account account) {
        if (account.getSkinTexture().isPresent()) {
            button.material(XMaterial.PLAYER_HEAD).setSkullTexture(account.getSkinTexture().get());
        } else {
            button.material(XMaterial.GRAY_STAINED_GLASS_PANE);
        }

        button.item()
                .name(Animation.wave(account.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                        GUI_LORE_LEFT_CLICK.get(),
                        GUI_LORE_Q.get(),
                        "",
                        GUI_LORE_BALANCES.get() + ":"
                );

        List<String> balances = new ArrayList<>();

        // Accounts with no balance at all skip the loop, leave the list empty and show "None".
        if(account.hasAnyBalance()) {
            for (Currency currency : plugin.getCurrencies()) {
                CurrencyFormat format = currency.getFormat();
                Balance balance = account.getBalance(currency);

                Optional<BankAccount> bankAccount = plugin.getBankAccounts().owner(account);
                // If the account owns no bank account, this stays empty and only on-hand amounts
                // can be listed.
                Optional<Balance> bankBalance = bankAccount.map(ba -> ba.getBalance(currency.toStored()));

                // The on-hand amount is listed alone only when no non-zero bank balance was found for
                // this currency, and a zero on-hand amount is left out.
                if(balance.getOnHand() != 0.0 && (!bankBalance.isPresent() || bankBalance.get().getOnBank() == 0.0)) {
                    balances.add(format.format(balance.getOnHand()));
                }

                // Worked cases: on-hand 50 and bank 200 gives "50 (200 in Bank)". On-hand 0 and
                // bank 200 gives "(200 in Bank)". On-hand 50 with no bank balance gives "50". Both
                // zero adds nothing for that currency.
                if(bankBalance.isPresent() && bankBalance.get().getOnBank() != 0.0) {
                    balances.add(
                            ((balance.getOnHand() != 0.0) ? format.format(balance.getOnHand()) + " " : "") +
                                    "§7("+GUI_LORE_IN_BANK.get()
                                    .replace("%value%", format.formatNoColor(bankBalance.get().getOnBank())) + "§7)");
                }
            }
        }

        // All currency entries are joined with spaces on a single lore line.
        if(balances.isEmpty()) button.item().appendLore("§7- "+GUI_ARGUMENT_NONE.get());
        else button.item().appendLore("§7- " + String.join(" ", balances));

        button.item().appendLore(
                "",
                GUI_LORE_TRANSACTIONS.get() + ": §e0",
                GUI_LORE_TRADES.get() + ": §e" + plugin.getLoggedTrades().account(account).size()
        );

        // Only ActionType.Q leads to deletion, and every other action type opens the account's
        // detail view.
        button.action(actionType -> {
            if(actionType == ActionType.Q) {
                new ConfirmationView(player, plugin,GUI_LORE_DELETE_USER.get().replace("%target%", account.getName())) {
                    @Override
                    public void choose(boolean confirm) {
                        if(confirm) {
                            AccountDeletionEvent event = new AccountDeletionEvent(account);
                            // The event is raised before account.delete(), so listeners run while
                            // the account has not yet been deleted.
                            event.call(AccountListView.this.plugin, event);

                            account.delete();
                        }

                        // Runs whether or not deletion was confirmed, returning the viewer to this
                        // list.
                        AccountListView.this.reopen();
                    }
                };
            } else {
                // AccountView is abstract, so its onBack is supplied here to return to this list.
                new AccountView(player, plugin, account) {
                    @Override
                    public void onBack() {
                        AccountListView.this.reopen();
                    }
                };
            }
        });

    }

    private static final Phrase FILTER_TITLE = Phrase.create("AccountListView.onlineFilter.title", "Visibility");
    private static final Phrase FILTER_ENABLE_ACTION = Phrase.create("AccountListView.onlineFilter.enableAction", "Click to **hide** Offline Accounts", Colors.GRAY, Colors.YELLOW);
    private static final Phrase FILTER_DISABLE_ACTION = Phrase.create("AccountListView.onlineFilter.disableAction", "Click to **show** Offline Accounts", Colors.GRAY, Colors.YELLOW);


    @Override
    protected void construct(Model model) {
        super.construct(model);

        model.button(getRightOptionSlot(), button -> {
            // An ender eye means the online filter is on. The lore then offers the opposite
            // action: "show" offline accounts while filtering and "hide" them while not.
            button
                    .material(onlineOnly ? XMaterial.ENDER_EYE : XMaterial.ENDER_PEARL)
                    .name(Animation.wave(FILTER_TITLE.get(), Colors.AQUA, Colors.WHITE))
                    .lore((onlineOnly ? FILTER_DISABLE_ACTION : FILTER_ENABLE_ACTION).get());

            button.action(type -> {
                // Only the flag is flipped here. getObjects and this button read it the next time
                // they are built.
                onlineOnly = !onlineOnly;
            });
        });
    }

}
