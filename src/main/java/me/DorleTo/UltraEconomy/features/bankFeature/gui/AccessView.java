/*
 * Builds an abstract 54-slot inventory screen where the viewer grants or revokes one holder's
 * employee permissions on one bank account. construct lays out one toggle per permission, grey
 * filler panes and a back button whose handler comes from the subclass's onBack. Each toggle
 * method asks the bank account once whether the holder has its permission, paints the pane green
 * when granted and red when not, and words the lore as the opposite action. A click then calls
 * removePermission or addPermission for that holder and permission.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.entity.Player;

/**
 * Subclasses only have to supply onBack; the layout and every toggle are fixed by construct and
 * the button methods below.
 */
public abstract class AccessView extends GUI {

    private final UltraEconomy plugin;
    /**
     * Bank account whose permission table every toggle reads with hasPermissionAsEmployee and
     * changes with addPermission or removePermission.
     */
    private final BankAccount bankAccount;
    /**
     * Account whose permissions are being edited; its name fills the title and it is the subject
     * of every permission check and change in this screen.
     */
    private final Account holder;

    public AccessView(Player player, UltraEconomy plugin, BankAccount bankAccount, Account holder) {
        super(player, plugin);
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        this.holder = holder;
    }

    @Override
    public void reopen() {
        super.reopen();
    }

    /**
     * %holder% is replaced in construct, so the title reads "<holder name> > Permissions" unless
     * the translation for this key changes the text.
     */
    private static final Phrase TITLE = Phrase.create("EmployeeView.title", "%holder% > Permissions");

    @Override
    protected void construct(Model model) {
        model.setTitle(TITLE.get().replace("%holder%", holder.getName()));
        // 54 slots are six rows of nine, numbered 0 to 53, so slot 50 for the back button lies in
        // the bottom row.
        model.setSlots(54);

        // Balance permissions stack in one column at slots 11, 20 and 29 (second, third and fourth
        // rows), with account movements beside the bottom one at 31.
        model.button(11, this::BalanceDepositButton);
        model.button(20, this::BalanceWithdrawButton);
        model.button(29, this::BalancePaymentButton);
        model.button(31, this::AccountMovementsButton);

        // Account-management toggles: icon and rename stacked at 13 and 22, ownership transfer and
        // deletion on the right edge at 17 and 26.
        model.button(13, this::IconChangeButton);
        model.button(22, this::RenameButton);
        model.button(17, this::TransferOwnershipButton);
        model.button(26, this::DeleteBankAccountButton);

        // Experience-storage deposit and withdraw stack at 15 and 24, the same column-pair pattern
        // as the balance toggles.
        model.button(15, this::ExpStorageDepositButton);
        model.button(24, this::ExpStorageWithdrawButton);
        model.button(33, this::ItemStorageDepositButton);

        model.button(33, this::ItemStorageWithdrawButton);
        model.button(42, this::ItemStorageDepositButton);

        // Slots 35, 38, 40 and 44 get inert grey panes so the grid has filler there;
        // PlaceholderButton attaches no click action.
        model.button(35, this::PlaceholderButton);
        model.button(38, this::PlaceholderButton);
        model.button(40, this::PlaceholderButton);
        model.button(44, this::PlaceholderButton);

        //Back Button
        model.button(50, button -> Common.BackButton(button, action -> onBack()));
    }

    /**
     * Runs when the back button in slot 50 is clicked; the subclass decides where the viewer goes
     * next.
     */
    public abstract void onBack();

    //                     \/\/\/ BUTTONS \/\/\/

    private static final Phrase ACTION = Phrase.create("EmployeeView.action", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    /**
     * Substituted into ACTION's %action%: a granted permission offers Disallow, a missing one
     * offers Allow, so the lore always names what a click will do.
     */
    private static final Phrase ACTION_DISALLOW = Phrase.create("EmployeeView.action.disallow", "Disallow", Colors.RED);
    private static final Phrase ACTION_ALLOW = Phrase.create("EmployeeView.action.allow", "Allow", Colors.GREEN);

    /**
     * Sets only the material: no name, lore or action, so clicking one of these slots changes
     * nothing.
     */
    private void PlaceholderButton(Button button) {
        button.material(XMaterial.GRAY_STAINED_GLASS_PANE);
    }

    private static final Phrase EXP_STORAGE_DEPOSIT = Phrase.create("EmployeeView.permission.expStorageDeposit", "ExpStorage Deposit");
    /**
     * Pattern shared by all twelve toggle methods: read the permission once, set material, name
     * and lore from that state, then flip it on click. Only the permission constant and the phrase
     * differ between them.
     */
    private void ExpStorageDepositButton(Button button) {
        // Read once when the button is built; the click lambda below closes over this boolean
        // instead of asking the bank account again.
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.EXP_STORAGE_DEPOSIT);
        // Example: if the holder already has EXP_STORAGE_DEPOSIT the pane is green and the lore
        // reads "Click to Disallow"; otherwise it is red with "Click to Allow". The name is waved
        // through gold, yellow and white.
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(EXP_STORAGE_DEPOSIT.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        // Branches on the captured state, so a second click before the button is rebuilt repeats
        // the same add or remove call rather than toggling back.
        button.action(action -> {
            if(hasPermissionAsEmployee) {
                 bankAccount.removePermission(holder, EmployeePermissions.EXP_STORAGE_DEPOSIT);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.EXP_STORAGE_DEPOSIT);
            }
        });
    }

    private static final Phrase EXP_STORAGE_WITHDRAW = Phrase.create("EmployeeView.permission.expStorageWithdraw", "ExpStorage Withdraw");
    /**
     * Same toggle bound to EXP_STORAGE_WITHDRAW; construct puts it at slot 24, directly under the
     * deposit toggle.
     */
    private void ExpStorageWithdrawButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.EXP_STORAGE_WITHDRAW);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(EXP_STORAGE_WITHDRAW.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.EXP_STORAGE_WITHDRAW);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.EXP_STORAGE_WITHDRAW);
            }
        });
    }

    private static final Phrase ITEM_STORAGE_DEPOSIT = Phrase.create("EmployeeView.permission.itemStorageDeposit", "ItemStorage Deposit");
    /**
     * Toggle bound to ITEM_STORAGE_DEPOSIT; every slot it is registered to reads and writes that
     * one permission for the holder.
     */
    private void ItemStorageDepositButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.ITEM_STORAGE_DEPOSIT);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(ITEM_STORAGE_DEPOSIT.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.ITEM_STORAGE_DEPOSIT);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.ITEM_STORAGE_DEPOSIT);
            }
        });
    }

    private static final Phrase ITEM_STORAGE_WITHDRAW = Phrase.create("EmployeeView.permission.itemStorageWithdraw", "ItemStorage Withdraw");
    /**
     * Toggle bound to ITEM_STORAGE_WITHDRAW. Adding a new permission means another method of this
     * shape plus a model.button call in construct.
     */
    private void ItemStorageWithdrawButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.ITEM_STORAGE_WITHDRAW);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(ITEM_STORAGE_WITHDRAW.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.ITEM_STORAGE_WITHDRAW);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.ITEM_STORAGE_WITHDRAW);
            }
        });
    }

    private static final Phrase BALANCE_DEPOSIT = Phrase.create("EmployeeView.permission.balanceDeposit", "Depositing Balance");
    /**
     * Toggle for BALANCE_DEPOSIT, placed at slot 11 at the top of the balance column.
     */
    private void BalanceDepositButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.BALANCE_DEPOSIT);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(BALANCE_DEPOSIT.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.BALANCE_DEPOSIT);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.BALANCE_DEPOSIT);
            }
        });
    }

    private static final Phrase BALANCE_WITHDRAW = Phrase.create("EmployeeView.permission.balanceWithdraw", "Withdrawing Balance");
    /**
     * Toggle for BALANCE_WITHDRAW at slot 20, between the deposit and payment toggles.
     */
    private void BalanceWithdrawButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.BALANCE_WITHDRAW);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(BALANCE_WITHDRAW.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.BALANCE_WITHDRAW);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.BALANCE_WITHDRAW);
            }
        });
    }

    private static final Phrase BALANCE_PAYMENT = Phrase.create("EmployeeView.permission.balancePay", "Paying Balance");
    /**
     * The phrase is BALANCE_PAYMENT but the permission constant is
     * EmployeePermissions.BALANCE_PAY; renaming one does not rename the other, and all three uses
     * of the constant below must stay in step.
     */
    private void BalancePaymentButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.BALANCE_PAY);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(BALANCE_PAYMENT.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.BALANCE_PAY);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.BALANCE_PAY);
            }
        });
    }

    private static final Phrase ACCOUNT_MOVEMENTS = Phrase.create("EmployeeView.permission.accountMovements", "Account Movements");
    /**
     * Toggle for ACCOUNT_MOVEMENTS at slot 31, to the right of the payment toggle.
     */
    private void AccountMovementsButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.ACCOUNT_MOVEMENTS);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(ACCOUNT_MOVEMENTS.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.ACCOUNT_MOVEMENTS);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.ACCOUNT_MOVEMENTS);
            }
        });
    }

    private static final Phrase CHANGE_ICON = Phrase.create("EmployeeView.permission.changeIcon", "Change Icon");
    /**
     * Toggle for ICON_CHANGE; the method, phrase and constant use three different word orders for
     * the same permission.
     */
    private void IconChangeButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.ICON_CHANGE);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(CHANGE_ICON.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.ICON_CHANGE);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.ICON_CHANGE);
            }
        });
    }

    private static final Phrase RENAME = Phrase.create("EmployeeView.permission.rename", "Rename");
    /**
     * Toggle for RENAME at slot 22, under the icon toggle.
     */
    private void RenameButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.RENAME);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(RENAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.RENAME);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.RENAME);
            }
        });
    }

    private static final Phrase TRANSFER_OWNERSHIP = Phrase.create("EmployeeView.permission.transferOwnership", "Transfer Ownership");
    /**
     * Toggle for TRANSFER_OWNERSHIP at slot 17 on the right edge.
     */
    private void TransferOwnershipButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.TRANSFER_OWNERSHIP);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(TRANSFER_OWNERSHIP.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.TRANSFER_OWNERSHIP);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.TRANSFER_OWNERSHIP);
            }
        });
    }

    private static final Phrase DELETE_BANK_ACCOUNT = Phrase.create("EmployeeView.permission.deleteBankAccount", "Delete Bank Account");
    /**
     * Toggle for DELETE_BANK_ACCOUNT at slot 26; like every toggle here, one click changes the
     * permission at once, with no confirmation step in this screen.
     */
    private void DeleteBankAccountButton(Button button) {
        boolean hasPermissionAsEmployee = bankAccount.hasPermissionAsEmployee(holder, EmployeePermissions.DELETE_BANK_ACCOUNT);
        button
                .material(hasPermissionAsEmployee ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(DELETE_BANK_ACCOUNT.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(ACTION.get().replace("%action%", hasPermissionAsEmployee ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        button.action(action -> {
            if(hasPermissionAsEmployee) {
                bankAccount.removePermission(holder, EmployeePermissions.DELETE_BANK_ACCOUNT);
            } else {
                bankAccount.addPermission(holder, EmployeePermissions.DELETE_BANK_ACCOUNT);
            }
        });
    }
}
