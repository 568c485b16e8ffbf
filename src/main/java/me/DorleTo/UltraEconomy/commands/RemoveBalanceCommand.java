/*
 * Admin command that subtracts an amount from one account's on-hand balance in one currency. It
 * removes only when the balance covers the full amount. It then reports either success or the
 * current holding to the sender, and on success fires an AccountRemoveBalanceEvent carrying the
 * before and after values.
 */
package me.DorleTo.UltraEconomy.commands;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountRemoveBalanceEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.command.CommandSender;

public class RemoveBalanceCommand extends BalanceEditCommand {

    public RemoveBalanceCommand(UltraEconomy economy) {
        super(economy, "removebalance", UEconPerms.ADMIN.getPermission());
    }

    private static final Phrase EXECUTE_SUCCESSFULL = Phrase.create("command.removeBalance", "Successfully removed **%value%** of **%currency%** from **%target%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW, Colors.GREEN);
    private static final Phrase EXECUTE_FAILED = Phrase.create("command.removeBalance.failed", "**%target%** only has **%value%** of **%currency%** ", Colors.GRAY, Colors.YELLOW, Colors.YELLOW, Colors.GREEN);


    @Override
    public void executeBalanceAction(CommandSender sender, Account account, Currency currency, Balance balance, double amount) {
        // Captured before any change so the event can report the previous on-hand value.
        double onHand = account.getBalance(currency).getOnHand();

        if(!sender.hasPermission(UEconPerms.ADMIN.getPermission())) {
            sender.sendMessage(plugin.getPrefix() + PermissionRequirement.NO_PERMISSION_MESSAGE.get());
            return;
        }

        // Equality passes: with 10 on hand, removing 10 leaves 0, while removing 10.5 sends the
        // failure message showing 10.0.
        if (balance.getOnHand() >= amount) {
            // Computed before removeHand, as the old on-hand value minus the amount, and passed to
            // the event as the new balance.
            double newBalance = account.getBalance(currency).getOnHand() - amount;
            balance.removeHand(amount);
            // Only the displayed value is raised to at least 0.01; removing 0.001 shows 0.01
            // although 0.001 was taken.
            sender.sendMessage(plugin.getPrefix() + EXECUTE_SUCCESSFULL.get().replace("%value%", String.valueOf(Math.max(amount, 0.01))).replace("%currency%", currency.getName()).replace("%target%", account.getName()));
            AccountRemoveBalanceEvent event = new AccountRemoveBalanceEvent(account, currency, amount, onHand, newBalance);
            event.call(plugin, event);
        }
        else {
            sender.sendMessage(plugin.getPrefix() + EXECUTE_FAILED.get().replace("%value%", String.valueOf(balance.getOnHand())).replace("%currency%", currency.getName()).replace("%target%", account.getName()));
        }
    }
}
