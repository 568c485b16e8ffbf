/*
 * Ranks players by how much of one chosen currency they hold and sends the top six to the player
 * who ran the command. The command tree takes a currency argument and then an optional mode:
 * "hand" ranks on-hand balances, "bank" ranks only accounts that own a bank account, "both" adds
 * hand and bank, and leaving the mode out behaves like "hand". Each action checks the typed
 * currency name against the plugin's currencies. It then fills a map of accounts that are not
 * blacklisted, prints a title and streams the map in descending order. The formatting mode lives
 * in a field that every action reads.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.commands.args.CurrencyArgument;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.CurrencyFormat;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;

public class BalanceTopCommand extends Command {

    private final UltraEconomy plugin;
    /**
     * Set while the currency node is being built, not inside each action, so every action uses the
     * value read at build time. True selects formattedFormat and false selects format for each
     * listed amount.
     */
    private boolean placeholder;

    /**
     * The %currency% token is replaced with the raw text the player typed, so the message echoes
     * the input even when it matches nothing.
     */
    private static final Phrase NOT_VALID = Phrase.create("command.balanceTop.currencyNotValid", "**%currency%** is **not** a valid Currency", Colors.GRAY, Colors.YELLOW, Colors.RED);

    private static final Phrase CHAT_TITLE = Phrase.create("command.balanceTop.chat.Title", "**Balance Top** (**%currency%**)", Colors.GRAY, Colors.YELLOW, Colors.GREEN);
    private static final Phrase CHAT_TITLE_BOTH = Phrase.create("command.balanceTop.chat.Title.both", "**Balance Top** (**%currency%** Hand & Bank)", Colors.GRAY, Colors.YELLOW, Colors.GREEN);
    private static final Phrase CHAT_TITLE_BANK = Phrase.create("command.balanceTop.chat.Title.bank", "**Balance Top** (**%currency%** Bank)", Colors.GRAY, Colors.YELLOW, Colors.GREEN);

    public BalanceTopCommand(UltraEconomy plugin) {
        super(plugin, "balancetop", UEconPerms.BALANACE_TOP.getPermission(), "baltop");
        this.plugin = plugin;
    }

    @Override
    public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
        // Both requirements sit on the root node, so every branch below inherits the player check
        // and the permission check.
        node.require(new PlayerRequirement(plugin));

        node.require(new PermissionRequirement(plugin, UEconPerms.BALANACE_TOP.getPermission()));

        node.newNode(new CurrencyArgument(plugin, false, false), currencyNode -> {
            // Read once each time this builder callback runs. A change to the plugin setting only
            // shows after define builds the tree again.
            placeholder = plugin.getformattedPlaceholder();
            currencyNode.newNode(new SpecificArgument("hand"), specificNode -> {

                specificNode.action((sender1, player, arguments) -> {

                    // Compares argument index 1 case-insensitively with each currency's
                    // command-usage name. The loop does not stop at the first match, so the flag
                    // only records whether any currency matched.
                    boolean cExists = false;
                    for (Currency currency : plugin.getCurrencies()) {
                        if (currency.getNameCommandUsage().equalsIgnoreCase(arguments.get(1))) {
                            cExists = true;
                        }
                    }

                    if (!cExists) {
                        player.sendMessage(plugin.getPrefix() + NOT_VALID.get().replace("%currency%", arguments.get(1)));
                        return;
                    }

                    // Resolved only after the name check passes, so the cast to Currency below
                    // relies on that check having found a match.
                    ArgumentValue value = currencyNode.getValue(arguments);
                    CurrencyFormat currencyFormat = ((Currency) value.get()).getFormat();

                    // Each account is put once, so the map holds one entry per eligible account
                    // and blacklisted accounts never appear in the ranking.
                    HashMap<Account, Double> accounts = new HashMap<>();
                    for (Account account : plugin.getAccounts())
                        if (!account.isBalanceTopBlacklisted())
                            accounts.put(account, account.getBalance((Currency) value.get()).getOnHand());

                    // The § sequences are Minecraft colour codes. The currency name is passed
                    // through translateAlternateColorCodes so any '&' codes in it render as
                    // colours.
                    player.sendMessage("§7===§r " + CHAT_TITLE.get().replace("%currency%", ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName())) + " §r §7===");
                    player.sendMessage("");

                    // Sorts by balance in descending order and keeps at most six entries. For
                    // example, balances of 50, 200 and 10 print as 200, 50, 10. Equal balances
                    // come out in HashMap iteration order, so their relative order is not fixed.
                    // With no eligible accounts, only the title and the blank line are sent.
                    accounts.entrySet()
                            .stream()
                            .sorted(Map.Entry.comparingByValue(Collections.reverseOrder()))
                            .limit(6)
                            .forEach(x -> player.sendMessage("§7- §b" + x.getKey().getName() + ", §a" + ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName()) + "§7: §f" + (placeholder ? currencyFormat.formattedFormat(x.getValue()) : currencyFormat.format(+x.getValue()))));
                });

            });

            // Bank mode ranks the balance held in each player's owned bank account instead of the
            // on-hand amount.
            currencyNode.newNode(new SpecificArgument("bank"), specificNode -> {

                specificNode.action((sender1, player, arguments) -> {

                    boolean cExists = false;
                    for (Currency currency : plugin.getCurrencies()) {
                        if (currency.getNameCommandUsage().equalsIgnoreCase(arguments.get(1))) {
                            cExists = true;
                        }
                    }

                    if (!cExists) {
                        player.sendMessage(plugin.getPrefix() + NOT_VALID.get().replace("%currency%", arguments.get(1)));
                        return;
                    }

                    ArgumentValue value = currencyNode.getValue(arguments);
                    CurrencyFormat currencyFormat = ((Currency) value.get()).getFormat();

                    HashMap<Account, Double> accounts = new HashMap<>();
                    // Accounts without an owned bank account are left out entirely rather than
                    // listed with zero. The owner lookup is repeated on the next line to fetch the
                    // bank account.
                    for (Account account : plugin.getAccounts())
                        if (!account.isBalanceTopBlacklisted() && plugin.getBankAccounts().owner(account).isPresent())
                            accounts.put(account, plugin.getBankAccounts().owner(account).get().getBalance((Currency) value.get()));

                    player.sendMessage("§7===§r " + CHAT_TITLE_BANK.get().replace("%currency%", ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName())) + " §r §7===");
                    player.sendMessage("");

                    accounts.entrySet()
                            .stream()
                            .sorted(Map.Entry.comparingByValue(Collections.reverseOrder()))
                            .limit(6)
                            .forEach(x -> player.sendMessage("§7- §b" + x.getKey().getName() + ", §a" + ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName()) + "§7: §f" + (placeholder ? currencyFormat.formattedFormat(x.getValue()) : currencyFormat.format(+x.getValue()))));
                });

            });

            // Both mode adds the on-hand amount to the owned bank's balance for the same currency.
            currencyNode.newNode(new SpecificArgument("both"), specificNode -> {

                specificNode.action((sender1, player, arguments) -> {

                    boolean cExists = false;
                    for (Currency currency : plugin.getCurrencies()) {
                        if (currency.getNameCommandUsage().equalsIgnoreCase(arguments.get(1))) {
                            cExists = true;
                        }
                    }

                    if (!cExists) {
                        player.sendMessage(plugin.getPrefix() + NOT_VALID.get().replace("%currency%", arguments.get(1)));
                        return;
                    }

                    ArgumentValue value = currencyNode.getValue(arguments);
                    CurrencyFormat currencyFormat = ((Currency) value.get()).getFormat();

                    HashMap<Account, Double> accounts = new HashMap<>();
                    for (Account account : plugin.getAccounts()) {
                        if (!account.isBalanceTopBlacklisted()) {
                            // For example, 120 on hand plus 80 in the bank ranks as 200. An
                            // account without a bank falls through to its on-hand amount alone, so
                            // it is still listed.
                            if (plugin.getBankAccounts().owner(account).isPresent()) {
                                BankAccount bankAccount = plugin.getBankAccounts().owner(account).get();

                                accounts.put(account, account.getBalance((Currency) value.get()).getOnHand() + bankAccount.getBalance((Currency) value.get()));
                            } else {
                                accounts.put(account, account.getBalance((Currency) value.get()).getOnHand());
                            }
                        }
                    }

                    // Uses the "Hand & Bank" title so the output shows which totals were ranked.
                    player.sendMessage("§7===§r " + CHAT_TITLE_BOTH.get().replace("%currency%", ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName())) + " §r §7===");
                    player.sendMessage("");

                    accounts.entrySet()
                            .stream()
                            .sorted(Map.Entry.comparingByValue(Collections.reverseOrder()))
                            .limit(6)
                            .forEach(x -> player.sendMessage("§7- §b" + x.getKey().getName() + ", §a" + ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName()) + "§7: §f" + (placeholder ? currencyFormat.formattedFormat(x.getValue()) : currencyFormat.format(+x.getValue()))));
                });

            });

            // Runs when no mode word follows the currency. It repeats the hand-mode logic and
            // title, so a change to hand ranking must be made in both places.
            currencyNode.action((sender1, player, arguments) -> {

                boolean cExists = false;
                for (Currency currency : plugin.getCurrencies()) {
                    if (currency.getNameCommandUsage().equalsIgnoreCase(arguments.get(1))) {
                        cExists = true;
                    }
                }

                // A failed name check stops here before any balances are read or any title is
                // sent.
                if (!cExists) {
                    player.sendMessage(plugin.getPrefix() + NOT_VALID.get().replace("%currency%", arguments.get(1)));
                    return;
                }

                ArgumentValue value = currencyNode.getValue(arguments);
                CurrencyFormat currencyFormat = ((Currency) value.get()).getFormat();

                HashMap<Account, Double> accounts = new HashMap<>();
                for (Account account : plugin.getAccounts()) {
                    if (!account.isBalanceTopBlacklisted()) {
                        // Stores only the on-hand part of the balance for this currency, the same
                        // as the "hand" branch.
                        accounts.put(account, account.getBalance((Currency) value.get()).getOnHand());
                    }
                }

                player.sendMessage("§7===§r " + CHAT_TITLE.get().replace("%currency%", ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName())) + " §r §7===");
                player.sendMessage("");

                // Same ranking as the other branches: descending, limited to six, with each amount
                // formatted according to the placeholder field.
                accounts.entrySet()
                        .stream()
                        .sorted(Map.Entry.comparingByValue(Collections.reverseOrder()))
                        .limit(6)
                        .forEach(x -> player.sendMessage("§7- §b" + x.getKey().getName() + ", §a" + ChatColor.translateAlternateColorCodes('&', ((Currency) value.get()).getName()) + "§7: §f" + (placeholder ? currencyFormat.formattedFormat(x.getValue()) : currencyFormat.format(+x.getValue()))));
            });

        });
    }

    /**
     * Always reports true, whatever the plugin's state or configuration.
     */
    @Override
    public boolean isRegistered() {
        return true;
    }
}
