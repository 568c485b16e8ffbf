/*
 * Shows a six-row inventory menu where the viewing player turns single permissions of one bank
 * account employee on or off. The constructor looks up that employee's permission object once.
 * construct then lays out one button per permission; each button reads a flag for its colour and
 * lore and flips that same flag when clicked. Four slots get inert grey panes, and one slot gets a
 * back button whose handling is left to subclasses through onBack. All permission buttons share
 * one pattern, so adding a permission means a Phrase, a builder method and a slot in construct.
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
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountPermission;

import org.bukkit.entity.Player;

/**
 * Abstract only because onBack has no body here; the layout and all permission toggles are fully
 * implemented in this class.
 */
public abstract class EmployeeView extends GUI {


    private final UltraEconomy plugin;

    private final BankAccount bankAccount;
    /**
     * The employee whose permissions are shown: its name fills the title and its stored form is
     * the key for the permission lookup.
     */
    private final Account holder;

    /**
     * Resolved once at construction and shared by every button builder and click action, so all
     * toggles read and write this one object.
     */
    private final BankAccountPermission bankAccountPermission;

    public EmployeeView(Player p, UltraEconomy plugin, BankAccount bankAccount, Account holder) {
        super(p, plugin);

        this.plugin = plugin;
        this.bankAccount = bankAccount;
        this.holder = holder;

        // The holder must already have an entry among the bank account's employees, because every
        // button method uses the result of this lookup directly.
        this.bankAccountPermission = bankAccount.getEmployees().get(holder.toStored());
    }

    @Override
    public void reopen() {
        super.reopen();
    }

    /**
     * The %holder% token is filled with the employee's name when construct sets the title.
     */
    private static final Phrase TITLE = Phrase.create("EmployeeView.title", "%holder% > Permissions");

    @Override
    protected void construct(Model m) {
        m.setTitle(TITLE.get().replace("%holder%", holder.getName()));

        // Six rows of nine give 54 slots, indices 0 to 53, with slot = row * 9 + column; for
        // example, slot 31 is row 3, column 4, counting from zero.
        m.setSlots(9 * 6);

        // Balance toggles stack in column 2 on rows 1 to 3 (slots 11, 20, 29), and account
        // movements sits at row 3, column 4.
        m.button(11, this::BalanceDepositButton);
        m.button(20, this::BalanceWithdrawButton);
        m.button(29, this::BalancePaymentButton);
        m.button(31, this::AccountMovementsButton);

        // Icon and rename stack in column 4 (slots 13, 22); ownership transfer and deletion stack
        // in the rightmost column 8 (slots 17, 26).
        m.button(13, this::IconChangeButton);
        m.button(22, this::RenameButton);
        m.button(17, this::TransferOwnershipButton);
        m.button(26, this::DeleteBankAccountButton);

        // Experience storage toggles stack in column 6 on rows 1 and 2 (1*9+6 = 15, 2*9+6 = 24).
        m.button(15, this::ExpStorageDepositButton);
        m.button(24, this::ExpStorageWithdrawButton);

        // Item storage toggles continue column 6 on rows 3 and 4 (slots 33, 42), directly below
        // the experience toggles.
        m.button(33, this::ItemStorageDepositButton);
        m.button(42, this::ItemStorageWithdrawButton);

        // Filler panes at row 3 column 8, and at row 4 columns 2, 4 and 8, complete the grid
        // around the toggles.
        m.button(35, this::PlaceholderButton);
        m.button(38, this::PlaceholderButton);
        m.button(40, this::PlaceholderButton);
        m.button(44, this::PlaceholderButton);

        // Slot 50 is row 5, column 5. The back button ignores the type passed to its callback and
        // always defers to the subclass's onBack.
        m.button(50, b -> Common.BackButton(b, type -> onBack()));
    }

    /**
     * Shared lore line for every toggle. %action% is replaced by the opposite of the current
     * state, so an allowed permission reads Click to Disallow and a denied one reads Click to
     * Allow.
     */
    private static final Phrase ACTION = Phrase.create("EmployeeView.action", "**Click** to %action%", Colors.GRAY, Colors.AQUA);
    private static final Phrase ACTION_DISALLOW = Phrase.create("EmployeeView.action.disallow", "Disallow", Colors.RED);
    private static final Phrase ACTION_ALLOW = Phrase.create("EmployeeView.action.allow", "Allow", Colors.GREEN);

    /**
     * Inert filler: it sets only a material and registers no action, so clicking it changes
     * nothing.
     */
    private void PlaceholderButton(Button b) {
        b.material(XMaterial.GRAY_STAINED_GLASS_PANE);
    }

    private static final Phrase EXP_STORAGE_DEPOSIT = Phrase.create("EmployeeView.permission.expStorageDeposit", "ExpStorage Deposit");
    /**
     * Green pane when the flag is true, red when false. Material and lore are computed while the
     * button is built, so they show the flag's value at that moment. The click action flips the
     * flag but does not itself change this button's material or lore.
     */
    private void ExpStorageDepositButton(Button b) {
        b.material(bankAccountPermission.expStorageDeposit() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        EXP_STORAGE_DEPOSIT.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.expStorageDeposit() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        // The flag is read again at click time rather than captured at build time, so successive
        // clicks alternate true, false, true on the shared permission object.
        b.action(t -> bankAccountPermission.setExpStorageDeposit(!bankAccountPermission.expStorageDeposit()));
    }

    private static final Phrase EXP_STORAGE_WITHDRAW = Phrase.create("EmployeeView.permission.expStorageWithdraw", "ExpStorage Withdraw");
    /**
     * Same pattern as the experience deposit toggle, bound to the expStorageWithdraw flag and its
     * setter.
     */
    private void ExpStorageWithdrawButton(Button b) {
        b.material(bankAccountPermission.expStorageWithdraw() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        EXP_STORAGE_WITHDRAW.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.expStorageWithdraw() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setExpStorageWithdraw(!bankAccountPermission.expStorageWithdraw()));
    }

    private static final Phrase ITEM_STORAGE_DEPOSIT = Phrase.create("EmployeeView.permission.itemStorageDeposit", "ItemStorage Deposit");
    /**
     * Controls the itemStorageDeposit flag; when the flag is false, the pane is red and the lore
     * offers Allow.
     */
    private void ItemStorageDepositButton(Button b) {
        b.material(bankAccountPermission.itemStorageDeposit() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        ITEM_STORAGE_DEPOSIT.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.itemStorageDeposit() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setItemStorageDeposit(!bankAccountPermission.itemStorageDeposit()));
    }

    private static final Phrase ITEM_STORAGE_WITHDRAW = Phrase.create("EmployeeView.permission.itemStorageWithdraw", "ItemStorage Withdraw");
    /**
     * Controls the itemStorageWithdraw flag; when the flag is true, the pane is green and the lore
     * offers Disallow.
     */
    private void ItemStorageWithdrawButton(Button b) {
        b.material(bankAccountPermission.itemStorageWithdraw() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        ITEM_STORAGE_WITHDRAW.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.itemStorageWithdraw() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setItemStorageWithdraw(!bankAccountPermission.itemStorageWithdraw()));
    }

    private static final Phrase BALANCE_DEPOSIT = Phrase.create("EmployeeView.permission.balanceDeposit", "Depositing Balance");
    /**
     * Controls the balanceDeposit flag shown at slot 11, the top of the balance column.
     */
    private void BalanceDepositButton(Button b) {
        b.material(bankAccountPermission.balanceDeposit() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        BALANCE_DEPOSIT.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.balanceDeposit() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setBalanceDeposit(!bankAccountPermission.balanceDeposit()));
    }

    private static final Phrase BALANCE_WITHDRAW = Phrase.create("EmployeeView.permission.balanceWithdraw", "Withdrawing Balance");
    /**
     * Controls the balanceWithdraw flag shown at slot 20, between deposit and payment.
     */
    private void BalanceWithdrawButton(Button b) {
        b.material(bankAccountPermission.balanceWithdraw() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        BALANCE_WITHDRAW.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.balanceWithdraw() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setBalanceWithdraw(!bankAccountPermission.balanceWithdraw()));
    }

    /**
     * The translation key ends in balancePay, while the flag read and toggled below is
     * balancePayment.
     */
    private static final Phrase BALANCE_PAYMENT = Phrase.create("EmployeeView.permission.balancePay", "Paying Balance");
    private void BalancePaymentButton(Button b) {
        b.material(bankAccountPermission.balancePayment() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        BALANCE_PAYMENT.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.balancePayment() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setBalancePayment(!bankAccountPermission.balancePayment()));
    }

    private static final Phrase ACCOUNT_MOVEMENTS = Phrase.create("EmployeeView.permission.accountMovements", "Account Movements");
    /**
     * Controls the accountMovements flag shown at slot 31, next to the balance column.
     */
    private void AccountMovementsButton(Button b) {
        b.material(bankAccountPermission.accountMovements() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        ACCOUNT_MOVEMENTS.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.accountMovements() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setAccountMovements(!bankAccountPermission.accountMovements()));
    }

    private static final Phrase CHANGE_ICON = Phrase.create("EmployeeView.permission.changeIcon", "Change Icon");
    /**
     * Controls the iconChange flag, although its label Phrase is named CHANGE_ICON.
     */
    private void IconChangeButton(Button b) {
        b.material(bankAccountPermission.iconChange() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        CHANGE_ICON.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.iconChange() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setIconChange(!bankAccountPermission.iconChange()));
    }

    private static final Phrase RENAME = Phrase.create("EmployeeView.permission.rename", "Rename");
    /**
     * Controls the rename flag shown at slot 22, below the icon toggle.
     */
    private void RenameButton(Button b) {
        b.material(bankAccountPermission.rename() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        RENAME.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.rename() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setRename(!bankAccountPermission.rename()));
    }

    private static final Phrase TRANSFER_OWNERSHIP = Phrase.create("EmployeeView.permission.transferOwnership", "Transfer Ownership");
    /**
     * Controls the transferOwnership flag shown at slot 17, the top of the rightmost column.
     */
    private void TransferOwnershipButton(Button b) {
        b.material(bankAccountPermission.transferOwnership() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        TRANSFER_OWNERSHIP.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.transferOwnership() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setTransferOwnership(!bankAccountPermission.transferOwnership()));
    }

    private static final Phrase DELETE_BANK_ACCOUNT = Phrase.create("EmployeeView.permission.deleteBankAccount", "Delete Bank Account");
    /**
     * Controls the deleteBankAccount flag shown at slot 26, below ownership transfer.
     */
    private void DeleteBankAccountButton(Button b) {
        b.material(bankAccountPermission.deleteBankAccount() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(
                        DELETE_BANK_ACCOUNT.get(),
                        Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ACTION.get().replace("%action%",  bankAccountPermission.deleteBankAccount() ? ACTION_DISALLOW.get() : ACTION_ALLOW.get()));

        b.action(t -> bankAccountPermission.setDeleteBankAccount(!bankAccountPermission.deleteBankAccount()));
    }

    /**
     * Invoked only by the back button at slot 50; the subclass decides what the player sees next.
     */
    public abstract void onBack();
}
