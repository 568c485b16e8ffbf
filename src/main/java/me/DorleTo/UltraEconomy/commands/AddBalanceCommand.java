/*
 * Runs the admin "addbalance" command on top of BalanceEditCommand, which parses and checks the
 * account, currency and amount before it calls executeBalanceAction. The action checks permission,
 * adds the amount to the account's on-hand balance for that currency, tells the sender, and then
 * fires an AccountAddBalanceEvent carrying the hand value before and after.
 */
package me.DorleTo.UltraEconomy.commands;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountAddBalanceEvent;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Balance;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.command.CommandSender;

public class AddBalanceCommand extends BalanceEditCommand {

    private static final Phrase EXECUTE_SUCCESSFUL = Phrase.create("command.addBalance", "Successfully added **%value%** of **%currency%** to **%target%**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW, Colors.GREEN);

    public AddBalanceCommand(UltraEconomy plugin) {
        super(plugin, "addbalance", UEconPerms.ADMIN.getPermission());
    }

    @Override
    public void executeBalanceAction(CommandSender sender, Account account, Currency currency, Balance balance, double value) {
        // Old and New are worked out before the change, so the event gets the earlier value; for
        // example, a hand of 50 and a value of 20 give Old 50 and New 70.
        double Old = account.getBalance(currency).getOnHand();
        double New = account.getBalance(currency).getOnHand() + value;
        // Without admin permission the sender only gets the no-permission message: nothing is
        // added and no event fires.
        if(!sender.hasPermission(UEconPerms.ADMIN.getPermission())){
            sender.sendMessage(plugin.getPrefix() + PermissionRequirement.NO_PERMISSION_MESSAGE.get());
            return;
        }
        balance.addHand(value);

        sender.sendMessage(plugin.getPrefix() + EXECUTE_SUCCESSFUL.get()
                .replace("%value%", String.valueOf(value))
                .replace("%currency%", currency.getName())
                .replace("%target%", account.getName())
        );

        // The event is fired only after the balance has changed and the sender has been told.
        AccountAddBalanceEvent event = new AccountAddBalanceEvent(account, currency, value, Old, New);
        event.call(plugin, event);
    }

}
