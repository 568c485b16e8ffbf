/*
 * Builds a six-row inventory menu for editing one bank account upgrade: its name, price,
 * description, icon and six numeric limits. construct places one button per property, and each
 * button is drawn by its own private method that puts the current value into the lore and attaches
 * a click action. Text and number properties open a UserInput dialog whose onResult parses the
 * typed string, stores it on the shared BankAccountUpgrade and then calls reopen to come back to
 * this menu; the icon opens a MaterialPickerView instead. Each dialog's close handler and the
 * picker's back handler also call reopen, so the player returns here whether or not anything
 * changed. Subclasses supply onBack, which the back button calls.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.settings;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.MaterialPickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;

import org.bukkit.entity.Player;

/**
 * Abstract only because onBack is left open; the layout and all editing are fixed here, so a
 * subclass just decides where the back button leads.
 */
public abstract class UpgradeView extends GUI{

    /**
     * Passed on to every UserInput and MaterialPickerView this view opens, as well as to the GUI
     * superclass.
     */
    private final UltraEconomy plugin;
    /**
     * Read once, when the view is built, and used only to format a non-zero price with the
     * currency the registry reports.
     */
    private final BankFeatureRegistry registry;
    /**
     * The upgrade being edited. Each button reads its current values for the lore and writes
     * changes straight back through its setters, so all edits act on this one shared object.
     */
    private final BankAccountUpgrade bankAccountUpgrade;

    /**
     * The registry is taken from the plugin once here, so this view keeps that instance even if
     * the plugin later reports a different one.
     */
    public UpgradeView(Player player, UltraEconomy plugin, BankAccountUpgrade bankAccountUpgrade){
        super(player, plugin);
        this.plugin = plugin;
        this.registry = plugin.getBankFeatureRegistry();
        this.bankAccountUpgrade = bankAccountUpgrade;

    }

    /**
     * Only delegates to GUI.reopen. Every dialog and picker callback below calls
     * UpgradeView.this.reopen, so overriding this in a subclass changes where all of them land.
     */
    @Override
    public void reopen() {
        super.reopen();
    }

    /**
     * The %upgrade% placeholder is filled with the upgrade name in construct.
     */
    private final static Phrase TITLE = Phrase.create("UpgradeView.title" , "Upgrades > %upgrade%");
    /**
     * Shared hint line for the five limit dialogs that don't define their own; the bank balance
     * dialog uses a separate hint.
     */
    private final static Phrase EXAMPLE_10_25_50 = Phrase.create("UpgradeView.example.10.25.50", "eg. 10, 25, 50", Colors.GRAY);
    /**
     * Shared first lore line for each property button except the name button, which has its own
     * click line.
     */
    private static final Phrase CLICK_TO_CHANGE = Phrase.create("UpgradeView.clickToChange", "Click to **change**", Colors.GRAY, Colors.GREEN);

    @Override
    protected void construct(Model model) {
        // With the default phrase, an upgrade named Gold gives the title "Upgrades > Gold".
        // Because the name is read here, renaming the upgrade also changes the menu title.
        model.setTitle(TITLE.get().replace("%upgrade%", bankAccountUpgrade.getName()));
        // Six rows of nine gives slots 0 to 53, and every slot used below falls in that range.
        model.setSlots(9 * 6);

        // Slot 11 is row 1, column 2 (11 = 9 × 1 + 2). Adding 9 moves one row down, so name,
        // price, description and icon stack in column 2 over rows 1 to 4.
        model.button(11, this::NameButton);
        model.button(20, this::PriceButton);
        model.button(29, this::DescriptionButton);
        model.button(38, this::IconButton);

        // The six limits sit in pairs in columns 6 and 8 of rows 1 to 3: 15 and 17, then 24 and
        // 26, then 33 and 35.
        model.button(15, this::StandingOrderLimitButton);
        model.button(17, this::ExpStorageLimitButton);

        model.button(24, this::TransactionLimitButton);
        model.button(26, this::EmployeeLimitButton);

        model.button(33, this::BankBalanceLimitButton);
        model.button(35, this::ItemStorageLimitButton);

        // Slot 50 is row 5, column 5, in the bottom row. The handler ignores the click type and
        // just calls the subclass's onBack.
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }


    private final static Phrase NAME_BUTTON_NAME = Phrase.create("UpgradeView.nameButton.name", "Rename Upgrade");
    private final static Phrase NAME_BUTTON_LORE_CLICK = Phrase.create("UpgradeView.nameButton.lore.click", "Click to **rename** upgrade", Colors.GRAY, Colors.GREEN);
    private final static Phrase NAME_BUTTON_LORE_NAME = Phrase.create("UpgradeView.nameButton.lore.name", "Name: **%name%**", Colors.GRAY, Colors.YELLOW);
    private final static Phrase NAME_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.nameButton.userInput.title.main", "Rename Upgrade", Colors.AQUA);
    private final static Phrase NAME_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.nameButton.userInput.title.sub", "Enter a new name", Colors.GRAY);
    private final static Phrase NAME_BUTTON_USER_INPUT_ACTION_BAR = Phrase.create("UpgradeView.nameButton.userInput.actionBar", "eg. Business Account", Colors.GRAY);

    /**
     * Any string is accepted as the new name and stored as typed, with no check on length or
     * emptiness.
     */
    private void NameButton(Button button) {
        button.material(XMaterial.NAME_TAG)
            .name(Animation.wave(NAME_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
            .lore(NAME_BUTTON_LORE_CLICK.get(), "", NAME_BUTTON_LORE_NAME.get().replace("%name%", bankAccountUpgrade.getName()));

        button.action(type -> {
            // The main title gets the §l bold code in front of the translated text; the subtitle
            // and action bar text are passed unchanged.
            new UserInput(p, plugin, "§l"+NAME_BUTTON_USER_INPUT_TITLE_MAIN.get(), NAME_BUTTON_USER_INPUT_TITLE_SUB.get(), NAME_BUTTON_USER_INPUT_ACTION_BAR.get()) {
                @Override
                public void onClose(Player player) {
                    // Closing the dialog without a result still returns to this menu and leaves
                    // the name as it was.
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // The name is set before reopen, so the returning menu's title and lore can
                    // show the new name.
                    bankAccountUpgrade.setName(s);
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }

    private final static Phrase PRICE_BUTTON_NAME = Phrase.create("UpgradeView.priceButton.name", "Change Price");
    private final static Phrase PRICE_BUTTON_LORE_PRICE= Phrase.create("UpgradeView.priceButton.lore.price", "Price: %price%", Colors.GRAY);
    private final static Phrase PRICE_BUTTON_LORE_PRICE_FREE = Phrase.create("UpgradeView.priceButton.lore.price.free", "Free", Colors.YELLOW);
    private final static Phrase PRICE_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.priceButton.userInput.title.main", "Upgrade Price", Colors.AQUA);
    private final static Phrase PRICE_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.priceButton.userInput.title.sub", "Enter a new upgrade price", Colors.GRAY);
    private final static Phrase PRICE_BUTTON_USER_INPUT_ACTION_BAR = Phrase.create("UpgradeView.priceButton.userInput.actionBar", "eg. 100, 5000, 50000", Colors.GRAY);

    /**
     * Stored as a float, unlike the limits, which are ints, and shown through the currency format
     * rather than as a plain number.
     */
    private void PriceButton(Button button) {
        // The price text is chosen in three steps: a price of exactly 0 shows the Free phrase;
        // otherwise, if the registry reports a currency, that currency's format renders the price;
        // with no currency, %price% becomes an empty string and only "Price: " remains.
        button.material(XMaterial.EMERALD)
                .name(Animation.wave(PRICE_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", PRICE_BUTTON_LORE_PRICE.get()
                        .replace("%price%", bankAccountUpgrade.getPrice() == 0 ? PRICE_BUTTON_LORE_PRICE_FREE.get() : registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(bankAccountUpgrade.getPrice()) : ""));

        button.action(type -> {
            new UserInput(p, plugin, "§l"+PRICE_BUTTON_USER_INPUT_TITLE_MAIN.get(), PRICE_BUTTON_USER_INPUT_TITLE_SUB.get(), PRICE_BUTTON_USER_INPUT_ACTION_BAR.get()) {

                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }
                @Override
                public boolean onResult(String s) {
                    // Returning false here happens before setPrice, so a negative price leaves the
                    // stored price untouched and the view is not reopened from this callback. The
                    // sign test parses the text as a float, the same as the stored value.
                    if(Float.valueOf(s) < 0) return false;
                    // Text that isn't a number never reaches this line, because Float.valueOf in
                    // the test above throws NumberFormatException first. Zero is accepted and then
                    // shows as Free in the lore.
                    bankAccountUpgrade.setPrice(Float.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }

    private final static Phrase DESCRIPTION_BUTTON_NAME = Phrase.create("UpgradeView.descriptionButton.name", "Change Description");
    private final static Phrase DESCRIPTION_BUTTON_LORE_DESCRIPTION = Phrase.create("UpgradeView.descriptionButton.lore.description", "Description", Colors.GRAY);
    private final static Phrase DESCRIPTION_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.descriptionButton.userInput.title.main", "Change Description", Colors.AQUA);
    private final static Phrase DESCRIPTION_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.descriptionButton.userInput.title.sub", "Enter a new description", Colors.GRAY);
    private final static Phrase DESCRIPTION_BUTTON_USER_INPUT_ACTION_BAR = Phrase.create("UpgradeView.descriptionButton.userInput.actionBar", "eg. Offers everything for an business", Colors.GRAY);

    /**
     * The description is stored as typed, with no check on length or content.
     */
    private void DescriptionButton(Button button) {
        button.material(XMaterial.PAPER)
                .name(Animation.wave(DESCRIPTION_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                        CLICK_TO_CHANGE.get(),
                        "",
                        DESCRIPTION_BUTTON_LORE_DESCRIPTION.get() + "§7:",
                        "§e" + bankAccountUpgrade.getDescription()
                );

        button.action(type -> {
            new UserInput(p, plugin, "§l"+DESCRIPTION_BUTTON_USER_INPUT_TITLE_MAIN.get(), DESCRIPTION_BUTTON_USER_INPUT_TITLE_SUB.get(), DESCRIPTION_BUTTON_USER_INPUT_ACTION_BAR.get()) {

                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // Set before reopen so the returning menu can show the new text.
                    bankAccountUpgrade.setDescription(s);
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }

    private final static Phrase ICON_BUTTON_NAME = Phrase.create("UpgradeView.iconButton.name", "Change Icon");
    private final static Phrase ICON_BUTTON_LORE_ICON = Phrase.create("UpgradeView.iconButton.lore.icon", "Icon: **%icon%**", Colors.GRAY, Colors.YELLOW);

    /**
     * getHumanName is called directly on the stored icon, so the upgrade must already have an icon
     * when this button is drawn.
     */
    private void IconButton(Button button) {
        button.material(XMaterial.GRASS_BLOCK)
                .name(Animation.wave(ICON_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", ICON_BUTTON_LORE_ICON.get().replace("%icon%", bankAccountUpgrade.getIcon().getHumanName()));

        button.action(type ->  {
            // The picker title is built from the raw upgrade name plus " > Icon" rather than from
            // a Phrase, so it is not translated.
            new MaterialPickerView(p, plugin, bankAccountUpgrade.getName() + " > Icon") {
                @Override
                public void onBack() {
                    // Backing out of the picker returns here and leaves the icon unchanged.
                    UpgradeView.this.reopen();
                }

                @Override
                public void choose(Player player, XMaterial material) {
                    // The chosen material replaces the icon before reopen, so the returning menu's
                    // lore shows its human name.
                    bankAccountUpgrade.setIcon(material);
                    UpgradeView.this.reopen();
                }
            };
        });
    }

    private final static Phrase STANDING_ORDER_LIMIT_BUTTON_NAME = Phrase.create("UpgradeView.standingOrderLimitButton.name", "Standing Order Limit");
    private final static Phrase STANDING_ORDER_LIMIT_BUTTON_LORE_STANDING_ORDER_LIMIT = Phrase.create("UpgradeView.standingOrderLimitButton.lore.standingOrderLimit", "Standing Order Limit: **%limit%**", Colors.GRAY, Colors.YELLOW);
    private final static Phrase STANDING_ORDER_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.standingOrderLimitButton.userInput.title.main", "Standing Order Limit", Colors.AQUA);
    private final static Phrase STANDING_ORDER_LIMIT_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.standingOrderLimitButton.userInput.title.sub", "Enter a standing order limit", Colors.GRAY);

    /**
     * Serves as the pattern for all six limit buttons: show the stored int in the lore, ask for a
     * new value, reject negatives, store it, then reopen.
     */
    private void StandingOrderLimitButton(Button button) {
        button.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave(STANDING_ORDER_LIMIT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", STANDING_ORDER_LIMIT_BUTTON_LORE_STANDING_ORDER_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getStandingOrderLimit())));

        button.action(type -> {
            new UserInput(p, plugin, "§l"+STANDING_ORDER_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN.get(), STANDING_ORDER_LIMIT_BUTTON_USER_INPUT_TITLE_SUB.get(), EXAMPLE_10_25_50.get()) {
                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // Integer.valueOf takes only a plain decimal integer within int range, so
                    // "12.5", " 12" or "3000000000" throw NumberFormatException before the setter
                    // runs. A negative value returns false, which skips both the setter and the
                    // reopen; zero is accepted.
                    if(Integer.valueOf(s) < 0) return false;
                    bankAccountUpgrade.setStandingOrderLimit(Integer.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }
    private final static Phrase EXP_STORAGE_LIMIT_BUTTON_NAME = Phrase.create("UpgradeView.expStorageLimitButton.name", "Exp Storage Limit");
    private final static Phrase EXP_STORAGE_LIMIT_BUTTON_LORE_EXP_STORAGE_LIMIT = Phrase.create("UpgradeView.expStorageLimitButton.lore.expStorageLimit", "Exp Storage Limit: **%limit% Level**", Colors.GRAY, Colors.YELLOW);
    private final static Phrase EXP_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.expStorageLimitButton.userInput.title.main", "Exp Storage Limit", Colors.AQUA);
    private final static Phrase EXP_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.expStorageLimitButton.userInput.title.sub", "Enter exp storage limit", Colors.GRAY);

    /**
     * The lore phrase adds "Level" after the number, so a stored 30 reads "Exp Storage Limit: 30
     * Level".
     */
    private void ExpStorageLimitButton(Button button) {
        button.material(XMaterial.EXPERIENCE_BOTTLE)
                .name(Animation.wave(EXP_STORAGE_LIMIT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", EXP_STORAGE_LIMIT_BUTTON_LORE_EXP_STORAGE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getExpStorageLimit())));

        button.action(type -> {
            new UserInput(p,plugin,"§l"+EXP_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN.get(), EXP_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB.get(), EXAMPLE_10_25_50.get()) {
                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // Same rules as the standing order limit: only a non-negative int gets past
                    // this test, and a negative one returns false before anything is stored.
                    if(Integer.valueOf(s) < 0) return false;
                    bankAccountUpgrade.setExpStorageLimit(Integer.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }
    private final static Phrase TRANSACTION_LIMIT_BUTTON_NAME = Phrase.create("UpgradeView.transactionLimitButton.name", "Transaction Limit");
    private final static Phrase TRANSACTION_LIMIT_BUTTON_LORE_TRANSACTION_LIMIT = Phrase.create("UpgradeView.transactionLimitButton.lore.transactionLimit", "Transaction Limit: **%limit%**", Colors.GRAY, Colors.YELLOW);
    private final static Phrase TRANSACTION_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.transactionLimitButton.userInput.title.main", "Transaction Limit", Colors.AQUA);
    private final static Phrase TRANSACTION_LIMIT_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.transactionLimitButton.userInput.title.sub", "Enter transaction limit", Colors.GRAY);

    /**
     * Same pattern as the standing order limit, drawn as a book and writing to the transaction
     * limit.
     */
    private void TransactionLimitButton(Button button) {
        button.material(XMaterial.BOOK)
                .name(Animation.wave(TRANSACTION_LIMIT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", TRANSACTION_LIMIT_BUTTON_LORE_TRANSACTION_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getTransactionLimit())));

        button.action(type -> {
            new UserInput(p, plugin,"§l"+TRANSACTION_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN.get(), TRANSACTION_LIMIT_BUTTON_USER_INPUT_TITLE_SUB.get(), EXAMPLE_10_25_50.get()) {

                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // A negative limit returns false before the setter runs; text that can't be
                    // read as an int throws instead.
                    if(Integer.valueOf(s) < 0) return false;
                    bankAccountUpgrade.setTransactionLimit(Integer.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }
    private final static Phrase EMPLOYEE_LIMIT_BUTTON_NAME = Phrase.create("UpgradeView.employeeLimitButton.name", "Employee Limit");
    private final static Phrase EMPLOYEE_LIMIT_BUTTON_LORE_EMPLOYEE_LIMIT = Phrase.create("UpgradeView.employeeLimitButton.lore.employeeLimit", "Employee Limit: **%limit%**", Colors.GRAY, Colors.YELLOW);
    private final static Phrase EMPLOYEE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.employeeLimitButton.userInput.title.main", "Employee Limit", Colors.AQUA);
    private final static Phrase EMPLOYEE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.employeeLimitButton.userInput.title.sub", "Enter employee limit", Colors.GRAY);

    /**
     * Same pattern again, drawn as a player head and writing to the employee limit.
     */
    private void EmployeeLimitButton(Button button) {
        button.material(XMaterial.PLAYER_HEAD)
                .name(Animation.wave(EMPLOYEE_LIMIT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", EMPLOYEE_LIMIT_BUTTON_LORE_EMPLOYEE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getEmployeeLimit())));

        button.action(type -> {
            new UserInput(p,plugin,"§l"+EMPLOYEE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN.get(), EMPLOYEE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB.get(), EXAMPLE_10_25_50.get()) {

                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // Rejects negatives the same way as the other limits; zero is allowed.
                    if(Integer.valueOf(s) < 0) return false;
                    bankAccountUpgrade.setEmployeeLimit(Integer.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }

    private final static Phrase BANK_BALANCE_LIMIT_BUTTON_NAME = Phrase.create("UpgradeView.BankBalanceLimitButton.name", "Bank Balance Limit");
    private final static Phrase BANK_BALANCE_LIMIT_BUTTON_LORE_BANK_BALANCE_LIMIT = Phrase.create("UpgradeView.BankBalanceLimitButton.lore.bankBalanceLimit", "Bank Balance Limit: **%limit%**", Colors.GRAY, Colors.YELLOW);
    private final static Phrase BANK_BALANCE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.BankBalanceLimitButton.UserInput.title.main", "Bank Balance Limit", Colors.AQUA);
    private final static Phrase BANK_BALANCE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.BankBalanceLimitButton.UserInput.title.sub", "Enter bank balance limit", Colors.GRAY);
    /**
     * This dialog has its own hint because balance limits run much larger than the shared 10, 25,
     * 50 example.
     */
    private final static Phrase BANK_BALANCE_LIMIT_BUTTON_USER_INPUT_ACTION_BAR = Phrase.create("UpgradeView.BankBalanceLimitButton.UserInput.actionBar", "e.g 10, 25000, 500000", Colors.GRAY);

    /**
     * Unlike the price, the balance limit is read and shown as a plain int with String.valueOf
     * rather than through the currency format, so 500000 is shown as "500000".
     */
    private void BankBalanceLimitButton(Button button) {
        button.material(XMaterial.HOPPER)
                .name(Animation.wave(BANK_BALANCE_LIMIT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", BANK_BALANCE_LIMIT_BUTTON_LORE_BANK_BALANCE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getBankBalanceLimit())));
        button.action(type -> {
            new UserInput(p,plugin,"§l"+BANK_BALANCE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN.get(), BANK_BALANCE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB.get(), BANK_BALANCE_LIMIT_BUTTON_USER_INPUT_ACTION_BAR.get()) {

                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // Values above 2147483647 make Integer.valueOf throw rather than being capped,
                    // so the largest limit this dialog can set is the int maximum.
                    if(Integer.valueOf(s) < 0) return false;
                    bankAccountUpgrade.setBankBalanceLimit(Integer.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }

    private final static Phrase ITEM_STORAGE_LIMIT_BUTTON_NAME = Phrase.create("UpgradeView.itemStorageLimitButton.name", "Item Storage Limit");
    private final static Phrase ITEM_STORAGE_LIMIT_BUTTON_LORE_ITEM_STORAGE_LIMIT = Phrase.create("UpgradeView.itemStorageLimitButton.lore.itemStorageLimit", "Item Storage Limit: **%limit%** Slots", Colors.GRAY, Colors.YELLOW);
    private final static Phrase ITEM_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("UpgradeView.itemStorageLimitButton.userInput.title.main", "Item Storage Limit", Colors.AQUA);
    private final static Phrase ITEM_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("UpgradeView.itemStorageLimitButton.userInput.title.sub", "Enter item storage limit", Colors.GRAY);

    /**
     * The lore phrase adds "Slots" after the number, so a stored 27 reads "Item Storage Limit: 27
     * Slots".
     */
    private void ItemStorageLimitButton(Button button) {
        button.material(XMaterial.ENDER_CHEST)
                .name(Animation.wave(ITEM_STORAGE_LIMIT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CLICK_TO_CHANGE.get(), "", ITEM_STORAGE_LIMIT_BUTTON_LORE_ITEM_STORAGE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getItemStorageLimit())));

        button.action(type -> {
            new UserInput(p,plugin,"§l"+ITEM_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_MAIN.get(), ITEM_STORAGE_LIMIT_BUTTON_USER_INPUT_TITLE_SUB.get(), EXAMPLE_10_25_50.get()) {

                @Override
                public void onClose(Player player) {
                    UpgradeView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    // Only a non-negative int is stored; a negative one returns false, and the
                    // menu is not reopened from this callback.
                    if(Integer.valueOf(s) < 0) return false;
                    bankAccountUpgrade.setItemStorageLimit(Integer.valueOf(s));
                    UpgradeView.this.reopen();
                    return true;
                }
            };
        });
    }

    /**
     * Called only by the back button at slot 50. The icon picker's own onBack does not call it;
     * that one reopens this view instead.
     */
    public abstract void onBack();

}
