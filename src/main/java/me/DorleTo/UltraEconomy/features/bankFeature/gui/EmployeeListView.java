/*
 * Shows a paged, searchable menu of a bank account's employees, leaving out the owner, with one
 * button per employee that lists their permission flags as allowed or disallowed. The pageable
 * base asks for the objects, the search and the title, then builds one button per object through
 * construct(Button, Account), while construct(Model) adds an add-employee button. Removing or
 * adding an employee first logs a movement for the bank account under the viewer's account, then
 * changes the employee map. Each child view it opens overrides onBack to reopen this same list,
 * and subclasses decide where this list's own back action leads.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.ArrayList;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.payFeature.gui.PlayerSelectorView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.BankAccountPermission;

import org.bukkit.entity.Player;

public abstract class EmployeeListView extends PageableGUI<Account> {

    /**
     * The viewing player; their UUID is used to find the account that is logged as the actor of
     * each employee change.
     */
    private final Player p;
    private final UltraEconomy plugin;
    private final BankAccount bankAccount;
    private final BankFeatureRegistry registry;

    public EmployeeListView(Player p, UltraEconomy plugin, BankAccount bankAccount) {
        super(p, plugin);

        this.p = p;
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        this.registry = plugin.getBankFeatureRegistry();
    }

    /**
     * Title phrase with a translation key and default text; getTitle resolves it each time it is
     * called.
     */
    private static final Phrase GUI_TITLE = Phrase.create("EmployeeListView.gui.title", "Employees > List");
    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<Account> getSearch() {
        // Search matches only on the account name, so typing part of an employee's name filters
        // the page and permission text is never searched.
        return new BasicSearch<Account>() {

            @Override
            public String[] getSearchableText(Account account) {
                return new String[] {account.getName()};
            }

        };
    }

    @Override
    public Account[] getObjects() {
        ArrayList<Account> list = new ArrayList<>();
        // Each employee key is resolved twice with get() to reach its Account, and any key whose
        // UUID equals the owner's is dropped, so the owner is not listed. For example, an account
        // with an owner and two employees in the map yields a two-element array.
        bankAccount.getEmployees().keySet().stream().filter(x -> ! x.get().get().getUuid().equals(bankAccount.getOwner())).forEach(x -> list.add(x.get().get()));
        return list.toArray(new Account[]{});
    }

    /**
     * Stays abstract so the class that opens this list chooses where back leads; the child views
     * built here return to this list through reopen instead.
     */
    @Override
    public abstract void onBack();

    /**
     * The last two colours passed to each phrase go with the starred text, and the plain parts
     * appear to use the first colour.
     */
    private static final Phrase EMPLOYEE_BUTTON_LORE_LEFT_CLICK = Phrase.create("EmployeeListView.employeeButton.lore.leftClick", "**Left Click** to view Permissions", Colors.GRAY, Colors.AQUA);
    private static final Phrase EMPLOYEE_BUTTON_LORE_PRESS_Q = Phrase.create("EmployeeListView.employeeButton.lore.pressQ", "**Press Q** to remove access", Colors.GRAY, Colors.RED);
    private static final Phrase ALLOWED = Phrase.create("EmployeeListView.employeeButton.lore.allowed", "Allowed", Colors.GREEN);
    private static final Phrase DISALLOWED = Phrase.create("EmployeeListView.employeeButton.lore.disallowed", "Disallowed", Colors.RED);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSIONS_TITLE = Phrase.create("EmployeeListView.employeeButton.permissions.title", "Permissions:", Colors.YELLOW);
    /**
     * Each permission phrase carries a %status% placeholder, which construct replaces with the
     * ALLOWED or DISALLOWED text for that flag.
     */
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_CHANGE_ICON = Phrase.create("EmployeeListView.employeeButton.permissions.changeIcon", "Change Icon: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_RENAME = Phrase.create("EmployeeListView.employeeButton.permissions.rename", "Rename Bank Account: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_TRANSFER_OWNERSHIP = Phrase.create("EmployeeListView.employeeButton.permissions.transferOwnership", "Transfer Ownership: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_ACCOUNT_MOVEMENTS = Phrase.create("EmployeeListView.employeeButton.permissions.accountMovements", "Account Movements: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_WITHDRAW = Phrase.create("EmployeeListView.employeeButton.permissions.withdraw", "Withdraw Balance: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_DEPOSIT = Phrase.create("EmployeeListView.employeeButton.permissions.deposit", "Deposit Balance: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_PAYING_BALANCE = Phrase.create("EmployeeListView.employeeButton.permissions.payingBalance", "Paying Balance: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_DEPOSIT = Phrase.create("EmployeeListView.employeeButton.permissions.expStorageDeposit", "ExpStorage Deposit: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_WITHDRAW = Phrase.create("EmployeeListView.employeeButton.permissions.expStorageWithdraw", "ExpStorage Withdraw: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_DEPOSIT = Phrase.create("EmployeeListView.employeeButton.permissions.itemStorageDeposit", "ItemStorage Deposit: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_WITHDRAW = Phrase.create("EmployeeListView.employeeButton.permissions.itemStorageWithdraw", "ItemStorage Withdraw: %status%", Colors.GRAY);
    private static final Phrase EMPLOYEE_BUTTON_PERMISSION_DELETE_BANK_ACCOUNT = Phrase.create("EmployeeListView.employeeButton.permissions.deleteBankAccount", "Delete Bank Account: %status%", Colors.GRAY);


    @Override
    public void construct(Button button, Account account) {
        // A player head with the account's skin is used when a texture is present; otherwise a
        // gray glass pane stands in as the icon.
        if (account.getSkinTexture().isPresent())
            button.material(XMaterial.PLAYER_HEAD).setSkullTexture(account.getSkinTexture().get());
        else
            button.material(XMaterial.GRAY_STAINED_GLASS_PANE);

        // Permissions are looked up by the account's stored form, the same key type that
        // getObjects iterates over.
        BankAccountPermission permission = bankAccount.getEmployees().get(account.toStored());

        // The §e§l prefix makes the name yellow and bold. The owner's Q hint is replaced with an
        // empty line, so the permission block starts at the same lore position on every button.
        button.item()
                .name("§e§l" + account.getName())
                .lore(EMPLOYEE_BUTTON_LORE_LEFT_CLICK.get(),
                        bankAccount.getOwner().equals(account.getUuid()) ? "" : EMPLOYEE_BUTTON_LORE_PRESS_Q.get(),
                        "",
                        EMPLOYEE_BUTTON_PERMISSIONS_TITLE.get(),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_CHANGE_ICON.get().replace("%status%", permission.iconChange() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_RENAME.get().replace("%status%", permission.rename() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_TRANSFER_OWNERSHIP.get().replace("%status%", permission.transferOwnership() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_ACCOUNT_MOVEMENTS.get().replace("%status%", permission.accountMovements() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_DEPOSIT.get().replace("%status%", permission.balanceDeposit() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_WITHDRAW.get().replace("%status%", permission.balanceWithdraw() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_PAYING_BALANCE.get().replace("%status%", permission.balancePayment() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_DEPOSIT.get().replace("%status%", permission.expStorageDeposit() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_WITHDRAW.get().replace("%status%", permission.expStorageWithdraw() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_DEPOSIT.get().replace("%status%", permission.itemStorageDeposit() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_WITHDRAW.get().replace("%status%", permission.itemStorageWithdraw() ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_DELETE_BANK_ACCOUNT.get().replace("%status%", permission.deleteBankAccount() ? ALLOWED.get() : DISALLOWED.get())
                        );

        // Clicks on the owner's button do nothing. Q logs and removes the employee, and every
        // other action type opens that employee's detail view.
        button.action(type -> {
            if (bankAccount.getOwner().equals(account.getUuid()))
                return;
            if (type == ActionType.Q) {
                // The movement is logged before removeEmployee, while the account is still an
                // employee. The actor is the viewer's account found by UUID, the currency comes
                // from the bank registry, and both trailing amounts are 0.
                plugin.getBankAccountMovementsStorage().logBankAccountMovement(bankAccount, plugin.getAccounts().uuid(p.getUniqueId()).get(), BankAccountMovementType.REMOVED_EMPLOYEE, plugin.getBankFeatureRegistry().getUsedCurrency().get(), 0, 0);
                bankAccount.removeEmployee(account);
            } else
                new EmployeeView(p, plugin, bankAccount, account) {
                    @Override
                    public void onBack() {
                        // EmployeeListView.this is needed because a bare reopen() here would
                        // resolve against the anonymous EmployeeView.
                        EmployeeListView.this.reopen();
                    }
                };
        });
    }

    /**
     * Phrases for the add-employee button placed in the right option slot.
     */
    private static final Phrase ADD_EMPLOYEE_TITLE = Phrase.create("EmployeeListView.addEmployee.title", "Add Employee");
    private static final Phrase ADD_EMPLOYEE_ADD_ACTION = Phrase.create("EmployeeListView.addEmployee.addAction", "**Click** to add a Employee via GUI", Colors.GRAY, Colors.AQUA);


    @Override
    protected void construct(Model model) {
        // The base class builds the paged layout first, and the extra button is then placed in the
        // slot the base reports as its right option.
        super.construct(model);

        model.button(getRightOptionSlot(), button -> {
            button.material(XMaterial.NAME_TAG).name(Animation.wave(ADD_EMPLOYEE_TITLE.get(), Colors.AQUA, Colors.WHITE)).appendLore(ADD_EMPLOYEE_ADD_ACTION.get());

            button.action(type -> {
                // Only a left click opens the player selector; any other click on this button is
                // ignored.
                if (type == ActionType.LEFT) {
                    // The selector is an anonymous subclass so that both its back action and its
                    // pick lead back into this bank account's flow.
                    new PlayerSelectorView(p, plugin, false) {
                        @Override
                        public void onBack() {
                            EmployeeListView.this.reopen();
                        }

                        @Override
                        public void select(Account account) {
                            // Logs ADDED_EMPLOYEE before addEmployee is called. The last amount is
                            // the registry's employee cost, where removal logs 0.
                            plugin.getBankAccountMovementsStorage().logBankAccountMovement(bankAccount, plugin.getAccounts().uuid(p.getUniqueId()).get(), BankAccountMovementType.ADDED_EMPLOYEE, plugin.getBankFeatureRegistry().getUsedCurrency().get(), 0, plugin.getBankFeatureRegistry().getEmployeeCost());
                            bankAccount.addEmployee(account);
                            // Now open employee view

                            new EmployeeView(p, plugin, bankAccount, account) {
                                @Override
                                public void onBack() {
                                    // EmployeeListView.this is used again so the back action
                                    // reaches the list, not the nested anonymous views.
                                    EmployeeListView.this.reopen();
                                }
                            };
                        }
                    };
                }
            });
        });
    }

}
