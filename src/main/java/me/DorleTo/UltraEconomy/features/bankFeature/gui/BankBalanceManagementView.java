/*
 * Builds the screen where a player acting on a bank account can deposit into it, withdraw from it,
 * or pay from it to a player or to another bank account. construct places one button per
 * operation, and each slot shows either the working button or a no-permission pane, chosen from
 * the account's employee permissions; a back button is added too. A working button opens a chain
 * of views: after a transaction-limit check and a second permission check it opens a
 * CurrencyPicker, then an amount view, and for payments a recipient selector. Each nested onBack
 * reopens this view. The final callbacks check the request in a fixed order, move the balances,
 * report the result in chat and record a bank transaction.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.Objects;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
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
import me.DorleTo.UltraEconomy.features.payFeature.gui.BankAccountSelectorView;
import me.DorleTo.UltraEconomy.features.payFeature.gui.PlayerSelectorView;
import me.DorleTo.UltraEconomy.gui.CurrencyPicker;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.EmployeePermissions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class BankBalanceManagementView extends GUI {

    /**
     * The player who opened the screen. It is used for every permission check, receives all chat
     * feedback, and is stored as the actor in each recorded bank transaction.
     */
    private final Player p;
    /**
     * The viewer's own economy account, looked up once in the constructor. It is passed with the
     * player to every hasPermission call, at build time and again at click time.
     */
    private final Account interactedPlayer;
    private final UltraEconomy plugin;
    /**
     * The bank account every button works on: the target of deposits, the source of withdrawals
     * and the sender of payments.
     */
    private final BankAccount bankAccount;
    private final BankFeatureRegistry registry;

    // Words
    private final static Phrase GUI_TITLE = Phrase.create("BankBalanceManagementView.gui.title", "Balance Management");
    /**
     * Shown in a button's fee line when getBalanceInteractionFee returns an empty string for that
     * movement type. Each of the three buttons makes this same choice.
     */
    private final static Phrase FREE = Phrase.create("BankBalanceManagementView.free", "Free" , Colors.YELLOW);

    /**
     * Texts for the grey pane that stands in for any operation the viewer lacks permission for.
     */
    private final static Phrase NO_PERMS_BUTTON_NAME = Phrase.create("BankBalanceManagementView.noPermsButton.name", "No Permissions");
    private final static Phrase NO_PERMS_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankBalanceManagementView.noPermsButton.lore.description1", "To unlock this function", Colors.GRAY);
    private final static Phrase NO_PERMS_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankBalanceManagementView.noPermsButton.lore.description2", "contact your Bank Owner", Colors.GRAY);

    /**
     * Sent by all three buttons when canMakeTransaction refuses. The check runs before any picker
     * opens.
     */
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_TRANSACTION_LIMIT = Phrase.create("BankBalanceManagementView.manageBalanceButton.action.transactionLimit", "Your Bank reached his Transaction Limit!", Colors.GRAY);
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_CURRENCY_BLOCKED = Phrase.create("BankBalanceManagementView.manageBalanceButton.action.currencyBlocked", "This currency can't be used in the Bank Feature!", Colors.GRAY);
    /**
     * In the deposit flow %amount% is filled with String.valueOf of getBankBalanceLimit, so the
     * number appears unformatted instead of through the currency format used by the other
     * messages.
     */
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_UPGRADE_BANK_ACCOUNT = Phrase.create("BankBalanceManagementView.manageBalanceButton.action.upgradeRequired", "Upgrade your bank account to deposit more than **%amount%** **%currencyName% into your bank account!**", Colors.GRAY, Colors.LightPink, Colors.GRAY);
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_DEPOSIT_SUCCESS = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.success", "Successfully deposited %amount% to **%bankName%** %additionalFees%", Colors.GRAY, Colors.WHITE);
    /**
     * Shared fee fragment. Every flow puts it into %additionalFees% only when the fee is above
     * zero, with a Words connector and a space before it, and puts an empty string there when the
     * fee is zero or below.
     */
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.success.additionalFees", "additionally **%amount%** in fees", Colors.GRAY, Colors.GREEN);
    private final static Phrase MANAGE_BALANCE_ACTION_DEPOSIT_TITLE = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.title", "Deposit > Currency Picker");

    private final static Phrase MANAGE_BALANCE_ACTION_PAYMENT_TITLE = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.title", "Select Currency");
    /**
     * Success texts for the two payment routes: left click pays a player account, right click pays
     * a bank account. %balance% gets the amount sent, without the fee.
     */
    private final static Phrase MANAGE_BALANCE_ACTION_PAYMENT_SUCCESS = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.success", "Successfully transferred %balance% **to** **%account%** from **%bankName%** %additionalFees%", Colors.GRAY, Colors.GRAY, Colors.AQUA, Colors.WHITE);
    private final static Phrase MANAGE_BALANCE_ACTION_PAYMENT_BANK_SUCCESS = Phrase.create("BankBalanceManagementView.manageBalanceButton.paymentBank.success", "Successfully transferred %balance% **to** Bank **%account%** from **%bankName%** %additionalFees%", Colors.GRAY, Colors.GRAY, Colors.WHITE, Colors.WHITE);
    /**
     * %amount% is the total the sender bank must cover (amount plus fee) and %amountWithoutFees%
     * is the bare amount. For a payment of 100 with a fee of 5 these read 105 and 100.
     */
    private final static Phrase MANAGE_BALANCE_ACTION_PAYMENT_NOT_ENOUGH_BALANCE = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.notEnoughBalance", "You need to have at least %amount% in the **%bankName%** bank account to pay %amountWithoutFees% %additionalFees%", Colors.GRAY ,Colors.GRAY);

    private final static Phrase MANAGE_BALANCE_ACTION_WITHDRAW_TITLE = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.title", "Withdraw > Currency Picker");
    private final static Phrase MANAGE_BALANCE_ACTION_WITHDRAW_SUCCESS = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.success", "Successfully withdrew %amount% from **%bankName%** %additionalFees%", Colors.GRAY, Colors.WHITE);

    /**
     * Sent to the receiving player, or to the owner of the receiving bank, only when their
     * notification settings allow payment messages and Bukkit finds them online.
     */
    private final static Phrase TRANSACTION_SUCCESSFUL_RECEIVE = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.success.receive", "You got **%value%** from Bank Account **%sender%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW);
    /**
     * Used only on the left-click payment route, when the chosen player has pay toggle set.
     */
    private final static Phrase PAY_TOGGLE = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.failed.payToggle", "**%playerName%** does not accept any payments", Colors.GRAY, Colors.YELLOW);

    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_DEPOSIT_ISSUE = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.issue", "An issue occurred while depositing %amount% to **%bankName%**", Colors.GRAY, Colors.GRAY);
    /**
     * Withdraw shortfall: filled like the payment shortfall, with amount plus fee as %amount% and
     * the bank name as %bankName%.
     */
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_NOT_ENOUGH_BALANCE_ON_BANK = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.notEnoughBalanceOnBank", "You need to have at least %amount% in the **%bankName%** bank account to withdraw %amountWithoutFees% %additionalFees%", Colors.GRAY,Colors.WHITE);
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_WITHDRAW_ISSUE = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.issue", "An issue occurred while withdrawing %amount% from **%bankName%**", Colors.GRAY, Colors.WHITE);
    /**
     * Deposit shortfall, measured against what the player holds in hand. Depositing 100 with a fee
     * of 5 asks for 105 in hand, and the fee part is added through %additionalFees%.
     */
    private final static Phrase MANAGE_BUTTON_LORE_DEPOSIT_NOT_ENOUGH_BALANCE = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.notEnoughBalance", "You need to have at least %amount% in your hand to deposit %amountWithoutFees% %additionalFees%", Colors.GRAY);
    /**
     * Sent when removeBalanceIfRequirementsArePassed refuses a withdrawal. Here %amount% gets only
     * the bare amount, and the fee is shown through %additionalFees%.
     */
    private final static Phrase MANAGE_BUTTON_LORE_WITHDRAW_OVERDRAFT_LIMIT_REACHED = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.overdraftLimitReached", "The Bank Account **%bankName%** has reached his overdraft limit! You can't withdraw more than %amount% %additionalFees%",Colors.GRAY,Colors.WHITE);
    private final static Phrase MANAGE_BALANCE_BUTTON_LORE_PAYMENT_ISSUE = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.issue", "An issue occurred while paying %amount% from **%bankName%**", Colors.GRAY, Colors.WHITE);
    /**
     * Payment counterpart of the withdraw overdraft message, filled the same way.
     */
    private final static Phrase MANAGE_BUTTON_LORE_PAYMENT_OVERDRAFT_LIMIT_REACHED = Phrase.create("BankBalanceManagementView.manageBalanceButton.payment.overdraftLimitReached", "The Bank Account **%bankName%** has reached his overdraft limit! You can't pay more than %amount% %additionalFees%",Colors.GRAY,Colors.WHITE);

    /**
     * Lore for the deposit button. The fee line and the balance-limit line get their values in
     * DepositButton.
     */
    private final static Phrase DEPOSIT_BUTTON_NANE = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.name", "Deposit");
    private final static Phrase DEPOSIT_BUTTON_LORE_CLICK = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.lore.click", "**Click** to deposit balance", Colors.GRAY, Colors.AQUA);
    private final static Phrase DEPOSIT_BUTTON_LORE_DEPOSIT_FEE = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.lore.depositFee", "Deposit Fee: %amount%", Colors.GRAY);
    private final static Phrase DEPOSIT_BUTTON_LORE_BANK_BALANCE_LIMIT = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.lore.bankBalanceLimit", "Bank Balance Limit: **%amount%**", Colors.GRAY, Colors.GREEN);
    private final static Phrase DEPOSIT_BUTTON_LORE_DESCRIPTION = Phrase.create("BankBalanceManagementView.manageBalanceButton.deposit.lore.description", "Deposit money into your bank account", Colors.GRAY);

    private final static Phrase WITHDRAW_BUTTON_NAME = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.name", "Withdraw");
    private final static Phrase WITHDRAW_BUTTON_LORE_CLICK = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.lore.click", "**Click** to withdraw balance", Colors.GRAY, Colors.AQUA);
    private final static Phrase WITHDRAW_BUTTON_LORE_WITHDRAW_FEE = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.lore.withdrawFee", "Withdraw fee: %amount%", Colors.GRAY);
    private final static Phrase WITHDRAW_BUTTON_LORE_DESCRIPTION = Phrase.create("BankBalanceManagementView.manageBalanceButton.withdraw.lore.description", "Withdraw balance from bank account", Colors.GRAY);

    /**
     * Payment lore lists both click sides, because PaymentButton chooses the recipient type from
     * the click type.
     */
    private final static Phrase PAYMENT_BUTTON_NAME = Phrase.create("BankBalanceManagementView.paymentButton.name", "Payment");
    private final static Phrase PAYMENT_BUTTON_LORE_LEFT_CLICK = Phrase.create("BankBalanceManagementView.paymentButton.lore.leftClick", "**Left Click** pay Account", Colors.GRAY , Colors.AQUA);
    private final static Phrase PAYMENT_BUTTON_LORE_RIGHT_CLICK = Phrase.create("BankBalanceManagementView.paymentButton.lore.rightClick", "**Right Click** pay Bank Account", Colors.GRAY , Colors.AQUA);
    private final static Phrase PAYMENT_BUTTON_LORE_PAYMENT_FEE = Phrase.create("BankBalanceManagementView.paymentButton.lore.paymentFee", "Payment Fee: %amount%", Colors.GRAY);
    private final static Phrase PAYMENT_BUTTON_LORE_DESCRIPTION1 = Phrase.create("BankBalanceManagementView.paymentButton.lore.description1", "Send balance to other accounts", Colors.GRAY);
    private final static Phrase PAYMENT_BUTTON_LORE_DESCRIPTION2 = Phrase.create("BankBalanceManagementView.paymentButton.lore.description2", "or bank accounts", Colors.GRAY);

    /**
     * The viewer's account is looked up with Optional.get(). The player must therefore already
     * have an entry in plugin.getAccounts(), or a NoSuchElementException stops the view from being
     * created.
     */
    public BankBalanceManagementView(Player p, UltraEconomy plugin, BankAccount bankAccount) {
        super(p, plugin);
        this.p = p;
        this.interactedPlayer = plugin.getAccounts().uuid(p.getUniqueId()).get();
        this.plugin = plugin;
        this.bankAccount = bankAccount;
        this.registry = plugin.getBankFeatureRegistry();
    }

    /**
     * Called only by the back button in slot 32, so subclasses choose where that leads. Nested
     * pickers and selectors never call it; they reopen this view instead.
     */
    public abstract void onBack();

    /**
     * Lays out a 36-slot menu: deposit at 12, payment at 14, withdraw at 16, back at 32.
     * Permissions are read once, when the menu is built. Each operation slot gets its working
     * button only if hasPermission grants the matching EmployeePermissions flag to this viewer.
     */
    @Override
    protected void construct(Model model) {
        // The title combines the bank's name with the translated screen title, so two banks'
        // screens show different titles.
        model.setTitle(bankAccount.getName() + " > " + GUI_TITLE.get());
        model.setSlots(36);
        model.button(12 , bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.BALANCE_DEPOSIT) ? this::DepositButton : this::NoPermsButton);
        model.button(14 , bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.BALANCE_PAY) ? this::PaymentButton : this::NoPermsButton);
        model.button(16 , bankAccount.hasPermission(p, interactedPlayer, EmployeePermissions.BALANCE_WITHDRAW) ? this::WithdrawButton : this::NoPermsButton);

        model.button(32, button -> Common.BackButton(button, type -> onBack()));
    }

    /**
     * Display-only pane. It sets material, name and lore but no action, so clicking it does
     * nothing here.
     */
    private void NoPermsButton(Button button) {
        button.material(XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(NO_PERMS_BUTTON_NAME.get(), new Color[]{Colors.RED, Colors.WHITE, Colors.RED}))
                .lore(NO_PERMS_BUTTON_LORE_DESCRIPTION1.get(), NO_PERMS_BUTTON_LORE_DESCRIPTION2.get());
    }

    /**
     * Deposit: the player pays amount plus fee from their hand, and the bank is credited with the
     * bare amount.
     */
    private void DepositButton(Button button) {
        // The fee text for the lore is worked out when the button is drawn, not when it is
        // clicked.
        String balanceInteractionFee = BankAccountMovementType.getBalanceInteractionFee(BankAccountMovementType.DEPOSITED_BALANCE);
        button.material(XMaterial.EMERALD)
                .name(Animation.wave(DEPOSIT_BUTTON_NANE.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(DEPOSIT_BUTTON_LORE_CLICK.get(),
                        "",
                        DEPOSIT_BUTTON_LORE_BANK_BALANCE_LIMIT.get().replace("%amount%" , bankAccount.getFormattedBalanceLimit()),
                        DEPOSIT_BUTTON_LORE_DEPOSIT_FEE.get().replace("%amount%" , balanceInteractionFee.isEmpty() ? FREE.get() : balanceInteractionFee),
                        "",
                        DEPOSIT_BUTTON_LORE_DESCRIPTION.get()
                );

        button.action(type -> {
            // A refused limit check leaves the player on this screen with only a chat message; no
            // picker opens.
            if (!bankAccount.canMakeTransaction(1)) {
                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_TRANSACTION_LIMIT.get());
                return;
            }
            // Permission is checked again at click time because construct chose the button
            // earlier. If the permission was removed in between, the click silently does nothing.
            if (!bankAccount.hasPermission(p , interactedPlayer, EmployeePermissions.BALANCE_DEPOSIT)) return;

            // Each anonymous picker overrides onBack, onSelect and getTitle. Its back path reopens
            // this screen, not the outer onBack(), so the player returns to the three buttons.
            new CurrencyPicker(p, plugin) {
                @Override
                public void onBack() {
                    BankBalanceManagementView.this.reopen();
                }

                @Override
                public void onSelect(Currency currency) {
                    // A blocked currency stops the flow before the amount view opens. The player
                    // gets a message and no view is reopened here.
                    if (currency.getIsBlockedForBank()) {
                        p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_CURRENCY_BLOCKED.get());
                        return;
                    }
                    new DepositBankBalanceView(p, plugin, currency, bankAccount) {
                        @Override
                        public void onBack() {
                            BankBalanceManagementView.this.reopen();
                        }
                        @Override
                        public void onSelect(double amount) {
                            // All inputs are gathered before any check. The bank's capacity is
                            // tested against the bare amount, because the fee never goes into the
                            // bank.
                            boolean canAcceptBalance = bankAccount.canAcceptBalance(currency, amount);
                            Optional<Account> optional = plugin.getAccounts().uuid(p.getUniqueId());
                            // The fee is computed from the chosen amount. If it is above zero it
                            // appears in the messages, and it adds to what the player must hold.
                            double fee = BankAccountMovementType.DEPOSITED_BALANCE.getFee(amount);
                            // The player must hold amount plus fee in hand. Amount 100 with a fee
                            // of 5 needs 105; a missing account counts as not enough.
                            boolean playerHasEnoughBalance = optional.isPresent() && optional.get().canAffordWithHand(currency , amount + fee);
                            // The bank capacity check runs before the player's balance check, so a
                            // full bank is reported even when the player is also short.
                            if (!canAcceptBalance) {
                                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_UPGRADE_BANK_ACCOUNT.get().replace("%amount%", String.valueOf(bankAccount.getBankBalanceLimit())).replace("%currencyName%", currency.getName()));
                                BankBalanceManagementView.this.reopen();
                                return;
                            }

                            if (!playerHasEnoughBalance) {
                                p.sendMessage(plugin.getPrefix() + MANAGE_BUTTON_LORE_DEPOSIT_NOT_ENOUGH_BALANCE.get()
                                        .replace("%amount%", currency.getFormat().format(amount + fee) + "\u00a77")
                                        .replace("%currencyName%", currency.getName())
                                        .replace("%amountWithoutFees%", currency.getFormat().format(amount) + "\u00a77")
                                        .replace("%additionalFees%", fee > 0 ? Words.WITH.get() + " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                );
                                BankBalanceManagementView.this.reopen();
                                return;
                            }

                            // The bank is credited first. Only if that succeeds is the player's
                            // hand debited, by amount plus fee, which short-circuits the second
                            // call when the first fails.
                            boolean balanceDeposited = bankAccount.addBalance(currency , amount);
                            boolean balanceRemoved = balanceDeposited && optional.get().removeBalance(currency , amount + fee);
                            // On success the chat reports the bare amount plus any fee, a
                            // DEPOSITED_BALANCE record is written with the bare amount, and the
                            // screen reopens.
                            if (balanceDeposited && balanceRemoved) {
                                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_DEPOSIT_SUCCESS.get()
                                                .replace("%amount%", currency.getFormat().format(amount) + "\u00a77")
                                                .replace("%bankName%", bankAccount.getName())
                                                .replace("%amountWithoutFees%" , currency.getFormat().format(amount)  + "\u00a77")
                                                .replace("%additionalFees%" , fee > 0 ? Words.FOR.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                );
                                //Adding transaction
                                bankAccount.addBankTransaction(BankAccountMovementType.DEPOSITED_BALANCE, p, currency, amount);
                                BankBalanceManagementView.this.reopen();
                                return;
                            }
                            // Reached when either balance step returned false. Only the issue
                            // message is sent; the screen is not reopened on this path.
                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_DEPOSIT_ISSUE.get().replace("%amount%" , currency.getFormat().format(amount)).replace("%bankName%" , bankAccount.getName()));
                        }
                    };
                }

                @Override
                public String getTitle() {
                    return MANAGE_BALANCE_ACTION_DEPOSIT_TITLE.get();
                }
            };
        });
    }

    /**
     * Withdrawal: the bank gives up amount plus fee and the player's account receives the bare
     * amount.
     */
    private void WithdrawButton(Button button) {
        // Fee text for the withdraw lore. An empty result shows FREE, just as on the deposit
        // button.
        String balanceInteractionFee = BankAccountMovementType.getBalanceInteractionFee(BankAccountMovementType.WITHDREW_BALANCE);
        button.material(XMaterial.HOPPER)
                .name(Animation.wave(WITHDRAW_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(WITHDRAW_BUTTON_LORE_CLICK.get(),
                        "",
                        WITHDRAW_BUTTON_LORE_WITHDRAW_FEE.get().replace("%amount%" , balanceInteractionFee.isEmpty() ? FREE.get() : balanceInteractionFee),
                        "",
                        WITHDRAW_BUTTON_LORE_DESCRIPTION.get()
                );

        button.action(type -> {
            // The same transaction-limit check as the other buttons, done before the currency
            // picker opens.
            if (!bankAccount.canMakeTransaction(1)) {
                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_TRANSACTION_LIMIT.get());
                return;
            }
            // Permission is checked again at click time against BALANCE_WITHDRAW; a refusal
            // returns without a message.
            if (!bankAccount.hasPermission(p , interactedPlayer, EmployeePermissions.BALANCE_WITHDRAW)) return;
            new CurrencyPicker(p, plugin) {
                @Override
                public void onBack() {
                    BankBalanceManagementView.this.reopen();
                }

                @Override
                public void onSelect(Currency currency) {
                    // Blocked currencies end the withdrawal before the amount view, just as in the
                    // deposit flow.
                    if (currency.getIsBlockedForBank()) {
                        p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_CURRENCY_BLOCKED.get());
                        return;
                    }
                    new WithdrawBankBalanceView(p, plugin, currency, bankAccount) {
                        @Override
                        public void onBack() {
                            BankBalanceManagementView.this.reopen();
                        }

                        @Override
                        public void onSelect(double amount) {
                            // The player's account must exist and be able to take the bare amount.
                            // The fee is left out of this check because the player receives only
                            // the amount.
                            Optional<Account> optional = plugin.getAccounts().uuid(p.getUniqueId());
                            double fee = BankAccountMovementType.WITHDREW_BALANCE.getFee(amount);
                            boolean canAcceptBalance = optional.isPresent() && optional.get().canAcceptBalance(currency, amount);

                            //Check if the player can accept the balance the bank wants to give him
                            if (!canAcceptBalance) {
                                // The player-side refusal uses the generic withdraw issue message,
                                // with the bank's name and the formatted amount.
                                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_WITHDRAW_ISSUE.get().replace("%amount%", currency.getFormat().format(amount)).replace("%bankName%", bankAccount.getName()));
                                BankBalanceManagementView.this.reopen();
                                return;
                            }

                            double overdraftAmount = plugin.getBankFeatureRegistry().isOverdraftEnabled() ? Math.abs(bankAccount.getBalance(currency) - (amount + BankAccountMovementType.WITHDREW_BALANCE.getFee(amount))) : 0;
                            // The bank must afford amount plus fee. Withdrawing 100 with a fee of
                            // 5 means the bank must cover 105.
                            if (!bankAccount.canAfford(currency , amount + fee)) {
                                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_NOT_ENOUGH_BALANCE_ON_BANK.get()
                                        .replace("%amount%", currency.getFormat().format(amount + fee)+ "\u00a77")
                                        .replace("%amountWithoutFees%" , currency.getFormat().format(amount) + "\u00a77")
                                        .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                        .replace("%bankName%" , bankAccount.getName())
                                );
                                BankBalanceManagementView.this.reopen();
                                return;
                            }
                            //Check if the bank account is allowed to give the player as much requested balance
                            boolean balanceWasRemoved = bankAccount.removeBalanceIfRequirementsArePassed(currency, amount + fee);
                            // removeBalanceIfRequirementsArePassed debits amount plus fee and
                            // returns false when its own requirements refuse. That refusal is
                            // reported with the overdraft-limit message.
                            if (!balanceWasRemoved) {
                                p.sendMessage(plugin.getPrefix() + MANAGE_BUTTON_LORE_WITHDRAW_OVERDRAFT_LIMIT_REACHED.get().
                                        replace("%amount%", currency.getFormat().format(amount) + "\u00a77")
                                        .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() + " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                        .replace("%bankName%" , bankAccount.getName()));
                                BankBalanceManagementView.this.reopen();
                                return;
                            }
                            // Runs only after the bank has been debited. It hands the bare amount
                            // to sendBalanceToAccount for the viewer's own account.
                            boolean balanceProvided = bankAccount.sendBalanceToAccount(optional.get(), currency, amount);
                            // On success a WITHDREW_BALANCE record with the bare amount is written
                            // and the screen reopens.
                            if (balanceProvided) {
                                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_ACTION_WITHDRAW_SUCCESS.get()
                                                .replace("%amount%" , currency.getFormat().format(amount)+ "\u00a77")
                                                .replace("%bankName%" , bankAccount.getName())
                                                .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                );
                                //Adding transaction
                                bankAccount.addBankTransaction(BankAccountMovementType.WITHDREW_BALANCE, p, currency, amount);
                                BankBalanceManagementView.this.reopen();
                                return;
                            }
                            // Failure message for sendBalanceToAccount returning false. It is sent
                            // without reopening the screen.
                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_WITHDRAW_ISSUE.get().replace("%amount%" , currency.getFormat().format(amount)+ "\u00a77").replace("%bankName%" , bankAccount.getName()));
                        }
                    };
                }

                @Override
                public String getTitle() {
                    return MANAGE_BALANCE_ACTION_WITHDRAW_TITLE.get();
                }
            };
        });
    }

    /**
     * Payment: the click type on this button sets the recipient type, and that choice is carried
     * through the currency and amount views into the selector.
     */
    private void PaymentButton(Button button) {
        // Fee text for the payment lore, worked out from PAID_BALANCE when the button is drawn.
        String balanceInteractionFee = BankAccountMovementType.getBalanceInteractionFee(BankAccountMovementType.PAID_BALANCE);
        button.material(XMaterial.PAPER)
                .name(Animation.wave(PAYMENT_BUTTON_NAME.get() ,new Color[]{Colors.GOLD , Colors.YELLOW , Colors.WHITE}))
                .lore(PAYMENT_BUTTON_LORE_LEFT_CLICK.get(),
                        PAYMENT_BUTTON_LORE_RIGHT_CLICK.get(),
                        "",
                        PAYMENT_BUTTON_LORE_PAYMENT_FEE.get().replace("%amount%" , balanceInteractionFee.isEmpty() ? FREE.get() : balanceInteractionFee),
                        "",
                        PAYMENT_BUTTON_LORE_DESCRIPTION1.get(),
                        PAYMENT_BUTTON_LORE_DESCRIPTION2.get()
                );

        // actionType is captured by every nested callback and read only after an amount is chosen.
        // The first click on this button therefore fixes the route.
        button.action(actionType -> {
            if (!bankAccount.canMakeTransaction(1)) {
                p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_TRANSACTION_LIMIT.get());
                return;
            }
            // Permission is checked again at click time against BALANCE_PAY.
            if (!bankAccount.hasPermission(p , interactedPlayer, EmployeePermissions.BALANCE_PAY)) return;
            new CurrencyPicker(p, plugin) {
                @Override
                public void onBack() {
                    BankBalanceManagementView.this.reopen();
                }

                @Override
                public void onSelect(Currency currency) {
                    if (currency.getIsBlockedForBank()) {
                        p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_CURRENCY_BLOCKED.get());
                        return;
                    }
                    new BankBalancePaymentView(p, plugin, bankAccount , currency) {
                        @Override
                        public void onBack() {
                            BankBalanceManagementView.this.reopen();
                        }
                        @Override
                        public void onSelect(double amount) {
                            // Right click pays another bank account chosen in
                            // BankAccountSelectorView. Left click is handled below. Any other
                            // click type opens no selector, so the chosen amount is not used.
                            if (actionType == ActionType.RIGHT) {
                                new BankAccountSelectorView(p, plugin) {
                                    @Override
                                    public void onBack() {
                                        // Backing out of the bank selector skips the amount and
                                        // currency views and returns straight to this screen.
                                        BankBalanceManagementView.this.reopen();
                                    }

                                    @Override
                                    public void select(BankAccount account) {
                                        // The fee is charged only to the sending bank. The
                                        // receiving bank must be able to accept the bare amount.
                                        double fee = BankAccountMovementType.PAID_BALANCE.getFee(amount);
                                        boolean canAcceptBalance = account.canAcceptBalance(currency, amount);
                                        //Check if the bank account can accept the balance the player wants to send
                                        if (!canAcceptBalance) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_PAYMENT_ISSUE.get().replace("%amount%", currency.getFormat().format(amount)).replace("%bankName%", bankAccount.getName()));
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }

                                        //Check if the bank account can give the balance to the player (+fees)
                                        double overdraftAmount = plugin.getBankFeatureRegistry().isOverdraftEnabled() ? Math.abs(bankAccount.getBalance(currency) - (amount + BankAccountMovementType.PAID_BALANCE.getFee(amount))) : 0;
                                        // The sending bank must afford amount plus fee before
                                        // anything is debited.
                                        if (!bankAccount.canAfford(currency , amount + fee)) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_ACTION_PAYMENT_NOT_ENOUGH_BALANCE.get()
                                                    .replace("%amount%", currency.getFormat().format(amount + fee)+ "\u00a77")
                                                    .replace("%amountWithoutFees%" , currency.getFormat().format(amount) + "\u00a77")
                                                    .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                                    .replace("%bankName%" , bankAccount.getName())
                                            );
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }

                                        //Check if the bank account is allowed to give the player as much requested balance
                                        boolean balanceWasRemoved = bankAccount.removeBalanceIfRequirementsArePassed(currency, amount + fee);
                                        // A refusal here comes after the canAfford check has
                                        // passed, and it is reported as the sender's overdraft
                                        // limit.
                                        if (!balanceWasRemoved) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BUTTON_LORE_PAYMENT_OVERDRAFT_LIMIT_REACHED.get().
                                                    replace("%amount%", currency.getFormat().format(amount) + "\u00a77")
                                                    .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() + " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                                    .replace("%bankName%" , bankAccount.getName()));
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }
                                        // The receiving bank is credited with addBalance directly,
                                        // while the player route goes through
                                        // sendBalanceToAccount.
                                        boolean balanceProvided = account.addBalance(currency, amount);
                                        if (balanceProvided) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_ACTION_PAYMENT_BANK_SUCCESS.get()
                                                            .replace("%balance%", currency.getFormat().format(amount) + "\u00a77")
                                                            .replace("%account%", account.getName())
                                                            .replace("%bankName%" , bankAccount.getName())
                                                            .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                            );
                                            // When the receiving bank's owner allows payment
                                            // messages, an online owner gets a chat notice. If the
                                            // owner is not online, addBalanceWhileOffline is
                                            // called on the receiving bank with the same amount.
                                            if (account.getOwner().getNotifications().isPaymentReceiveMessage()) {
                                                // Bukkit.getPlayer gives null for players who are
                                                // not online, so the null test comes before the
                                                // requireNonNull calls on the same lookup.
                                                if (Bukkit.getPlayer(account.getOwner().getUuid()) != null && Objects.requireNonNull(Bukkit.getPlayer(account.getOwner().getUuid())).isOnline()) {
                                                    Objects.requireNonNull(Bukkit.getPlayer(account.getOwner().getUuid())).sendMessage(plugin.getPrefix() + TRANSACTION_SUCCESSFUL_RECEIVE.get()
                                                            .replace("%value%", currency.getFormat().format(amount) )
                                                            .replace("%sender%", bankAccount.getName()));
                                                } else {
                                                    account.addBalanceWhileOffline(currency, amount);
                                                }
                                            }

                                            //Adding transactions
                                            bankAccount.addBankTransaction(BankAccountMovementType.PAID_BALANCE, p, currency, amount);
                                            // Both banks get a record with the bare amount:
                                            // PAID_BALANCE on the sender and RECEIVED_BALANCE on
                                            // the receiver, with the viewer as actor.
                                            account.addBankTransaction(BankAccountMovementType.RECEIVED_BALANCE, p, currency, amount);

                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }
                                        // Failure of addBalance, reported with the receiving
                                        // bank's name rather than the sender's.
                                        p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_PAYMENT_ISSUE.get().replace("%amount%", currency.getFormat().format(amount)+ "\u00a77").replace("%bankName%", account.getName()));
                                    }
                                };
                            }
                            // Left click pays a player account chosen in PlayerSelectorView.
                            if (actionType == ActionType.LEFT) {
                                new PlayerSelectorView(p, plugin, false) {
                                    @Override
                                    public void onBack() {
                                        BankBalanceManagementView.this.reopen();
                                    }

                                    @Override
                                    public void select(Account account) {
                                        // Players with pay toggle refuse payments. onBack() here
                                        // is the selector's own override, so it reopens this
                                        // management screen.
                                        if (account.isPayToggle()){
                                            p.sendMessage(plugin.getPrefix() + PAY_TOGGLE.get().replace("%playerName%" , account.getName()));
                                            onBack();
                                            return;
                                        }

                                        // The same fee rule as the bank route: the sender covers
                                        // amount plus fee and the player is checked against the
                                        // bare amount.
                                        double fee = BankAccountMovementType.PAID_BALANCE.getFee(amount);
                                        boolean canAcceptBalance = account.canAcceptBalance(currency, amount);

                                        //Check if the player can accept the balance the bank wants to send to the player
                                        if (!canAcceptBalance) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_PAYMENT_ISSUE.get().replace("%amount%", currency.getFormat().format(amount)).replace("%bankName%", bankAccount.getName()));
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }

                                        //Check if the bank can give the amount to the player (+ the additional fees)
                                        double overdraftAmount = plugin.getBankFeatureRegistry().isOverdraftEnabled() ? Math.abs(bankAccount.getBalance(currency) - (amount + BankAccountMovementType.PAID_BALANCE.getFee(amount))) : 0;
                                        // The sending bank must afford amount plus fee; for
                                        // example 50 with a fee of 2 needs 52.
                                        if (!bankAccount.canAfford(currency , amount + fee)) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_ACTION_PAYMENT_NOT_ENOUGH_BALANCE.get()
                                                    .replace("%amount%", currency.getFormat().format(amount + fee)+ "\u00a77")
                                                    .replace("%amountWithoutFees%" , currency.getFormat().format(amount) + "\u00a77")
                                                    .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                                    .replace("%bankName%" , bankAccount.getName())
                                            );
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }

                                        //Check if the bank account is allowed to give the player as much requested balance
                                        boolean balanceWasRemoved = bankAccount.removeBalanceIfRequirementsArePassed(currency, amount + fee);
                                        // removeBalanceIfRequirementsArePassed takes amount plus
                                        // fee, and a refusal is reported as the overdraft limit.
                                        if (!balanceWasRemoved) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BUTTON_LORE_PAYMENT_OVERDRAFT_LIMIT_REACHED.get().
                                                    replace("%amount%", currency.getFormat().format(amount) + "\u00a77")
                                                    .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() + " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                                    .replace("%bankName%" , bankAccount.getName()));
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }

                                        // Runs only after the bank was debited.
                                        // sendBalanceToAccount hands the bare amount to the chosen
                                        // player's account.
                                        boolean balanceProvided = bankAccount.sendBalanceToAccount(account, currency, amount);
                                        if (balanceProvided) {
                                            p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_ACTION_PAYMENT_SUCCESS.get()
                                                    .replace("%balance%", currency.getFormat().format(amount) + "\u00a77")
                                                    .replace("%account%", account.getName())
                                                    .replace("%bankName%" , bankAccount.getName())
                                                    .replace("%additionalFees%" , fee > 0 ? Words.WITH.get() +  " " + MANAGE_BALANCE_BUTTON_LORE_SUCCESS_ADDITIONAL_FEES.get().replace("%amount%" , currency.getFormat().format(fee)) : "")
                                            );
                                            // The receiving player's own notification settings
                                            // decide the chat notice. If they are not online,
                                            // addBalanceWhileOffline is called on their account
                                            // with the amount.
                                            if (account.getNotifications().isPaymentReceiveMessage()) {
                                                if (Bukkit.getPlayer(account.getUuid()) != null && Objects.requireNonNull(Bukkit.getPlayer(account.getUuid())).isOnline()) {
                                                    Bukkit.getPlayer(account.getUuid()).sendMessage(plugin.getPrefix() + TRANSACTION_SUCCESSFUL_RECEIVE.get()
                                                            .replace("%value%", currency.getFormat().format(amount))
                                                            .replace("%sender%", bankAccount.getName()));
                                                } else {
                                                    account.addBalanceWhileOffline(currency, amount);
                                                }
                                            }
                                            // Only the sending bank gets a PAID_BALANCE record
                                            // here; the receiving player account gets no bank
                                            // transaction.
                                            bankAccount.addBankTransaction(BankAccountMovementType.PAID_BALANCE, p, currency, amount);
                                            BankBalanceManagementView.this.reopen();
                                            return;
                                        }
                                        // Failure message for sendBalanceToAccount returning
                                        // false. The screen is not reopened on this path.
                                        p.sendMessage(plugin.getPrefix() + MANAGE_BALANCE_BUTTON_LORE_PAYMENT_ISSUE.get().replace("%amount%", currency.getFormat().format(amount) + "\u00a77").replace("%bankName%", bankAccount.getName()));
                                    }
                                };
                            }
                        }
                    };
                }

                // The payment picker's title differs from the deposit and withdraw titles, so the
                // screen shows which flow is running.
                @Override
                public String getTitle() {
                    return MANAGE_BALANCE_ACTION_PAYMENT_TITLE.get();
                }
            };
        });
    }
}
