/*
 * Builds a paged menu listing the accounts that hold access to one bank account. Each entry shows
 * that account's employee permissions, and the menu also offers a button for granting access to a
 * further account. The entries come from the bank account's employee map with the owner left out.
 * Pressing Q on an entry logs a movement and then removes that access. Any other click opens an
 * AccessView for the entry. The add button leads through a PlayerSelectorView, which checks the
 * access limit and charges a fee before it grants access and opens an AccessView. The bank account
 * passed in is shared with every view opened from here, so changes made there show up when this
 * list is reopened.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.visual.Colors.*;

/**
 * Abstract because the caller decides what the back action does. Anonymous subclasses of this
 * class, and the AccessView and PlayerSelectorView instances opened from it, return here through
 * reopen().
 */
public abstract class AccessListView extends PageableGUI<Account> {

    /**
     * The viewer is kept here because the button lambdas and the anonymous subclasses use it to
     * look up the acting account and to send messages.
     */
    private final Player p;
    private final UltraEconomy plugin;

    /**
     * The bank account whose accesses are listed; removeAccess and addAccess change it in place.
     */
    private final BankAccount bankAccount;
    private final BankFeatureRegistry registry;

    public AccessListView(Player p, UltraEconomy plugin, BankAccount bankAccount){
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        this.registry = plugin.getBankFeatureRegistry();
    }

    private final static Phrase GUI_TITLE = Phrase.create("EmployeeListView.gui.title", "Accesses > List");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<Account> getSearch() {
        // The search matches only on the account name, so a query finds entries by name alone.
        return new BasicSearch<Account>() {
            @Override
            public String[] getSearchableText(Account account) {
                return new String[]{account.getName()};
            }
        };
    }

    /**
     * Each key in the employee map is a stored reference that is resolved with two get() calls and
     * cast to Account. The owner is dropped by an equality check, so an account with only its
     * owner in the map yields an empty array. The entries keep the iteration order of the map's
     * key set.
     */
    @Override
    public Account[] getObjects() {
        List<Account> accesses = new ArrayList<>();
        bankAccount.getEmployees().keySet().stream()
                .filter(stored -> ((Account) stored.get().get()).equals(bankAccount.getOwner()) == false)
                .forEach(stored -> {
                    accesses.add((Account) stored.get().get());
                });
        return accesses.toArray(new Account[0]);
    }

    /**
     * Redeclared abstract so that every subclass has to supply the back behaviour.
     */
    @Override
    public abstract void onBack();

    private final static Phrase EMPLOYEE_BUTTON_LORE_LEFT_CLICK = Phrase.create("EmployeeListView.employeeButton.lore.leftClick", "**Left Click** to view Permissions", GRAY, AQUA);
    private final static Phrase EMPLOYEE_BUTTON_LORE_PRESS_Q = Phrase.create("EmployeeListView.employeeButton.lore.pressQ", "**Press Q** to **remove** access", GRAY, AQUA, RED);
    private final static Phrase ALLOWED = Phrase.create("EmployeeListView.employeeButton.lore.allowed", "Allowed", GREEN);
    private final static Phrase DISALLOWED = Phrase.create("EmployeeListView.employeeButton.lore.disallowed", "Disallowed", RED);

    private final static Phrase EMPLOYEE_BUTTON_PERMISSIONS_TITLE = Phrase.create("EmployeeListView.employeeButton.permissions.title", "Permissions:", YELLOW);

    /**
     * Each permission phrase carries a %status% placeholder, which construct fills with the
     * ALLOWED or DISALLOWED text for that permission.
     */
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_CHANGE_ICON = Phrase.create("EmployeeListView.employeeButton.permissions.changeIcon", "Change Icon: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_RENAME = Phrase.create("EmployeeListView.employeeButton.permissions.rename", "Rename Bank Account: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_TRANSFER_OWNERSHIP = Phrase.create("EmployeeListView.employeeButton.permissions.transferOwnership", "Transfer Ownership: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_ACCOUNT_MOVEMENTS = Phrase.create("EmployeeListView.employeeButton.permissions.accountMovements", "Account Movements: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_WITHDRAW = Phrase.create("EmployeeListView.employeeButton.permissions.withdraw", "Withdraw Balance: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_DEPOSIT = Phrase.create("EmployeeListView.employeeButton.permissions.deposit", "Deposit Balance: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_PAYING_BALANCE = Phrase.create("EmployeeListView.employeeButton.permissions.payingBalance", "Paying Balance: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_DEPOSIT = Phrase.create("EmployeeListView.employeeButton.permissions.expStorageDeposit", "ExpStorage Deposit: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_WITHDRAW = Phrase.create("EmployeeListView.employeeButton.permissions.expStorageWithdraw", "ExpStorage Withdraw: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_DEPOSIT = Phrase.create("EmployeeListView.employeeButton.permissions.itemStorageDeposit", "ItemStorage Deposit: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_WITHDRAW = Phrase.create("EmployeeListView.employeeButton.permissions.itemStorageWithdraw", "ItemStorage Withdraw: %status%", GRAY);
    private final static Phrase EMPLOYEE_BUTTON_PERMISSION_DELETE_BANK_ACCOUNT = Phrase.create("EmployeeListView.employeeButton.permissions.deleteBankAccount", "Delete Bank Account: %status%", GRAY);
    /**
     * Sent after pressing Q when the viewer's own account or the bank currency cannot be found.
     */
    private final static Phrase ACCESS_BUTTON = Phrase.create("EmployeeListView.employeeButton.error", "An error occurred while deleting the access from the bank account due to server settings", GRAY);
    /**
     * The %accessName% and %bankName% placeholders are filled in before the access is removed.
     */
    private final static Phrase ACCESS_BUTTON_SUCCESS = Phrase.create("EmployeeListView.employeeButton.success", "You have successfully deleted the access for **%accessName%** of the bank account **%bankName%**", GRAY, YELLOW, WHITE);

    /**
     * Picks the icon, writes the name and lore, and then attaches the click handler for one
     * access.
     */
    @Override
    public void construct(Button button, Account access) {
        // Shows a player head with the account's skin texture when one is present, and a plain
        // glass pane otherwise.
        if (access.getSkinTexture().isPresent()) {
            button.material(XMaterial.PLAYER_HEAD)
                    .setSkullTexture(access.getSkinTexture().get());
        } else {
            button.material(XMaterial.GRAY_STAINED_GLASS_PANE);
        }

        // For the owner, the "press Q" hint becomes an empty string. This keeps the lore at the
        // same number of lines for every entry.
        button.item()
                .name("§e§l" + access.getName())
                .lore(
                        EMPLOYEE_BUTTON_LORE_LEFT_CLICK.get(),
                        bankAccount.getOwner().equals(access) ? "" : EMPLOYEE_BUTTON_LORE_PRESS_Q.get(),
                        "",
                        EMPLOYEE_BUTTON_PERMISSIONS_TITLE.get(),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_CHANGE_ICON.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.ICON_CHANGE) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_RENAME.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.RENAME) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_TRANSFER_OWNERSHIP.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.TRANSFER_OWNERSHIP) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_ACCOUNT_MOVEMENTS.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.ACCOUNT_MOVEMENTS) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_DEPOSIT.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.BALANCE_DEPOSIT) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_WITHDRAW.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.BALANCE_WITHDRAW) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_PAYING_BALANCE.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.BALANCE_PAY) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_DEPOSIT.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.EXP_STORAGE_DEPOSIT) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_EXP_STORAGE_WITHDRAW.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.EXP_STORAGE_WITHDRAW) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_DEPOSIT.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.ITEM_STORAGE_DEPOSIT) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_ITEM_STORAGE_WITHDRAW.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.ITEM_STORAGE_WITHDRAW) ? ALLOWED.get() : DISALLOWED.get()),
                        "§f- " + EMPLOYEE_BUTTON_PERMISSION_DELETE_BANK_ACCOUNT.get().replace("%status%", bankAccount.hasPermissionAsEmployee(access, EmployeePermissions.DELETE_BANK_ACCOUNT) ? ALLOWED.get() : DISALLOWED.get())
                );

        button.action(actionType -> {
            // A click on the owner does nothing at all, so the owner can be neither removed nor
            // opened from this list.
            if (bankAccount.getOwner().equals(access)) return;

            // Q removes the access. This needs both the acting account, looked up by the viewer's
            // UUID, and the bank currency.
            if (actionType == ActionType.Q) {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(p.getUniqueId());
                Optional<Currency> bankCurrency = plugin.getBankCurrency();
                if (accountOptional.isPresent() && bankCurrency.isPresent()) {
                    // The removal is logged with an amount of 0 and credited to the viewer. The
                    // log entry and the message come before removeAccess, so both still refer to
                    // the access as it was.
                    plugin.getBankAccountMovementsStorage().logBankAccountMovement(bankAccount, accountOptional.get(), BankAccountMovementType.REMOVED_EMPLOYEE, bankCurrency.get(), 0d);
                    p.sendMessage(plugin.getPrefix() + ACCESS_BUTTON_SUCCESS.get().replace("%accessName%", access.getName()).replace("%bankName%", bankAccount.getName()));
                    bankAccount.removeAccess(access);
                } else {
                    p.sendMessage(ACCESS_BUTTON.get());
                }
                // Without this return, the code would go on to open an AccessView for the access
                // that was just removed.
                return;
            }

            // Every other click type opens the permission view for this access. Its back action
            // reopens this list.
            new AccessView(p, plugin, bankAccount, access) {
                @Override
                public void onBack() {
                    AccessListView.this.reopen();
                }
            };
        });
    }

    /**
     * These phrases belong to the add-access button and the messages it can send.
     */
    private final static Phrase ADD_EMPLOYEE_TITLE = Phrase.create("EmployeeListView.addEmployee.title", "Create Access");
    private final static Phrase ADD_EMPLOYEE_ADD_ACTION = Phrase.create("EmployeeListView.addEmployee.addAction", "**Click** to create a Access via GUI", GRAY, AQUA);
    private final static Phrase NEW_ACCESS_ERROR = Phrase.create("EmployeeListView.addEmployee.error", "An error occurred while creating the new access to the bank account due to server settings", GRAY);
    /**
     * %fees% is replaced either with nothing or with the FEES_ARGUMENT sentence, depending on
     * whether a fee was charged.
     */
    private final static Phrase NEW_ACCESS = Phrase.create("EmployeeListView.addEmployee.newAccess", "Successfully created a new access to **%bankName%** for **%account%** %fees%", GRAY, WHITE, YELLOW);
    private final static Phrase LIMIT_REACHED = Phrase.create("EmployeeListView.addEmployee.limitReached", "You have reached the limit of accesses for this bank account", GRAY);
    private final static Phrase NEED_AT_LEAST = Phrase.create("EmployeeListView.addEmployee.needAtLeast", "You need at least %amount% to create a new access", GRAY);
    private final static Phrase FEES_ARGUMENT = Phrase.create("EmployeeListView.addEmployee.feesArgument", "and %amount% in fees", GRAY);

    /**
     * Calls the parent construct first so that the paged layout exists, then places the add-access
     * button on the right option slot.
     */
    @Override
    protected void construct(Model model) {
        super.construct(model);

        model.button(getRightOptionSlot(), button -> {
            button.material(XMaterial.NAME_TAG)
                    .name(Animation.wave(ADD_EMPLOYEE_TITLE.get(), Colors.AQUA, Colors.WHITE))
                    .appendLore(ADD_EMPLOYEE_ADD_ACTION.get());

            // Only a left click starts the add flow; other click types on this button are ignored.
            button.action(type -> {
                if (type == ActionType.LEFT) {
                    // The selector reports the chosen account through select and returns here
                    // through onBack.
                    new PlayerSelectorView(p, plugin, false) {
                        @Override
                        public void onBack() {
                            AccessListView.this.reopen();
                        }

                        @Override
                        public void select(Account selected) {
                            Optional<Account> accountOptional = plugin.getAccounts().uuid(p.getUniqueId());
                            Optional<Currency> bankCurrency = plugin.getBankCurrency();
                            // the owner is part of the employee map, hence the extra slot
                            int employeeLimit = (bankAccount.getUpgrade().isPresent()
                                    ? bankAccount.getUpgrade().get().getEmployeeLimit()
                                    : plugin.getBankFeatureRegistry().getDefaultEmployeeLimit())
                                    + 1;

                            if (accountOptional.isPresent() && bankCurrency.isPresent()) {
                                // Example: an upgrade limit of 3 gives employeeLimit 4. With the
                                // owner plus three employees the map size is 4, and 4 <= 4 reports
                                // that the limit is reached.
                                if (employeeLimit <= bankAccount.getEmployees().size()) {
                                    p.sendMessage(plugin.getPrefix() + LIMIT_REACHED.get());
                                    AccessListView.this.reopen();
                                    return;
                                }

                                // The owner or an account that already holds access is not
                                // charged and not added again.
                                if (bankAccount.getOwner().equals(selected) || bankAccount.getEmployees().containsKey(selected.toStored())) {
                                    AccessListView.this.reopen();
                                    return;
                                }

                                // The fee comes from the registry and may be 0. Charging a fee of
                                // 0 still goes through removeBalanceIfRequirementsArePassed.
                                double fees = plugin.getBankFeatureRegistry().getEmployeeCost();
                                if (bankAccount.removeBalanceIfRequirementsArePassed(bankCurrency.get(), fees)) {
                                    // The movement is logged with 0 as its amount, not with the
                                    // fee that was charged.
                                    plugin.getBankAccountMovementsStorage().logBankAccountMovement(bankAccount, accountOptional.get(), BankAccountMovementType.ADDED_EMPLOYEE, bankCurrency.get(), 0d);
                                } else {
                                    // getBankCurrency() is called again here. It was already found
                                    // to be present above, so get() has a value. The formatted
                                    // amount is followed by a colour code so the rest of the
                                    // message keeps its styling.
                                    p.sendMessage(plugin.getPrefix() + NEED_AT_LEAST.get().replace("%amount%", plugin.getBankCurrency().get().getFormat().format(fees) + "§7"));
                                    AccessListView.this.reopen();
                                    return;
                                }

                                // This is reached only after the limit check and the charge have
                                // both passed, and only for an account that holds no access yet.
                                bankAccount.addAccess(selected);
                                // A fee of exactly 0 leaves %fees% empty. Any other fee adds the
                                // formatted amount through FEES_ARGUMENT.
                                p.sendMessage(plugin.getPrefix() + NEW_ACCESS.get().replace("%bankName%", bankAccount.getName()).replace("%account%", selected.getName()).replace("%fees%", fees == 0d ? "" : FEES_ARGUMENT.get().replace("%amount%", plugin.getBankCurrency().get().getFormat().format(fees) + "§7")));
                                // The permission view for the new access opens straight away so
                                // that its permissions can be set. Its back action returns to this
                                // list.
                                new AccessView(p, plugin, bankAccount, selected) {
                                    @Override
                                    public void onBack() {
                                        AccessListView.this.reopen();
                                    }
                                };
                            } else {
                                // This message is sent without the plugin prefix before the list
                                // is reopened.
                                p.sendMessage(NEW_ACCESS_ERROR.get());
                                AccessListView.this.reopen();
                            }
                        }
                    };
                }
            });
        });
    }
}
