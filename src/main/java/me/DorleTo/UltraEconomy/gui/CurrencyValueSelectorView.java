/*
 * Lets the player build up an amount, bounded by a maximum the subclass supplies, and then confirm
 * it. The amount lives in the value field, which step buttons, fill and empty buttons and a
 * typed-in value change between builds. construct clamps it to getMaxValue() each time it runs.
 * Each button computes, when it is built, how much it can add or remove from the current value,
 * and the confirm button calls onConfirm only for a positive value. Subclasses provide the title,
 * maximum, confirm lore and both exits, and reach value through its protected field.
 */
package me.DorleTo.UltraEconomy.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;

public abstract class CurrencyValueSelectorView extends GUI {

    /**
     * Step sizes, paired by index with minusSlots and plusSlots in construct: step 100 gets its
     * remove button at 20 and its add button at 26.
     */
    private static final float[] steps = new float[]{1, 10, 100, 1000};

    protected final Player p;
    protected final UltraEconomy plugin;
    protected final Currency currency;
    protected float value;

    public CurrencyValueSelectorView(Player p, UltraEconomy plugin, Currency currency) {
        super(p, plugin);

        this.p = p;
        this.plugin = plugin;
        this.currency = currency;
        // Starts at 0, which makes the confirm button show its no-value state until something is
        // added.
        this.value = 0;
    }

    public abstract String getTitle();

    public abstract float getMaxValue();

    public abstract void onBack();

    public abstract void onConfirm();

    public abstract String[] getConfirmButtonLore();

    @Override
    protected void construct(Model model) {
        // Clamps in case the maximum dropped since the value was set, e.g. a value of 500 with a
        // new maximum of 300 becomes 300.
        this.value = Math.min(value, getMaxValue());

        model.setTitle(getTitle());
        model.setSlots(54);

        int[] minusSlots = new int[]{12, 11, 20, 29};
        int[] plusSlots = new int[]{16, 17, 26, 35};
        int i = 0;

        for (float step : steps) {
            model.button(minusSlots[i], button -> AddRemoveButton(button, false, step));
            model.button(plusSlots[i], button -> AddRemoveButton(button, true, step));
            i++;
        }

        // The empty-everything button is on the left at 38 and the fill-to-maximum button on the
        // right at 44; the typed-input button is at 14, confirm at 32 and back at 50.
        model.button(38, button -> AddRemoveMaxButton(button, false));
        model.button(44, button -> AddRemoveMaxButton(button, true));

        model.button(14, this::TypeInButton);
        model.button(32, this::ConfirmButton);
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase TYPE_IN_BUTTON_NAME = create("CurrencyValueSelectorView.typeInButton.name", "Type in Value");
    private static final Phrase TYPE_IN_BUTTON_LORE = create("CurrencyValueSelectorView.typeInButton.lore", "Click to type in an exact value", Colors.GRAY);

    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB = create("CurrencyValueSelectorView.typeInButton.userInput.title.sub", "Type in to set value", Colors.GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_EXAMPLE = create("CurrencyValueSelectorView.typeInButton.userInput.title.example", "Ex. **1200** for %formattedValue%", Colors.GRAY, Colors.YELLOW);

    private void TypeInButton(Button button) {
        button.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave(TYPE_IN_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(TYPE_IN_BUTTON_LORE.get());

        // The prompt's title shows the maximum formatted with the currency's format, and the
        // example line formats 1200 the same way.
        button.action(type -> new UserInput(p, plugin, currency.getFormat().format(getMaxValue()), TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB.get(),
                TYPE_IN_BUTTON_USER_INPUT_TITLE_EXAMPLE.get()
                        .replace("%formattedValue%", currency.getFormat().format(1200.0F))) {
            @Override
            public void onClose(Player player) {
                CurrencyValueSelectorView.this.reopen();
            }

            @Override
            public boolean onResult(String s) {
                try {
                    // Text that is not a number, and infinite or NaN results, leave value
                    // unchanged. A number above the maximum is capped, e.g. '5000' with a maximum
                    // of 1200 sets 1200. The view reopens in every case.
                    float parsedValue = Float.parseFloat(s);

                    if (!Float.isInfinite(parsedValue) && !Float.isNaN(parsedValue)) {
                        CurrencyValueSelectorView.this.value = Math.min(Float.parseFloat(s), CurrencyValueSelectorView.this.getMaxValue());
                    }
                } catch (NumberFormatException ignored) {
                }

                CurrencyValueSelectorView.this.reopen();
                return true;
            }
        });
    }

    private static final Phrase NO_SELECTED_VALUE = create("CurrencyValueSelectorView.confirmButton.noSelectedValue", "No selected value");
    private static final Phrase CONFIRM_BUTTON_NAME = create("CurrencyValueSelectorView.confirmButton.name", "Confirm");

    /**
     * A zero value gives a red button with no action. Otherwise the button is green with the
     * subclass's lore, and a click runs onConfirm only when value is above 0, so a value below 0
     * shows the green button but a click does nothing.
     */
    private void ConfirmButton(Button button) {
        if (value == 0) {
            button.material(XMaterial.REDSTONE_BLOCK).name(Animation.wave(NO_SELECTED_VALUE.get(), Colors.RED, Colors.WHITE));
        } else {
            button.material(XMaterial.EMERALD_BLOCK)
                    .name(Animation.wave(CONFIRM_BUTTON_NAME.get(), Colors.Green, Colors.WHITE))
                    .lore(getConfirmButtonLore());

            button.action(type -> {
                if (value <= 0)
                    return;

                onConfirm();
            });
        }
    }

    private static final Phrase ADD = create("CurrencyValueSelectorView.add", "Add");
    private static final Phrase REMOVE = create("CurrencyValueSelectorView.remove", "Remove");

    private static final Phrase ADD_REMOVE_BUTTON_LORE_CLICK_ADD = create("CurrencyValueSelectorView.addRemoveButton.lore.clickAdd", "Click to **add** more", Colors.GRAY, Colors.GRAY);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_CLICK_REMOVE = create("CurrencyValueSelectorView.addRemoveButton.lore.clickRemove", "Click to **remove** more", Colors.GRAY, Colors.RED);

    /**
     * The amount is capped by what is left: toward the maximum when adding, and down to 0 when
     * removing. Example: maximum 250, value 200 and step 100 give add 50 and remove 100; with step
     * 1000 the remove button shows 200. A zero amount turns the slot into air with no action.
     */
    public void AddRemoveButton(Button button, boolean add, float step) {
        float amount = add ? Math.min(step, getMaxValue() - value) : Math.min(step, value);

        if (amount == 0) {
            button.material(Material.AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_BUTTON : XMaterial.OAK_BUTTON)
                .name(Animation.wave(add ? ADD.get() : REMOVE.get(), add ? Colors.Green : Colors.Red, Colors.WHITE) + " §f" + currency.getFormat().formatNoColor(amount))
                .lore(add ? ADD_REMOVE_BUTTON_LORE_CLICK_ADD.get() : ADD_REMOVE_BUTTON_LORE_CLICK_REMOVE.get());

        // Applies the amount computed when the button was built, not a freshly computed one.
        button.action(type -> value = add ? value + amount : value - amount);
    }

    private static final Phrase ADD_REMOVE_MAX_BUTTON_LORE_CLICK_ADD = create("CurrencyValueSelectorView.addRemoveMaxButton.lore.clickAdd", "Click to **add** everything", Colors.GRAY, Colors.GRAY);
    private static final Phrase ADD_REMOVE_MAX_BUTTON_LORE_CLICK_REMOVE = create("CurrencyValueSelectorView.addRemoveMaxButton.lore.clickRemove", "Click to **remove** everything", Colors.GRAY, Colors.RED);

    /**
     * Fill and empty buttons: add moves value to the maximum, and remove moves it to 0. Example:
     * maximum 250 and value 200 give add 50 and remove 200; at either end the matching button
     * becomes air.
     */
    public void AddRemoveMaxButton(Button button, boolean add) {
        float amount = add ? getMaxValue() - value : value;

        if (amount == 0) {
            button.material(XMaterial.AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_PRESSURE_PLATE : XMaterial.OAK_PRESSURE_PLATE)
                .name(Animation.wave(add ? ADD.get() : REMOVE.get(), add ? Colors.Green : Colors.Red, Colors.WHITE) + " §f" + currency.getFormat().formatNoColor(amount))
                .lore(add ? ADD_REMOVE_MAX_BUTTON_LORE_CLICK_ADD.get() : ADD_REMOVE_MAX_BUTTON_LORE_CLICK_REMOVE.get());

        button.action(type -> {
            if (add) {
                value += amount;
            } else {
                value -= amount;
            }

        });
    }
}
