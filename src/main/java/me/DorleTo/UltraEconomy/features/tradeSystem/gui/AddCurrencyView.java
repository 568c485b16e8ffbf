/*
 * A trade screen where a player picks one of their tradable currencies, sets an amount with step
 * buttons or typed input, and adds that amount to a trade as a currency item. The constructor
 * preselects a currency and stores its balance and a starting amount in fields that every button
 * reads when drawn and changes when clicked. Clicking a currency button or an add or remove button
 * only changes the selected currency or the amount. The confirm action passes an item to the
 * subclass's addTrade and takes the amount from the on-hand balance only when addTrade returns
 * true.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem.gui;

import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.tradeSystem.Trade;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeInventory;
import me.DorleTo.UltraEconomy.gui.utils.TradeLayout;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GREEN;
import static me.DorleTo.UltraEconomy.base.visual.Colors.RED;
import static me.DorleTo.UltraEconomy.base.visual.Colors.WHITE;

public abstract class AddCurrencyView extends GUI {

    /**
     * Index i in steps goes with slot i in both addSlots and removeSlots, so all three arrays must
     * keep the same length; for example slot 23 adds up to 1000 and slot 32 removes up to 1000.
     */
    private final double[] steps = new double[]{1, 10, 100, 1000, 10000, 100000, 1000000};
    private final int[] addSlots = new int[]{20, 21, 22, 23, 24, 25, 26};
    private final int[] removeSlots = new int[]{29, 30, 31, 32, 33, 34, 35};

    /**
     * Shared by every instance; construct uses it to turn the running count of tradable currencies
     * into a slot.
     */
    private static final TradeLayout layout = new TradeLayout(5);

    private final Player p;
    private final UltraEconomy plugin;
    private final CurrencyList currencies;
    private final Account account;

    /**
     * Stays null when the constructor finds no qualifying currency, and then construct shows only
     * the title and back button. Every other button method reads selected and balance without a
     * null check.
     */
    private Currency selected;
    private Balance balance;
    /**
     * Amount of the selected currency to move. The add, remove and typed-input paths keep it
     * between 0 and the on-hand balance read when they run.
     */
    private double value;

    private Trade trade;
    private TradeInventory tradeInventory;
    /**
     * One static flag for all instances; this class only reads and writes it through the two
     * static accessors.
     */
    public static boolean opened = false;

    public abstract void onBack();

    /**
     * Should return whether the item was accepted; confirm deducts the balance only on true.
     */
    public abstract boolean addTrade(ItemStack itemStack);

    public AddCurrencyView(Player p, UltraEconomy plugin, Trade trade, TradeInventory tradeInventory) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.currencies = plugin.getCurrencies();
        this.trade = trade;
        this.tradeInventory = tradeInventory;
        this.account = tradeInventory.getAccount();

        // Preselect a tradable currency the player holds at least the minimum amount of
        for (Currency currency : currencies) {
            // The loop does not stop at the first match, so the last qualifying currency in list
            // order is selected. A currency without decimal blocking needs at least 1 on hand, a
            // decimal-blocked one at least 10, so a blocked currency with 9 on hand is skipped.
            if (currency.getIsTradable() && !currency.isDecimalBlocked() && currency.isEnabled()) {
                if (account.getBalance(currency).getOnHand() >= 1) {
                    selectCurrency(currency);
                }
            } else if (currency.getIsTradable() && currency.isDecimalBlocked() && currency.isEnabled()) {
                if (account.getBalance(currency).getOnHand() >= 10) {
                    selectCurrency(currency);
                }
            }
        }
    }

    private void selectCurrency(Currency selected) {
        this.selected = selected;
        balance = account.getBalance(this.selected);
        // Starts at 10 for decimal-blocked currencies and 1 otherwise, capped by what is on hand;
        // an unblocked currency with 0.4 on hand starts at 0.4. The selector buttons also call
        // this without the constructor's thresholds, so value can start at 0.
        this.value = selected.isDecimalBlocked() ? Math.min(10, balance.getOnHand())
                : Math.min(1, balance.getOnHand());
    }

    private static final Phrase CONSTRUCT_NO_CURRENCIES = create("AddCurrencyView.construct.noCurrencies", "No currencies you can trade with");
    private static final Phrase CONSTRUCT_ADD_TO_TRADE = create("AddCurrencyView.construct.addToTrade", "Add %formattedValue% to Trade");
    @Override
    protected void construct(Model model) {
        if (selected == null) {
            model.setTitle(CONSTRUCT_NO_CURRENCIES.get());
        }
        model.setSlots(54);

        if (selected != null) {
            model.setTitle(CONSTRUCT_ADD_TO_TRADE.get().replace("%formattedValue%", selected.getFormat().formatNoColor(value)));

            int tradableIndex = 0;
            // Only enabled currencies are listed, but the layout is given the size of the full
            // list, disabled ones included.
            for (Currency currency : currencies.stream().filter(Currency::isEnabled).collect(Collectors.toList())) {
                if (currency.getIsTradable()) {
                    int slot = layout.getSlot(tradableIndex, currencies.size());

                    if (currency.getIsTradable())
                        model.button(slot, button -> CurrencySelectButton(button, currency));

                    tradableIndex++;
                }
            }

            int addIndex = 0;
            for (int addSlot : addSlots) {
                // Copying the step into a loop-local variable gives each button lambda its own
                // fixed step.
                double step = steps[addIndex];
                model.button(addSlot, button -> AddRemoveButton(button, true, step));
                addIndex++;
            }

            int removeIndex = 0;
            for (int removeSlot : removeSlots) {
                double step = steps[removeIndex];
                model.button(removeSlot, button -> AddRemoveButton(button, false, step));
                removeIndex++;
            }

            model.button(49, button -> Common.BackButton(button, type -> onBack()));
            model.button(51, this::TypeInButton);
            // Whether the trade is closed is checked when the screen is built, swapping the
            // confirm button for a display-only notice.
            model.button(53, trade.isClosed() ? this::AlreadyLeftButton : this::ConfirmButton);
        }
        // Registered again outside the block so a back button also exists when no currency is
        // selected.
        model.button(49, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase TRADE_CLOSED = create("AddCurrencyView.alreadyLeftButton.name", "Trade Closed");
    private static final Phrase TRADE_CLOSED_LORE_DESC1 = create("AddCurrencyView.alreadyLeftButton.lore.desc1", "The trade has been closed", GRAY);
    private static final Phrase TRADE_CLOSED_LORE_DESC2 = create("AddCurrencyView.alreadyLeftButton.lore.desc2", "You can **no longer** add items to the trade", GRAY, GOLD);
    private void AlreadyLeftButton(Button b) {
        b.material(XMaterial.REDSTONE_BLOCK).name(Animation.wave(TRADE_CLOSED.get(), Colors.RED, Colors.WHITE))
                .lore(
                        TRADE_CLOSED_LORE_DESC1.get(),
                        TRADE_CLOSED_LORE_DESC2.get()
                );
    }

    private static final Phrase CURRENCY_SELECT_BUTTON_NAME = create("AddCurrencyView.currencySelectButton.name", "(Selected)", WHITE);
    private static final Phrase CURRENCY_SELECT_BUTTON_LORE_SELECTED = create("AddCurrencyView.currencySelectButton.lore.selected", "You have selected this currency", GRAY);
    private static final Phrase CURRENCY_SELECT_BUTTON_LORE_NOT_SELECTED = create("AddCurrencyView.currencySelectButton.lore.notSelected", "Click to select this currency", GRAY);
    private void CurrencySelectButton(Button b, Currency currency) {
        // Worked out when the button is drawn; the click action below uses this stored result.
        boolean equals = selected.equals(currency);
        Balance balance = account.getBalance(currency);

        b.material(currency.getIcon(), currency.getModelId())
                .name(
                        currency.getFormat().format(balance.getOnHand()) +
                                (equals ? " " + CURRENCY_SELECT_BUTTON_NAME.get() : "")
                ).lore(
                        equals ? CURRENCY_SELECT_BUTTON_LORE_SELECTED.get() : CURRENCY_SELECT_BUTTON_LORE_NOT_SELECTED.get()
                ).setDamage(currency.getDamage());
        // Clicking the current currency does nothing; any other one becomes the selection, and
        // selectCurrency resets the amount.
        b.action(type -> {
            if (!equals) {
                selectCurrency(currency);
            }
        });

    }

    private static final Phrase ADD_REMOVE_BUTTON_NAME_ADD = create("AddCurrencyView.addRemoveButton.name.add", "Add");
    private static final Phrase ADD_REMOVE_BUTTON_NAME_REMOVE = create("AddCurrencyView.addRemoveButton.name.remove", "Remove");
    private static final Phrase ADD_REMOVE_BUTTON_LORE_CLICK_ADD = create("AddCurrencyView.addRemoveButton.lore.clickAdd", "Click to **add** more", GRAY, GREEN);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_CLICK_REMOVE = create("AddCurrencyView.addRemoveButton.lore.clickRemove", "Click to **remove** more", GRAY, RED);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_MOVED_IN_INVENTORY = create("AddCurrencyView.addRemoveButton.lore.movedInInventory", "**%value%** will be moved in your Inventory", GRAY, GREEN);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_AFTER_MOVING = create("AddCurrencyView.addRemoveButton.lore.afterMoving", "After moving, your balance is **%value%**", GRAY, RED);
    private void AddRemoveButton(Button b, boolean add, double step) {
        // The amount one click really moves: the step, capped by the room left below the on-hand
        // balance when adding, or by the current amount when removing. With 250 on hand and value
        // 200, the 100-step add moves 50; with value 200, the 1000-step remove moves 200.
        double min = add
                ? Math.min(step, balance.getOnHand() - value)
                : Math.min(step, value);

        // When nothing can move, the slot is drawn as air and gets no action.
        if (min == 0) {
            b.material(Material.AIR);
            return;
        }

        // The lore shows the current amount and the balance left after moving it, not the figures
        // after this click.
        b.material(add ? XMaterial.STONE_BUTTON : XMaterial.OAK_BUTTON)
                .name(
                        Animation.wave(add ? ADD_REMOVE_BUTTON_NAME_ADD.get() : ADD_REMOVE_BUTTON_NAME_REMOVE.get(), (add ? Colors.Green : Colors.Red), Colors.WHITE) +
                                " §f" + selected.getFormat().formatNoColor(min)
                ).lore(
                        add ? ADD_REMOVE_BUTTON_LORE_CLICK_ADD.get() : ADD_REMOVE_BUTTON_LORE_CLICK_REMOVE.get(),
                        "",
                        ADD_REMOVE_BUTTON_LORE_MOVED_IN_INVENTORY.get().replace("%value%", selected.getFormat().formatNoColor(value)),
                        "",
                        ADD_REMOVE_BUTTON_LORE_AFTER_MOVING.get().replace("%value%", selected.getFormat().formatNoColor(balance.getOnHand() - value))
                );

        b.action(type -> {
            if (add) {
                // Uses min as it was when the button was drawn.
                value += min;
            } else {
                value -= min;
            }
        });

    }

    private static final Phrase TYPE_IN_BUTTON_NAME = create("AddCurrencyView.typeInButton.name", "Type in Value");
    private static final Phrase TYPE_IN_BUTTON_LORE_CLICK = create("AddCurrencyView.typeInButton.lore.click", "Click to type in an exact value", GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB = create("AddCurrencyView.typeInButton.userInput.title.sub", "Type in to set value", GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_ACTION_BAR = create("AddCurrencyView.typeInButton.userInput.actionBar", "Maximum is **%maxValue%** for **%selectedCurrency%**", GRAY, RED, GREEN);
    private void TypeInButton(Button b) {
        // Captured when drawn and used for the action bar maximum, while the prompt title reads
        // the balance again when clicked.
        double onHand = balance.getOnHand();

        // With nothing on hand there is nothing to type in, so the slot is left as air.
        if (balance.getOnHand() == 0) {
            b.material(Material.AIR);

            return;
        }

        b.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave(TYPE_IN_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(TYPE_IN_BUTTON_LORE_CLICK.get());

        b.action(type -> {
            // Stays set while the text prompt is open; both the close and result paths clear it
            // before reopening this screen.
            tradeInventory.setAddingBalance(true);
            new UserInput(p, plugin,
                    selected.getFormat().format(balance.getOnHand()), TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB.get(), TYPE_IN_BUTTON_USER_INPUT_ACTION_BAR.get()
                    .replace("%maxValue%", String.valueOf(onHand))
                    .replace("%selectedCurrency%", selected.getFormat().formatNoColor(onHand))) {

                @Override
                public void onClose(Player player) {
                    tradeInventory.setAddingBalance(false);
                    reopen();
                }

                @Override
                public boolean onResult(String s) {
                    try {
                        double parsed = Double.parseDouble(s);

                        // Because && binds tighter than ||, this means (blocked and below 1) or
                        // below 0.01. So 0.5 becomes 0 for a blocked currency but stays 0.5
                        // otherwise, and 0.005 or any negative number becomes 0.
                        if (selected.isDecimalBlocked() && parsed < 1 || parsed < 0.01) {
                            parsed = 0;
                        }

                        // Text that parses as "Infinity" or "NaN" leaves the amount unchanged,
                        // while "-Infinity" is below 0.01 and already became 0 above. Anything
                        // larger than the on-hand balance is cut down to it.
                        if (!Double.isInfinite(parsed) && !Double.isNaN(parsed)) {
                            value = Math.min(parsed, balance.getOnHand());
                        }
                    } catch (NumberFormatException ignored) {

                    }
                    tradeInventory.setAddingBalance(false);
                    reopen();
                    return true;
                }
            };
        });
    }

    private static final Phrase CONFIRM_BUTTON_NAME = create("AddCurrencyView.confirmButton.name", "Add to Trade");
    private static final Phrase CONFIRM_BUTTON_LORE_CANT_WITH_THIS_AMOUNT = create("AddCurrencyView.confirmButton.lore.cantWithThisAmount", "You cannot **confirm** with this amount", GRAY, RED);
    private static final Phrase CONFIRM_BUTTON_LORE_CLICK_TO_ADD = create("AddCurrencyView.confirmButton.lore.clickToAdd", "Click to add **%amount%** to this trade", GRAY, GREEN);
    private static final Phrase CONFIRM_BUTTON_LORE_BALANCE_AFTERWARDS = create("AddCurrencyView.confirmButton.lore.balanceAfterwards", "Your balance afterwards will be **%balance%**", GRAY, GREEN);
    private void ConfirmButton(Button b) {
        // Uses the same minimums as the typed-input path: 1 for decimal-blocked currencies, 0.01
        // otherwise.
        boolean cantConfirm = selected.isDecimalBlocked() ? (value < 1)
                : value < 0.01;

        b.material(cantConfirm ? Material.REDSTONE_BLOCK : Material.EMERALD_BLOCK)
                .name(Animation.wave(CONFIRM_BUTTON_NAME.get(), cantConfirm ? Colors.Red : Colors.Green, Colors.WHITE));

        if (cantConfirm) {
            // No action is attached here, so clicking does nothing while the amount is too small.
            b.item().lore(CONFIRM_BUTTON_LORE_CANT_WITH_THIS_AMOUNT.get());
        } else {
            b.item().lore(
                    CONFIRM_BUTTON_LORE_CLICK_TO_ADD.get().replace("%amount%", selected.getFormat().formatNoColor(value)),
                    "",
                    CONFIRM_BUTTON_LORE_BALANCE_AFTERWARDS.get().replace("%balance%", selected.getFormat().formatNoColor(balance.getOnHand() - value)));

            b.action(type -> {
                if (cantConfirm) return;

                // Checks the amount against the balance again at click time, in case the on-hand
                // amount dropped after the screen was drawn.
                value = Math.min(value, balance.getOnHand());

                if (value != 0) {
                    // The item is built before any deduction, and the balance is reduced only if
                    // addTrade accepts it. onBack runs either way once the amount is non-zero.
                    if (addTrade(CurrencyItemFactory.newItem(selected, value))) {
                        balance.removeHand(value);
                    }

                    onBack();
                }
            });
        }

    }

    /**
     * Reads the static flag shared by all instances.
     */
    public static boolean isOpened() {
        return opened;
    }

    /**
     * Sets the shared flag; it changes for every instance at once.
     */
    public static void setOpened(boolean opened) {
        AddCurrencyView.opened = opened;
    }
}
