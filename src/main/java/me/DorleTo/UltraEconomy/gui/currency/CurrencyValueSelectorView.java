/*
 * An abstract 54-slot menu for choosing an amount of one currency. The amount is held in `value`,
 * which starts at 0, and subclasses cap it through getMaxValue. construct places the step,
 * all-or-nothing, type-in, confirm and back buttons. Each button works out its label and amount
 * from `value` and getMaxValue at the moment it is built. The type-in and max buttons call reopen
 * after changing `value`, so every other button is rebuilt with fresh amounts. Subclasses supply
 * the title, the cap and the confirm lore, and decide what back and confirm do.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.item.XMaterial.AIR;
import static me.DorleTo.UltraEconomy.base.item.XMaterial.EMERALD_BLOCK;
import static me.DorleTo.UltraEconomy.base.item.XMaterial.OAK_BUTTON;
import static me.DorleTo.UltraEconomy.base.item.XMaterial.REDSTONE_BLOCK;
import static me.DorleTo.UltraEconomy.base.item.XMaterial.STONE_BUTTON;
import static me.DorleTo.UltraEconomy.base.item.XMaterial.WRITABLE_BOOK;
import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Animation.wave;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.Green;
import static me.DorleTo.UltraEconomy.base.visual.Colors.RED;
import static me.DorleTo.UltraEconomy.base.visual.Colors.Red;
import static me.DorleTo.UltraEconomy.base.visual.Colors.WHITE;
import static me.DorleTo.UltraEconomy.base.visual.Colors.YELLOW;

public abstract class CurrencyValueSelectorView extends GUI {
    /**
     * Matched index by index with removeSlots and addSlots in construct, so those arrays must have
     * at least as many entries as this one.
     */
    private static final double[] steps = {1d, 10d, 100d, 1000d};

    protected final Player p;
    protected final UltraEconomy plugin;
    protected final Currency currency;
    /**
     * The amount being chosen. It is written by the step, max and type-in buttons and read by the
     * confirm button and by subclasses in onConfirm.
     */
    protected double value;

    public CurrencyValueSelectorView(Player p, UltraEconomy plugin, Currency currency) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.currency = currency;
        this.value = 0;
    }

    public abstract String getTitle();
    public abstract double getMaxValue();
    public abstract void onBack();
    public abstract void onConfirm();
    public abstract String[] getConfirmButtonLore();

    @Override
    protected void construct(Model model) {
        model.setTitle(getTitle());
        model.setSlots(54);

        // Slot i removes or adds steps[i]. For example, slot 20 removes 100 and slot 26 adds 100.
        int[] removeSlots = {12, 11, 20, 29};
        int[] addSlots = {16, 17, 26, 35};

        // A for-each loop gives no position, so this counter keeps each step paired with its
        // slots.
        int index = 0;
        for (double step : steps) {
            model.button(removeSlots[index], button -> AddRemoveButton(button, false, step));
            model.button(addSlots[index], button -> AddRemoveButton(button, true, step));
            index++;
        }

        model.button(38, button -> AddRemoveMaxButton(button, false));
        model.button(44, button -> AddRemoveMaxButton(button, true));

        model.button(14, this::TypeInButton);

        model.button(32, this::ConfirmButton);

        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase TYPE_IN_BUTTON_NAME = create("CurrencyValueSelectorView.typeInButton.name", "Type in Value");
    private static final Phrase TYPE_IN_BUTTON_LORE = create("CurrencyValueSelectorView.typeInButton.lore", "Click to type in an exact value", GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB = create("CurrencyValueSelectorView.typeInButton.userInput.title.sub", "Type in to set value", GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_EXAMPLE = create("CurrencyValueSelectorView.typeInButton.userInput.title.example", "Ex. **1200** for %formattedValue%", GRAY, YELLOW);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_LIMIT = create("CurrencyValueSelectorView.typeInButton.userInput.limit","You don't have enough to withdraw this amount!", RED);

    private void TypeInButton(Button button) {
        button.material(WRITABLE_BOOK)
                .name(wave(TYPE_IN_BUTTON_NAME.get(), GOLD, YELLOW, WHITE))
                .lore(TYPE_IN_BUTTON_LORE.get());

        // Passes the formatted cap and the prompt texts to the input dialog. The example line
        // shows 1200 in the currency's own format.
        button.action(type -> new UserInput(p, plugin, currency.getFormat().format(getMaxValue()),
            TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB.get(),
            TYPE_IN_BUTTON_USER_INPUT_TITLE_EXAMPLE.get().replace("%formattedValue%",currency.getFormat().format(1200.0)))
        {
            @Override
            public void onClose(Player player) {
                // Closing the dialog without a result brings the player back to this menu instead
                // of leaving the inventory closed.
                CurrencyValueSelectorView.this.reopen();
            }
            @Override
            public boolean onResult(String input) {
                try {
                    // Text that is not a number throws here and is swallowed below. `value` stays
                    // unchanged, the menu reopens and the result counts as handled.
                    double parseDouble = Double.parseDouble(input);

                    // Infinity and NaN parse without error, so they are filtered out here and
                    // leave `value` unchanged.
                    if (!Double.isInfinite(parseDouble) && !Double.isNaN(parseDouble)) {
                        // A number above the cap returns false with a message and does not reopen
                        // from this branch.
                        if (getMaxValue() - parseDouble < 0) {
                            p.sendMessage(plugin.getPrefix() + TYPE_IN_BUTTON_USER_INPUT_LIMIT.get());
                            return false;
                        }
                        // Clamps into the range 0.01 to the cap. An input of -5 or 0 becomes 0.01,
                        // and 250.5 with a cap of 1000 stays 250.5.
                        value = Math.min(Math.max(Double.parseDouble(input), 0.01), getMaxValue());
                    }
                } catch (NumberFormatException e) { /* ignored */ }
                CurrencyValueSelectorView.this.reopen();
                return true;
            }
        });
    }

    private static final Phrase NO_SELECTED_VALUE = create("CurrencyValueSelectorView.confirmButton.noSelectedValue", "No selected value");
    private static final Phrase NOT_ENOUGH_BALANCE = create("CurrencyValueSelectorView.confirmButton.notEnoughBalance", "You do not have enough balance");
    private static final Phrase CONFIRM_BUTTON_NAME = create("CurrencyValueSelectorView.confirmButton.name", "Confirm");

    private void ConfirmButton(Button button) {
        // The amount counts as "no selection" below 1 when decimals are blocked, otherwise at or
        // below 0.01. So the 0.01 floor set by typing in 0 still shows red here.
        if (currency.isDecimalBlocked() ? value < 1 : value <= 0.01) {
            button.material(REDSTONE_BLOCK)
                    .name(wave(NO_SELECTED_VALUE.get(), RED, WHITE));
        } else if (getMaxValue() - value < 0) {
            button.material(REDSTONE_BLOCK)
                    .name(wave(NOT_ENOUGH_BALANCE.get(), RED,WHITE));
        } else {
            // Only this green state gets a click action, so the red states cannot trigger
            // onConfirm.
            button.material(EMERALD_BLOCK)
                    .name(wave(CONFIRM_BUTTON_NAME.get(), Green, WHITE))
                    .lore(getConfirmButtonLore());

            button.action(type -> {
                // The cap is read again at click time, so a cap that fell after the button was
                // drawn still blocks confirmation, with a message.
                if (getMaxValue() - value < 0) {
                    p.sendMessage(plugin.getPrefix() + NOT_ENOUGH_BALANCE.get());
                    return;
                }

                onConfirm();
            });
        }
    }

    private static final Phrase ADD = create("CurrencyValueSelectorView.add", "Add");
    private static final Phrase REMOVE = create("CurrencyValueSelectorView.remove", "Remove");
    private static final Phrase ADD_REMOVE_BUTTON_LORE_CLICK_ADD = create("CurrencyValueSelectorView.addRemoveButton.lore.clickAdd", "Click to **add** more", GRAY, GRAY);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_CLICK_REMOVE = create("CurrencyValueSelectorView.addRemoveButton.lore.clickRemove", "Click to **remove** more", GRAY, RED);

    public void AddRemoveButton(Button button, boolean add, double step) {
        // The step is cut to what fits. With a cap of 250 and a value of 200, add-100 offers 50,
        // and with a value of 30, remove-1000 offers 30.
        double amount = add ? Math.min(step, getMaxValue() - value) : Math.min(step, value);

        // Adding hits 0 when `value` equals the cap, and removing hits 0 when `value` is 0.
        if (amount == 0) { // If the amount to add/remove is 0, make the button disappear entirely
            button.material(Material.AIR);
            return;
        }

        button.material(add ? STONE_BUTTON : OAK_BUTTON)
                .name(wave((add ? ADD.get() : REMOVE.get()), add ? Green : Red, WHITE) + " §f" + currency.getFormat().formatNoColor(amount))
                .lore(add ? ADD_REMOVE_BUTTON_LORE_CLICK_ADD.get() : ADD_REMOVE_BUTTON_LORE_CLICK_REMOVE.get());

        // Applies the amount worked out when the button was built, with no rounding and no reopen
        // inside this lambda, unlike the max buttons.
        button.action(type -> value = add ? value + amount : value - amount);
    }

    private static final Phrase ADD_REMOVE_MAX_BUTTON_LORE_CLICK_ADD = create("CurrencyValueSelectorView.addRemoveMaxButton.lore.clickAdd", "Click to **add** everything", GRAY, GRAY);
    private static final Phrase ADD_REMOVE_MAX_BUTTON_LORE_CLICK_REMOVE = create("CurrencyValueSelectorView.addRemoveMaxButton.lore.clickRemove", "Click to **remove** everything", GRAY, RED);

    public void AddRemoveMaxButton(Button button, boolean add) {
        // Adding fills up to the cap and removing clears back to 0, so after a click the matching
        // max button hides itself.
        double amount = add ? getMaxValue() - value : value;

        if (amount == 0) { // If the amount to add/remove is 0, make the button disappear entirely
            button.material(AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_PRESSURE_PLATE : XMaterial.OAK_PRESSURE_PLATE)
                .name(wave((add ? ADD.get() : REMOVE.get()), add ? Green : Red, WHITE) + " §f" + currency.getFormat().formatNoColor(amount))
                .lore(add ? ADD_REMOVE_MAX_BUTTON_LORE_CLICK_ADD.get() : ADD_REMOVE_MAX_BUTTON_LORE_CLICK_REMOVE.get());
        button.action(type -> {

            // BigDecimal.valueOf goes through the double's decimal string. Truncating with DOWN
            // never rounds up past the cap: with a cap of 1234.567, add-all sets `value` to
            // 1234.56.
            BigDecimal currentVal = BigDecimal.valueOf(value);
            BigDecimal changeVal = BigDecimal.valueOf(amount);
            if (add) {
                BigDecimal newVal = currentVal.add(changeVal).setScale(2, RoundingMode.DOWN); // Limit to 2 decimal places, prevents float errors
                value = newVal.doubleValue();
            } else {
                BigDecimal newVal = currentVal.subtract(changeVal).setScale(2, RoundingMode.DOWN); // Limit to 2 decimal places, prevents float errors
                value = newVal.doubleValue();
            }

            // Rebuilds every button so the step and max amounts reflect the new `value`.
            reopen();
        });
    }
}
