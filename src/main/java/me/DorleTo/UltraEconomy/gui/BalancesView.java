/*
 * Builds an inventory menu of one account's balances for the viewing player, with one button per
 * enabled currency. The constructor collects the balances once, in the currency list's order-id
 * order, and construct(Model) lays them out and attaches click handlers. Left click opens
 * ExportCurrencyView, and right click chains PlayerSelectorView into ValueSelectorView to send a
 * payment; both are offered only when the viewer owns the account. Q lets holders of the cheat
 * permission overwrite the on-hand amount through a text prompt. Every child view's back or close
 * action calls reopen on this view, so the player returns here.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountPayEvent;
import me.DorleTo.UltraEconomy.features.payFeature.gui.PlayerSelectorView;
import me.DorleTo.UltraEconomy.features.payFeature.gui.ValueSelectorView;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BalancesView extends GUI {

    /**
     * Shared by every instance; given a button index and the total count, CurrencyLayout returns
     * the inventory slot used in construct.
     */
    private static final CurrencyLayout layout = new CurrencyLayout(14);

    private final Player p;
    private final UltraEconomy plugin;
    private final Account account;
    /**
     * Insertion-ordered so the buttons follow the currencies' order-id sequence; its keys are
     * fixed in the constructor, so currencies enabled later appear only in a newly created view.
     */
    private final LinkedHashMap<Currency, Balance> balances;

    public BalancesView(Player player, UltraEconomy plugin, Account account) {
        super(player, plugin);
        this.p = player;
        this.plugin = plugin;
        this.account = account;

        this.balances = new LinkedHashMap<>();

        // Disabled currencies are dropped before collecting. The merge function keeps the first
        // value if a currency appears twice, and LinkedHashMap::new keeps the stream order, which
        // a plain toMap would not guarantee.
        Map<Currency, Balance> balances = plugin.getCurrencies().orderedByOrderId()
              .stream()
              .filter(Currency::isEnabled)
              .collect(Collectors.toMap(currency -> currency, account::getBalance, (a, b) -> a, LinkedHashMap::new));

        this.balances.putAll(balances);
    }

    private static final Phrase BALANCES_GUI_TITLE = Phrase.create("BalancesView.Title","Your Balances");
    private static final Phrase ARGUMENT_BALANCE = Phrase.create("BalancesView.Argument.Balances","Balances");
    private  static final Phrase BALANCES_GUI_NAME_BANK_BALANCE = Phrase.create("BalancesView.name.bankBalance","in Bank", Colors.GRAY);
    private static final Phrase BALANCES_GUI_ACTION_WITHDRAW = Phrase.create("BalancesView.Action.Withdraw","**Left Click** to **move** to inventory", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase BALANCES_GUI_ACTION_PAY = Phrase.create("BalancesView.Action.Pay","**Right Click** to **pay** a player", Colors.GRAY, Colors.AQUA, Colors.Orange);
    private static final Phrase BALANCES_GUI_ACTION_PAY_SUCCESS = Phrase.create("BalancesView.Action.Pay.Success", "You have successfully sent %value% to **%target%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase BALANCES_GUI_ACTION_PAY_FAIL = Phrase.create("BalancesView.Action.Pay.Fail", "Unfortunately there was an issue making that transaction", Colors.GRAY);
    private static final Phrase BALANCES_GUI_ACTION_CHEATING = Phrase.create("BalancesView.Action.Cheating", "**Press Q** to **set** your balance", Colors.Gray, Colors.AQUA, Colors.RED);
    private static final Phrase BALANCES_GUI_ACTION_CHEATING_INPUT_SUBTITLE = Phrase.create("BalancesView.Action.Cheating.Input.SubTitle", "Type in to set new **balance**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase BALANCES_GUI_ACTION_CHEATING_INPUT_ACTIONBAR = Phrase.create("BalancesView.Action.Cheating.Input.ActionBar", "Ex. **1200** for **%value%**", Colors.GRAY, Colors.YELLOW, Colors.WHITE);

    private static final Phrase TRANSACTION_SUCCESSFUL_RECEIVE = Phrase.create("BalancesView.Action.Pay.Success.receive", "You got **%value%** from **%sender%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW);
    private static final Phrase PAY_TOGGLE = Phrase.create("BalancesView.Action.Pay.failed.payToggle", "**%playerName%** does not accept any payments", Colors.GRAY, Colors.YELLOW);

    @Override
    protected void construct(Model model) {
        // Viewing someone else's account shows the owner's name with an appended "s", so an
        // account named Steve gives "Steves Balances". The two checks are exact opposites, so
        // exactly one title is set.
        if(!p.getUniqueId().equals(account.getUuid()))
            model.setTitle(account.getName() + "s " + ARGUMENT_BALANCE.get());

        if(p.getUniqueId().equals(account.getUuid()))
            model.setTitle(BALANCES_GUI_TITLE.get());

        // Up to six currencies fit in three rows (27 slots), and seven or more switch to five rows
        // (45 slots). Together the two conditions cover every size, including an empty map, which
        // gets 27.
        if(balances.size() < 7)
            model.setSlots(27);

        if(balances.size() > 6)
            model.setSlots(45);

        int index = 0;
        for(Map.Entry<Currency, Balance> entry : balances.entrySet()) {
            int slot = layout.getSlot(index, balances.size());

            Currency currency = entry.getKey();
            Balance balance = entry.getValue();

            // The account's bank is looked up again for every currency. If there is no bank, or
            // the bank holds no balance for this currency, the optional stays empty and the name
            // shows 0 for the bank part.
            Optional<BankAccount> bankAccountOptional = plugin.getBankAccounts().owner(account);
            Optional<Balance> bankAccountBalance = bankAccountOptional.isPresent() ? Optional.ofNullable(bankAccountOptional.get().getBalance(currency.toStored())) : Optional.empty();

            model.button(slot, (Button button) -> {
                // The name shows the on-hand amount. When this balance's bank part is non-zero, it
                // appends the bank account's amount in gray parentheses, using the colourless
                // format.
                button.material(currency.getIcon(), currency.getModelId())
                      .name(currency.getFormat().format(balance.getOnHand()) + (balance.getOnBank() != 0 ? " §7(§f" + currency.getFormat().formatNoColor(bankAccountBalance.isPresent() ? bankAccountBalance.get().getOnBank() : 0) + " " + BALANCES_GUI_NAME_BANK_BALANCE.get() + "§7)" : ""))
                      .setDamage(currency.getDamage());


                // Withdrawing is restricted to the owner viewing their own balances, and the
                // handler reacts only to a left click.
                if(currency.getIsWithdrawable() && p.getUniqueId().equals(account.getUuid())) {
                    button.item().appendLore(BALANCES_GUI_ACTION_WITHDRAW.get());
                    button.action(type -> {
                        if (type == ActionType.LEFT) {
                            // ExportCurrencyView is created only for its side effect; its back
                            // action reopens this view rather than building a new one.
                            new ExportCurrencyView(p, plugin, currency, balance) {
                                @Override
                                public void onBack() {
                                    BalancesView.this.reopen();
                                }
                            };
                        }
                    });
                }
                // Paying, like withdrawing, is only offered on the player's own balances.
                if(currency.getIsPayable() && p.getUniqueId().equals(account.getUuid()) && (p.hasPermission(UEconPerms.PAY.getPermission()) || p.hasPermission(UEconPerms.ADMIN.getPermission()))){
                    // Either the pay permission or the admin permission is enough, and the handler
                    // below reacts only to a right click.
                    button.item().appendLore(BALANCES_GUI_ACTION_PAY.get());
                    button.action(type -> {
                        if (type == ActionType.RIGHT) {
                            new PlayerSelectorView(p, plugin, false) {
                                @Override
                                public void select(Account toAccount) {
                                    // A recipient with pay toggle set is refused with a chat
                                    // message, and the player goes back to this menu through
                                    // onBack; otherwise the amount picker opens.
                                    if (!toAccount.isPayToggle()) {

                                        new ValueSelectorView(BalancesView.this.p, BalancesView.this.plugin, currency, toAccount) {

                                            @Override
                                            public void onSelect(double amount) {
                                                // Stops a payment larger than the amount on hand, or
                                                // a payment from an empty or negative balance. With
                                                // 50 on hand and 80 selected, the method returns at
                                                // once, leaving the picker open and sending no
                                                // message.
                                                if (balance.getOnHand() < amount || !(balance.getOnHand() > 0)) {
                                                    return;
                                                }

                                                // The menu closes before the payment is attempted,
                                                // so both success and failure are reported only in
                                                // chat.
                                                p.closeInventory();

                                                // createPayment decides the outcome; when it returns
                                                // false, only the failure message below runs.
                                                if (plugin.createPayment(BalancesView.this.account, toAccount, this.currency, amount)) {
                                                    p.sendMessage(plugin.getPrefix() + BALANCES_GUI_ACTION_PAY_SUCCESS.get().replace("%value%", this.currency.getFormat().format(amount)).replace("%target%", toAccount.getName()));
                                                    // An online recipient is told who paid them and how
                                                    // much. Otherwise addBalanceWhileOffline is called
                                                    // on the recipient account with the same currency
                                                    // and amount.
                                                    if (Bukkit.getPlayer(toAccount.getUuid()) != null) {
                                                        Bukkit.getPlayer(toAccount.getUuid()).sendMessage(plugin.getPrefix() + TRANSACTION_SUCCESSFUL_RECEIVE.get().replace("%value%", this.currency.getFormat().format(amount)).replace("%sender%", p.getName()));
                                                    }else {
                                                        toAccount.addBalanceWhileOffline(this.currency, amount);
                                                    }

                                                    // AccountPayEvent is fired only after a successful
                                                    // payment, carrying the currency, the sender
                                                    // account, the recipient and the amount.
                                                    AccountPayEvent event = new AccountPayEvent(this.currency, BalancesView.this.account, toAccount, amount);
                                                    event.call(plugin, event);
                                                } else {
                                                    p.sendMessage(plugin.getPrefix() + BALANCES_GUI_ACTION_PAY_FAIL.get());
                                                }
                                            }

                                            @Override
                                            public void onBack() {
                                                BalancesView.this.reopen();
                                            }
                                        };

                                    }else{
                                        BalancesView.this.p.sendMessage(BalancesView.this.plugin.getPrefix() + PAY_TOGGLE.get().replace("%playerName%", toAccount.getName()));
                                        onBack();
                                    }
                                }

                                @Override
                                public void onBack() {
                                    BalancesView.this.reopen();
                                }
                            };
                        }
                    });
                }
                // Unlike the other two actions, Q is offered on any account, including another
                // player's, as long as the viewer has the cheat permission.
                if(p.hasPermission(UEconPerms.CHEAT.getPermission())) {
                    button.item().appendLore(BALANCES_GUI_ACTION_CHEATING.get());
                    button.action(type -> {
                        if (type == ActionType.Q) {
                            // The prompt is prefilled with the current formatted on-hand amount,
                            // and its action bar example shows 1200 in this currency's format.
                            new UserInput(p, plugin, currency.getFormat().format(balance.getOnHand()),
                                    BALANCES_GUI_ACTION_CHEATING_INPUT_SUBTITLE.get(),
                                    BALANCES_GUI_ACTION_CHEATING_INPUT_ACTIONBAR.get().replace("%value%", currency.getFormat().format(1200))) {
                                @Override
                                public void onClose(Player player) {
                                    // Closing the prompt without a result also returns to this
                                    // menu.
                                    BalancesView.this.reopen();
                                }

                                @Override
                                public boolean onResult(String result) {
                                    // Input that does not parse keeps the prompt open; finite
                                    // parsed values below 0.01, including negatives, become 0.01;
                                    // NaN and infinity leave 0.0.
                                    double amount = 0.0d;

                                    try {
                                        double parsed = Double.parseDouble(result);
                                        if (!Double.isNaN(parsed) && !Double.isInfinite(parsed))
                                            amount = Math.max(parsed, 0.01d);
                                    } catch (NumberFormatException e) {
                                        return false;
                                    }

                                    // Only the on-hand part is replaced and the bank part is left
                                    // as it is. Reopening rebuilds the buttons so the new amount
                                    // shows.
                                    balance.setHand(amount);
                                    BalancesView.this.reopen();
                                    return true;
                                }
                            };
                        }
                    });
                }

                // A blank lore line separates the action hints above from the currency description
                // added next.
                button.item().appendLore("");

                currency.addFormattedDescriptionLinesToButton(button);
            });

            index++;
        }
    }
}
