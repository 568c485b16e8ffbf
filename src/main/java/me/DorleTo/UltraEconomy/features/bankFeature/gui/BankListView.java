package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.bank.BankAccountCreationEvent;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.gui.utils.PentaLayout;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public class BankListView extends GUI {

    /**
     * One layout shared by all instances. getSlot(i, amountOfBankAccesses) gives the inventory
     * slot for the i-th listed bank account, given how many accesses there are in total.
     */
    private static final PentaLayout layout = new PentaLayout(14);

    /**
     * The player viewing the menu. Every ownership check in this view compares against this
     * player's UUID.
     */
    private final Player p;
    private final UltraEconomy plugin;
    /**
     * The account whose banks are shown. It can belong to someone other than the viewer. It is
     * checked for balance, and it pays the creation cost.
     */
    private final Account account;
    /**
     * The viewer's own account, found by UUID; get() assumes it exists. New bank accounts grant
     * owner access to this account, not to the viewed one.
     */
    private final Account interactedPlayer;
    /**
     * Filled once in the constructor with one Balance per currency.
     */
    private final LinkedHashMap<Currency, Balance> balances;
    private final BankFeatureRegistry registry;

    public BankListView(Player p, UltraEconomy plugin, Account account) {
        super(p, plugin);

        this.p = p;
        this.interactedPlayer = (Account) plugin.getAccounts().uuid(p.getUniqueId()).get();
        this.plugin = plugin;
        this.account = account;


        balances = new LinkedHashMap<>();
        // Collectors.toMap builds a HashMap, so putAll copies entries in hash order, not in the
        // order getCurrencies returns them. Two equal currencies in that collection would make
        // toMap throw IllegalStateException.
        Map map = plugin.getCurrencies().stream().collect(Collectors.toMap(currency -> currency, account::getBalance));
        balances.putAll(map);

        this.registry = plugin.getBankFeatureRegistry();
        // Called on every construction of this view. createBankAccount later looks up the account
        // named "Government".
        plugin.checkGovernmentAccount();
    }

    private static final Phrase ACCOUNT_BANKS_ACCOUNT = Phrase.create("BankListView.accountBanksAccount", "Banks Account");
    private static final Phrase YOUR_BANK_ACCOUNTS = Phrase.create("BankListView.yourBankAccounts", "Your Bank Accounts");
    private static final Phrase YOUR_BANK_ACCOUNT = Phrase.create("BankListView.yourBankAccount", "Your Bank Account");

    private static final Phrase CREATE_BANK_ACCOUNT = Phrase.create("BankListView.createBankAccount", "Create Bank Account");
    private static final Phrase CREATE_BANK_ACCOUNT_ACTION = Phrase.create("BankListView.createBankAccount.action", "**Left Click** to create a bank Account", Colors.GRAY, Colors.AQUA);
    private static final Phrase CREATE_BANK_ACCOUNT_INFORMATION = Phrase.create("BankListView.createBankAccount.information", "Information", Colors.GRAY);
    private static final Phrase CREATE_BANK_ACCOUNT_INFORMATION_CREATION_COST = Phrase.create("BankListView.createBankAccount.information.creationCost", "Creation Cost", Colors.GRAY);
    private static final Phrase CREATE_BANK_ACCOUNT_INFORMATION_CREATION_COST_FREE = Phrase.create("BankListView.createBankAccount.information.creationCost.free", "Free", Colors.YELLOW);
    private static final Phrase CREATE_BANK_ACCOUNT_INFORMATION_PAYMENT_INTERVAL = Phrase.create("BankListView.createBankAccount.information.paymentInterval", "Payment Interval", Colors.GRAY);
    private static final Phrase CREATE_BANK_ACCOUNT_INFORMATION_PAYMENT_INTERVAL_ONE_TIME = Phrase.create("BankListView.createBankAccount.information.paymentInterval.oneTime", "One Time", Colors.YELLOW);
    private static final Phrase CREATE_BANK_ACCOUNT_ABORT = Phrase.create("BankListView.createBankAccount.abort", "Abort");
    private static final Phrase CREATE_BANK_ACCOUNT_TITLE_MAIN = Phrase.create("BankListView.createBankAccount.title.main", "Name Your Bank Account", Colors.AQUA);
    private static final Phrase CREATE_BANK_ACCOUNT_TITLE_SUB = Phrase.create("BankListView.createBankAccount.title.sub", "Type in a name", Colors.GRAY);
    private static final Phrase CREATE_BANK_ACCOUNT_TITLE_ACTIONBAR = Phrase.create("BankListView.createBankAccount.title.actionBar", "Type in a name for your bank account", Colors.GRAY);
    /**
     * %value% is replaced with the creation cost, formatted in the used currency and followed by a
     * gray color code.
     */
    private static final Phrase CREATE_BANK_ACCOUNT_FAILED_NOT_ENOUGH_BALANCE = Phrase.create("BankListView.createBankAccount.failed.notEnoughBalance", "You need at least %value% to create a new Bank Account", Colors.GRAY);

    private static final Phrase BANK_ACCOUNT_OPEN = Phrase.create("BankListView.bankAccount.open", "**Click** to open bank account", Colors.GRAY, Colors.AQUA);
    private static final Phrase BANK_ACCOUNT_BALANCES = Phrase.create("BankListView.bankAccount.balances", "Balances", Colors.GRAY);

    /**
     * %itemSize% becomes the size of the bank account's item list.
     */
    private static final Phrase STORED_ITEMS = Phrase.create("BankListView.bankAccount.storedItems", "Stored Items: **%itemSize%** **Slots**", Colors.GRAY, Colors.GREEN, Colors.WHITE);
    /**
     * %expPoints% becomes the stored experience value as a string.
     */
    private static final Phrase STORED_EXP = Phrase.create("BankListView.bankAccount.storedExpPoints", "Stored Exp Points: **%expPoints%** **Points**", Colors.GRAY, Colors.LightPink, Colors.WHITE);

    @Override
    protected void construct(Model model) {

        // Both settings are read once per build and used only for the lore text. The click
        // handlers and createBankAccount read the cost again from the registry.
        double bankAccountCreationCost = registry.getBankAccountCreationCost();
        // Interval in seconds, since Tools.getTimeString is given TimeUnit.SECONDS. A value of 0
        // shows as one time instead of a duration.
        long bankAccountCreationCostInterval = registry.getBankAccountCreationCostInterval();

        // Titles a foreign account as name + "s " + phrase, so an account named Miner gives
        // "Miners Banks Account". Later title calls only replace this when the viewer owns the
        // account.
        if(!p.getUniqueId().equals(account.getUuid()))
            model.setTitle(account.getName() + "s " + ACCOUNT_BANKS_ACCOUNT.get());

        // An account with no bank of its own and no employee access gets a 27-slot screen with
        // only create and abort buttons. The method returns before the bank list is built.
        if(!account.hasOwnBankAccount() && !account.hasAccessToBanksAsEmployee()){
            model.setSlots(27);

            // Only the account's owner sees the create title. Anyone else keeps the
            // foreign-account title set above.
            if(p.getUniqueId().equals(account.getUuid()))
                model.setTitle(CREATE_BANK_ACCOUNT.get());

            model.button(12, button -> {
                // The cost line shows Free when the cost is 0. Otherwise it shows the cost
                // formatted in the used currency, or an empty string if no currency is set. For
                // example, cost 0 with interval 3600 shows Free and a one-hour duration.
                button.material(XMaterial.EMERALD_BLOCK)
                        .name(Animation.wave(CREATE_BANK_ACCOUNT.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                        .lore(CREATE_BANK_ACCOUNT_ACTION.get()
                                , ""
                                , CREATE_BANK_ACCOUNT_INFORMATION.get() + "§7:"
                                , "§f- " + CREATE_BANK_ACCOUNT_INFORMATION_CREATION_COST.get() + "§7: " + (bankAccountCreationCost == 0 ? CREATE_BANK_ACCOUNT_INFORMATION_CREATION_COST_FREE.get() : plugin.getBankFeatureRegistry().getUsedCurrency().isPresent() ? plugin.getBankFeatureRegistry().getUsedCurrency().get().getFormat().format(bankAccountCreationCost) : "")
                                , "§f- " + CREATE_BANK_ACCOUNT_INFORMATION_PAYMENT_INTERVAL.get() + "§7: " + (bankAccountCreationCostInterval == 0 ? CREATE_BANK_ACCOUNT_INFORMATION_PAYMENT_INTERVAL_ONE_TIME.get() : "§e" + Tools.getTimeString(bankAccountCreationCostInterval, TimeUnit.SECONDS))
                        );

                button.action(type -> {
                    // Unlike the lore, this calls get() on the used currency without checking
                    // whether it is present. The balance is checked before the name prompt so that
                    // a player who can't pay gets the message at once.
                    if(account.getBalance(registry.getUsedCurrency().get()).getOnHand() >= registry.getBankAccountCreationCost()){
                        // The prompt is built and not stored. Closing it brings this list back,
                        // and the entered name goes to createBankAccount.
                        new UserInput(p, plugin, "§l" + CREATE_BANK_ACCOUNT_TITLE_MAIN.get(), CREATE_BANK_ACCOUNT_TITLE_SUB.get(), CREATE_BANK_ACCOUNT_TITLE_ACTIONBAR.get()) {
                            @Override
                            public void onClose(Player player) {
                                BankListView.this.reopen();
                            }

                            @Override
                            public boolean onResult(String name) {
                                return createBankAccount(name);
                            }
                        };
                    } else
                        p.sendMessage(plugin.getPrefix() + CREATE_BANK_ACCOUNT_FAILED_NOT_ENOUGH_BALANCE.get().replace("%value%", registry.getUsedCurrency().get().getFormat().format(registry.getBankAccountCreationCost()) + "§7"));
                });
            });

            model.button(16, button -> {
                button.material(XMaterial.REDSTONE_BLOCK)
                        .name(Animation.wave(CREATE_BANK_ACCOUNT_ABORT.get(), Colors.WHITE, Colors.RED));

                // Abort only closes the inventory; nothing is created or charged.
                button.action(type -> p.closeInventory());
            });

            return;
        }

        // An owner gets 27 slots. An employee without an own bank gets 36, which leaves room for
        // the create button in slot 32.
        if(account.hasOwnBankAccount())
            model.setSlots(27);
        else
            model.setSlots(36);

        if(p.getUniqueId().equals(account.getUuid()))
            model.setTitle(YOUR_BANK_ACCOUNTS.get());

        // The total access count shapes the layout. i counts only the buttons actually placed, so
        // skipped accounts leave no gap in the positions.
        int amountOfBankAccesses = account.amountOfBankAccesses();
        int i = 0;
        for (BankAccount bankAccount : account.getSharedBankAccounts()) {
            // Caps the list at five buttons, for i from 0 to 4. Later accessible accounts are not
            // shown.
            if(i > 4)
                break;

            // Skips any bank account the viewer doesn't own where the viewed account is also not
            // an employee key. Employee keys are compared with account.toStored(), while ownership
            // is compared with the viewer's UUID.
            if(!bankAccount.getOwner().getUuid().equals(p.getUniqueId()) && bankAccount.getEmployees().entrySet().stream().noneMatch(employeeMap -> employeeMap.getKey().equals(account.toStored())))
                continue;

            model.button(layout.getSlot(i, amountOfBankAccesses), button -> {
                // The viewer's own bank shows the generic title; any other shows its stored name.
                button.material(bankAccount.getIcon().get())
                        .name(Animation.wave(bankAccount.getOwner().getUuid().equals(p.getUniqueId()) ? YOUR_BANK_ACCOUNT.get() : bankAccount.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE));

                button.item().appendLore(BANK_ACCOUNT_OPEN.get()
                        , ""
                        , BANK_ACCOUNT_BALANCES.get() + "§7:"
                        );

                // The model id and damage value are applied only when the registry allows custom
                // models.
                if(registry.isCustomModelAllowed()){
                    button.item().addModelId(bankAccount.getModelId());
                    button.item().setDamage(bankAccount.getDamage());
                }

                // One lore line per currency, skipping currencies blocked for banks. Each balance
                // is formatted by its own currency.
                for (Currency currency : plugin.getCurrencies()) {
                    if(currency.getIsBlockedForBank())
                        continue;

                    button.item().appendLore("§f- " + currency.getFormat().format(bankAccount.getBalance(currency)));
                }

                // Adds a blank separator only when at least one storage line follows it.
                if(bankAccount.getHasExpStorage() || bankAccount.getHasItemStorage())
                    button.item().appendLore("");

                if(bankAccount.getHasItemStorage())
                    button.item().appendLore(STORED_ITEMS.get()
                            .replace("%itemSize%", String.valueOf(bankAccount.getItems().size())));

                if(bankAccount.getHasExpStorage())
                    button.item().appendLore(STORED_EXP.get()
                            .replace("%expPoints%", String.valueOf(bankAccount.getExpPoints())));

                // Clicking opens the bank's own view. Its back action rebuilds this list rather
                // than returning to a saved copy.
                button.action(type -> new BankView(p, plugin, bankAccount) {
                    @Override
                    public void onBack() {
                        BankListView.this.reopen();
                    }
                });
            });

            // Incremented only after a button is placed, so skipped accounts don't use up one of
            // the five places.
            i++;
        }

        // Reached only by employees, since accounts with neither an own bank nor employee access
        // returned earlier. It offers the same create flow as slot 12 under the list.
        if(!account.hasOwnBankAccount()){
            model.button(32, button -> {
                button.material(XMaterial.CHEST)
                        .name(Animation.wave(CREATE_BANK_ACCOUNT.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                        .lore(CREATE_BANK_ACCOUNT_ACTION.get()
                                , ""
                                , CREATE_BANK_ACCOUNT_INFORMATION.get() + "§7:"
                                , "§f- " + CREATE_BANK_ACCOUNT_INFORMATION_CREATION_COST.get() + "§7: " + (bankAccountCreationCost == 0 ? CREATE_BANK_ACCOUNT_INFORMATION_CREATION_COST_FREE.get() : plugin.getBankFeatureRegistry().getUsedCurrency().isPresent() ? plugin.getBankFeatureRegistry().getUsedCurrency().get().getFormat().format(bankAccountCreationCost) : "")
                                , "§f- " + CREATE_BANK_ACCOUNT_INFORMATION_PAYMENT_INTERVAL.get() + "§7: " + (bankAccountCreationCostInterval == 0 ? CREATE_BANK_ACCOUNT_INFORMATION_PAYMENT_INTERVAL_ONE_TIME.get() : "§e" + Tools.getTimeString(bankAccountCreationCostInterval, TimeUnit.SECONDS))
                        );

                button.action(type -> {
                    // The same pre-check as the first create button: the on-hand balance must be
                    // at least the cost before the name prompt opens.
                    if(account.getBalance(registry.getUsedCurrency().get()).getOnHand() >= registry.getBankAccountCreationCost()){
                        new UserInput(p, plugin, "§l" + CREATE_BANK_ACCOUNT_TITLE_MAIN.get(), CREATE_BANK_ACCOUNT_TITLE_SUB.get(), CREATE_BANK_ACCOUNT_TITLE_ACTIONBAR.get()) {
                            @Override
                            public void onClose(Player player) {
                                BankListView.this.reopen();
                            }

                            @Override
                            public boolean onResult(String name) {
                                return createBankAccount(name);
                            }
                        };
                    } else
                        p.sendMessage(plugin.getPrefix() + CREATE_BANK_ACCOUNT_FAILED_NOT_ENOUGH_BALANCE.get().replace("%value%", registry.getUsedCurrency().get().getFormat().format(registry.getBankAccountCreationCost()) + "§7"));
                });
            });
        }
    }

    /**
     * Answers the name prompt of either create button: the on-hand balance is checked again, since
     * it may have been spent while the prompt was open.
     */
    private boolean createBankAccount(String name) {
        // Returns true after reopening even when creation fails, so both outcomes answer the
        // prompt the same way.
        if(account.getBalance(registry.getUsedCurrency().get()).getOnHand() < registry.getBankAccountCreationCost()){
            p.sendMessage(plugin.getPrefix() + CREATE_BANK_ACCOUNT_FAILED_NOT_ENOUGH_BALANCE.get().replace("%value%", registry.getUsedCurrency().get().getFormat().format(registry.getBankAccountCreationCost()) + "§7"));
            BankListView.this.reopen();
            return true;
        }

        // Government bookkeeping runs only when the government account is
        // enabled: it pays the start balance and takes the creation cost,
        // each under its own switch. It is looked up by the name
        // "Government", and get() assumes that account exists.
        if(registry.isGovernmentAccountEnabled() && registry.isGovernmentAccountTakingStartBalance()){
            // The start balance is taken from the government's on-hand balance in the used
            // currency.
            plugin.getAccounts().name("Government").get()
                    .getBalance(registry.getUsedCurrency().get())
                    .removeHand(registry.getStartBankBalance());
        }
        if(registry.isGovernmentAccountEnabled() && registry.isGovernmentAccountPuttingCreationCosts()){
            plugin.getAccounts().name("Government").get()
                    .getBalance(registry.getUsedCurrency().get())
                    .addHand(registry.getBankAccountCreationCost());
        }

        // The creator pays the creation cost from their on-hand balance,
        // whether or not the government block above ran.
        account.getBalance(registry.getUsedCurrency().get())
                .removeHand(registry.getBankAccountCreationCost());

        // The stored instance returned by create is the one used from here on. It is built with
        // the viewed account as its owner argument.
        BankAccount bankAccount = plugin.getBankAccountStorage().create(new BankAccount(plugin, account, name));
        // Grants owner access to the viewer's own account. This differs from the paying account
        // when someone creates a bank while viewing another account.
        bankAccount.addOwnerAccess(interactedPlayer);

        // The event is fired only after the bank is created and owner access is granted, so
        // listeners get the finished bank account.
        BankAccountCreationEvent event = new BankAccountCreationEvent(bankAccount);
        event.call(plugin, event);

        // Reopening runs construct again, so the screen is rebuilt from the account's current
        // state after the purchase.
        BankListView.this.reopen();

        // Always true; a failed balance check above also returns true.
        return true;
    }
}
