/*
 * Handles the pay command, through which a player moves an amount of one currency from their own
 * account to another player's account. executeBalanceAction receives the target account, currency,
 * balance and amount, and runs a chain of guards; each guard sends one prefixed message and
 * returns. Only after every guard passes does it call plugin.createPayment. On success it notifies
 * both sides according to their own notification settings and fires an AccountPayEvent.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountPayEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PayBalanceCommand extends BalanceEditCommand {
    private UltraEconomy plugin;

    public PayBalanceCommand(UltraEconomy plugin) {
        super(plugin, "pay", UEconPerms.PAY.getPermission());
        this.plugin = plugin;
    }

    /**
     * Placeholders in these default texts, such as %value%, %target% and %playerName%, are filled
     * by String.replace on the result of get().
     */
    private static final Phrase CONSOLE_EXECUTE = Phrase.create("command.payBalance.consoleExecution", "This command cannot be run through the console");
    private static final Phrase MIN_AMOUNT = Phrase.create("command.payBalance.minAmount", "You cannot pay %value% or less", Colors.GRAY);
    private static final Phrase PLAYER_OFFLINE = Phrase.create("command.payBalance.playerOffline", "This Player was not found", Colors.GRAY);
    private static final Phrase PAY_YOURSELF = Phrase.create("command.payBalance.payYourself", "You cannot send money to **yourself!**", Colors.GRAY, Colors.RED);
    private static final Phrase TRANSACTION_SUCCESSFUL_SEND = Phrase.create("command.payBalance.successful.send", "You have successfully sent **%value%** to **%target%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW);
    private static final Phrase TRANSACTION_SUCCESSFUL_RECEIVE = Phrase.create("command.payBalance.successful.receive", "You got **%value%** from **%sender%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW);
    private static final Phrase TRANSACTION_ISSUE = Phrase.create("command.payBalance.issue", "Unfortunately there was an issue making that transaction", Colors.GRAY);
    private static final Phrase NOT_PAYABLE = Phrase.create("command.payBalance.currencyNotPayable", "This currency can't be used making transactions", Colors.GRAY);
    private static final Phrase PAY_TOGGLE = Phrase.create("command.payBalance.payToggle", "**%playerName%** does not accept any payments", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CURRENCY_DECIMAL_BLOCKED = Phrase.create("command.payBalance.currencyDecimalBlocked", "This currency does not allow decimals", Colors.GRAY);

    @Override
    public void executeBalanceAction(CommandSender sender, Account account, Currency currency, Balance balance, double amount) {
        // The paying account is looked up by the sender's name below, so a non-player sender is
        // refused first.
        if(!(sender instanceof Player)) {
            sender.sendMessage(plugin.getPrefix() + CONSOLE_EXECUTE.get());
            return;
        }

        // Either the pay permission or the admin permission is enough here.
        if(!sender.hasPermission(UEconPerms.PAY.getPermission()) && !sender.hasPermission(UEconPerms.ADMIN.getPermission())) {
            sender.sendMessage(plugin.getPrefix() + PermissionRequirement.NO_PERMISSION_MESSAGE.get());
            return;
        }

        if(!currency.getIsPayable()) {
            sender.sendMessage(plugin.getPrefix() + NOT_PAYABLE.get());
            return;
        }

        // The target is looked up again by UUID and the payer by the command sender's name, both
        // through the plugin's account store.
        Optional<Account> targetOptional = plugin.getAccounts().uuid(account.getUuid());
        Optional<Account> senderOptional = plugin.getAccounts().name(sender.getName());

        // A set pay-toggle flag means the target refuses payments; the paytoggle command flips
        // this flag.
        if(targetOptional.get().isPayToggle()) {
            sender.sendMessage(plugin.getPrefix() + PAY_TOGGLE.get().replace("%playerName%", targetOptional.get().getName()));
            return;
        }

        // Rejects zero and negative amounts; the message shows the currency's own formatting of
        // 0.0 as the limit.
        if(amount == 0 || amount < 0) {
            sender.sendMessage(plugin.getPrefix() + MIN_AMOUNT.get().replace("%value%", currency.getFormat().format(0.0)));
            return;
        }

        // For decimal-blocked currencies only whole amounts pass: 5.0 % 1 is 0 and goes on, while
        // 2.5 % 1 is 0.5 and is refused.
        if (currency.isDecimalBlocked()) {
            if (amount % 1 != 0) {
                sender.sendMessage(plugin.getPrefix() + CURRENCY_DECIMAL_BLOCKED.get());
                return;
            }
        }

        if(!targetOptional.isPresent()) {
            sender.sendMessage(plugin.getPrefix() + PLAYER_OFFLINE.get());
            return;
        }

        // == compares references, so self-payment is detected only when both lookups return the
        // same Account instance.
        if(targetOptional.get() == senderOptional.get()) {
            sender.sendMessage(plugin.getPrefix() + PAY_YOURSELF.get());
        } else {
            // createPayment reports whether the transfer went through; a false result only
            // produces the issue message.
            if (plugin.createPayment(senderOptional.get(), targetOptional.get(), currency, amount)) {
                // Each side's message depends on that account's own notification flags, which the
                // uenotify command toggles.
                if (senderOptional.get().getNotifications().isPaymentSentMessage())
                    sender.sendMessage(plugin.getPrefix() + TRANSACTION_SUCCESSFUL_SEND.get().replace("%value%", currency.getFormat().formatRaw(amount)).replace("%target%", account.getName()));

                if (targetOptional.get().getNotifications().isPaymentReceiveMessage()) {
                    // The receive message goes to the target only when Bukkit finds them online by
                    // UUID; otherwise the amount is handed to addBalanceWhileOffline on the target
                    // account.
                    if (Bukkit.getPlayer(account.getUuid()) != null) {
                        Bukkit.getPlayer(account.getUuid()).sendMessage(plugin.getPrefix() + TRANSACTION_SUCCESSFUL_RECEIVE.get().replace("%value%", currency.getFormat().formatRaw(amount)).replace("%sender%", sender.getName()));
                    } else {
                        targetOptional.get().addBalanceWhileOffline(currency, amount);
                    }
                }

                // The event is fired last, after the payment and any messages, with payer, target
                // and the paid amount.
                AccountPayEvent event = new AccountPayEvent(currency, senderOptional.get(), targetOptional.get(), amount);
                event.call(plugin, event);

            } else {
                sender.sendMessage(plugin.getPrefix() + TRANSACTION_ISSUE.get());
            }
        }
    }
}
