/*
 * Lets a player pick an amount of experience to put into a trade, counted as levels or as total
 * points depending on the trade registry's levels flag. The selected amount lives in value, starts
 * at zero and is clamped to getMaxValue each time construct builds the menu. Step, max and
 * typed-input buttons change value, and the buttons are rebuilt from it on each construct.
 * Confirming builds an item through ExpItemFactory and hands it to the subclass's addTrade; only
 * an accepted item causes the experience to be taken from the player, after which onBack runs.
 * Subclasses supply addTrade and onBack.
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
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.util.Experience;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.tradeSystem.Trade;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeInventory;
import me.DorleTo.UltraEconomy.item.ExpItemFactory;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class AddExpView extends GUI {

    /**
     * Step sizes for the add and remove buttons; construct pairs each entry by index with
     * removeSlots and addSlots, so the three arrays must keep the same length of four.
     */
    private final static int[] steps = {
            1, 10, 50, 100
    };

    private final Player p;
    private final UltraEconomy plugin;
    private final Account account;

    /**
     * Selected amount in levels or points; the remove buttons never take more than value, so it
     * cannot drop below zero through them.
     */
    private int value;

    private Trade trade;
    /**
     * Used to flag the trade inventory as busy while the typed-input prompt is open.
     */
    private TradeInventory tradeInventory;

    public AddExpView(Player p, UltraEconomy plugin, Trade trade, TradeInventory tradeInventory) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.trade = trade;
        this.tradeInventory = tradeInventory;
        this.account = tradeInventory.getAccount();

        this.value = 0;
    }

    private final static Phrase GUI_TITLE_NOVALUE = Phrase.create("AddExpLevelView.title.noValue", "Exp Selector > Trade %type%");

    /**
     * In both titles %type% becomes the levels or points word; here %value% becomes the amount in
     * the §d colour code.
     */
    private final static Phrase GUI_TITLE_VALUE = Phrase.create("AddExpLevelView.title.value", "Exp Selector > Trade %value% %type%");

    /**
     * With value 25 in levels mode the second phrase gives "Exp Selector > Trade §d25 " followed
     * by the levels word; with value 0 the number is left out.
     */
    public String getTitle() {
        if (value == 0) {
            return GUI_TITLE_NOVALUE.get().replace("%type%", UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels() ? Trade.wordLevels :  Trade.wordPoints);
        }
        return GUI_TITLE_VALUE.get().replace("%value%", "§d" + value).replace("%type%", UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels() ? Trade.wordLevels : Trade.wordPoints);
    }

    /**
     * Upper bound used by construct, every button, typed input and confirm: the player's current
     * level in levels mode, otherwise total experience points from Experience.getTotalExp.
     */
    public long getMaxValue() {
        if (plugin.getTradeSystemRegistry().isTradeExpLevels()) {
            return p.getLevel();
        } else {
            return Experience.getTotalExp(p);
        }
    }

    /**
     * Called by the back button and after a confirm click that passed its checks.
     */
    public abstract void onBack();

    /**
     * Receives the experience item; returning true marks it accepted, which is what triggers
     * deducting the experience in ConfirmButton.
     */
    public abstract boolean addTrade(ItemStack itemStack);

    private final static Phrase CONFIRM_LORE_CLICK = Phrase.create("AddExpLevelView.confirm.lore.click", "**Click** to select %value%", Colors.GRAY, Colors.AQUA);
    private final static Phrase CONFIRM_LORE_AFTER_DEPOSIT = Phrase.create("AddExpLevelView.confirm.lore.balanceAfterDeposit", "Your Exp Level after this Trade: ", Colors.GRAY);

    /**
     * The second line shows what remains after the trade: with 30 available and value 12 it shows
     * §d18.
     */
    public String[] getConfirmButtonLore() {
        return new String[]{
                CONFIRM_LORE_CLICK.get().replace("%value%", "§d" + value),
                CONFIRM_LORE_AFTER_DEPOSIT.get() + " §d" + (getMaxValue()-value),
        };
    }

    @Override
    protected void construct(Model model) {
        // Keeps the selection valid if the player lost experience while the menu was open; value
        // 40 with only 25 levels now becomes 25.
        this.value = Math.min(this.value, (int)getMaxValue());

        model.setTitle(getTitle());
        // 54 slots is six rows of nine.
        model.setSlots(54);

        int[] removeSlots = new int[] {
                12, 11, 20, 29
        };

        int[] addSlots = new int[] {
                16, 17, 26, 35
        };

        int index = 0;

        // Step 1 goes to slots 12 (remove) and 16 (add), 10 to 11 and 17, 50 to 20 and 26, 100 to
        // 29 and 35.
        for (int step : steps) {
            model.button(removeSlots[index], button -> AddRemoveButton(button, false, step));
            model.button(addSlots[index], button -> AddRemoveButton(button, true, step));
            index++;
        }

        // Slot 38 removes the whole selection and slot 44 adds everything that is left.
        model.button(38, button -> AddRemoveMaxButton(button, false));
        model.button(44, button -> AddRemoveMaxButton(button, true));

        model.button(14, this::TypeInButton);

        model.button(32, this::ConfirmButton);

        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private final static Phrase TYPE_IN_BUTTON_NAME = Phrase.create("AddExpLevelView.typeInButton.name", "Type in Value");
    private final static Phrase TYPE_IN_BUTTON_LORE = Phrase.create("AddExpLevelView.typeInButton.lore", "Click to type in an exact value", Colors.GRAY);
    private final static Phrase TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("AddExpLevelView.typeInButton.userInput.title.sub", "Type in to set value", Colors.GRAY);
    private final static Phrase TYPE_IN_BUTTON_USER_INPUT_ACTIONBAR = Phrase.create("AddExpLevelView.typeInButton.userInput.actionBar", "Ex. **25** for **25 Levels/Points**", Colors.GRAY, Colors.YELLOW, Colors.LightPink);
    private final static Phrase TYPE_IN_BUTTON_USER_INPUT_NEGATIVE = Phrase.create("AddExpLevelView.typeInButton.userInput.negative", "You can't type in a negative value", Colors.RED);

    /**
     * The click opens a chat-style UserInput prompt that is given the current maximum, and marks
     * the trade inventory busy until the prompt ends.
     */
    private void TypeInButton(Button button) {
        button.material(XMaterial.WRITABLE_BOOK).name(Animation.wave(TYPE_IN_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE})).lore(TYPE_IN_BUTTON_LORE.get());

        button.action(type -> {
            // The inventory is flagged as busy while the player types. The flag is cleared on a
            // successful result or a cancel below.
            tradeInventory.setAddingBalance(true);

            new UserInput(p, plugin, Long.valueOf(getMaxValue()), TYPE_IN_BUTTON_USER_INPUT_TITLE_SUB.get(), TYPE_IN_BUTTON_USER_INPUT_ACTIONBAR.get()) {

                @Override
                public void onClose(Player player) {
                    // Closing the prompt clears the busy flag (else the trade could never close)
                    // and returns the player to this menu.
                    AddExpView.this.tradeInventory.setAddingBalance(false);
                    AddExpView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    try {
                        // The text is first parsed as a float only to reject negatives, infinities
                        // and NaN. The stored value comes from Double.parseDouble, truncated.
                        float number = Float.parseFloat(s);

                        // A negative number sends a message and returns false without touching
                        // value or the busy flag.
                        if (number < 0) {
                            AddExpView.this.p.sendMessage(TYPE_IN_BUTTON_USER_INPUT_NEGATIVE.get());
                            return false;
                        }

                        if (!Float.isInfinite(number) && !Float.isNaN(number)) {
                            // Input such as "2.5" is truncated to a whole number. Numbers are
                            // capped at the maximum, e.g. "500" with 30 available gives 30.
                            AddExpView.this.value = (int) Math.min((long) Double.parseDouble(s), AddExpView.this.getMaxValue());
                        }
                    } catch (NumberFormatException ignored) {}

                    // Every path that does not return early ends here: the busy flag is cleared
                    // and the menu is rebuilt so the title and buttons show the new value.
                    AddExpView.this.tradeInventory.setAddingBalance(false);
                    AddExpView.this.reopen();

                    return true;
                }
            };
        });
    }

    private final static Phrase CONFIRM_BUTTON_REDSTONE_BLOCK_NAME = Phrase.create("AddExpLevelView.confirmButton.redstoneBlock.name", "No selected value");

    private final static Phrase CONFIRM_BUTTON_EMERALD_BLOCK_NAME = Phrase.create("AddExpLevelView.confirmButton.emeraldBlock", "Confirm");

    /**
     * With value 0 the button is a redstone block with no action, so nothing can be confirmed.
     */
    private void ConfirmButton(Button button) {
        if (value == 0) {
            button.material(XMaterial.REDSTONE_BLOCK).name(Animation.wave(CONFIRM_BUTTON_REDSTONE_BLOCK_NAME.get(), Colors.RED, Colors.WHITE));
            return;
        }

        button.material(XMaterial.EMERALD_BLOCK).name(Animation.wave(CONFIRM_BUTTON_EMERALD_BLOCK_NAME.get(), Colors.Green, Colors.WHITE)).lore(getConfirmButtonLore());

        button.action(type -> {
            // This repeats the zero and maximum checks at click time, since value and the maximum
            // can change after the button is built.
            if(value != 0 && value <= getMaxValue()){
                // Only an accepted item costs experience: in levels mode the level is lowered by
                // value, otherwise Experience.takeExp removes that many points. onBack runs
                // whether or not the item was accepted.
                if(addTrade(ExpItemFactory.newItem(value))){
                    if (plugin.getTradeSystemRegistry().isTradeExpLevels()) {
                        p.setLevel(p.getLevel() - value);
                    } else {
                        Experience.takeExp(p, value);
                    }
                }
                onBack();
            }
        });
    }

    private final static Phrase ADD_REMOVE_BUTTON_ADD = Phrase.create("AddExpLevelView.addRemoveButton.name.add", "Add");

    private final static Phrase ADD_REMOVE_BUTTON_REMOVE = Phrase.create("AddExpLevelView.addRemoveButton.name.remove", "Remove");

    private final static Phrase ADD_REMOVE_BUTTON_LEVEL = Phrase.create("AddExpLevelView.addRemoveButton.name.level", "level", Colors.GRAY);

    private final static Phrase ADD_REMOVE_BUTTON_LORE = Phrase.create("AddExpLevelView.addRemoveButton.lore", "Click to %action% more", Colors.GRAY);
    private final static Phrase ADD_REMOVE_BUTTON_LORE_ADD = Phrase.create("AddExpLevelView.addRemoveButton.lore.add", "add", Colors.GREEN);
    private final static Phrase ADD_REMOVE_BUTTON_LORE_REMOVE = Phrase.create("AddExpLevelView.addRemoveButton.lore.remove", "remove", Colors.RED);

    /**
     * amount is the step limited by the room left: with max 30, value 25 and step 10 the add
     * button offers 5; with value 3 the remove button for step 10 offers 3. An amount of 0 turns
     * the slot into air with no action.
     */
    public void AddRemoveButton(Button button, boolean add, int step) {
        int amount = add ? Math.min(step, (int)getMaxValue() - value) : Math.min(step, value);

        if(amount == 0){
            button.material(Material.AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_BUTTON : XMaterial.OAK_BUTTON).name(Animation.wave(add ? ADD_REMOVE_BUTTON_ADD.get() : ADD_REMOVE_BUTTON_REMOVE.get(), add ? Colors.Green : Colors.Red, Colors.WHITE) + " §d" + amount + " " + ADD_REMOVE_BUTTON_LEVEL.get()).lore(ADD_REMOVE_BUTTON_LORE.get().replace("%action%", ((add ? ADD_REMOVE_BUTTON_LORE_ADD.get() : ADD_REMOVE_BUTTON_LORE_REMOVE.get()) + "§7")));
        // amount is fixed when the button is built, so a click applies exactly the figure shown on
        // its name.
        button.action(type -> value = add ? value + amount : value - amount);
    }

    private final static Phrase ADD_REMOVE_MAX_BUTTON_LORE = Phrase.create("AddExpLevelView.addRemoveMaxButton.name.lore", "Click to %action% everything", Colors.GRAY);

    /**
     * The add variant offers max minus value and the remove variant offers value, so a click sets
     * the selection to the maximum or to zero; with max 30 and value 12 they show 18 and 12.
     */
    public void AddRemoveMaxButton(Button button, boolean add) {
        int amount = add ? (int)getMaxValue() - value : value;

        if(amount == 0){
            button.material(XMaterial.AIR);
            return;
        }

        button.material(add ? XMaterial.STONE_PRESSURE_PLATE : XMaterial.OAK_PRESSURE_PLATE).name(Animation.wave(add ? Words.ADD.get() : Words.REMOVE.get(), add ? Colors.Green : Colors.Red, Colors.WHITE) + " §f" + amount + " " + ADD_REMOVE_BUTTON_LEVEL.get()).lore(ADD_REMOVE_MAX_BUTTON_LORE.get().replace("%action%", ((add ? ADD_REMOVE_BUTTON_LORE_ADD.get() : ADD_REMOVE_BUTTON_LORE_REMOVE.get()) + "§7")));
        button.action(type -> {
            if(add){
                value += amount;
            } else {
                value -= amount;
            }
        });
    }
}
