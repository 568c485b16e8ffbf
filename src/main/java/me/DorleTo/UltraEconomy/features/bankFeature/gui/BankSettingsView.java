/*
 * Builds a five-row settings menu for one bank account. For each of four actions, it shows either
 * the working button or a red no-permission pane, depending on the viewer's employee permissions.
 * Each working button chains further views: text prompts, a material picker, a player selector and
 * one or two confirmation dialogs. Every branch ends by reopening this view, closing the
 * inventory, or returning after a chat message. Fees come from the bank feature registry and are
 * charged in its configured currency. Subclasses supply onBack, which the bottom back button calls
 * to leave the menu.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.utils.MinecraftVersion;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.views.MaterialPickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.bank.BankAccountDeletionEvent;
import me.DorleTo.UltraEconomy.events.bank.BankAccountRenameEvent;
import me.DorleTo.UltraEconomy.events.bank.BankAccountTransferringOwnershipEvent;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.payFeature.gui.PlayerSelectorView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.entity.Player;

/**
 * Abstract so that the creator decides where the back button leads. All other behavior is fixed
 * here and acts directly on the one bankAccount passed to the constructor.
 */
public abstract class BankSettingsView extends GUI {
    private final Player viewer;
    /**
     * Account of the viewer, resolved from the player's UUID. Each permission check passes it
     * alongside the Player itself.
     */
    private final Account interactedPlayer;
    private final UltraEconomy plugin;
    private final BankAccount bankAccount;
    private final BankFeatureRegistry registry;

    public BankSettingsView(Player viewer, UltraEconomy plugin, BankAccount bankAccount) {
        super(viewer, plugin);
        this.viewer = viewer;
        // The viewer must already have a loaded account. Calling get() on an empty Optional throws
        // NoSuchElementException, and the view is not built.
        this.interactedPlayer = plugin.getAccounts().uuid(viewer.getUniqueId()).get();
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        // Only the registry reference is kept. Fee amounts and the used currency are read from it
        // each time a button is drawn or clicked, so they are never cached.
        this.registry = plugin.getBankFeatureRegistry();
    }

    /**
     * Called only from the back button in slot 41.
     */
    public abstract void onBack();

    private static final Phrase GUI_TITLE = Phrase.create("BankSettingsView.gui.title", "Bank Settings");
    private static final Phrase NOT_A_VALID_NUMBER = Phrase.create("BankSettingsView.notAValidNumber", "Not a valid number", Colors.GRAY);
    /**
     * Shown in the fee line instead of a formatted amount when the configured fee is exactly zero.
     */
    private static final Phrase FREE = Phrase.create("BankSettingsView.free", "Free", Colors.YELLOW);


    @Override
    protected void construct(Model model) {
        // The title starts with the bank's own name, for example a bank called Vault gives "Vault
        // > Bank Settings".
        model.setTitle(bankAccount.getName() + " > " + GUI_TITLE.get());

        // Five rows of nine make 45 slots, indexed 0 to 44. Slots 13, 15, 21 and 25 hold the
        // actions, and 41 is the centre of the bottom row.
        model.setSlots(5 * 9);

        // Permissions are checked when construct runs. A denied action gets the no-permission pane
        // instead of its builder, so its click handler is never attached.
        model.button(13, bankAccount.hasPermission(viewer, interactedPlayer, EmployeePermissions.RENAME) ? this::RenameButton : this::NoPermsButton);
        model.button(15, bankAccount.hasPermission(viewer, interactedPlayer, EmployeePermissions.ICON_CHANGE) ? this::IconButton : this::NoPermsButton);
        model.button(21, bankAccount.hasPermission(viewer, interactedPlayer, EmployeePermissions.TRANSFER_OWNERSHIP) ? this::OwnershipButton : this::NoPermsButton);
        model.button(25, bankAccount.hasPermission(viewer, interactedPlayer, EmployeePermissions.DELETE_BANK_ACCOUNT) ? this::DeleteBankAccountButton : this::NoPermsButton);

        // The back button ignores the click type and always hands control to the subclass's
        // onBack.
        model.button(41, button -> Common.BackButton(button, type -> {
            onBack();
        }));

    }

    // ---------------------------------------
    //                No Perms
    // ---------------------------------------
    private static final Phrase NO_PERMS_BUTTON_NAME = Phrase.create("BankSettingsView.noPermsButton.name", "No Permissions");
    private static final Phrase NO_PERMS_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankSettingsView.noPermsButton.lore.description1", "To unlock this function", Colors.GRAY);
    private static final Phrase NO_PERMS_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankSettingsView.noPermsButton.lore.description2", "contact your Bank Owner", Colors.GRAY);

    /**
     * Sets a look but no action, so the pane is purely informational.
     */
    private void NoPermsButton(Button button){
        button.material(XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(NO_PERMS_BUTTON_NAME.get(), Colors.RED, Colors.WHITE, Colors.RED))
                .lore(NO_PERMS_BUTTON_LORE_DESCRIPTION1.get() ,NO_PERMS_BUTTON_LORE_DESCRIPTION2.get());
    }

    // ---------------------------------------
    //                  Icon
    // ---------------------------------------
    private void IconButton(Button button) {
        // Displays the account's current icon material, taken from getIcon().
        button.material(bankAccount.getIcon().get())
                .name(Animation.wave("Icon", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§bLeft Click §7to §achange §7Icon");


        // Model id and damage are applied to the shown item only when the registry allows custom
        // models. Otherwise the plain material is displayed.
        if (registry.isCustomModelAllowed()) {
            button
                    .item()
                    .addModelId(bankAccount.getModelId());

            button
                    .item()
                    .setDamage(bankAccount.getDamage());

            // The shift-click hint appears only for materials that can take damage, matching the
            // SHIFT_LEFT condition in the action below.
            if(XMaterial.isDamageable(bankAccount.getIcon().get().getBukkitMaterial().get()))
                button.item()
                        .appendLore("§bShift + Left Click §7to §achange §7Damage Value");

            // Custom model data exists only on servers from 1.13_R1 onward, so the right-click
            // hint is limited the same way as the right-click prompt.
            if(MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_13_R1))
                button.item()
                        .appendLore("§bRight Click §7to §achange §7Custom Model Data");
        }

        // A zero icon fee shows FREE. Otherwise the fee is formatted with the registry currency,
        // or left blank when getUsedCurrency() returns null. For example, a fee of 100 shows the
        // currency's own formatting of 100.
        button
                .item()
                .appendLore("",
                        "§7Fee: " + (plugin.getBankFeatureRegistry().getIconChangeFee() == 0 ? FREE.get() : (registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getIconChangeFee()) : "")), "",
                        "§7Icon: §f" + bankAccount.getIcon().get().getHumanName());

        // Repeats the two conditions of the hints above, so each hint is paired with the value it
        // changes.
        if(registry.isCustomModelAllowed()){
            if(MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_13_R1))
                button.item()
                        .appendLore("§7Custom Model Id: §f" + bankAccount.getModelId());

            if(XMaterial.isDamageable(bankAccount.getIcon().get().getBukkitMaterial().get()))
                button.item()
                        .appendLore("§7Damage: §f" + bankAccount.getDamage());
        }

        // The three checks below are independent ifs on the click type. A click that matches none
        // of them, such as shift-right, does nothing.
        button.action(type -> {
            // The damage prompt needs both a shift-left click and a damageable icon material. On
            // other materials, shift-left falls through and nothing opens.
            if(type == ActionType.SHIFT_LEFT &&  XMaterial.isDamageable(bankAccount.getIcon().get().getBukkitMaterial().get()))
                new UserInput(viewer, plugin, "§d§lDurability", "§7Type in Durability value", "§7Example §e1 §7or §e215") {

                    @Override
                    public void onClose(Player player) {
                        // Closing the prompt without an accepted result returns the player to this
                        // settings view.
                        BankSettingsView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String input) {
                        try{
                            // Integer.parseInt accepts signed whole numbers such as 215 or -3.
                            // Text like 2.5 or abc throws and lands in the catch.
                            bankAccount.setDamage(Integer.parseInt(input));
                            // The view is reopened right after storing the value, so the button
                            // redraws with the new damage line.
                            BankSettingsView.this.reopen();

                            return true;
                        }catch (NumberFormatException e){
                            viewer.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            // The result is reported as rejected and this view is not reopened
                            // here.
                            return false;
                        }
                    }
                };

            // Right clicks open the model id prompt only on 1.13_R1 or newer, the same version
            // gate as the hint.
            if(type == ActionType.RIGHT && MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_13_R1))
                new UserInput(viewer, plugin, "§d§lCustom Model ID", "§7Type in Custom Model ID", "§7Example §e0 §7or §e215") {

                    @Override
                    public void onClose(Player player) {
                        BankSettingsView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String input) {
                        try{
                            // Any integer is stored as typed. No range is applied, so 0 or a
                            // negative value reaches setModelId unchanged.
                            bankAccount.setModelId(Integer.parseInt(input));
                            BankSettingsView.this.reopen();

                            return true;
                        }catch (NumberFormatException e){
                            viewer.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };


            if(type == ActionType.LEFT) {

                // A zero fee skips the balance check entirely. With a fee, the balance is checked at
                // the click and the amount is taken once a material is chosen. Leaving the picker
                // through onBack only reopens this view.
                if (plugin.getBankFeatureRegistry().getIconChangeFee() != 0)
                    if (bankAccount.getBalance(registry.getUsedCurrency().get()) >= registry.getIconChangeFee()) {
                        // With enough balance, reopen() runs first and the material picker is then
                        // created below. No money is taken yet.
                        reopen();
                    } else {
                        viewer.sendMessage(plugin.getPrefix()
                                + "§7You need at least " + registry.getUsedCurrency().get().getFormat().format(registry.getIconChangeFee()) + " §7to change the Bank Account Icon");
                        // Returns before the picker is created, so an underfunded click only
                        // produces the chat message.
                        return;
                    }

                // The picker title is the bank name followed by "> Icon".
                new MaterialPickerView(viewer, plugin, bankAccount.getName() + " > Icon") {

                    @Override
                    public void onBack() {
                        BankSettingsView.this.reopen();
                    }

                    @Override
                    public void choose(Player player, XMaterial material) {
                        // The balance is checked again when a material is picked, because it can
                        // change while the picker is open. For example, with a fee of 50, a
                        // balance of 80 at the click but 30 at the pick gives the message, no
                        // charge and no icon change.
                        if (registry.getIconChangeFee() != 0) {
                            if (bankAccount.getBalance(registry.getUsedCurrency().get()) < registry.getIconChangeFee()) {
                                viewer.sendMessage(plugin.getPrefix()
                                        + "§7You need at least " + registry.getUsedCurrency().get().getFormat().format(registry.getIconChangeFee()) + " §7to change the Bank Account Icon");
                                BankSettingsView.this.reopen();
                                return;
                            }
                            // The fee is removed before setIcon, and only after the second balance
                            // check has passed.
                            bankAccount.removeBalance(registry.getUsedCurrency().get(), registry.getIconChangeFee());
                        }
                        bankAccount.setIcon(material);
                        // The history entry is written with amount 0 in the plugin's bank
                        // currency, whatever fee was charged in the registry currency.
                        bankAccount.addBankTransaction(BankAccountMovementType.CHANGED_ICON, viewer, plugin.getBankCurrency().get(), 0);
                        BankSettingsView.this.reopen();
                    }
                };
            }
        });
    }

    // ---------------------------------------
    //               Rename
    // ---------------------------------------

    private static final Phrase RENAME_BUTTON_NAME = Phrase.create("BankSettingsView.renameButton.name", "Rename");
    private static final Phrase RENAME_BUTTON_LORE_CLICK = Phrase.create("BankSettingsView.renameButton.lore.click", "Click to **rename** bank account", Colors.GRAY, Colors.GREEN);


    /**
     * Draws the rename button. Its fee line follows the same zero, formatted or blank rule as the
     * icon button, read from getRenameFee.
     */
    private void RenameButton(Button button) {
        button.material(XMaterial.NAME_TAG)
                .name(Animation.wave("Rename", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§bClick §7to §arename §7bank account",
                        "",
                        "§7Fee: " + (plugin.getBankFeatureRegistry().getRenameFee() == 0 ? FREE.get() : (registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getRenameFee()) : "")),
                        "",
                        "§7Name: §f" + bankAccount.getName());

        // Any click type opens the confirmation. The title formats the rename fee whenever a
        // currency is set, so a zero fee is shown as a formatted zero.
        button.action(type -> {
            new ConfirmationView(viewer, plugin, "Confirm Rename for " +
                    (registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getRenameFee()) : "")) {

                @Override
                public void choose(boolean confirmed) {
                    if (confirmed) {

                        // When the rename fee is zero, the && short-circuits and the currency is
                        // never looked up. Otherwise, the on-bank part of the stored balance must
                        // reach the fee. For example, a fee of 20 with 15 on bank reopens the view
                        // with a message.
                        if (plugin.getBankFeatureRegistry().getRenameFee() != 0 && bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() < registry.getRenameFee()) {
                            BankSettingsView.this.reopen();
                            viewer.sendMessage(plugin.getPrefix() + "§7You need at least " + registry.getUsedCurrency().get().getFormat().format(registry.getRenameFee()) + " §7in your bank account to rename the Bank Account");
                            return;
                        }
                        // The fee is removed and the RENAME entry is written once a name is
                        // typed. Closing the name prompt only reopens the view.
                        new UserInput(viewer, plugin, "§b§lRename Bank Account", "§7This is a new name", "§7Type in a new name") {

                            @Override
                            public void onClose(Player player) {
                                BankSettingsView.this.reopen();
                            }

                            @Override
                            public boolean onResult(String input) {
                                // The old name is captured before setName, so the event can carry
                                // both the previous and the new name.
                                String name = bankAccount.getName();
                                bankAccount.setName(input);

                                // The fee is taken only if the on-bank amount still covers it when
                                // the name arrives. For example, with a fee of 20 and 15 on bank
                                // at that moment, the name still changes and nothing is removed.
                                if (plugin.getBankFeatureRegistry().getRenameFee() != 0 && bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() >= registry.getRenameFee())
                                    bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).removeBank(registry.getRenameFee());

                                // The rename is logged with amount 0 in the plugin's bank
                                // currency, separately from any fee removed above.
                                bankAccount.addBankTransaction(BankAccountMovementType.RENAME, viewer, plugin.getBankCurrency().get(), 0);

                                BankSettingsView.this.reopen();

                                // The event is fired after the name is set and the view reopened,
                                // so listeners already see the new name on bankAccount.
                                BankAccountRenameEvent event = new BankAccountRenameEvent(bankAccount, name, input);
                                event.call(plugin, event);
                                // Returns true for every input. Any text, including a name equal
                                // to the old one, is accepted.
                                return true;
                            }
                        };

                    } else
                        BankSettingsView.this.reopen();
                }
            };

        });
    }


    // ---------------------------------------
    //               Ownership
    // ---------------------------------------

    private void OwnershipButton(Button button) {
        // The fee line uses getTransferOwnershipFee with the same zero, formatted or blank rule as
        // the other buttons.
        button.material(XMaterial.PAPER)
                .name(Animation.wave("Transfer Ownership", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                        "§bClick §7to §6transfer §7ownership",
                        "",
                        "§7Fee: " + (plugin.getBankFeatureRegistry().getTransferOwnershipFee() == 0 ? FREE.get() : (registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getTransferOwnershipFee()) : "")),
                        "",
                        "§7This will §cpermanently §7transfer", "§7the ownership of this bank account");

        // Any click starts the chain: pick a player, confirm the target, then confirm the fee only
        // when a fee is set. Declining either dialog reopens this view.
        button.action(type -> {
            new PlayerSelectorView(viewer, plugin, false) {
                @Override
                public void onBack() {
                    // Backing out of the player selector returns here without changing anything.
                    BankSettingsView.this.reopen();
                }

                @Override
                public void select(Account account) {
                    new ConfirmationView(viewer, plugin, "Confirm Transfer to " + account.getName()) {
                        @Override
                        public void choose(boolean confirmed) {
                            if (confirmed) {
                                // A non-zero fee adds a second confirmation that names the amount.
                                // A zero fee goes straight to the unpaid branch below.
                                if (plugin.getBankFeatureRegistry().getTransferOwnershipFee() != 0) {
                                    new ConfirmationView(viewer, plugin, "Confirm Transfer for " + (registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getTransferOwnershipFee()) : "")) {
                                        @Override
                                        public void choose(boolean confirmed) {
                                            if (confirmed) {

                                                // The fee is compared against the on-bank part of
                                                // the stored balance in the registry currency. When
                                                // it falls short, only a message is sent.
                                                if (bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() < registry.getTransferOwnershipFee()) {
                                                    viewer.sendMessage(plugin.getPrefix() + "§7You need at least " + registry.getUsedCurrency().get().getFormat().format(registry.getTransferOwnershipFee()) + " §7in your bank account to transfer the Bank Account");
                                                    return;
                                                }

                                                // The target must not already own a bank account. If
                                                // owner(account) finds one, the transfer stops
                                                // before any money moves.
                                                Optional<BankAccount> existingBank = plugin.getBankAccounts().owner(account);
                                                // The owner is read before anything is deleted, and
                                                // wrapped so that a null owner becomes an empty
                                                // Optional in the event.
                                                Optional<Account> previousOwner = Optional.ofNullable(bankAccount.getOwner());

                                                if (existingBank.isPresent()) {
                                                    viewer.sendMessage(plugin.getPrefix() + "§7User §e" + account.getName() + " §7already own a bank account");
                                                    return;
                                                }

                                                // The fee is removed only after both the balance
                                                // check and the existing-bank check pass, so a
                                                // rejected target costs nothing.
                                                bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).removeBank(registry.getTransferOwnershipFee());

                                                // Ownership moves by creating a fresh account for
                                                // the target with the same name and then finding it
                                                // again through owner(account). Icon, employees and
                                                // per-currency balances are copied onto it, the new
                                                // owner gets owner access, and then the old account
                                                // is deleted.
                                                plugin.getBankAccountStorage().create(new BankAccount(plugin, account, bankAccount.getName()));
                                                // The lookup depends on create having registered the
                                                // new account under the target. If it is absent,
                                                // nothing is copied onto it.
                                                Optional<BankAccount> newBank = plugin.getBankAccounts().owner(account);

                                                if (newBank.isPresent()) {
                                                    newBank.get().setIcon(bankAccount.getIcon().get());
                                                    newBank.get().setEmployees(bankAccount.getEmployees());
                                                    newBank.get().addOwnerAccess(account);
                                                    // For each currency, the new account's on-bank
                                                    // amount is set to the old account's balance, and
                                                    // the old one is then zeroed. For example, 500 coins
                                                    // become 500 on the new account and 0 on the old, so
                                                    // the money moves rather than doubles.
                                                    plugin.getCurrencies().stream().forEach(currency -> {
                                                        newBank.get().getBalance(currency.toStored()).setBank(bankAccount.getBalance(currency));
                                                        bankAccount.getBalance(currency.toStored()).setBank(0);
                                                    });
                                                }

                                                // The event is built from the old account object and
                                                // fired before delete(), while that object still
                                                // holds its data.
                                                BankAccountTransferringOwnershipEvent event = new BankAccountTransferringOwnershipEvent(bankAccount, previousOwner, Optional.of(account));
                                                event.call(plugin, event);

                                                // The old account is deleted only after its icon,
                                                // employees and balances have been copied.
                                                bankAccount.delete();

                                                viewer.closeInventory();
                                                // The name in the message comes from the old object,
                                                // which the new account received unchanged.
                                                viewer.sendMessage(plugin.getPrefix() + "§7Successfully §6transferred §7your bank account §f(" + bankAccount.getName() + "§f) §7to §e" + account.getName());

                                                // The TRANSFERRED_OWNERSHIP entry is added to the
                                                // old account object last, with amount 0 in the
                                                // plugin's bank currency.
                                                bankAccount.addBankTransaction(BankAccountMovementType.TRANSFERRED_OWNERSHIP, viewer, plugin.getBankCurrency().get(), 0);

                                            } else
                                                BankSettingsView.this.reopen();
                                        }
                                    };
                                } else {
                                    // This path repeats the paid path without the fee and the
                                    // balance check.
                                    Optional<Account> previousOwner = Optional.ofNullable(bankAccount.getOwner());
                                    // Same target check as the paid path. A target that already
                                    // owns a bank stops the transfer with a message.
                                    if (plugin.getBankAccounts().owner(account).isPresent()) {
                                        viewer.sendMessage(plugin.getPrefix() + "§7User §e" + account.getName() + " §7already own a bank account");
                                        return;
                                    }

                                    // From here on, the steps match the paid path after its fee
                                    // removal: create, look up, copy, fire the event, delete, then
                                    // notify.
                                    plugin.getBankAccountStorage().create(new BankAccount(plugin, account, bankAccount.getName()));
                                    Optional<BankAccount> newBank = plugin.getBankAccounts().owner(account);

                                    if (newBank.isPresent()) {
                                        newBank.get().setIcon(bankAccount.getIcon().get());
                                        newBank.get().setEmployees(bankAccount.getEmployees());
                                        newBank.get().addOwnerAccess(account);
                                        // Each currency's balance moves to the new account and the
                                        // old account is zeroed, the same way as in the paid path.
                                        plugin.getCurrencies().stream().forEach(currency -> {
                                            newBank.get().getBalance(currency.toStored()).setBank(bankAccount.getBalance(currency));
                                            bankAccount.getBalance(currency.toStored()).setBank(0);
                                        });
                                    }

                                    BankAccountTransferringOwnershipEvent event = new BankAccountTransferringOwnershipEvent(bankAccount, previousOwner, Optional.of(account));
                                    event.call(plugin, event);

                                    // The old account is deleted after the event has fired.
                                    bankAccount.delete();

                                    viewer.closeInventory();
                                    viewer.sendMessage(plugin.getPrefix() + "§7Successfully §6transferred §7your bank account §f(" + bankAccount.getName() + "§f) §7to §e" + account.getName());

                                    // As in the paid path, the history entry is written after
                                    // deletion, with amount 0.
                                    bankAccount.addBankTransaction(BankAccountMovementType.TRANSFERRED_OWNERSHIP, viewer, plugin.getBankCurrency().get(), 0);
                                }

                            } else
                                BankSettingsView.this.reopen();
                        }
                    };
                }
            };

        });
    }

    // ---------------------------------------
    //             Delete Account
    // ---------------------------------------
    private static final Phrase DELETE_BANK_ACCOUNT_BUTTON_NAME = Phrase.create("BankSettingsView.deleteBankAccountButton.name", "Delete Bank Account");
    private static final Phrase DELETE_BANK_ACCOUNT_BUTTON_ACTION = Phrase.create("BankSettingsView.deleteBankAccountButton.action", "**Click** to **permanently** delete your bank account", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase DELETE_BANK_ACCOUNT_BUTTON_DESC1 = Phrase.create("BankSettingsView.deleteBankAccountButton.desc1", "All your remained balances will be automatically", Colors.GRAY);
    private static final Phrase DELETE_BANK_ACCOUNT_BUTTON_DESC2 = Phrase.create("BankSettingsView.deleteBankAccountButton.desc2", "withdrawn to your hand balance", Colors.GRAY);
    private static final Phrase DELETE_BANK_ACCOUNT_BUTTON_DELETE_TITLE = Phrase.create("BankSettingsView.deleteBankAccountButton.delete.title", "Confirm Deletion Of Bank Account");
    /**
     * The %bankName% placeholder is replaced with the account's name just before the message is
     * sent.
     */
    private static final Phrase DELETE_BANK_ACCOUNT_BUTTON_DELETE_SUCCESS = Phrase.create("BankSettingsView.deleteBankAccountButton.delete.success", "Successfully deleted your bank account **(%bankName%)**", Colors.GRAY, Colors.WHITE);

    private void DeleteBankAccountButton(Button button) {
        button.material(XMaterial.REDSTONE_BLOCK)
                .name(Animation.wave(DELETE_BANK_ACCOUNT_BUTTON_NAME.get(), Colors.RED, Colors.WHITE))
                .lore(DELETE_BANK_ACCOUNT_BUTTON_ACTION.get(), "", DELETE_BANK_ACCOUNT_BUTTON_DESC1.get(), DELETE_BANK_ACCOUNT_BUTTON_DESC2.get());


        // Any click type opens the deletion confirmation. Declining reopens this view.
        button.action(type -> new ConfirmationView(viewer, plugin, DELETE_BANK_ACCOUNT_BUTTON_DELETE_TITLE.get()) {
            @Override
            public void choose(boolean confirmed) {
                if (confirmed) {

                    // For each currency, the bank's balance is added to the owner's hand, and the
                    // owner's bank part is set to 0. For example, a bank holding 300 and an owner
                    // with 50 in hand leaves the owner with 350 in hand.
                    for (Currency currency : plugin.getCurrencies()) {

                        // getOwner() is called for each currency with no null check, so the
                        // account must have an owner for deletion to run.
                        bankAccount.getOwner().getBalance(currency).addHand(bankAccount.getBalance(currency));
                        bankAccount.getOwner().getBalance(currency).setBank(0);

                    }


                    // The menu is closed rather than reopened, since the account it shows is
                    // deleted a few steps later.
                    viewer.closeInventory();
                    viewer.sendMessage(plugin.getPrefix() + DELETE_BANK_ACCOUNT_BUTTON_DELETE_SUCCESS.get()
                            .replace("%bankName%", bankAccount.getName()));

                    // The deletion event fires before delete(), while the account and its name are
                    // still available to listeners.
                    BankAccountDeletionEvent event = new BankAccountDeletionEvent(bankAccount);
                    event.call(plugin, event);

                    // delete() runs last, after the balances were moved and the event was fired.
                    bankAccount.delete();
                } else
                    BankSettingsView.this.reopen();

            }
        });
    }
}
