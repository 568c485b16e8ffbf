/*
 * Builds a four-row settings menu for the bank's government account, in which each of five toggle
 * buttons shows and flips one boolean flag stored in BankFeatureRegistry. construct places the
 * buttons in fixed slots and binds each one to a private render method. Each render method follows
 * the same steps: it picks a green or red pane from the current flag, writes an animated name and
 * a lore line naming the opposite action, then attaches a click action that inverts the flag. The
 * view keeps no flag state of its own, so every render and every click reads the registry
 * directly. Leaving the menu is handed to a subclass through onBack.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.settings;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;

import org.bukkit.entity.Player;

/**
 * Abstract only because where the back button leads is left to the subclass through onBack.
 */
public abstract class GovernmentAccountView extends GUI {

    private final UltraEconomy plugin;
    /**
     * The only source and sink of the five flags: each button reads its flag from here when it is
     * drawn and writes the inverted value here on click.
     */
    private final BankFeatureRegistry registry;

    public GovernmentAccountView(Player p, UltraEconomy plugin, BankFeatureRegistry registry) {
        super(p, plugin);
        this.plugin = plugin;
        this.registry = registry;
    }

    /**
     * Adds nothing to the GUI behaviour; it only delegates.
     */
    @Override
    public void reopen() {
        super.reopen();
    }

    /**
     * Title phrase resolved through get() each time construct runs.
     */
    private final static Phrase TITLE = Phrase.create("GovernmentAccountView.title", "Bank > Government Account");

    @Override
    protected void construct(Model model) {
        model.setTitle(TITLE.get());
        // 36 slots are four rows of nine, so every slot used below (11 to 32) falls inside the
        // menu; for example, slot 21 is the second row's... rather, row index 2, column index 3.
        model.setSlots(36);

        // Each slot gets a method reference that the Model calls with a fresh Button to fill in;
        // the slot numbers, not the call order, decide placement.
        model.button(11, this::PuttingCreationCostButton);
        model.button(13, this::PuttingFeesButton);
        model.button(15, this::TakingInterestsButton);
        model.button(17, this::TakingStartBalanceButton);
        model.button(21, this::PuttingItemAndExpStorageCostButton);
        // The back button's click callback ignores the click type and defers to the subclass's
        // onBack.
        model.button(32, button -> Common.BackButton(button, type -> onBack()));
    }

    /**
     * Each toggle uses the same four phrases: a name, a click line carrying the %action%
     * placeholder, and two description lines; the later groups repeat this layout.
     */
    private final static Phrase PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_NAME = Phrase.create("GovernmentAccountView.puttingItemAndExpStorageCostButton.name", "Put Item & Exp Storage Cost");
    private final static Phrase PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_LORE_CLICK = Phrase.create("GovernmentAccountView.puttingItemAndExpStorageCostButton.lore", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    private final static Phrase PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_LORE_DESC1 = Phrase.create("GovernmentAccountView.puttingItemAndExpStorageCostButton.lore.desc1", "This will add Item and Exp cost", Colors.GRAY);
    private final static Phrase PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_LORE_DESC2 = Phrase.create("GovernmentAccountView.puttingItemAndExpStorageCostButton.lore.desc2", "to the government account balance", Colors.GRAY);

    /**
     * Renders the toggle for adding item and exp storage cost to the government account balance.
     */
    private void PuttingItemAndExpStorageCostButton(Button button) {
        // Green means the flag is currently on, red means off.
        button.material(registry.isGovernmentAccountPuttingItemAndExpStorageCost() ?
                XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE);
        // The name is animated as a wave through gold, yellow and white.
        button.name(Animation.wave(PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        // %action% names what a click will do, not the current state: with the flag on it reads a
        // red (§c) DISABLE, with it off a green (§a) ENABLE; the empty string adds a blank spacer
        // line before the description.
        button.lore(PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_LORE_CLICK.get().replace("%action%", registry.isGovernmentAccountPuttingItemAndExpStorageCost() ? "§c" + Words.DISABLE.get() : "§a" + Words.ENABLE.get())
                , ""
                , PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_LORE_DESC1.get()
                , PUTTING_ITEM_AND_EXP_STORAGE_COST_BUTTON_LORE_DESC2.get()
        );

        // The flag is read again when the click happens, not captured at render time, so the
        // toggle inverts whatever value the registry holds at that moment.
        button.action(type -> registry.setGovernmentAccountPuttingItemAndExpStorageCost(!registry.isGovernmentAccountPuttingItemAndExpStorageCost()));
    }

    private final static Phrase PUTTING_CREATION_COST_BUTTON_NAME = Phrase.create("GovernmentAccountView.puttingCreationCostButton.name", "Put Creation Cost");
    private final static Phrase PUTTING_CREATION_COST_BUTTON_LORE_CLICK = Phrase.create("GovernmentAccountView.puttingCreationCostButton.lore", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    private final static Phrase PUTTING_CREATION_COST_BUTTON_LORE_DESC1 = Phrase.create("GovernmentAccountView.puttingCreationCostButton.lore.desc1", "This will add all creation cost", Colors.GRAY);
    private final static Phrase PUTTING_CREATION_COST_BUTTON_LORE_DESC2 = Phrase.create("GovernmentAccountView.puttingCreationCostButton.lore.desc2", "to the government account balance", Colors.GRAY);

    /**
     * Renders the toggle for adding creation costs to the government account, built the same way
     * as the storage-cost button.
     */
    private void PuttingCreationCostButton(Button button) {
        button.material(registry.isGovernmentAccountPuttingCreationCosts() ?
                XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE);
        button.name(Animation.wave(PUTTING_CREATION_COST_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        button.lore(PUTTING_CREATION_COST_BUTTON_LORE_CLICK.get().replace("%action%", registry.isGovernmentAccountPuttingCreationCosts() ? "§c" + Words.DISABLE.get() : "§a" + Words.ENABLE.get())
                , ""
                , PUTTING_CREATION_COST_BUTTON_LORE_DESC1.get()
                , PUTTING_CREATION_COST_BUTTON_LORE_DESC2.get()
        );

        // Inverts the creation-cost flag using its value at click time.
        button.action(type -> registry.setGovernmentAccountPuttingCreationCosts(!registry.isGovernmentAccountPuttingCreationCosts()));
    }

    private final static Phrase PUTTING_FEES_BUTTON_NAME = Phrase.create("GovernmentAccountView.puttingFeesButton.name", "Put Fees");
    private final static Phrase PUTTING_FEES_BUTTON_LORE_CLICK = Phrase.create("GovernmentAccountView.puttingFeesButton.lore", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    private final static Phrase PUTTING_FEES_BUTTON_LORE_DESC1 = Phrase.create("GovernmentAccountView.puttingFeesButton.lore.desc1", "This will add all paid fees", Colors.GRAY);
    private final static Phrase PUTTING_FEES_BUTTON_LORE_DESC2 = Phrase.create("GovernmentAccountView.puttingFeesButton.lore.desc2", "to the government account balance", Colors.GRAY);

    /**
     * Renders the toggle for adding paid fees to the government account balance.
     */
    private void PuttingFeesButton(Button button) {
        button.material(registry.isGovernmentAccountPuttingFees() ?
                XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE);
        button.name(Animation.wave(PUTTING_FEES_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        button.lore(PUTTING_FEES_BUTTON_LORE_CLICK.get().replace("%action%", registry.isGovernmentAccountPuttingFees() ? "§c" + Words.DISABLE.get() : "§a" + Words.ENABLE.get())
                , ""
                , PUTTING_FEES_BUTTON_LORE_DESC1.get()
                , PUTTING_FEES_BUTTON_LORE_DESC2.get()
        );

        // Inverts the fees flag using its value at click time.
        button.action(type -> registry.setGovernmentAccountPuttingFees(!registry.isGovernmentAccountPuttingFees()));
    }

    private final static Phrase TAKING_INTERESTS_BUTTON_NAME = Phrase.create("GovernmentAccountView.takingInterestsButton.name", "Take Interest Payments");
    private final static Phrase TAKING_INTERESTS_BUTTON_LORE_CLICK = Phrase.create("GovernmentAccountView.takingInterestsButton.lore", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    private final static Phrase TAKING_INTERESTS_BUTTON_LORE_DESC1 = Phrase.create("GovernmentAccountView.takingInterestsButton.lore.desc1", "This will take all interests payments", Colors.GRAY);
    private final static Phrase TAKING_INTERESTS_BUTTON_LORE_DESC2 = Phrase.create("GovernmentAccountView.takingInterestsButton.lore.desc2", "from the government account balance", Colors.GRAY);

    /**
     * Renders the toggle for taking interest payments from the government account balance; unlike
     * the "put" toggles, this one draws money out.
     */
    private void TakingInterestsButton(Button button) {
        button.material(registry.isGovernmentAccountTakingInterests() ?
                XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE);
        button.name(Animation.wave(TAKING_INTERESTS_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        button.lore(TAKING_INTERESTS_BUTTON_LORE_CLICK.get().replace("%action%", registry.isGovernmentAccountTakingInterests() ? "§c" + Words.DISABLE.get() : "§a" + Words.ENABLE.get())
                , ""
                , TAKING_INTERESTS_BUTTON_LORE_DESC1.get()
                , TAKING_INTERESTS_BUTTON_LORE_DESC2.get()
        );

        // Inverts the interest flag using its value at click time.
        button.action(type -> registry.setGovernmentAccountTakingInterests(!registry.isGovernmentAccountTakingInterests()));
    }

    private final static Phrase TAKING_START_BALANCE_BUTTON_NAME = Phrase.create("GovernmentAccountView.takingStartBalanceButton.name", "Take Start Balance");
    private final static Phrase TAKING_START_BALANCE_BUTTON_LORE_CLICK = Phrase.create("GovernmentAccountView.takingStartBalanceButton.lore", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    private final static Phrase TAKING_START_BALANCE_BUTTON_LORE_DESC1 = Phrase.create("GovernmentAccountView.takingStartBalanceButton.lore.desc1", "This will take all start balance", Colors.GRAY);
    private final static Phrase TAKING_START_BALANCE_BUTTON_LORE_DESC2 = Phrase.create("GovernmentAccountView.takingStartBalanceButton.lore.desc2", "from the government account balance", Colors.GRAY);

    /**
     * Renders the toggle for taking players' start balance from the government account balance.
     */
    private void TakingStartBalanceButton(Button button) {
        button.material(registry.isGovernmentAccountTakingStartBalance() ?
                XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE);
        button.name(Animation.wave(TAKING_START_BALANCE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        button.lore(TAKING_START_BALANCE_BUTTON_LORE_CLICK.get().replace("%action%", registry.isGovernmentAccountTakingStartBalance() ? "§c" + Words.DISABLE.get() : "§a" + Words.ENABLE.get())
                , ""
                , TAKING_START_BALANCE_BUTTON_LORE_DESC1.get()
                , TAKING_START_BALANCE_BUTTON_LORE_DESC2.get()
        );

        // Inverts the start-balance flag using its value at click time.
        button.action(type -> registry.setGovernmentAccountTakingStartBalance(!registry.isGovernmentAccountTakingStartBalance()));
    }

    /**
     * Called when the back button in slot 32 is clicked; the subclass decides which view to open
     * next.
     */
    public abstract void onBack();

}
