/*
 * Abstract base for commands that change one account's balance. define builds the tree <account>
 * [<currency>] <amount>. The action checks the parsed values in order and reports the raw text of
 * the first one that is invalid. It then gets the account's Balance for that currency and hands
 * everything to the subclass through executeBalanceAction. When exactly one currency exists, the
 * currency argument is left out and that currency is used. Otherwise the branch is picked by
 * whether the command name is "pay", which changes only the first flag passed to CurrencyArgument.
 * At most one of the three branches is built for any currency count and command name.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.commands.args.AccountArgument;
import me.DorleTo.UltraEconomy.commands.args.CurrencyArgument;
import me.DorleTo.UltraEconomy.commands.args.ValueArgument;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.command.CommandSender;

public abstract class BalanceEditCommand extends Command {

    protected final UltraEconomy plugin;
    /**
     * Kept so that define can pick the pay branch.
     */
    private final String command;

    private static final Phrase NOT_FOUND_ACCOUNT = Phrase.create("command.editBalance.notFound.account", "Could not find the account **%account%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase NOT_FOUND_CURRENCY = Phrase.create("command.editBalance.notFound.currency", "Could not find the currency **%currency%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase NOT_IDENTIFY_NUMBER = Phrase.create("command.editBalance.notIdentifyAsNumber", "Could not identify **%symbol%** as a number", Colors.GRAY, Colors.YELLOW);


    public BalanceEditCommand(UltraEconomy plugin, String command, String permission) {
        super(plugin, command, permission);
        this.command=command;
        this.plugin=plugin;
    }

    /**
     * Called only after the account and amount are valid, and the currency is valid or is the only
     * one. balance is account.getBalance(currency), so the subclass can change it directly. Any
     * further checks, such as permission, are left to the subclass.
     */
    public abstract void executeBalanceAction(CommandSender sender, Account account, Currency currency, Balance balance, double value);

    @Override
    public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {

        // This branch is taken when the currency count is anything but one, including zero, and
        // the command is not pay.
        if (plugin.getCurrencies().size()!=1 && command!="pay") {
            node.newNode(new AccountArgument(plugin), accountNode ->
                    accountNode.newNode(new CurrencyArgument(plugin, false, false), currencyNode ->
                            currencyNode.newNode(new ValueArgument(), amountNode -> {
                                amountNode.action((commandSender, entity, values) -> {
                                    ArgumentValue<Account> account = accountNode.getValue(values);
                                    ArgumentValue<Currency> currency = currencyNode.getValue(values);
                                    ArgumentValue<Double> amount = amountNode.getValue(values);

                                    // The checks run in the order account, currency, amount, and
                                    // the first failure returns. For example, an unknown account
                                    // name together with a non-numeric amount reports only the
                                    // account.
                                    if (!account.isValid()) {
                                        commandSender.sendMessage(plugin.getPrefix() + NOT_FOUND_ACCOUNT.get().replace("%account%", account.getRaw()));
                                        return;
                                    }

                                    if (!currency.isValid()) {
                                        commandSender.sendMessage(plugin.getPrefix() + NOT_FOUND_CURRENCY.get().replace("%currency%", currency.getRaw()));
                                        return;
                                    }

                                    if (!amount.isValid()) {
                                        commandSender.sendMessage(plugin.getPrefix() + NOT_IDENTIFY_NUMBER.get().replace("%symbol%", amount.getRaw()));
                                        return;
                                    }
                                    // The Balance is taken from the resolved account for the
                                    // resolved currency and passed in next to both of them.
                                    Balance balance = account.get().getBalance(currency.get());
                                    executeBalanceAction(commandSender, account.get(), currency.get(), balance, amount.get());
                                });
                            }
                            )));
        }
        // Same tree and checks as the branch above, except that CurrencyArgument is built with
        // true as its first flag.
        if (plugin.getCurrencies().size()!=1 && command=="pay") {
            node.newNode(new AccountArgument(plugin), accountNode ->
                    accountNode.newNode(new CurrencyArgument(plugin, true, false), currencyNode ->
                            currencyNode.newNode(new ValueArgument(), amountNode -> {
                                amountNode.action((commandSender, entity, values) -> {
                                    ArgumentValue<Account> account = accountNode.getValue(values);
                                    ArgumentValue<Currency> currency = currencyNode.getValue(values);
                                    ArgumentValue<Double> amount = amountNode.getValue(values);

                                    if (!account.isValid()) {
                                        commandSender.sendMessage(plugin.getPrefix() + NOT_FOUND_ACCOUNT.get().replace("%account%", account.getRaw()));
                                        return;
                                    }

                                    if (!currency.isValid()) {
                                        commandSender.sendMessage(plugin.getPrefix() + NOT_FOUND_CURRENCY.get().replace("%currency%", currency.getRaw()));
                                        return;
                                    }

                                    if (!amount.isValid()) {
                                        commandSender.sendMessage(plugin.getPrefix() + NOT_IDENTIFY_NUMBER.get().replace("%symbol%", amount.getRaw()));
                                        return;
                                    }
                                    Balance balance = account.get().getBalance(currency.get());
                                    executeBalanceAction(commandSender, account.get(), currency.get(), balance, amount.get());
                                });
                            }
                            )));
        }
        // With one currency the tree is just <account> <amount>. For example, if the only currency
        // is Coins, "addbalance Steve 10" changes Steve's Coins balance.
        if (plugin.getCurrencies().size()==1){
            node.newNode(new AccountArgument(plugin), accountNode ->
                                    accountNode.newNode(new ValueArgument(), amountNode -> {
                                        amountNode.action((commandSender, entity, values) -> {
                                            ArgumentValue<Account> account = accountNode.getValue(values);
                                            // findFirst always has a value here because the set
                                            // has exactly one element, so currency.get() below has
                                            // a value to return.
                                            Optional<Currency> currency= plugin.getCurrencies().stream().findFirst();
                                            ArgumentValue<Double> amount = amountNode.getValue(values);


                                            if (!account.isValid()) {
                                                commandSender.sendMessage(plugin.getPrefix() + NOT_FOUND_ACCOUNT.get().replace("%account%", account.getRaw()));
                                                return;
                                            }

                                            // The currency needs no check in this branch because
                                            // it comes from the currency set, not from user input.
                                            if (!amount.isValid()) {
                                                commandSender.sendMessage(plugin.getPrefix() + NOT_IDENTIFY_NUMBER.get().replace("%symbol%", amount.getRaw()));
                                                return;
                                            }
                                            Balance balance = account.get().getBalance(currency.get());
                                            executeBalanceAction(commandSender, account.get(), currency.get(), balance, amount.get());
                                        });
                                    }
                            ));
        }
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean isRegistered() {
        return true;
    }
}
