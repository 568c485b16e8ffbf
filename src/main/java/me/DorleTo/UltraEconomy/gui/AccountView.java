/*
 * Shows a single account in a 54-slot menu. CurrencyLayout places one button per currency in
 * orderId order, and the menu also holds a trades button, a back button in slot 50 and a
 * balance-top blacklist toggle in slot 53. A left click on a currency edits its on-hand balance,
 * and any other click edits the bank balance. The new value is read through a UserInput dialog, a
 * set event is raised before the value is written, and the view is then reopened. The trade list
 * and the creation time are captured in the constructor: TradesButton uses the list, and the time
 * is passed to LoreScroller as its start. Subclasses supply onBack, which the back button calls.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.LoreScroller;
import me.DorleTo.UltraEconomy.events.account.AccountBalanceSetEvent;
import me.DorleTo.UltraEconomy.events.account.AccountBalanceTopBlacklistEvent;
import me.DorleTo.UltraEconomy.events.bank.BankAccountBalanceSetEvent;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;
import me.DorleTo.UltraEconomy.objects.list.LoggedTradeList;

import org.bukkit.entity.Player;

public abstract class AccountView extends GUI {

    /**
     * Static, so every AccountView shares the same layout instance.
     */
    private static final CurrencyLayout layout = new CurrencyLayout(14);

    private final UltraEconomy plugin;
    private final Account account;
    /**
     * Creation time passed to LoreScroller as the start of the trade-name scrolling.
     */
    private final long start;
    /**
     * Fetched once at construction and reused by TradesButton for both the names and the empty
     * check.
     */
    private final LoggedTradeList trades;

    public AccountView(Player player, UltraEconomy plugin, Account account) {
        super(player, plugin);

        this.plugin = plugin;
        this.account = account;
        this.start = System.currentTimeMillis();
        this.trades = plugin.getLoggedTrades().account(account);
    }

    /**
     * Called by the back button in slot 50. AccountListView, for example, supplies one that
     * reopens the list.
     */
    public abstract void onBack();

    private static final Phrase MODEL_TITLE = Phrase.create("AccountView.model.title", "Account > %target%");

    @Override
    protected void construct(Model model) {
        model.setTitle(MODEL_TITLE.get().replace("%target%", account.getName()));

        CurrencyList currencies = plugin.getCurrencies().orderedByOrderId();

        model.setSlots(54);

        // Position within the ordered currency list; the layout maps position and total count to a
        // slot.
        int index = 0;
        for (Currency currency : currencies) {
            model.button(layout.getSlot(index, currencies.size()), button -> {
                CurrencyButton(button, currency);
            });

            index++;
        }

        // The trades button goes to slot 32 when there are fewer than 7 currencies, and to 47
        // otherwise. For example, 3 currencies puts it at 32 and 8 currencies puts it at 47.
        model.button(currencies.size() < 7 ? 32 : 47, this::TradesButton);

        model.button(50, button -> Common.BackButton(button, actionType -> onBack()));
        model.button(53, this::BalanceTopBlacklistButton);
    }


    private static final Phrase CURRENCY_BUTTON_LORE_LEFT_CLICK = Phrase.create("AccountView.currencyButton.lore.leftClick", "**Left Click** to **set** balance", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase CURRENCY_BUTTON_LORE_RIGHT_CLICK = Phrase.create("AccountView.currencyButton.lore.rightClick", "**Right Click** to **set** bank balance", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase CURRENCY_BUTTON_LORE_RIGHT_CLICK_NO_BANK = Phrase.create("AccountView.currencyButton.lore.rightClick.noBank", "This user does not have a Bank Account", Colors.GRAY);
    private static final Phrase CURRENCY_BUTTON_LORE_BANK_BALANCE = Phrase.create("AccountView.currencyButton.lore.bankBalance", "Bank Balance: **%value%**", Colors.GRAY, Colors.GOLD);
    private static final Phrase CURRENCY_BUTTON_INPUT_HAND = Phrase.create("AccountView.currencyButton.input.hand", "Type in to set new **balance**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CURRENCY_BUTTON_INPUT_BANK = Phrase.create("AccountView.currencyButton.input.bank", "Type in to set **bank balance**", Colors.GRAY, Colors.GOLD);
    private static final Phrase CURRENCY_BUTTON_INPUT_EXAMPLE = Phrase.create("AccountView.currencyButton.input.example", "Ex. **1200** for **%value%**", Colors.GRAY, Colors.YELLOW, Colors.WHITE);
    private static final Phrase CURRENCY_BUTTON_LORE_LEFT_CLICK_ISSUE = Phrase.create("AccountView.currencyButton.leftClick.issue", "There was an issue setting the hand balance", Colors.GRAY);
    private static final Phrase CURRENCY_BUTTON_INPUT_INVALID_NUMBER = Phrase.create("AccountView.currencyButton.input.invalidNumber", "Invalid number", Colors.GRAY);


    private void CurrencyButton(Button button, Currency currency) {
        // getBalance may return null here. Both displayed amounts then default to 0.0, and a later
        // hand edit is refused.
        Optional<Balance> balance = Optional.ofNullable(account.getBalance(currency));
        double handBalance = balance.map(Balance::getOnHand).orElse(0.0);
        double bankBalance = balance.map(Balance::getOnBank).orElse(0.0);
        // Decides both the right-click lore and whether a bank edit can go ahead.
        Optional<BankAccount> bankAccount = plugin.getBankAccounts().owner(account);

        button
                .material(currency.getIcon(), currency.getModelId())
                .name(currency.getFormat().format(handBalance))
                .lore(
                        CURRENCY_BUTTON_LORE_LEFT_CLICK.get()
                )
                .setDamage(currency.getDamage());

        if(bankAccount.isPresent()) {
            button.item().appendLore(
                    CURRENCY_BUTTON_LORE_RIGHT_CLICK.get(),
                    "",
                    CURRENCY_BUTTON_LORE_BANK_BALANCE.get()
                            .replace("%value%", currency.getFormat().formatNoColor(bankBalance))
            );
        }else{
            button.item().appendLore("", CURRENCY_BUTTON_LORE_RIGHT_CLICK_NO_BANK.get());
        }

        button.action(type -> {
            // Only ActionType.LEFT targets the on-hand balance. Right click, and any other action
            // type, targets the bank balance.
            boolean hand = type == ActionType.LEFT;

            new UserInput(
                    p,
                    plugin,
                    currency.getFormat().format(hand ? handBalance : bankBalance),
                    hand ?
                            CURRENCY_BUTTON_INPUT_HAND.get() :
                            CURRENCY_BUTTON_INPUT_BANK.get(),
                    CURRENCY_BUTTON_INPUT_EXAMPLE.get()
                            .replace("%value%", currency.getFormat().format(1200.0))
            ) {
                @Override
                public void onClose(Player player) {
                    AccountView.this.reopen();
                }

                @Override
                public boolean onResult(String result) {
                    // Parsing works like this: "-5" is clamped to 0.0. "Infinity" or "NaN" parse
                    // but are not finite, so amount stays 0. "abc" throws, shows the
                    // invalid-number message and returns false before any balance changes.
                    double amount = 0;
                    try {
                        if (Double.isFinite(Double.parseDouble(result))) {
                            amount = Math.max(Double.parseDouble(result), 0.00);
                        }
                    } catch (NumberFormatException e) {
                        AccountView.this.p.sendMessage(AccountView.this.plugin.getPrefix() + CURRENCY_BUTTON_INPUT_INVALID_NUMBER.get());
                        return false;
                    }

                    if (hand) {
                        // A hand edit needs an existing Balance object. Without one, an error is
                        // sent and the view reopens without changing anything.
                        if (!balance.isPresent()) {
                            AccountView.this.p.sendMessage(AccountView.this.plugin.getPrefix() + CURRENCY_BUTTON_LORE_LEFT_CLICK_ISSUE.get());
                            AccountView.this.reopen();
                            return false;
                        }

                        // The event carries the on-hand value before the change and the new
                        // amount. It is raised before setHand writes the value.
                        AccountBalanceSetEvent event = new AccountBalanceSetEvent(AccountView.this.account, currency, balance.get().getOnHand(), amount);
                        event.call(AccountView.this.plugin, event);

                        balance.get().setHand(amount);
                    }

                    // Exactly one of the two branches runs, because hand was fixed when the button
                    // was clicked.
                    if (!hand) {
                        if (!bankAccount.isPresent()) {
                            AccountView.this.p.sendMessage(AccountView.this.plugin.getPrefix() + CURRENCY_BUTTON_LORE_RIGHT_CLICK_NO_BANK.get());
                            AccountView.this.reopen();
                            return false;
                        }

                        // The old value is read from the bank account with the plain Currency, and
                        // the event fires before setBalance writes the new amount.
                        BankAccountBalanceSetEvent event = new BankAccountBalanceSetEvent(bankAccount.get(), currency, bankAccount.get().getBalance(currency), amount);
                        event.call(AccountView.this.plugin, event);

                        bankAccount.get().setBalance(currency, amount);
                    }

                    // Shows the view again after a successful edit.
                    AccountView.this.reopen();
                    return true;
                }
            };
        });
    }


    private static final Phrase TRADES_BUTTON_NAME = Phrase.create("AccountView.tradesButton.name", "Trades");
    private static final Phrase TRADES_BUTTON_LORE_CLICK = Phrase.create("AccountView.tradesButton.lore.click", "Click to view **Trade History**", Colors.GRAY, Colors.GREEN);
    private static final Phrase TRADES_BUTTON_LORE_LAST_TRADES_WITH = Phrase.create("AccountView.tradesButton.lore.lastTradesWith", "Last Trades With", Colors.GRAY);
    private static final Phrase GUI_ARGUMENT_NONE = Phrase.create("AccountView.argument.none", "None", Colors.RED);


    private void TradesButton(Button button) {
        button.material(XMaterial.CHEST_MINECART)
                .name(Animation.wave(TRADES_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                        TRADES_BUTTON_LORE_CLICK.get(),
                        "",
                        TRADES_BUTTON_LORE_LAST_TRADES_WITH.get()
                );

        // Each trade is mapped to the opponent of this account. Opponents whose stored account
        // does not resolve are dropped, and the resulting names go to LoreScroller with 10 and the
        // view's start time.
        LoreScroller.scroller(trades.stream().map(t -> {
            Stored<Account> opp = t.getOpponentOf(account.toStored());
            return opp.get().map(Account::getName).orElse(null);
        }).filter(Objects::nonNull).collect(Collectors.toList()), 10, start).forEach(p -> button.item().appendLore("§7- §e" + p));

        // "None" appears only for an empty trade list. If trades exist but no opponent resolves,
        // no lines are added.
        if (trades.isEmpty()) {
            button.item().appendLore("§7- " + GUI_ARGUMENT_NONE.get());
        }

        button.action(type -> {
            // Opens this account's trade history, whose back action returns to this view.
            new AccountTradeListView(p, plugin, account) {

                @Override
                public void onBack() {
                    AccountView.this.reopen();
                }
            };
        });
    }

    private static final Phrase TRANSACTIONS_BUTTON_NAME = Phrase.create("AccountView.transactionsButton.name", "Transactions");
    private static final Phrase TRANSACTIONS_BUTTON_LORE_CLICK = Phrase.create("AccountView.transactionsButton.lore.click", "Click to view Transactions", Colors.GRAY);
    private static final Phrase TRANSACTIONS_BUTTON_LORE_LAST_TRANSACTIONS_WITH = Phrase.create("AccountView.transactionsButton.lore.lastTransactionsWith", "Last Transactions with", Colors.GRAY);


    private void TransactionsButton(Button button) {
        button.material(XMaterial.PAPER)
                .name(Animation.wave(TRANSACTIONS_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                    TRANSACTIONS_BUTTON_LORE_CLICK.get(),
                    "",
                    TRANSACTIONS_BUTTON_LORE_LAST_TRANSACTIONS_WITH.get()
                );

        button.item().lore(
                "§7Feature currently §cunavailable",
                "",
                "§7This feature will be",
                "§7added in a future update!");
    }

    private static final Phrase BALANCE_TOP_BLACKLIST_BUTTON_NAME = Phrase.create("AccountView.balanceTopBlacklistButton.name", "BalanceTop Blacklist");
    private static final Phrase BALANCE_TOP_BLACKLIST_BUTTON_LORE_ACTION_ADD_BLACKLIST = Phrase.create("AccountView.balanceTopBlacklistButton.lore.action.blacklist", "**Click** to **blacklist** account ", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase BALANCE_TOP_BLACKLIST_BUTTON_LORE_ACTION_REMOVE_BLACKLIST = Phrase.create("AccountView.balanceTopBlacklistButton.lore.action.whitelist", "**Click** to **whitelist** account", Colors.GRAY, Colors.AQUA, Colors.GREEN);

    private static final Phrase BALANCE_TOP_BLACKLIST_BUTTON_LORE_DESC = Phrase.create("AccountView.balanceTopBlacklistButton.lore.desc", "Blacklists from balanceTop", Colors.GRAY);



    private void BalanceTopBlacklistButton(Button button) {
        // The state is captured when the button is built, so the event can report the value from
        // before the click.
        boolean wasBlacklisted = account.isBalanceTopBlacklisted();
        boolean blacklist = account.isBalanceTopBlacklisted();

        // A redstone block means the account is blacklisted, and the lore then offers
        // whitelisting. An emerald block offers blacklisting.
        button
                .material(blacklist ? XMaterial.REDSTONE_BLOCK : XMaterial.EMERALD_BLOCK)
                .name(Animation.wave(BALANCE_TOP_BLACKLIST_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                        blacklist ?
                                BALANCE_TOP_BLACKLIST_BUTTON_LORE_ACTION_REMOVE_BLACKLIST.get() :
                                BALANCE_TOP_BLACKLIST_BUTTON_LORE_ACTION_ADD_BLACKLIST.get(),
                        "",
                        BALANCE_TOP_BLACKLIST_BUTTON_LORE_DESC.get()
                );

        button.action(type -> {
            // The toggle starts from the account's current state at click time. The event then
            // reports the captured earlier state and the new one.
            account.setBalanceTopBlacklisted(!account.isBalanceTopBlacklisted());

            AccountBalanceTopBlacklistEvent event = new AccountBalanceTopBlacklistEvent(account, wasBlacklisted, account.isBalanceTopBlacklisted());
            event.call(plugin, event);
        });
    }

}
