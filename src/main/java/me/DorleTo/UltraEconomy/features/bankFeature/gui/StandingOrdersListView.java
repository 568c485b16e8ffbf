/*
 * Shows the standing orders of one bank account as a paged, searchable list of the accounts they
 * pay, and lets the player edit, delete and add orders. getObjects turns the keys of the bank
 * account's standing-order map into Account entries. construct(Button, Account) then looks each
 * order up again by the account's stored form to build its lore and click actions. Each edit opens
 * a sub-view (text input, time picker or currency picker) whose callback writes into the
 * StandingOrder object and reopens this view. Adding an order checks the creation fee against the
 * overdraft floor, charges it and creates the order, then chains a currency picker and a time
 * picker to fill it in.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.TimePickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.payFeature.gui.PlayerSelectorView;
import me.DorleTo.UltraEconomy.gui.CurrencyPicker;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.StandingOrder;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.legacy.Tools.getTimeString;
import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Colors.AQUA;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.RED;
import static me.DorleTo.UltraEconomy.base.visual.Colors.WHITE;
import static me.DorleTo.UltraEconomy.base.visual.Colors.YELLOW;

/**
 * Only onBack is left abstract, so whoever opens this list decides where Back leads.
 */
public abstract class StandingOrdersListView extends PageableGUI<Account> {

    /**
     * The viewing player: receives chat messages, owns every sub-view opened from here and is
     * looked up as the acting account.
     */
    private final Player p;
    private final UltraEconomy plugin;
    /**
     * The account whose standing-order map is listed, edited and charged the creation fee.
     */
    private final BankAccount bankAccount;
    private final BankFeatureRegistry registry;

    public StandingOrdersListView(Player p, UltraEconomy plugin, BankAccount bankAccount) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        // Cached once for the used currency, overdraft and government-account settings read by the
        // add button.
        this.registry = plugin.getBankFeatureRegistry();
    }

    private final static Phrase GUI_TITLE = create("StandingOrdersListView.gui.title", "Standing Orders > List");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<Account> getSearch() {
        // Search matches on the payee account's name only, the same name shown as the button
        // title.
        return new BasicSearch<Account>() {
            @Override
            public String[] getSearchableText(Account account) {
                return new String[]{account.getName()};
            }
        };
    }

    @Override
    public Account[] getObjects() {
        ArrayList<Account> list = new ArrayList<Account>();
        // Each key of the standing-order map is a stored account reference, resolved through
        // get().get() into the Account that the order pays.
        bankAccount.getStandingOrders().keySet()
                .stream().forEach(stored -> list.add(stored.get().get()));
        return list.toArray(new Account[0]);
    }

    @Override
    abstract public void onBack();

    /**
     * Placeholders such as %date%, %name%, %payingAmount%, %interval% and %time% are filled with
     * String.replace when the entry button is built.
     */
    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_LEFT_CLICK = create("StandingOrdersListView.standingOrderEntryButton.lore.leftClick",
            "**Left Click** to change paying amount", GRAY, AQUA);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_RIGHT_CLICK = create("StandingOrdersListView.standingOrderEntryButton.lore.rightClick",
            "**Right Click** to change Interval", GRAY, AQUA);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_SHIFT_LEFT_CLICK = create("StandingOrdersListView.standingOrderEntryButton.lore.shiftLeftClick",
            "**Shift + Left Click** to change Currency", GRAY, AQUA);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_SHIFT_RIGHT_CLICK = create("StandingOrdersListView.standingOrderEntryButton.lore.shiftRightClick",
            "**Shift + Right Click** to change description", GRAY, AQUA);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_Q = create("StandingOrdersListView.standingOrderEntryButton.lore.q",
            "**Press Q** to **delete** (No fee refund)", GRAY, AQUA, RED);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_CREATED_AT = create("StandingOrdersListView.standingOrderEntryButton.lore.createdAt",
            "Created at: **%date%**", GRAY, WHITE);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_CREATED_BY = create("StandingOrdersListView.standingOrderEntryButton.lore.createdBy",
            "Created by: **%name%**", GRAY, WHITE);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_LAST_EXECUTION = create("StandingOrdersListView.standingOrderEntryButton.lore.lastExecution",
            "Last Execution: **%date%**", GRAY, WHITE);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_PAYING = create("StandingOrdersListView.standingOrderEntryButton.lore.paying",
            "Paying: %payingAmount%", GRAY);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_LORE_INTERVAL = create("StandingOrdersListView.standingOrderEntryButton.lore.interval",
            "Interval: %interval%", GRAY);

    /**
     * NEVER, ONE_TIME and None are substituted into the lore when last execution, interval or paid
     * balance is 0.
     */
    private final static Phrase NEVER = create("StandingOrdersListView.standingOrderEntryButton.lore.never",
            "Never", YELLOW);

    private final static Phrase ONE_TIME = create("StandingOrdersListView.standingOrderEntryButton.lore.oneTime",
            "One Time", YELLOW);

    private final static Phrase None = create("StandingOrdersListView.standingOrderEntryButton.lore.none",
            "None", RED);

    private final static Phrase NEXT_INTERVAL = create("StandingOrdersListView.standingOrderEntryButton.lore.nextInterval",
            "Next Interval: **%time%**", GRAY, GOLD);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_ACTION_LEFT_TITLE_MAIN = create("StandingOrdersListView.standingOrderEntryButton.action.left.title.main",
            "Paying", AQUA);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_ACTION_LEFT_TITLE_SUB = create("StandingOrdersListView.standingOrderEntryButton.action.left.title.sub",
            "Enter a valid balance amount", GRAY);

    /**
     * PERMANENT and INTERVAL are passed to both time pickers, the edit one and the one at the end
     * of the add flow.
     */
    private static final Phrase PERMANENT = create("StandingOrderListView.permanent",
            "Permanent");

    private static final Phrase INTERVAL = create("StandingOrderListView.interval",
            "Interval");

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_ACTION_LEFT_NOT_A_VALID_NUMBER = create("StandingOrdersListView.standingOrderEntryButton.action.left.notAValidNumber",
            "Not a valid number", GRAY);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_ACTION_SHIFT_RIGHT_TITLE_MAIN = create("StandingOrdersListView.standingOrderEntryButton.action.shiftRight.title.main",
            "Description", AQUA);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_ACTION_SHIFT_RIGHT_TITLE_SUB = create("StandingOrdersListView.standingOrderEntryButton.action.shiftRight.title.sub",
            "Enter a description (e.g loan)", GRAY);

    private final static Phrase STANDING_ORDER_ENTRY_BUTTON_ACTION_SHIFT_LEFT_TITLE = create("StandingOrdersListView.standingOrderEntryButton.action.shiftLeft.title",
            "Standing Order > Used Currency");

    @Override
    public void construct(Button button, Account account) {
        // Accounts with a skin texture get a player head showing it; the rest get a gray glass
        // pane.
        if(account.getSkinTexture().isPresent()){
            button.material(XMaterial.PLAYER_HEAD)
                    .setSkullTexture(account.getSkinTexture().get());
        }else{
            button.material(XMaterial.GRAY_STAINED_GLASS_PANE);
        }

        // Same stored-key form as getObjects uses, so every listed account finds its order here.
        StandingOrder standingOrder = bankAccount.getStandingOrders().get(account.toStored());

        // Lore lists the five click hints, then the order data. A last execution of 0 shows Never.
        // A paid balance of 0 shows None; otherwise the amount is formatted with the paid
        // currency, or left blank when no currency is set. An interval of 0 shows One Time and
        // drops the next-interval line. Otherwise the interval is read as seconds and the next run
        // as milliseconds from now: an order due 90,000 ms from now is shown through getTimeString
        // with TimeUnit.MILLISECONDS. The description has '&' codes turned into colors.
        button.item().name(Animation.wave(account.getName(), GOLD, YELLOW, WHITE))
                .appendLore(STANDING_ORDER_ENTRY_BUTTON_LORE_LEFT_CLICK.get(),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_RIGHT_CLICK.get(),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_SHIFT_LEFT_CLICK.get(),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_SHIFT_RIGHT_CLICK.get(),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_Q.get(),
                        "",
                        STANDING_ORDER_ENTRY_BUTTON_LORE_CREATED_AT.get().replace("%date%", standingOrder.getCreatedAtDate()),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_CREATED_BY.get().replace("%name%", plugin.getAccounts()
                                .uuid(standingOrder.getCreatedBy()).get().getName()),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_LAST_EXECUTION.get()
                                .replace("%date%", standingOrder.getLastExecution() == 0 ? NEVER.get() : "§e" + standingOrder.getLastExecuteAtDateAndTime()),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_PAYING.get()
                                .replace("%payingAmount%", (standingOrder.getPaidBalance() == 0 ? None.get() : standingOrder.getPaidCurrency() != null && standingOrder.getPaidCurrency().isPresent() ?
                                        standingOrder.getPaidCurrency().get().get().getFormat().format(standingOrder.getPaidBalance()) : "")),
                        STANDING_ORDER_ENTRY_BUTTON_LORE_INTERVAL.get()
                                .replace("%interval%", (standingOrder.getExecutionInterval() == 0 ? ONE_TIME.get() :
                                        "§e" + getTimeString(standingOrder.getExecutionInterval(), TimeUnit.SECONDS))),
                        standingOrder.getExecutionInterval() == 0 ? "" : "§7(" + NEXT_INTERVAL.get()
                                .replace("%time%", getTimeString(standingOrder.getNextExecute() - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) + "§7)",
                        "",
                        ChatColor.translateAlternateColorCodes('&', standingOrder.getDescription()));

        // One handler serves all click types; each branch opens its own sub-view, and its callback
        // reopens this list so the lore is rebuilt from the changed order.
        button.action(type -> {
            // Left click edits the amount paid per execution.
            if (type == ActionType.LEFT) {
                //Paid Balance
                new UserInput(p, plugin, "§l" + STANDING_ORDER_ENTRY_BUTTON_ACTION_LEFT_TITLE_MAIN.get(),
                        STANDING_ORDER_ENTRY_BUTTON_ACTION_LEFT_TITLE_SUB.get()) {


                    @Override
                    public void onClose(Player player) {
                        StandingOrdersListView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Every minus sign is stripped before parsing, so "-25.5" is stored as
                            // 25.5 and a negative amount cannot be set this way.
                            standingOrder.setPaidBalance(Double.parseDouble(s.replace("-", "")));
                            StandingOrdersListView.this.reopen();
                            return true;
                        } catch (NumberFormatException e) {
                            // Unparsable text gets a message, and false is returned to UserInput
                            // instead of true.
                            p.sendMessage(plugin.getPrefix() + STANDING_ORDER_ENTRY_BUTTON_ACTION_LEFT_NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }


            // Right click edits the interval.
            if (type == ActionType.RIGHT) {
                //paying Interval
                new TimePickerView(p, plugin, INTERVAL.get() + " > ", PERMANENT.get(), true, 60) {

                    @Override
                    public void onResult(long l) {
                        // The picked value is taken as seconds: 3600 gives an interval of one
                        // hour.
                        standingOrder.setExecutionInterval(l);
                        // Next run is rescheduled from now, multiplied by 1000 for milliseconds:
                        // 3600 becomes 3,600,000 ms ahead, replacing the old schedule.
                        standingOrder.setNextExecute(System.currentTimeMillis() + (l * 1000));
                        StandingOrdersListView.this.reopen();
                    }
                };
            }

            // Shift right click replaces the description text.
            if (type == ActionType.SHIFT_RIGHT) {
                //description
                new UserInput(p, plugin, "§l" + STANDING_ORDER_ENTRY_BUTTON_ACTION_SHIFT_RIGHT_TITLE_MAIN.get(),
                        STANDING_ORDER_ENTRY_BUTTON_ACTION_SHIFT_RIGHT_TITLE_SUB.get()) {
                    @Override
                    public void onClose(Player player) {
                        StandingOrdersListView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        // The raw text is stored; '&' color codes are only translated when the
                        // lore is built.
                        standingOrder.setDescription(s);
                        StandingOrdersListView.this.reopen();
                        return true;
                    }
                };
            }

            // Shift left click changes the currency the order pays in.
            if (type == ActionType.SHIFT_LEFT) {
                //paying currency
                new CurrencyPicker(p, plugin) {
                    @Override
                    public void onBack() {
                        StandingOrdersListView.this.reopen();
                    }

                    @Override
                    public void onSelect(Currency currency) {
                        // Stored as a reference, the same form getPaidCurrency is read through
                        // when the amount is formatted.
                        standingOrder.setPaidCurrency(currency.toStored());
                        StandingOrdersListView.this.reopen();
                    }

                    @Override
                    public String getTitle() {
                        return STANDING_ORDER_ENTRY_BUTTON_ACTION_SHIFT_LEFT_TITLE.get();
                    }
                };
            }

            // Q deletes the order; as the lore says, no fee is refunded.
            if(type == ActionType.Q){
                Optional<Account> executor = plugin.getAccounts().uuid(p.getUniqueId());

                // Without a paid account, an account for the clicking player or a bank currency,
                // the click is ignored and nothing is recorded or removed.
                if(!standingOrder.getPaidAccount().isPresent() || !executor.isPresent() || !plugin.getBankCurrency().isPresent()){
                    return;
                }
                // A movement of type CREATED_STANDING_ORDER with amount 0 in the bank currency is
                // logged before removal.
                bankAccount.addBankTransaction(BankAccountMovementType.CREATED_STANDING_ORDER,
                        p, plugin.getBankCurrency().get(), 0);
                // Removed by the paid account, the key under which the order is stored.
                bankAccount.removeStandingOrder(standingOrder.getPaidAccount().get());
            }
        });
    }

    private static final Phrase ADD_STANDING_ORDER_TITLE = create("StandingOrderListView.addStandingOrder.title",
            "Add Standing Order");

    private final static Phrase ADD_STANDING_ORDER_ADD_ACTION = create("StandingOrderListView.addStandingOrder.addAction",
            "**Click** to add a Standing Order via GUI", GRAY, AQUA);

    private final static Phrase ADD_STANDING_ORDER_YOU_NEED_AT_LEAST = create("StandingOrderListView.addStandingOrder.youNeedAtLeast",
            "You need at least %amount% to create a new Standing Order", GRAY);

    private final static Phrase ADD_STANDING_ORDER_PLAYER_SELECT_FAILED = create("StandingOrderListView.addStandingOrder.playerSelectFailed",
            "**%name%** already has a standing order", GRAY, YELLOW);

    private final static Phrase ADD_STANDING_ORDER_CURRENCY_PICKER_TITLE = create("StandingOrderListView.addStandingOrder.currencyPicker.title",
            "Standing Order > Used Currency");
    private final static Phrase ADD_STANDING_ORDER_CURRENCY_PICKER_FAILED = create("StandingOrderListView.addStandingOrder.currencyPicker.failed",
            "This currency can't be used in the Bank Feature", GRAY);
    @Override
    protected void construct(Model model) {
        super.construct(model);

        // super.construct runs first, so the paged list is set up before the add button takes the
        // right option slot.
        model.button(getRightOptionSlot(), button -> {
            button.material(XMaterial.NAME_TAG).name(Animation.wave(ADD_STANDING_ORDER_TITLE.get(), AQUA, WHITE))
                    .appendLore(ADD_STANDING_ORDER_ADD_ACTION.get());
            button.action(type -> {
                // Only a left click starts the add flow.
                if (type == ActionType.LEFT) {
                    // The on-bank balance minus the creation cost must not fall below a floor:
                    // minus the overdraft limit if overdraft is enabled, otherwise 0. For example,
                    // 100 on bank with a cost of 30 leaves 70, which passes with no overdraft. The
                    // creation cost is held as text and parsed at each use as getFee parses it: a
                    // share given with "%" is of the new order's amount, still 0 here.
                    if (bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() -
                            BankAccountMovementType.CREATED_STANDING_ORDER.getFee(0) <
                            (registry.isOverdraftEnabled() ? -registry.getOverdraftLimit() : 0)) {
                        // The message shows the creation fee in the used currency's format; the
                        // trailing "§7" switches back to gray for the rest of the sentence.
                        // Example: on-bank 20 and fee 30 give -10, below the floor 0 without
                        // overdraft, so this message is sent; with overdraft limit 50 the floor is
                        // -50 and the flow goes on.
                        p.sendMessage(plugin.getPrefix() + ADD_STANDING_ORDER_YOU_NEED_AT_LEAST.get()
                                .replace("%amount%", registry.getUsedCurrency().get()
                                        .getFormat().format(BankAccountMovementType.CREATED_STANDING_ORDER.getFee(0)) + "§7"));
                        return;
                    }
                    // The player then picks the payee account.
                    new PlayerSelectorView(p, plugin, false) {
                        @Override
                        public void onBack() {
                            StandingOrdersListView.this.reopen();
                        }

                        @Override
                        public void select(Account account) {
                            // A payee that already has an order from this bank account is rejected
                            // with a message, so each account holds at most one order.
                            if (bankAccount.getStandingOrders().get(account.toStored()) == null) {
                                // The fee is taken from the on-bank part of the used currency's
                                // balance as soon as a new payee is picked, before currency and
                                // interval are chosen.
                                bankAccount.getBalance(registry.getUsedCurrency().get().toStored())
                                        .removeBank(BankAccountMovementType.CREATED_STANDING_ORDER.getFee(0));
                                // When the government account is enabled and set to receive fees,
                                // the same fee is added to the hand balance of the account named
                                // "Government".
                                if(registry.isGovernmentAccountEnabled() && registry.isGovernmentAccountPuttingFees()){
                                    plugin.getAccounts().name("Government").get()
                                            .getBalance(registry.getUsedCurrency().get())
                                            .addHand(BankAccountMovementType.CREATED_STANDING_ORDER.getFee(0));
                                }
                                // The clicking player's account is recorded as creator; the
                                // returned order is the object the pickers below fill in.
                                StandingOrder standingOrder = bankAccount.addStandingOrder(account,
                                        plugin.getAccounts().uuid(p.getUniqueId()).get());
                                new CurrencyPicker(p, plugin) {
                                    @Override
                                    public void onBack() {
                                        StandingOrdersListView.this.reopen();
                                    }

                                    @Override
                                    public void onSelect(Currency currency) {
                                        // Currencies blocked for the bank are refused with a
                                        // message and the order keeps no currency.
                                        if(currency.getIsBlockedForBank()){
                                            p.sendMessage(plugin.getPrefix() + ADD_STANDING_ORDER_CURRENCY_PICKER_FAILED.get());
                                            return;
                                        }
                                        // Currency is set before the interval picker opens, so the
                                        // order has a currency once an interval is chosen.
                                        standingOrder.setPaidCurrency(currency.toStored());
                                        new TimePickerView(p, plugin, INTERVAL.get() +  " > ", PERMANENT.get(), true, 60) {
                                            @Override
                                            public void onResult(long l) {
                                                // As in the edit path, the interval is in seconds
                                                // and the first run is scheduled that many seconds
                                                // from now.
                                                standingOrder.setExecutionInterval(l);
                                                standingOrder.setNextExecute(System.currentTimeMillis() + (1000 * l));
                                                StandingOrdersListView.this.reopen();
                                            }
                                        };
                                    }

                                    @Override
                                    public String getTitle() {
                                        return ADD_STANDING_ORDER_CURRENCY_PICKER_TITLE.get();
                                    }
                                };
                                // Return here keeps the already-exists message below from being
                                // sent after a new order was made.
                                return;
                            }
                            // Reached only when the payee already has an order; nothing is charged
                            // in this case.
                            p.sendMessage(plugin.getPrefix() + ADD_STANDING_ORDER_PLAYER_SELECT_FAILED.get().replace("%name%", account.getName()));
                        }
                    };
                }
            });
        });
    }
}
