/*
 * Builds a 54-slot bank account menu for one player, where each slot shows a working button, a
 * no-permission pane or an empty air slot. Which one appears depends on the bank feature
 * registry's enabled features and on whether the viewer is owner, admin or an employee with the
 * right permissions. The constructor resolves the viewer's own account, ownership and settings
 * access once, and construct reads those fields when it places the buttons. Clicks either open
 * sub-views whose onBack reopens this menu, or directly buy storage, deposit exp or withdraw exp.
 * Those actions charge the bank balance or the player's on-hand balance. The recent-movements lore
 * scrolls on a clock that starts when the view is created.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.util.Experience;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.bank.BankAccountPurchaseExpStorageEvent;
import me.DorleTo.UltraEconomy.events.bank.BankAccountPurchaseItemStorageEvent;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovement;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;
import me.DorleTo.UltraEconomy.objects.list.BankAccountMovementsList;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Abstract so the creator decides where the back button leads through onBack. Every sub-view
 * opened here is an anonymous subclass whose onBack calls reopen on this same instance, so
 * navigation returns to this menu with its fields unchanged.
 */
public abstract class BankView extends GUI {

    /**
     * The viewing player; permission checks pass both this player and their Account to the bank
     * account.
     */
    private final Player p;
    /**
     * The viewer's own Account. It is used for the ownership test, employee permission checks, fee
     * payments from the on-hand balance and notification preferences.
     */
    private final Account interactedPlayer;
    private final UltraEconomy plugin;
    private final BankAccount bankAccount;
    /**
     * Per-currency total balances of the bank account, captured once when the view is constructed.
     */
    private final LinkedHashMap<Currency, Balance> balances;
    private final BankFeatureRegistry registry;
    /**
     * True when the bank account's owner equals the viewer's own Account; owners get the purchase,
     * standing order, upgrade and access options.
     */
    private final boolean isOwner;
    /**
     * True for admins, the owner, or employees holding any one of the icon, rename, delete or
     * ownership-transfer permissions; it gates the settings slot.
     */
    private final boolean accessToSettings;
    /**
     * Creation time in milliseconds; scroller measures elapsed time from here to choose which
     * movement lines are visible.
     */
    private final long start;

    public BankView(Player p, UltraEconomy plugin, BankAccount bankAccount) {
        super(p, plugin);

        this.p = p;
        // The account lookup by UUID is unwrapped with get and no presence check, so the menu
        // expects the viewer to already have an account.
        this.interactedPlayer = plugin.getAccounts().uuid(p.getUniqueId()).get();
        this.plugin = plugin;
        this.bankAccount = bankAccount;

        this.balances = new LinkedHashMap<>();
        // Collectors.toMap throws on a duplicate key or a null value, so each currency must appear
        // once and getTotalBalance must return a non-null Balance. The resulting map is then
        // copied into the insertion-ordered map.
        Map<Currency, Balance> heldCurrencies = plugin.getCurrencies().stream().collect(Collectors.toMap(currency -> currency, bankAccount::getTotalBalance));
        balances.putAll(heldCurrencies);

        this.registry = plugin.getBankFeatureRegistry();
        // Ownership is decided by Account equality between the stored owner and the viewer's
        // account, not by comparing player UUIDs directly.
        this.isOwner = bankAccount.getOwner().equals(interactedPlayer);
        // Admin permission and ownership short-circuit the four employee checks, so an owner or
        // admin always has settings access.
        this.accessToSettings = p.hasPermission(UEconPerms.ADMIN.getPermission()) || isOwner || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ICON_CHANGE) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.RENAME) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.DELETE_BANK_ACCOUNT) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.TRANSFER_OWNERSHIP);
        // Stored once, so the scroll offset keeps growing for as long as this instance is reused
        // by reopen.
        this.start = System.currentTimeMillis();
    }

    /**
     * Lays out a 6 by 9 grid, slot indices 0 to 53. Each feature slot picks its renderer with
     * nested ternaries: a disabled feature gets VoidButton, a missing permission gets
     * NoPermsButton, and otherwise the real button. The standing order slot requires owner or
     * admin rather than an employee permission. Slots 29, 35 and 53 are only filled when the
     * settings and owner conditions hold.
     */
    @Override
    protected void construct(Model model) {

        // Title
        model.setTitle(bankAccount.getName() + " > " +GUI_TITLE.get());
        // Slots
        model.setSlots(6*9);

        // Exp Storage button
        model.button(33, plugin.getBankFeatureRegistry().isExpStorageEnabled() ? (bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.EXP_STORAGE_DEPOSIT) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.EXP_STORAGE_WITHDRAW) ? this::ExpStorageButton : this::NoPermsButton) : this::VoidButton);

        // Balance Management
        model.button(14, bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.BALANCE_DEPOSIT) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.BALANCE_WITHDRAW) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.BALANCE_PAY) ? this::ManageBalanceButton  : this::NoPermsButton);

        // StandingOrdersManagement
        model.button(21, plugin.getBankFeatureRegistry().isStandingOrderEnabled() ? isOwner || p.hasPermission(UEconPerms.ADMIN.getPermission()) ? this::StandingOrdersButton : this::NoPermsButton : this::VoidButton);

        // Movements
        model.button(25, bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ACCOUNT_MOVEMENTS) ? this::RecentTransactionsButton : this::NoPermsButton);

        // ItemStorage
        model.button(31, plugin.getBankFeatureRegistry().isItemStorageEnabled() ? (bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_DEPOSIT) || bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_WITHDRAW) ? this::ItemStorageButton : this::NoPermsButton) : this::VoidButton);

        // Next Intervals
        model.button(47, this::NextIntervalsButton);

        // Upgrades
        if(accessToSettings){
            // Settings
            model.button(53, this::BankSettingsButton);

            // Since owner and admin already imply accessToSettings, this inner check narrows the
            // upgrades and access slots to those two groups. Employees with only settings
            // permissions see the settings button but not these two.
            if(isOwner || p.hasPermission(UEconPerms.ADMIN.getPermission())) {
                // With upgrades disabled in the registry, the owner still gets an empty air slot
                // here instead of the upgrade anvil.
                model.button(35, plugin.getBankFeatureRegistry().isUpgradesEnabled() ? this::UpgradesButton : this::VoidButton);

                // Access
                model.button(29, this::ManageAccessButton);
            }
        }
        // BackButton
        model.button(50, button -> Common.BackButton(button, action -> onBack()));

    }

    /**
     * Invoked by the back button in slot 50; subclasses decide what the player returns to.
     */
    public abstract void onBack();

    /**
     * Renders a slot as air so a disabled feature leaves a gap in the layout; no action is
     * attached.
     */
    private void VoidButton(Button button){
        button.material(XMaterial.AIR);
    }

    private static final Phrase NO_PERMS_BUTTON_NAME = Phrase.create("BankView.noPermsButton.name", "No Permissions");
    private static final Phrase NO_PERMS_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.noPermsButton.lore.description1", "To unlock this function", Colors.GRAY);
    private static final Phrase NO_PERMS_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.noPermsButton.lore.description2", "contact your Bank Owner", Colors.GRAY);

    /**
     * Shown instead of a feature button when the viewer lacks its permissions; it has no click
     * action.
     */
    private void NoPermsButton(Button button){
        button.material(XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(NO_PERMS_BUTTON_NAME.get(), new Color[]{Colors.RED, Colors.WHITE, Colors.RED}))
                .lore(NO_PERMS_BUTTON_LORE_DESCRIPTION1.get(), NO_PERMS_BUTTON_LORE_DESCRIPTION2.get());
    }

    private static final Phrase BANK_SETTINGS_BUTTON_NAME = Phrase.create("BankView.bankSettingsButton.name", "Bank Settings");
    private static final Phrase BANK_SETTINGS_BUTTON_LORE_CLICK = Phrase.create("BankView.bankSettingsButton.lore.click", "**Click** to manage", Colors.GRAY, Colors.AQUA);
    private static final Phrase BANK_SETTINGS_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.bankSettingsButton.lore.description1", "Change the settings of this", Colors.GRAY);
    private static final Phrase BANK_SETTINGS_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.bankSettingsButton.lore.description2", "bank account (Icon, Name,", Colors.GRAY);
    private static final Phrase BANK_SETTINGS_BUTTON_LORE_DESCRIPTION3 = Phrase.create("BankView.bankSettingsButton.lore.description3", "Ownership and deletion)", Colors.GRAY);

    /**
     * The button is only placed when accessToSettings is true. Its action ignores the click type,
     * so any click opens the settings view.
     */
    private void BankSettingsButton(Button button) {
        button.material(XMaterial.COMMAND_BLOCK)
                .name(Animation.wave(BANK_SETTINGS_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(BANK_SETTINGS_BUTTON_LORE_CLICK.get(),
                        "",
                        BANK_SETTINGS_BUTTON_LORE_DESCRIPTION1.get(),
                        BANK_SETTINGS_BUTTON_LORE_DESCRIPTION2.get(),
                        BANK_SETTINGS_BUTTON_LORE_DESCRIPTION3.get());

        button.action(action -> {
            // Only the view instance is created here; its onBack brings the player back to this
            // same BankView.
            new BankSettingsView(p, plugin, bankAccount){
                @Override
                public void onBack() {
                    BankView.this.reopen();
                }
            };
        });
    }

    private static final Phrase STANDING_ORDERS_BUTTON_NAME = Phrase.create("BankView.standingOrdersButton.name", "Standing Order");
    private static final Phrase STANDING_ORDERS_BUTTON_LORE_CLICK = Phrase.create("BankView.standingOrdersButton.lore.click", "**Click** to manage", Colors.GRAY, Colors.AQUA);
    private static final Phrase STANDING_ORDERS_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.standingOrdersButton.lore.description1", "Create and manage standing", Colors.GRAY);
    private static final Phrase STANDING_ORDERS_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.standingOrdersButton.lore.description2", "orders (eg. loans)", Colors.GRAY);

    /**
     * Reached only for owners and admins, as decided in construct. Any click type opens the
     * standing order list for this bank account.
     */
    private void StandingOrdersButton(Button button) {
        button.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave(STANDING_ORDERS_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(STANDING_ORDERS_BUTTON_LORE_CLICK.get(),
                        "",
                        STANDING_ORDERS_BUTTON_LORE_DESCRIPTION1.get(),
                        STANDING_ORDERS_BUTTON_LORE_DESCRIPTION2.get());

        button.action(action -> {
            new StandingOrdersListView(p, plugin, bankAccount){
                @Override
                public void onBack() {
                    BankView.this.reopen();
                }
            };
        });
    }
    
    private static final Phrase ITEM_STORAGE_BUTTON_NAME = Phrase.create("BankView.itemStorageButton.name", "Item Storage");
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_LEFT_CLICK = Phrase.create("BankView.itemStorageButton.lore.leftClick", "**Left Click** to manage item storage", Colors.GRAY, Colors.AQUA);
    /**
     * The %limit% and %storedItems% placeholders below are filled with String.replace when the
     * lore is built.
     */
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_LIMIT = Phrase.create("BankView.itemStorageButton.lore.limit", "Item storage limit: **%limit%** slots", Colors.GRAY, Colors.YELLOW);
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_STORED_ITEMS = Phrase.create("BankView.itemStorageButton.lore.storedItems", "Stored items: **%storedItems%** slots", Colors.GRAY, Colors.YELLOW);
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_DEPOSIT_FEE = Phrase.create("BankView.itemStorageButton.lore.depositFee", "Deposit Fee **(Per Slot)**", Colors.GRAY, Colors.GOLD);
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_WITHDRAW_FEE = Phrase.create("BankView.itemStorageButton.lore.withdrawFee", "Withdraw Fee **(Per Slot)**", Colors.GRAY, Colors.GOLD);
    /**
     * The %value% placeholder receives the formatted item storage cost when a purchase fails for
     * lack of bank funds.
     */
    private static final Phrase ITEM_STORAGE_BUTTON_NOT_ENOUGH_FUNDS = Phrase.create("BankView.itemStorageButton.notEnoughFunds", "You need at least %value% in your bank account to purchase item storage", Colors.GRAY);
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.itemStorageButton.lore.description1", "Store items in your bank", Colors.GRAY);
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.itemStorageButton.lore.description2", "account's item storage", Colors.GRAY);
    /**
     * The text ends with a space because the formatted cost is concatenated directly after it
     * rather than placed through a placeholder.
     */
    private static final Phrase ITEM_STORAGE_BUTTON_LORE_RIGHT_CLICK = Phrase.create("BankView.itemStorageButton.lore.rightClick", "**Right Click** to **unlock** ItemStorage for ", Colors.GRAY, Colors.AQUA, Colors.GREEN);

    /**
     * The lore is built in layers. A left-click hint appears only when storage exists and the
     * combined deposit/withdraw permission check passes. Storage details are added when storage is
     * unlocked, and the unlock price when it is not and the viewer is owner or admin. The shared
     * description lines always come last. The click handler repeats the same conditions, so what
     * the lore offers matches what a click does.
     */
    private void ItemStorageButton(@NotNull Button button){
        button.material(XMaterial.ENDER_CHEST)
                .name(Animation.wave(ITEM_STORAGE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        // Uses the multi-permission overload of hasPermission; construct instead ORs separate
        // single-permission calls, so the two checks can differ.
        if(bankAccount.getHasItemStorage() && bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_DEPOSIT, EmployeePermissions.ITEM_STORAGE_WITHDRAW)) {
            button.item().appendLore(ITEM_STORAGE_BUTTON_LORE_LEFT_CLICK.get());
        }

        if(bankAccount.getHasItemStorage()) {
            // The slot limit comes from the account's upgrade when one is set, cast to
            // BankAccountUpgrade, otherwise from the registry default. Stored slots are counted as
            // the size of getItems.
            button.item().appendLore("",
                    ITEM_STORAGE_BUTTON_LORE_LIMIT.get().replace("%limit%", String.valueOf(bankAccount.getUpgrade().isPresent() ? ((BankAccountUpgrade) bankAccount.getUpgrade().get()).getItemStorageLimit() : plugin.getBankFeatureRegistry().getDefaultItemStorageLimit())),
                    ITEM_STORAGE_BUTTON_LORE_STORED_ITEMS.get().replace("%storedItems%", String.valueOf(bankAccount.getItems().size())),
                    "",
                    ITEM_STORAGE_BUTTON_LORE_DEPOSIT_FEE.get() + "\u00A77: " + ("0".equals(registry.getItemStorageDepositFee()) ? FREE.get() : registry.getUsedCurrency().isPresent() ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageDepositFee())) : ""),
                    ITEM_STORAGE_BUTTON_LORE_WITHDRAW_FEE.get() + "\u00A77: " + ("0".equals(registry.getItemStorageWithdrawFee()) ? FREE.get() : registry.getUsedCurrency().isPresent() ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getItemStorageWithdrawFee())) : ""));
        } else if(isOwner || p.hasPermission(UEconPerms.ADMIN.getPermission())) {
            // Uses the registry's used currency without a presence check, unlike the fee lines
            // above, which fall back to nothing when it is absent.
            button.item().appendLore(ITEM_STORAGE_BUTTON_LORE_RIGHT_CLICK.get() + plugin.getBankFeatureRegistry().getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getItemStorageCost()));
            // A nonzero cost interval means the storage is paid repeatedly. The interval is
            // treated as seconds, for example 86400 renders through Tools.getTimeString as a
            // one-day period.
            if(plugin.getBankFeatureRegistry().getItemStorageCostInterval() != 0) {
                button.item().appendLore("",
                        NOT_ONE_TIME_PURCHASE.get(),
                        NOT_ONE_TIME_PURCHASE_VALUE.get().replace("%time%", Tools.getTimeString(registry.getItemStorageCostInterval(), TimeUnit.SECONDS)));
            } else {
                button.item().appendLore("",
                        ONE_TIME_PURCHASE.get());
            }
        }

        button.item().appendLore("",
                ITEM_STORAGE_BUTTON_LORE_DESCRIPTION1.get(),
                ITEM_STORAGE_BUTTON_LORE_DESCRIPTION2.get()
        );

        // Left click opens storage only with existing storage and permission. Right click buys
        // storage only when none exists and the viewer is owner or admin. Every other click
        // combination does nothing.
        button.action(action -> {
            if(action == ActionType.LEFT && bankAccount.getHasItemStorage() && bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.ITEM_STORAGE_DEPOSIT, EmployeePermissions.ITEM_STORAGE_WITHDRAW)) {
                new ItemStorageView(p, interactedPlayer, bankAccount, plugin){
                    @Override
                    public void onBack() {
                        BankView.this.reopen();
                    }
                };
            } else if(action == ActionType.RIGHT && !bankAccount.getHasItemStorage() && (isOwner || p.hasPermission(UEconPerms.ADMIN.getPermission()))) {

                // A cost of zero skips the funds check. Otherwise the bank's on-bank balance in
                // the used currency must be at least the cost, for example 500 on bank against a
                // cost of 500 passes.
                if(plugin.getBankFeatureRegistry().getItemStorageCost() == 0 || bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() >= registry.getItemStorageCost()) {
                    // Runs even when the cost is zero, in which case removeBalance receives 0.
                    bankAccount.removeBalance(registry.getUsedCurrency().get(), registry.getItemStorageCost());

                    bankAccount.setHasItemStorage(true);
                    // The menu is rebuilt after the flag is set, so the button re-renders with the
                    // storage details instead of the unlock price.
                    reopen();

                    // The purchase event is created and fired only after the balance and flag have
                    // already changed and the view has been reopened.
                    BankAccountPurchaseItemStorageEvent event = new BankAccountPurchaseItemStorageEvent(bankAccount);
                    event.call(plugin, event);

                } else {
                    // Reopening before sending the message leaves the menu unchanged and tells the
                    // player how much the bank needs.
                    reopen();
                    p.sendMessage(plugin.getPrefix() + ITEM_STORAGE_BUTTON_NOT_ENOUGH_FUNDS.get().replace("%value%", registry.getUsedCurrency().get().getFormat().format(registry.getItemStorageCost()) + "\u00A77"));
                }
            }
        });
    }

    private static final Phrase EXP_STORAGE_BUTTON_NAME = Phrase.create("BankView.expStorageButton.name", "Exp Storage");
    private static final Phrase EXP_STORAGE_BUTTON_LORE_LEFT_CLICK = Phrase.create("BankView.expStorageButton.lore.leftClick", "**Left Click** to **deposit** to Exp Storage", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase EXP_STORAGE_BUTTON_LORE_RIGHT_CLICK = Phrase.create("BankView.expStorageButton.lore.rightClick", "**Right Click** to **withdraw** from Exp Storage", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    /**
     * Placeholders %level% and %value% are substituted with String.replace wherever these lore and
     * message texts are used.
     */
    private static final Phrase EXP_STORAGE_BUTTON_LORE_EXP_LIMIT = Phrase.create("BankView.expStorageButton.lore.expLimit", "Exp level limit: **%level%** level", Colors.GRAY, Colors.DeepPink);
    private static final Phrase EXP_STORAGE_BUTTON_LORE_EXP_STORED = Phrase.create("BankView.expStorageButton.lore.expStored", "Currently Exp stored: **%level%** level", Colors.GRAY, Colors.DeepPink);
    private static final Phrase EXP_STORAGE_BUTTON_LORE_DEPOSIT_FEE = Phrase.create("BankView.expStorageButton.lore.depositFee", "Deposit fee: **%value%**", Colors.GRAY, Colors.DeepPink);
    private static final Phrase EXP_STORAGE_BUTTON_LORE_WITHDRAW_FEE = Phrase.create("BankView.expStorageButton.lore.withdrawFee", "Withdraw fee: **%value%**", Colors.GRAY, Colors.DeepPink);
    /**
     * Unlike the item storage version, this unlock text receives the cost through a %value%
     * placeholder.
     */
    private static final Phrase EXP_STORAGE_BUTTON_LORE_RIGHT_CLICK_UNLOCK = Phrase.create("BankView.expStorageButton.lore.rightClickUnlock", "**Right Click** to **unlock** Exp Storage for %value%", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase EXP_STORAGE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.expStorageButton.lore.description1", "Save exp level in your", Colors.GRAY);
    private static final Phrase EXP_STORAGE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.expStorageButton.lore.description2", "bank account's exp storage", Colors.GRAY);
    private static final Phrase EXP_STORAGE_BUTTON_NOT_ENOUGH_FUNDS = Phrase.create("BankView.expStorageButton.notEnoughFunds", "You need at least %value% in your bank account to purchase exp storage", Colors.GRAY);
    /**
     * The deposit and withdraw failure messages below report the fee, which is checked against the
     * player's on-hand balance, not the bank.
     */
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_DEPOSIT_NOT_ENOUGH_FUNDS = Phrase.create("BankView.expStorageButton.actionDeposit.notEnoughFunds", "You need at least %value% in your bank account to deposit Exp!", Colors.GRAY);
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_WITHDRAW_NOT_ENOUGH_FUNDS = Phrase.create("BankView.expStorageButton.actionWithdraw.notEnoughFunds", "You need at least %value% in your bank account to withdraw Exp!", Colors.GRAY);
    /**
     * The two success texts are followed by their "for %value%" parts only when the matching fee
     * string is not "0".
     */
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_WITHDRAW_SUCCESS = Phrase.create("BankView.expStorage.actionWithdraw.success", "Successfully withdrawn **%level%** Exp level from your bank account's exp storage to yourself", Colors.GRAY, Colors.DeepPink);
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_WITHDRAW_SUCCESS_VALUE = Phrase.create("BankView.expStorage.actionWithdraw.success.value", "for %value%", Colors.GRAY);
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_DEPOSIT_UPGRADE_REQUIRED = Phrase.create("BankView.expStorage.actionDeposit.upgradeRequired", "Upgrade your bank account to deposit more than **%value%** levels into your bank account's exp storage!", Colors.GRAY, Colors.DeepPink);
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_DEPOSIT_SUCCESS = Phrase.create("BankView.expStorage.actionDeposit.success", "Successfully deposited **%level%** Exp level to your bank account's exp storage", Colors.GRAY, Colors.DeepPink);
    private static final Phrase EXP_STORAGE_BUTTON_ACTION_DEPOSIT_SUCCESS_VALUE = Phrase.create("BankView.expStorage.actionDeposit.success.value", "for %value%", Colors.GRAY);

    /**
     * Built like the item storage button, except that deposit and withdraw hints are checked
     * separately. Left click deposits and right click withdraws once storage is unlocked.
     */
    private void ExpStorageButton(Button button){
        button.material(XMaterial.EXPERIENCE_BOTTLE)
                .name(Animation.wave(EXP_STORAGE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        if(bankAccount.getHasExpStorage()) {
            if (bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.EXP_STORAGE_DEPOSIT)) {
                button.item().appendLore(EXP_STORAGE_BUTTON_LORE_LEFT_CLICK.get());
            }

            if (bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.EXP_STORAGE_WITHDRAW)) {
                button.item().appendLore(EXP_STORAGE_BUTTON_LORE_RIGHT_CLICK.get());
            }
        }

        // The limit and stored-amount lines share the upgrade-or-default limit lookup that
        // onSelect repeats when a deposit is checked.
        if(bankAccount.getHasExpStorage()) {
            // The (int) cast drops any fractional part before the limit is printed. The stored
            // amount is getExpPoints as is.
            button.item().appendLore("",
                    EXP_STORAGE_BUTTON_LORE_EXP_LIMIT.get().replace("%level%", ((int) (bankAccount.getUpgrade().isPresent() ? ((BankAccountUpgrade) bankAccount.getUpgrade().get()).getExpStorageLimit() : plugin.getBankFeatureRegistry().getDefaultExpStorageLimit())) + "\u00A77"),
                    EXP_STORAGE_BUTTON_LORE_EXP_STORED.get().replace("%level%", String.valueOf(bankAccount.getExpPoints()) + "\u00A77"),
                    "",
                    EXP_STORAGE_BUTTON_LORE_DEPOSIT_FEE.get().replace("%value%", ("0".equals(registry.getExpStorageDepositFee()) ? FREE.get() : registry.getUsedCurrency().isPresent() ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getExpStorageDepositFee())) : "")),
                    EXP_STORAGE_BUTTON_LORE_WITHDRAW_FEE.get().replace("%value%", ("0".equals(registry.getExpStorageWithdrawFee()) ? FREE.get() : registry.getUsedCurrency().isPresent() ? registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(registry.getExpStorageWithdrawFee())) : "")));
        } else if(isOwner || p.hasPermission(UEconPerms.ADMIN.getPermission())) {
            // This text also uses the used currency without a presence check, so unlocking expects
            // one to be configured.
            button.item().appendLore(EXP_STORAGE_BUTTON_LORE_RIGHT_CLICK_UNLOCK.get().replace("%value%",registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getExpStorageCost())));

            // A zero interval marks a one-time purchase; any other value is shown as a recurring
            // period in seconds.
            if(plugin.getBankFeatureRegistry().getExpStorageCostInterval() != 0) {
                button.item().appendLore("",
                        NOT_ONE_TIME_PURCHASE.get(),
                        NOT_ONE_TIME_PURCHASE_VALUE.get().replace("%time%", Tools.getTimeString(registry.getExpStorageCostInterval(), TimeUnit.SECONDS)));
            } else {
                button.item().appendLore("",
                        ONE_TIME_PURCHASE.get());
            }
        }

        button.item().appendLore("",
                EXP_STORAGE_BUTTON_LORE_DESCRIPTION1.get(),
                EXP_STORAGE_BUTTON_LORE_DESCRIPTION2.get()
        );

        // Right click has two meanings, and the storage flag tells them apart. Without storage it
        // is a purchase, limited to owner or admin. With storage it is a withdrawal, limited to
        // the withdraw permission. The purchase branch is tested first.
        button.action(action -> {
            if(action == ActionType.RIGHT && !bankAccount.getHasExpStorage() && (isOwner || p.hasPermission(UEconPerms.ADMIN.getPermission()))) {

                // Purchase is charged to the bank's on-bank balance, the same way as item storage;
                // a cost of zero skips the comparison.
                if(plugin.getBankFeatureRegistry().getExpStorageCost() == 0 || bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() >= registry.getExpStorageCost()) {
                    bankAccount.removeBalance(registry.getUsedCurrency().get(), registry.getExpStorageCost());

                    bankAccount.setHasExpStorage(true);
                    reopen();

                    BankAccountPurchaseExpStorageEvent event = new BankAccountPurchaseExpStorageEvent(bankAccount);
                    event.call(plugin, event);

                } else {
                    reopen();
                    p.sendMessage(plugin.getPrefix() + EXP_STORAGE_BUTTON_NOT_ENOUGH_FUNDS.get().replace("%value%", registry.getUsedCurrency().get().getFormat().format(registry.getExpStorageCost()) + "\u00A77"));
                }

            } else if(action == ActionType.LEFT && bankAccount.getHasExpStorage() && bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.EXP_STORAGE_DEPOSIT)) {
                // Deposit amounts come from the selection view's onSelect callback. Nothing is
                // charged until a level is chosen.
                new ExpStorageDepositView(p, plugin, bankAccount){
                    @Override
                    public void onBack() {
                        BankView.this.reopen();
                    }

                    @Override
                    public void onSelect(int level) {

                        // Rejects a deposit that would go over the limit. With 20 stored, a limit
                        // of 30 and 15 selected, 20 + 15 = 35 > 30, so the message is sent and
                        // nothing changes. Exactly reaching the limit is allowed.
                        if((BankView.this.bankAccount.getExpPoints() + level) > (BankView.this.bankAccount.getUpgrade().isPresent() ? ((BankAccountUpgrade) BankView.this.bankAccount.getUpgrade().get()).getExpStorageLimit() : plugin.getBankFeatureRegistry().getDefaultExpStorageLimit())) {
                            // The message repeats the same limit lookup and int cast used in the
                            // lore, so both show the same number.
                            p.sendMessage(plugin.getPrefix() + EXP_STORAGE_BUTTON_ACTION_DEPOSIT_UPGRADE_REQUIRED.get().replace("%value%", ((int) (BankView.this.bankAccount.getUpgrade().isPresent() ? ((BankAccountUpgrade) BankView.this.bankAccount.getUpgrade().get()).getExpStorageLimit() : plugin.getBankFeatureRegistry().getDefaultExpStorageLimit())) + "\u00A77"));
                            return;
                        }

                        // The fee string "0" skips the balance check. Any other value must parse
                        // as a double, because Double.parseDouble throws on non-numeric text. That
                        // value is compared with the viewer's on-hand balance, for example 10.5
                        // against 12 on hand passes.
                        if("0".equals(plugin.getBankFeatureRegistry().getExpStorageDepositFee()) || BankView.this.interactedPlayer.getBalance(BankView.this.registry.getUsedCurrency().get()).getOnHand() >= Double.parseDouble(BankView.this.registry.getExpStorageDepositFee())) {
                            // Exp is taken from the player first, and the stored amount is then
                            // raised by the same selected level count; the fee leaves the hand.
                            Experience.takeExp(p, level);
                            BankView.this.bankAccount.setExpPoints(BankView.this.bankAccount.getExpPoints() + level);
                            // For the "0" fee this removes 0.0 from the hand. The fee is paid by
                            // the viewer, not by the bank account.
                            BankView.this.interactedPlayer.getBalance(BankView.this.registry.getUsedCurrency().get()).removeHand(Double.parseDouble(BankView.this.registry.getExpStorageDepositFee()));

                            // The success message depends on the viewer's own notification
                            // setting. The reopen that follows happens either way.
                            if(BankView.this.interactedPlayer.getNotifications().isExpStorageDeposit()) {
                                p.sendMessage(plugin.getPrefix() + EXP_STORAGE_BUTTON_ACTION_DEPOSIT_SUCCESS.get().replace("%level%", level + "\u00A77") + ("0".equals(BankView.this.registry.getExpStorageDepositFee()) ? "" : " " + EXP_STORAGE_BUTTON_ACTION_DEPOSIT_SUCCESS_VALUE.get().replace("%value%", BankView.this.registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(BankView.this.registry.getExpStorageDepositFee())))));
                            }
                            BankView.this.reopen();
                        } else {
                            // On insufficient funds the selection view stays as it is and no
                            // reopen happens; only the message is sent.
                            p.sendMessage(plugin.getPrefix() + EXP_STORAGE_BUTTON_ACTION_DEPOSIT_NOT_ENOUGH_FUNDS.get().replace("%value%", BankView.this.registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(BankView.this.registry.getExpStorageDepositFee()))));
                        }
                    }
                };

            } else if(action == ActionType.RIGHT && bankAccount.getHasExpStorage() && bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.EXP_STORAGE_WITHDRAW)) {
                // Withdrawals also go through an onSelect callback with the chosen level count.
                new ExpStorageWithdrawView(p, plugin, bankAccount){
                    @Override
                    public void onBack() {
                        BankView.this.reopen();
                    }

                    @Override
                    public void onSelect(int level) {
                        // Same fee rule as deposits, using the withdraw fee: "0" is free, anything
                        // else must parse and be covered by the viewer's on-hand balance.
                        if("0".equals(plugin.getBankFeatureRegistry().getExpStorageWithdrawFee()) || BankView.this.interactedPlayer.getBalance(BankView.this.registry.getUsedCurrency().get()).getOnHand() >= Double.parseDouble(BankView.this.registry.getExpStorageWithdrawFee())) {
                            // Exp is given to the player, then the stored amount drops by the
                            // selected level count; the fee leaves the hand.
                            Experience.addExp(p, level);
                            BankView.this.bankAccount.setExpPoints(BankView.this.bankAccount.getExpPoints() - level);
                            BankView.this.interactedPlayer.getBalance(BankView.this.registry.getUsedCurrency().get()).removeHand(Double.parseDouble(BankView.this.registry.getExpStorageWithdrawFee()));

                            // When notifications are enabled, the fee part is appended only for a
                            // nonzero fee string, so a free withdrawal reports just the level
                            // count.
                            if(BankView.this.interactedPlayer.getNotifications().isExpStorageWithdraw()) {
                                p.sendMessage(plugin.getPrefix() + EXP_STORAGE_BUTTON_ACTION_WITHDRAW_SUCCESS.get().replace("%level%", String.valueOf(level)) + ("0".equals(BankView.this.registry.getExpStorageWithdrawFee()) ? "" : " " + EXP_STORAGE_BUTTON_ACTION_WITHDRAW_SUCCESS_VALUE.get().replace("%value%", BankView.this.registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(BankView.this.registry.getExpStorageWithdrawFee())))));
                            }
                            BankView.this.reopen();
                        } else {
                            // No exp or balance has changed at this point, because the transfer
                            // steps all sit in the success branch.
                            p.sendMessage(plugin.getPrefix() + EXP_STORAGE_BUTTON_ACTION_WITHDRAW_NOT_ENOUGH_FUNDS.get().replace("%value%", BankView.this.registry.getUsedCurrency().get().getFormat().format(Double.parseDouble(BankView.this.registry.getExpStorageWithdrawFee()))));
                        }
                    }
                };
            }
        });
    }

    private static final Phrase UPGRADES_BUTTON_TITLE = Phrase.create("BankView.upgradesButton.title", "Upgrades");
    private static final Phrase UPGRADES_BUTTON_ACTION = Phrase.create("BankView.upgradesButton.action", "**Click** to manage upgrades", Colors.GRAY, Colors.AQUA);
    private static final Phrase UPGRADES_BUTTON_DESC1 = Phrase.create("BankView.upgradesButton.desc1", "Upgrade your bank account", Colors.GRAY);
    private static final Phrase UPGRADES_BUTTON_DESC2 = Phrase.create("BankView.upgradesButton.desc2", "limitations", Colors.GRAY);



    /**
     * Placed only for owners or admins while upgrades are enabled; any click opens the upgrade
     * view for this account.
     */
    private void UpgradesButton(Button button) {
        button.material(XMaterial.ANVIL)
                .name(Animation.wave(UPGRADES_BUTTON_TITLE.get(),
                        new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(UPGRADES_BUTTON_ACTION.get(),
                        "",
                        UPGRADES_BUTTON_DESC1.get(),
                        UPGRADES_BUTTON_DESC2.get());

        button.action(action -> {
            new BankUpgradeView(p, plugin, bankAccount) {
                @Override
                public void onBack() {
                    BankView.this.reopen();
                }
            };
        });
    }

    private static final Phrase MANAGE_BALANCE_BUTTON_NAME = Phrase.create("BankView.manageBalanceButton.name", "Manage Balances");
    private static final Phrase MANAGE_BALANCE_BUTTON_LORE_BALANCES = Phrase.create("BankView.manageBalanceButton.lore.balances", "Balances", Colors.GRAY);
    private static final Phrase MANAGE_BALANCE_BUTTON_LORE_CLICK = Phrase.create("BankView.manageBalanceButton.lore.click", "**Click** to manage balances", Colors.GRAY, Colors.AQUA);
    private static final Phrase MANAGE_BALANCE_BUTTON_LORE_TRANSACTION_LIMIT = Phrase.create("BankView.manageBalanceButton.action.transactionLimit", "Your Bank reached his Transaction Limit!", Colors.GRAY);
    private static final Phrase MANAGE_BALANCE_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.manageBalanceButton.lore.description1", "Deposit & Withdraw balance as well", Colors.GRAY);
    private static final Phrase MANAGE_BALANCE_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.manageBalanceButton.lore.description2", "as sending balance to other ", Colors.GRAY);
    private static final Phrase MANAGE_BALANCE_BUTTON_LORE_DESCRIPTION3 = Phrase.create("BankView.manageBalanceButton.lore.description3", "Accounts and Bank Accounts", Colors.GRAY);

    /**
     * Lists one on-bank amount per currency not blocked for banks, then opens balance management
     * unless the transaction limit is reached.
     */
    private void ManageBalanceButton(Button button) {
        button.material(XMaterial.EMERALD)
                .name(Animation.wave(MANAGE_BALANCE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}));

        button.item().appendLore(MANAGE_BALANCE_BUTTON_LORE_CLICK.get(),
                "",
                MANAGE_BALANCE_BUTTON_LORE_BALANCES.get() + "\u00A77:"
        );

        for (Currency currency : plugin.getCurrencies()) {
            // Currencies flagged as blocked for banks are left out of the balance list.
            if(currency.getIsBlockedForBank()) continue;

            // A null balance for the currency's stored form is shown as 0 instead of failing.
            double doubleValue = Optional.ofNullable(bankAccount.getBalance(currency.toStored())).map(Balance::getOnBank).orElse(0D);
            // Negative amounts are printed as a minus before the formatted absolute value, for
            // example -12.5 becomes minus followed by the formatted 12.5.
            button.item().appendLore("§f- " + (doubleValue < 0 ? "§c-" + currency.getFormat().format(Math.abs(doubleValue)) : currency.getFormat().format(doubleValue)));
        }

        button.item().appendLore("",
                MANAGE_BALANCE_BUTTON_LORE_DESCRIPTION1.get(),
                MANAGE_BALANCE_BUTTON_LORE_DESCRIPTION2.get(),
                MANAGE_BALANCE_BUTTON_LORE_DESCRIPTION3.get());

        button.action(action -> {
            // Asks whether one more transaction fits the limit. When it does not, the player only
            // gets a message and the management view is not opened.
            if(!bankAccount.canMakeTransaction(1)) {
                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_TRANSACTION_LIMIT.get());
                return;
            }

            new BankBalanceManagementView(p, plugin, bankAccount){
                @Override
                public void onBack() {
                    BankView.this.reopen();
                }
            };
        });
    }

    private static final Phrase MANAGE_ACCESS_BUTTON_NAME = Phrase.create("BankView.manageAccessButton.name", "Manage Access");
    private static final Phrase MANAGE_ACCESS_BUTTON_LORE_CLICK = Phrase.create("BankView.manageAccessButton.lore.click", "**Click** to manage access", Colors.GRAY, Colors.AQUA);
    private static final Phrase MANAGE_ACCESS_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankView.manageAccessButton.lore.description1", "There you can give other accounts", Colors.GRAY);
    private static final Phrase MANAGE_ACCESS_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankView.manageAccessButton.lore.description2", "access to your bank account", Colors.GRAY);

    /**
     * Placed only for owners and admins; any click opens the access list of this bank account.
     */
    private void ManageAccessButton(Button button) {
        button.material(XMaterial.TRIPWIRE_HOOK)
                .name(Animation.wave(MANAGE_ACCESS_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(MANAGE_ACCESS_BUTTON_LORE_CLICK.get(),
                        "",
                        MANAGE_ACCESS_BUTTON_LORE_DESCRIPTION1.get(),
                        MANAGE_ACCESS_BUTTON_LORE_DESCRIPTION2.get());

        button.action(action -> {
            new AccessListView(p, plugin, bankAccount){

                @Override
                public void onBack() {
                    BankView.this.reopen();
                }
            };
        });
    }

    private static final Phrase RECENT_TRANSACTIONS_BUTTON_NAME = Phrase.create("BankView.recentTransactionsButton.name", "Recent Transactions");
    private static final Phrase RECENT_TRANSACTIONS_BUTTON_CLICK = Phrase.create("BankView.recentTransactionsButton.lore.click", "**Click** to view detailed listing", Colors.GRAY, Colors.AQUA);
    private static final Phrase RECENT_TRANSACTIONS_BUTTON_LORE_DESC = Phrase.create("BankView.recentTransactionsButton.lore.desc", "View and manage all made transactions", Colors.GRAY);
    private static final Phrase RECENT_TRANSACTIONS_BUTTON_LORE_DESC2 = Phrase.create("BankView.recentTransactionsButton.lore.desc2", "on this Bank Account", Colors.GRAY);

    /**
     * Filled per movement in movementToStringMap with the relative time, the issuer's name and the
     * movement type's title.
     */
    private static final Phrase RECENT_RANSACTIONS_BUTTON_LORE_PHRASE = Phrase.create("BankView.recentTransactionsButton.lore.phrase", "**%time% ago** by **%issuer%** **(%transactionType%)**", Colors.GRAY, Colors.YELLOW, Colors.GOLD, Colors.DARK_GRAY);
    /**
     * Appended only when no movement is left after filtering, in addition to the empty scroller
     * output.
     */
    private static final Phrase RECENT_TRANSACTIONS_BUTTON_LORE_NO_TRANSACTIONS = Phrase.create("BankView.recentTransactionsButton.lore.noTransactions", "No transactions made yet", Colors.WHITE);

    /**
     * Shows up to eight movement lines in a scrolling window above a click hint, and any click
     * opens the full transaction list.
     */
    private void RecentTransactionsButton(Button button) {
        // Drops movements where both the affected balance and the additional fee are exactly 0.0,
        // then sorts by time in descending order so the newest comes first.
        BankAccountMovementsList bankAccountMovementsList = plugin.getBankAccountMovements().bankAccount(bankAccount).stream()
                .filter(movement -> movement.getEffectedBalance() != 0.0 || movement.getAdditionalFee() != 0.0)
                .sorted(Comparator.comparingLong(BankAccountMovement::getTime).reversed())
                .collect(Collectors.toCollection(BankAccountMovementsList::new));

        button.material(XMaterial.BOOK)
                .name(Animation.wave(RECENT_TRANSACTIONS_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(RECENT_TRANSACTIONS_BUTTON_CLICK.get(), "");

        // Passes the view's creation time, so the visible window depends on how long this instance
        // has existed.
        button.item().appendLore(scroller(bankAccountMovementsList, 8, start));

        if(bankAccountMovementsList.isEmpty())
            button.item().appendLore(RECENT_TRANSACTIONS_BUTTON_LORE_NO_TRANSACTIONS.get());

        button.item()
                .appendLore("",
                        RECENT_TRANSACTIONS_BUTTON_LORE_DESC.get(),
                        RECENT_TRANSACTIONS_BUTTON_LORE_DESC2.get());

        button.action(action -> {
            new BankTransactionListView(p, plugin, bankAccount){
                @Override
                public void onBack() {
                    BankView.this.reopen();
                }
            };
        });
    }

    /**
     * Returns at most linesToShow lore lines. A short list is returned whole; a longer one yields
     * a window that moves through it over time.
     */
    private List<String> scroller(List<BankAccountMovement> movements, int linesToShow, long start) {
        // Lists with eight or fewer entries fit completely and do not scroll.
        if (movements.size() <= linesToShow) {
            return movementToStringMap(movements);
        }

        // The rendered list is stored three times in a row so that a window starting at any index
        // up to size - 1 can take linesToShow lines without running past the end and wraps back to
        // the first movements.
        List<String> lines = new ArrayList<>();

        lines.addAll(movementToStringMap(movements));
        lines.addAll(movementToStringMap(movements));
        lines.addAll(movementToStringMap(movements));

        // Elapsed milliseconds since the view was created.
        long elapsedTime = System.currentTimeMillis() - start;
        long lineChangeInterval = 1150L;
        int currentLineIndex = Math.round(elapsedTime / lineChangeInterval) % movements.size();

        // Because size is above linesToShow here, index + linesToShow is less than 2 * size, so
        // the subList stays inside the tripled list.
        return lines.subList(currentLineIndex, currentLineIndex + linesToShow);
    }

    /**
     * Renders each movement as one lore line with a signed amount, the relative time, the issuer's
     * name and the type title, in the order given.
     */
    private List<String> movementToStringMap(List<BankAccountMovement> movements) {
        List<String> lines = new ArrayList<>();

        movements.forEach(movement -> {
            // Outgoing movements also include the additional fee
            double calculatedBalance = (movement.getMovementType() != BankAccountMovementType.RECEIVED_BALANCE && movement.getMovementType() != BankAccountMovementType.DEPOSITED_BALANCE ? (movement.getEffectedBalance() + (-1*movement.getAdditionalFee())) : movement.getEffectedBalance());

            // Zero counts as non-negative, so it gets the plus prefix.
            String colorPrefix = calculatedBalance < 0 ? Colors.RED + "- " : Colors.GREEN + "+ ";

            Stored<Currency> effectedCurrencyStored = movement.getEffectedCurrency();
            // The absolute amount is formatted with the movement's currency when it is still
            // present. Otherwise the raw number is followed by a red N/A.
            String formattedBalance = String.valueOf(effectedCurrencyStored.isPresent() ? effectedCurrencyStored.get().get().getFormat().format(Math.abs(calculatedBalance)) : String.valueOf(Math.abs(calculatedBalance)) + Colors.RED + " N/A");

            // Time since the movement, from its millisecond timestamp to now.
            String formattedLongAgoString = Tools.getFormattedAgoString((System.currentTimeMillis() - movement.getTime()), TimeUnit.MILLISECONDS);
            // The issuer is unwrapped through two get calls with no presence check, so each listed
            // movement needs a resolvable interacting player.
            String interactedPlayerName = movement.getInteractedPlayer().get().get().getName();
            String line = colorPrefix + formattedBalance + "§7, " + RECENT_RANSACTIONS_BUTTON_LORE_PHRASE.get()
                    .replace("%time%", formattedLongAgoString)
                    .replace("%issuer%", interactedPlayerName)
                    .replace("%transactionType%", movement.getMovementType().getTitle());

            lines.add(line);
        });



        return lines;
    }

    /**
     * Lists each enabled scheduled cost or cycle with its interval and, for nonzero intervals, the
     * time left until the next run. Creation cost is always shown.
     */
    private void NextIntervalsButton(Button button){

        button.material(XMaterial.CLOCK)
                .name(Animation.wave("Next Intervals", new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore("§7- §fCreation Cost§7: " + registry.getUsedCurrency().get().getFormat().format(registry.getBankAccountCreationCost()) + " §7(Interval: " + (registry.getBankAccountCreationCostInterval() == 0 ? ONE_TIME.get() : "§e" + Tools.getTimeString(registry.getBankAccountCreationCostInterval(), TimeUnit.SECONDS)) + "§7)");

        // The remaining time is the registry's next timestamp minus now, in milliseconds; it is
        // shown only for a recurring creation cost.
        if(registry.getBankAccountCreationCostInterval() != 0) {
            button.item().appendLore("§7Next Creation Cost: §6" + Tools.getTimeString(registry.getNextBankAccountCreationCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        // Each following section is added only when its feature is enabled. A blank lore line
        // comes first to separate it.
        if(registry.isItemStorageEnabled()) {
            button.item().appendLore("");
            button.item()
                    .appendLore("§7- §fItemStorage Cost§7: " + registry.getUsedCurrency().get().getFormat().format(registry.getItemStorageCost()) + " §7(Interval: " + (registry.getItemStorageCostInterval() == 0 ? ONE_TIME.get() :  "§e" + Tools.getTimeString(registry.getItemStorageCostInterval(), TimeUnit.SECONDS)) + "§7)");
        }

        // Shows the countdown only when the item storage feature is on and its cost recurs.
        if(registry.getItemStorageCostInterval() != 0 && registry.isItemStorageEnabled()) {
            button.item().appendLore("§7Next Item Storage Cost: §6" + Tools.getTimeString(registry.getNextItemStorageCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        if(registry.isExpStorageEnabled()) {
            button.item().appendLore("");
            button.item()
                    .appendLore("§7- §fExpStorage Cost§7: " + registry.getUsedCurrency().get().getFormat().format(registry.getExpStorageCost()) + " §7(Interval: " + (registry.getExpStorageCostInterval() == 0 ? ONE_TIME.get() :  "§e" + Tools.getTimeString(registry.getExpStorageCostInterval(), TimeUnit.SECONDS)) + "§7)");
        }

        if(registry.getExpStorageCostInterval() != 0 && registry.isExpStorageEnabled()) {
            button.item().appendLore("§7Next Exp Storage Cost: §6" + Tools.getTimeString(registry.getNextExpStorageCostInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        // Here a zero interval reads Never rather than One Time, since interest with no interval
        // is not paid.
        if(registry.isInterestEnabled()) {
            button.item().appendLore("");
            button.item()
                    .appendLore("§7- §fInterest Percentage§7: §d" + registry.getInterestPercentage() + "% §7(Interval: " + (registry.getInterestInterval() == 0 ? NEVER.get() : "§e" + Tools.getTimeString(registry.getInterestInterval(), TimeUnit.SECONDS)) + "§7)");
        }

        // The countdown uses the same now-relative computation as the other next-interval lines.
        if(registry.getInterestInterval() != 0 && registry.isInterestEnabled()) {
            button.item()
                    .appendLore("§7Next Interest Payment§7: §6" + Tools.getTimeString(registry.getNextInterestInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        if(registry.isTransactionLimitEnabled()) {
            button.item().appendLore("");
            // The shown limit comes from the account's upgrade when present, otherwise from the
            // registry default, matching the limit lookups elsewhere in this view.
            button.item()
                    .appendLore("§7- §fTransactionLimit: §b" + (bankAccount.getUpgrade().isPresent() ? ((BankAccountUpgrade)bankAccount.getUpgrade().get()).getTransactionLimit() : registry.getDefaultTransactionLimit()) + " Transactions §7(Reset Interval: " + (registry.getTransactionLimitInterval() == 0 ? NEVER.get() : "§e" + Tools.getTimeString(registry.getTransactionLimitInterval(), TimeUnit.SECONDS)) + "§7)");
        }

        if(registry.getTransactionLimitInterval() != 0 && registry.isTransactionLimitEnabled()) {
            button.item()
                    .appendLore("§7Next TransactionLimit Reset§7: §6" + Tools.getTimeString(registry.getNextTransactionLimitInterval() - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

        // The configured overdraft limit is shown as the negative balance at which the account is
        // deleted.
        if(registry.isOverdraftEnabled()) {
            button.item().appendLore("");
            button.item()
                    .appendLore("§7- §fOverdraft: §7deleting Account at §c-§e" + registry.getOverdraftLimit());
            button.item().appendLore("§cThis action is permanent!");
        }
    }

    /**
     * Used in construct as the title suffix after the bank account name.
     */
    private static final Phrase GUI_TITLE = Phrase.create("BankView.gui.title", "Managing");
    /**
     * Shown as a fee value whenever the fee string equals exactly "0"; a value such as "0.0" is
     * formatted as money instead.
     */
    private static final Phrase FREE = Phrase.create("BankView.free", "Free", Colors.YELLOW);
    private static final Phrase ONE_TIME = Phrase.create("BankView.oneTime", "One Time", Colors.YELLOW);
    private static final Phrase NEVER = Phrase.create("BankView.never", "Never", Colors.YELLOW);
    /**
     * Used by both the item storage and exp storage unlock lore when the cost interval is zero.
     */
    private static final Phrase ONE_TIME_PURCHASE = Phrase.create("BankView.itemStorageButton.oneTimePurchase", "(This is a **OneTime** purchase)", Colors.GRAY, Colors.YELLOW);
    private static final Phrase NOT_ONE_TIME_PURCHASE = Phrase.create("BankView.itemStorageButton.notOneTimePurchase", "(This is **NOT** a **OneTime** purchase)", Colors.GRAY, Colors.RED, Colors.YELLOW);
    /**
     * %time% receives the cost interval, given in seconds to Tools.getTimeString.
     */
    private static final Phrase NOT_ONE_TIME_PURCHASE_VALUE = Phrase.create("BankView.itemStorageButton.notOneTimePurchase.value", "(it has to be paid every **%time%**)", Colors.GRAY, Colors.YELLOW);
}
