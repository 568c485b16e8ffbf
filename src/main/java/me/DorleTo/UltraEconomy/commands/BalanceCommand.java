/*
 * Builds the "balance" (alias "bal") command tree. With no arguments it opens a BalancesView of
 * the caller's own account. With an account argument it opens that account's view. "reset
 * <hand|bank|both> <currency>" zeroes one currency across every account or bank account. The reset
 * and other-account branches are added only when the sender holds the matching permission while
 * define runs. Each of those branches also attaches a PermissionRequirement for the same
 * permission.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArguments;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.commands.args.AccountArgument;
import me.DorleTo.UltraEconomy.commands.args.CurrencyArgument;
import me.DorleTo.UltraEconomy.gui.BalancesView;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.command.CommandSender;

public class BalanceCommand extends Command {


    private final UltraEconomy plugin;

    private static final Phrase NOT_FOUND = Phrase.create("command.balance", "Could not find your Account", Colors.GRAY);
    private static final Phrase NOT_VALID = Phrase.create("command.balance.reset", "**%currency%** is **not** a valid Currency", Colors.GRAY, Colors.YELLOW, Colors.RED);


    public BalanceCommand(UltraEconomy plugin) {
        super(plugin, "balance", UEconPerms.OWN_BALANCE.getPermission(), new String[]{"bal"});
        this.plugin=plugin;
    }



    private static final Phrase RESET_HAND = Phrase.create("BalanceCommand.reset.hand", "Successfully reset the hand balance of **%currencyName%** for all accounts", Colors.GRAY, Colors.GREEN);
    private static final Phrase RESET_BANK = Phrase.create("BalanceCommand.reset.bank", "Successfully reset the bank balance of **%currencyName%** for all accounts", Colors.GRAY, Colors.GREEN);
    private static final Phrase RESET_COMBINED = Phrase.create("BalanceCommand.reset.combined", "Successfully reset the hand and bank balance of **%currencyName%** for all accounts",Colors.GRAY , Colors.GREEN);

    @Override
    public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
        // The root node requires a player. Its actions use entity as a message receiver and, in
        // the no-argument branch, take the account's UUID from it.
        node.require(new PlayerRequirement(plugin));

        // define depends on the sender: a sender without the reset permission never gets the
        // "reset" branch in its tree.
        if (sender.hasPermission(UEconPerms.RESET_BALANCE.getPermission())) {
            node.newNode(new SpecificArgument("reset"), firstNode -> {

                firstNode.require(new PermissionRequirement(plugin, UEconPerms.RESET_BALANCE.getPermission()));

                // SpecificArguments limits the mode word to hand, bank or both. The action reads
                // the chosen word back through newValue.getValue(values).
                firstNode.newNode(new SpecificArguments(new String[]{"hand", "bank", "both"}), newValue -> newValue

                        .newNode(new CurrencyArgument(plugin, false, false), currency -> {
                            currency.action((sender1, entity, values) -> {
                                ArgumentValue<String>
                                        newV = newValue.getValue(values);
                                // The currency is checked by comparing the raw token values.get(3)
                                // with each currency's getNameCommandUsage, ignoring case. If
                                // nothing matches, NOT_VALID is sent with that token and nothing
                                // is reset.
                                boolean exist=false;
                                for (Currency currencies : plugin.getCurrencies()){
                                    if (currencies.getNameCommandUsage().equalsIgnoreCase(values.get(3))){
                                        exist=true;
                                    }
                                }
                                if (!exist) {
                                    entity.sendMessage(plugin.getPrefix() + NOT_VALID.get().replace("%currency%", values.get(3)));
                                    return;
                                }

                                ArgumentValue<Currency> currency1 = currency.getValue(values);
                                // The three mode checks are separate ifs, but the argument only
                                // accepts the three words, so only one of them applies. "hand"
                                // sets the on-hand amount of this currency to zero on every
                                // account.
                                if (newV.get().equalsIgnoreCase("hand")) {
                                    for (Account account : plugin.getAccounts()) {
                                        Balance balance = account.getBalance(currency1.get());
                                        balance.setHand(0f);
                                    }
                                    entity.sendMessage(plugin.getPrefix() + RESET_HAND.get().replace("%currencyName%", currency1.get().getName()));
                                }
                                if (newV.get().equalsIgnoreCase("bank")) {
                                    // setBalance zeroes the bank and the owner's copy and saves the bank.
                                    for (BankAccount account : plugin.getBankAccounts()) {
                                        account.setBalance(currency1.get(), 0);
                                    }
                                    entity.sendMessage(plugin.getPrefix() + RESET_BANK.get().replace("%currencyName%", currency1.get().getName()));
                                }
                                // "both" runs the hand loop over all accounts and then the bank
                                // loop over all bank accounts, and sends a single combined
                                // message.
                                if (newV.get().equalsIgnoreCase("both")) {
                                    for (Account account : plugin.getAccounts()) {
                                        Balance balance = account.getBalance(currency1.get());
                                        balance.setHand(0f);
                                    }
                                    for (BankAccount bankAccount : plugin.getBankAccounts()) {
                                        bankAccount.setBalance(currency1.get(), 0);
                                    }
                                    entity.sendMessage(plugin.getPrefix() + RESET_COMBINED.get().replace("%currencyName%", currency1.get().getName()));

                                }
                            });
                        }));

            });
        }

        // This branch opens another account's balances and is added only for senders allowed to
        // view other accounts.
        if (sender.hasPermission(UEconPerms.OTHERS_BALANCE.getPermission())) {

            node.newNode(new AccountArgument(plugin), firstNode -> {

                firstNode.require(new PermissionRequirement(plugin, UEconPerms.OTHERS_BALANCE.getPermission()));

                firstNode.action((sender1, entity, values) -> {
                    // The parsed account is looked up again in the account list by its UUID. A
                    // NullPointerException during the lookup or while opening the view is reported
                    // to the player as NOT_FOUND.
                    try {
                        Optional<Account> account = plugin.getAccounts().uuid(firstNode.getValue(values).get().getUuid());
                        new BalancesView(entity, plugin, account.get());
                    } catch (NullPointerException e) {
                        entity.sendMessage(plugin.getPrefix() + NOT_FOUND.get());
                    }

                });
            });
        }

        // The root action needs the own-balance permission. It finds the caller's account by UUID
        // and opens the view only if the account exists, otherwise it sends NOT_FOUND.
        node.require(new PermissionRequirement(plugin, UEconPerms.OWN_BALANCE.getPermission()));
        node.action((sender1, entity, values) -> {
            Optional<Account> ownAccount = plugin.getAccounts().uuid(entity.getUniqueId());

            if(ownAccount.isPresent()) {
                new BalancesView(entity, plugin, ownAccount.get());
            }else{
                entity.sendMessage(plugin.getPrefix() + NOT_FOUND.get());
            }
        });
    }


    /**
     * Always returns true.
     */
    @Override
    public boolean isRegistered() {
        return true;
    }
}
