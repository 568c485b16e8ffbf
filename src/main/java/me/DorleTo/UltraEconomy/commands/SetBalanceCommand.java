/*
 * Admin command that overwrites one account's on-hand balance in one currency with a given amount.
 * It then tells the sender and fires an AccountBalanceSetEvent with the old and new values.
 */
package me.DorleTo.UltraEconomy.commands;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountBalanceSetEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.command.CommandSender;

public class SetBalanceCommand extends BalanceEditCommand {

    public SetBalanceCommand(UltraEconomy economy) {
        super(economy, "setBalance", UEconPerms.ADMIN.getPermission());
    }

    private static final Phrase EXECUTE_SUCCESSFULL = Phrase.create("command.setBalance", "Successfully set **%currency%** to **%value%** for **%target%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW, Colors.GREEN);


    @Override
    public void executeBalanceAction(CommandSender sender, Account account, Currency currency, Balance balance, double amount) {
        // Read before the permission check and the write, so it holds the balance as it was before
        // this command.
        double onHand = account.getBalance(currency).getOnHand();
        if(!sender.hasPermission(UEconPerms.ADMIN.getPermission())) {
            sender.sendMessage(plugin.getPrefix() + PermissionRequirement.NO_PERMISSION_MESSAGE.get());
            return;
        }
        // Amounts are floored to 0.01: 0 or -5 become 0.01, while 3 stays 3. This floored value is
        // the one stored and shown in the message.
        double newBalance = Math.max(amount, 0.01);
        balance.setHand(newBalance);
        sender.sendMessage(plugin.getPrefix() + EXECUTE_SUCCESSFULL.get().replace("%currency%", currency.getName()).replace("%value%", String.valueOf(newBalance)).replace("%target%", account.getName()));
        // The event gets the stored, floored value.
        AccountBalanceSetEvent event = new AccountBalanceSetEvent(account, currency, onHand, newBalance);
        event.call(plugin, event);
    }
}
