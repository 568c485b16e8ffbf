/*
 * Base six-row menu for picking a whole number of experience points between zero and a limit that
 * subclasses supply. Step buttons, all-or-nothing buttons and typed input all change the shared
 * value field. Each rebuild first clamps value to the current limit. The confirm button hands off
 * to the subclass only when value is above zero.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.BankAccount;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.visual.Animation.wave;

public abstract class ExpValueSelectorView extends GUI {

    /**
     * Step sizes. Each one gets one remove slot and one add slot, matched by position in the slot
     * arrays.
     */
    private static final int[] steps = new int[]{1, 10, 50, 100};

    protected final Player p;
    protected final UltraEconomy plugin;
    protected final BankAccount bankAccount;
    /**
     * The selected point count. It starts at zero and every control keeps it within zero to
     * getMaxValue.
     */
    protected int value;

    public ExpValueSelectorView(Player p, UltraEconomy plugin, BankAccount bankAccount) {
        super(p, plugin);

        this.p = p;
        this.plugin = plugin;
        this.bankAccount = bankAccount;

        this.value = 0;
    }

    public abstract String getTitle();

    public abstract int getMaxValue();

    public abstract void onBack();

    public abstract void onConfirm();

    public abstract String[] getConfirmButtonLore();

    @Override
    protected void construct(Model model) {
        // The limit can shrink between builds, for example when the player loses experience. So
        // value is clamped before any button reads it.
        this.value = Math.min(value, getMaxValue());

        model.setTitle(getTitle());
        model.setSlots(9 * 6);

        // Paired by index with steps: step 1 uses slots 12 and 16, 10 uses 11 and 17, 50 uses 20
        // and 26, and 100 uses 29 and 35.
        int[] removeSlots = new int[]{12, 11, 20, 29};
        int[] addSlots = new int[]{16, 17, 26, 35};

        int index = 0;
        for (int step : steps) {
            model.button(removeSlots[index], b -> AddRemoveButton(b, false, step));
            model.button(addSlots[index], b -> AddRemoveButton(b, true, step));
            index++;
        }
        model.button(38, b -> AddRemoveMaxButton(b, false));
        model.button(44, b -> AddRemoveMaxButton(b, true));

        model.button(14, this::TypeInButton);
        model.button(32, this::ConfirmButton);
        model.button(50, b -> Common.BackButton(b, e -> onBack()));
    }

    private static final Phrase TYPE_IN_BUTTON_NAME = Phrase.create("ExpValueSelectorView.typeInButton.name", "Type in Value");
    private static final Phrase TYPE_IN_BUTTON_LORE = Phrase.create("ExpValueSelectorView.typeInButton.lore", "Click to type in an exact value", Colors.GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("ExpValueSelectorView.typeInButton.userInput.title.sub", "Type in to set value", Colors.GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_ACTIONBAR = Phrase.create("ExpPointsValueSelectorView.typeInButton.userInput.actionBar", "Ex. **25** for **25 Points**", Colors.GRAY, Colors.YELLOW, Colors.LightPink);
    /**
     * Opens a text prompt and reopens this menu after it closes or returns a result.
     */
    private void TypeInButton(Button b) {
        b.material(XMaterial.WRITABLE_BOOK)
                .name(wave(TYPE_IN_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(TYPE_IN_BUTTON_LORE.get());

        b.action(type -> {
            new UserInput(p, plugin, getMaxValue(), TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB.get(), TYPE_IN_BUTTON_USER_INPUT_ACTIONBAR.get()) {
                @Override
                public void onClose(Player player) {
                    ExpValueSelectorView.this.reopen();
                }

                @Override
                public boolean onResult(String input) {
                    try {
                        // The input must parse both as a finite float and as an int. Otherwise
                        // value stays as it was. The result is then clamped: with a limit of 120,
                        // "500" becomes 120, "-5" becomes 0, and "2.5" is ignored.
                        float floatValue = Float.parseFloat(input);
                        if (!Float.isInfinite(floatValue) && !Float.isNaN(floatValue))
                            ExpValueSelectorView.this.value = Math.max(0, Math.min(Integer.parseInt(input), ExpValueSelectorView.this.getMaxValue()));
                    } catch (NumberFormatException ignore) {
                    }

                    ExpValueSelectorView.this.reopen();
                    return true;
                }
            };
        });
    }

    private static final Phrase CONFIRM_BUTTON_REDSTONE_BLOCK_NAME = Phrase.create("ExpValueSelectorView.confirmButton.redstoneBlock.name", "No selected value");
    private static final Phrase CONFIRM_BUTTON_EMERALD_BLOCK_NAME = Phrase.create("ExpValueSelectorView.confirmButton.emeraldBlock", "Confirm");
    private void ConfirmButton(Button b) {
        // With nothing selected, the button shows a red block and gets no action.
        if (value == 0) {
            b.material(XMaterial.REDSTONE_BLOCK)
                    .name(wave(CONFIRM_BUTTON_REDSTONE_BLOCK_NAME.get(), Colors.RED, Colors.WHITE));
        } else {
            b.material(XMaterial.EMERALD_BLOCK)
                    .name(wave(CONFIRM_BUTTON_EMERALD_BLOCK_NAME.get(), Colors.Green, Colors.WHITE))
                    .lore(getConfirmButtonLore());

            b.action(type -> {
                // Checked again at click time, since value may have changed after the button was
                // built.
                if (value <= 0) return;

                onConfirm();
            });
        }
    }

    private static final Phrase ADD_REMOVE_BUTTON_ADD = Phrase.create("ExpValueSelectorView.addRemoveButton.name.add", "Add");
    private static final Phrase ADD_REMOVE_BUTTON_REMOVE = Phrase.create("ExpValueSelectorView.addRemoveButton.name.remove", "Remove");
    private static final Phrase ADD_REMOVE_BUTTON_LEVEL = Phrase.create("ExpValueSelectorView.addRemoveButton.name.level", "level", Colors.GRAY);
    private static final Phrase ADD_REMOVE_BUTTON_LORE = Phrase.create("ExpValueSelectorView.addRemoveButton.lore", "Click to %action% more", Colors.GRAY);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_ADD = Phrase.create("ExpValueSelectorView.addRemoveButton.lore.add", "add", Colors.GREEN);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_REMOVE = Phrase.create("ExpValueSelectorView.addRemoveButton.lore.remove", "remove", Colors.RED);

    public void AddRemoveButton(Button b, boolean add, int amount) {
        // The step is cut so value stays in range. With a limit of 100, a value of 95 and a step
        // of 50, the add button offers 5.
        if (add) amount = Math.min(amount, getMaxValue() - value);
        else amount = Math.min(amount, value);

        // A step cut to zero shows an empty slot with no action.
        if (amount == 0) {
            b.material(Material.AIR);
            return;
        }

        b.material(add ? XMaterial.STONE_BUTTON : XMaterial.OAK_BUTTON)
                .name(wave((add ? ADD_REMOVE_BUTTON_ADD.get() : ADD_REMOVE_BUTTON_REMOVE.get()), (add ? Colors.Green : Colors.Red), Colors.WHITE) + " §d" + amount + " " + ADD_REMOVE_BUTTON_LEVEL.get())
                .lore(ADD_REMOVE_BUTTON_LORE.get().replace("%action%", (add ? ADD_REMOVE_BUTTON_LORE_ADD.get() : ADD_REMOVE_BUTTON_LORE_REMOVE.get()) + "§7"));

        // The lambda needs an effectively final copy, because amount is reassigned above.
        final int finalAmount = amount;
        b.action(type -> value = (add ? value + finalAmount : value - finalAmount));

    }

    private static final Phrase ADD_REMOVE_MAX_BUTTON_LORE = Phrase.create("ExpValueSelectorView.addRemoveMaxButton.name.lore", "Click to %action% everything", Colors.GRAY);

    public void AddRemoveMaxButton(Button b, boolean add) {
        // Add fills the value up to the limit, and remove brings it back to zero. The amount is
        // fixed when the button is built.
        int amount = add ? getMaxValue() - value : value;

        if (amount == 0) {
            b.material(XMaterial.AIR);
            return;
        }

        b.material(add ? XMaterial.STONE_PRESSURE_PLATE : XMaterial.OAK_PRESSURE_PLATE)
                .name(wave(add ? "Add" : "Remove", add ? Colors.Green : Colors.Red, Colors.WHITE) + " §f" + amount + " " + ADD_REMOVE_BUTTON_LEVEL.get())
                .lore(ADD_REMOVE_MAX_BUTTON_LORE.get().replace("%action%", (add ? ADD_REMOVE_BUTTON_LORE_ADD.get() : ADD_REMOVE_BUTTON_LORE_REMOVE.get()) + "§7"));

        // Value changes by exactly the amount shown on the button, so it lands on the limit or on
        // zero.
        b.action(type -> {
            if (add) {
                value += amount;
            } else {
                value -= amount;
            }
        });
    }
}
