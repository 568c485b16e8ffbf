/*
 * A chest menu in which a player picks how many of their own experience levels to put into a
 * trade. The chosen amount lives in the value field, and button actions change it. Each construct
 * clamps value to the player's current level, then draws the step buttons, the max buttons, a
 * type-in button and a confirm button from it. On confirm, the amount becomes an item via
 * ExpLevelItemFactory and goes to the subclass's addTrade, and the player loses those levels only
 * if addTrade returns true.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem.gui;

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
import me.DorleTo.UltraEconomy.item.ExpLevelItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class AddExpLevelView extends GUI {

    /**
     * Step sizes for the add and remove buttons. The i-th entry is paired with the i-th slot of
     * removeSlots and addSlots in construct, so all three arrays need the same length.
     */
    private final static float[] steps = new float[]{
            1,
            10,
            50,
            100
    };

    private final Player p;
    private final UltraEconomy plugin;
    private final Account account;
    /**
     * Number of levels chosen so far, kept between 0 and getMaxValue. It starts at 0, so the
     * confirm slot first shows the "no selected value" block with no action.
     */
    private float value;
    private Trade trade;
    private TradeInventory tradeInventory;

    public AddExpLevelView(Player p, UltraEconomy plugin, Trade trade, TradeInventory tradeInventory) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.trade = trade;
        this.tradeInventory = tradeInventory;
        this.account = tradeInventory.getAccount();
        this.value = 0;
    }

    private static final Phrase GUI_TITLE_NOVALUE = Phrase.create("AddExpLevelView.title.noValue", "Exp Selector > Trade Level");
    private static final Phrase GUI_TITLE_VALUE = Phrase.create("AddExpLevelView.title.value", "Exp Selector > Trade %value% Level");

    /**
     * The title shows the amount cast to int, so a value of 12.0 reads as 12.
     */
    public String getTitle() {
        if (value == 0)
            return GUI_TITLE_NOVALUE.get();

        return GUI_TITLE_VALUE.get().replace("%value%", "§d" + (int) value);
    }

    /**
     * The cap is the player's current level, read fresh on every call. If the player loses levels
     * while the menu is open, the next construct lowers value to match.
     */
    public float getMaxValue() {
        return this.p.getLevel();
    }

    public abstract void onBack();

    /**
     * Returns whether the trade accepted the item. ConfirmButton deducts levels only on true.
     */
    public abstract boolean addTrade(ItemStack is);

    private final static Phrase CONFIRM_LORE_CLICK = Phrase.create("AddExpLevelView.confirm.lore.click", "**Click** to select %value%", Colors.GRAY, Colors.AQUA);
    private final static Phrase CONFIRM_LORE_AFTER_DEPOSIT = Phrase.create("AddExpLevelView.confirm.lore.balanceAfterDeposit", "Your Exp Level after this Trade: ", Colors.GRAY);

    /**
     * The second line shows the level left after the trade as a float. For example, level 30 with
     * value 10 shows 20.0.
     */
    public String[] getConfirmButtonLore() {
        return new String[]{
                CONFIRM_LORE_CLICK.get().replace("%value%", "§d" + (int) value),
                CONFIRM_LORE_AFTER_DEPOSIT.get() + " §d" + (getMaxValue() - value)
        };
    }

    @Override
    protected void construct(Model model) {
        // Clamp first, because every button below works out its amount from value. This keeps them
        // from offering more than the player has.
        this.value = Math.min(this.value, getMaxValue());
        model.setTitle(getTitle());
        model.setSlots(54);

        // Paired with steps by index, so slot 12 removes 1 level, slot 11 removes 10, slot 16 adds
        // 1 and slot 35 adds 100.
        int[] removeSlots = new int[]{12, 11, 20, 29};
        int[] addSlots = new int[]{16, 17, 26, 35};
        int i = 0;
        for (float step : steps) {
            model.button(removeSlots[i], button -> AddRemoveButton(button, false, step));
            model.button(addSlots[i], button -> AddRemoveButton(button, true, step));
            i++;
        }

        // MAX BUTTON
        model.button(38, button -> AddRemoveMaxButton(button, false));
        model.button(44, button -> AddRemoveMaxButton(button, true));

        model.button(14, this::TypeInButton);
        model.button(32, this::ConfirmButton);

        // BACK BUTTON
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase TYPE_IN_BUTTON_NAME = Phrase.create("AddExpLevelView.typeInButton.name", "Type in Value");
    private static final Phrase TYPE_IN_BUTTON_LORE = Phrase.create("AddExpLevelView.typeInButton.lore", "Click to type in an exact value", Colors.GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("AddExpLevelView.typeInButton.userInput.title.sub", "Type in to set value", Colors.GRAY);
    private static final Phrase TYPE_IN_BUTTON_USER_INPUT_ACTIONBAR = Phrase.create("AddExpLevelView.typeInButton.userInput.actionBar", "Ex. **25** for **25 Levels**", Colors.GRAY, Colors.YELLOW, Colors.LightPink);

    /**
     * Opens a text prompt capped at the player's level. The trade inventory is flagged as adding
     * balance while the prompt is open, and onResult clears the flag before the menu reopens.
     */
    private void TypeInButton(Button input) {
        input.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave(TYPE_IN_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(TYPE_IN_BUTTON_LORE.get());

        input.action(type -> {
            tradeInventory.setAddingBalance(true);
            new UserInput(this.p, this.plugin, getMaxValue(),
                    TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB.get(),
                    TYPE_IN_BUTTON_USER_INPUT_ACTIONBAR.get()) {

                @Override
                public void onClose(Player p) {
                    AddExpLevelView.this.reopen();
                }

                @Override
                public boolean onResult(String input) {
                    try {
                        // Text that doesn't parse, and infinite or NaN results, leave the previous
                        // value unchanged. Otherwise the number is capped at the level, cut to a
                        // whole number and floored at 0. With level 30, "12.7" gives 12, "99"
                        // gives 30 and "-5" gives 0.
                        float value = Float.parseFloat(input);
                        // Keep the typed amount between zero and the player's level
                        if (!Float.isInfinite(value) && !Float.isNaN(value))
                            AddExpLevelView.this.value = Math.max(0, (int) Math.min(value, AddExpLevelView.this.getMaxValue()));
                    } catch (NumberFormatException e) {
                    }
                    AddExpLevelView.this.tradeInventory.setAddingBalance(false);
                    AddExpLevelView.this.reopen();
                    return true;
                }
            };
        });
    }

    private static final Phrase CONFIRM_BUTTON_REDSTONE_BLOCK_NAME = Phrase.create("AddExpLevelView.confirmButton.redstoneBlock.name", "No selected value");
    private static final Phrase CONFIRM_BUTTON_EMERALD_BLOCK_NAME = Phrase.create("AddExpLevelView.confirmButton.emeraldBlock", "Confirm");

    /**
     * Only a nonzero value gets an emerald block with a click action. A zero value shows a
     * redstone block that does nothing.
     */
    private void ConfirmButton(Button input) {
        if (value == 0) {
            input.material(XMaterial.REDSTONE_BLOCK)
                    .name(Animation.wave(CONFIRM_BUTTON_REDSTONE_BLOCK_NAME.get(), Colors.RED, Colors.WHITE));
        } else {
            input.material(XMaterial.EMERALD_BLOCK)
                    .name(Animation.wave(CONFIRM_BUTTON_EMERALD_BLOCK_NAME.get(), Colors.Green, Colors.WHITE))
                    .lore(getConfirmButtonLore());

            input.action(type -> {
                // Checked again at click time, because value may have changed since the button was
                // drawn.
                if (value != 0) {
                    if (addTrade(ExpLevelItemFactory.newItem((int) value))) {
                        // Levels are taken only after addTrade accepts the item, and they use the
                        // same int cast as the item amount. onBack runs whether or not the trade
                        // accepted it.
                        this.p.setLevel(this.p.getLevel() - (int) value);
                    }
                    onBack();
                }
            });
        }
    }

    private static final Phrase ADD_REMOVE_BUTTON_ADD = Phrase.create("AddExpLevelView.addRemoveButton.name.add", "Add");
    private static final Phrase ADD_REMOVE_BUTTON_REMOVE = Phrase.create("AddExpLevelView.addRemoveButton.name.remove", "Remove");
    private static final Phrase ADD_REMOVE_BUTTON_LEVEL = Phrase.create("AddExpLevelView.addRemoveButton.name.level", "level", Colors.GRAY);
    private static final Phrase ADD_REMOVE_BUTTON_LORE = Phrase.create("AddExpLevelView.addRemoveButton.lore", "Click to %action% more", Colors.GRAY);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_ADD = Phrase.create("AddExpLevelView.addRemoveButton.lore.add", "add", Colors.GREEN);
    private static final Phrase ADD_REMOVE_BUTTON_LORE_REMOVE = Phrase.create("AddExpLevelView.addRemoveButton.lore.remove", "remove", Colors.RED);

    public void AddRemoveButton(Button button, boolean add, float step) {
        // The step is capped at the room left. When adding with level 30, value 25 and step 10,
        // the delta is 5 and the button reads "Add 5 level". When removing, the cap is value
        // itself.
        float delta = add ? Math.min(step, getMaxValue() - value) : Math.min(step, value);

        // A zero delta means nothing is left to add or remove in that direction. The slot is drawn
        // as air and gets no action.
        if (delta == 0) {
            button.material(Material.AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_BUTTON : XMaterial.OAK_BUTTON)
                .name(Animation.wave(add ? ADD_REMOVE_BUTTON_ADD.get() : ADD_REMOVE_BUTTON_REMOVE.get(), add ? Colors.Green : Colors.Red, Colors.WHITE) + " §d" + (int) delta + " " + ADD_REMOVE_BUTTON_LEVEL.get())
                .lore(ADD_REMOVE_BUTTON_LORE.get().replace("%action%", (add ? ADD_REMOVE_BUTTON_LORE_ADD.get() : ADD_REMOVE_BUTTON_LORE_REMOVE.get()) + "§7"));

        // The action applies the delta captured when the button was drawn. Because of the cap
        // above, it cannot push value past 0 or the level as of that draw.
        button.action(type -> value = add ? value + delta : value - delta);
    }

    private static final Phrase ADD_REMOVE_MAX_BUTTON_LORE = Phrase.create("AddExpLevelView.addRemoveMaxButton.name.lore", "Click to %action% everything", Colors.GRAY);

    public void AddRemoveMaxButton(Button button, boolean add) {
        // The distance to the bound. Adding fills value up to the player's level, and removing
        // brings it back to 0. With level 30 and value 12, this gives 18 to add or 12 to remove.
        float max = add ? getMaxValue() - value : value;

        if (max == 0) {
            button.material(XMaterial.AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_PRESSURE_PLATE : XMaterial.OAK_PRESSURE_PLATE)
                .name(Animation.wave(add ? "Add" : "Remove", add ? Colors.Green : Colors.Red, Colors.WHITE) + " §f" + (int) max + " " + ADD_REMOVE_BUTTON_LEVEL.get())
                .lore(ADD_REMOVE_MAX_BUTTON_LORE.get().replace("%action%", (add ? ADD_REMOVE_BUTTON_LORE_ADD.get() : ADD_REMOVE_BUTTON_LORE_REMOVE.get()) + "§7"));
        button.action(type -> {
            if (add) {
                value += max;
            } else {
                value -= max;
            }
        });
    }

}
