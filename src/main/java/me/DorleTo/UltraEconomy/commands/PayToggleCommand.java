/*
 * Defines the paytoggle command, which lets a player switch whether their account refuses incoming
 * payments. The node requires a player sender with the pay-toggle permission. Its action looks up
 * the caller's account by UUID, reports the change and inverts the account's pay-toggle flag.
 */
package me.DorleTo.UltraEconomy.commands;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.command.CommandSender;

public class PayToggleCommand extends Command {
    private final UltraEconomy plugin;

    public PayToggleCommand(UltraEconomy plugin) {
        super(plugin, "paytoggle", UEconPerms.PAY_TOGGLE.getPermission());
        this.plugin = plugin;
    }

    private static final Phrase TOGGLE = Phrase.create("command.payToggle.toggle", "You have %action% receiving payments", Colors.GRAY);

    @Override
    public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
        node.require(new PlayerRequirement(plugin));
        node.require(new PermissionRequirement(plugin, UEconPerms.PAY_TOGGLE.getPermission()));
        node.action((actionSender, player, arguments) -> {
            // Without an account for the player the command ends silently.
            Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
            if (!accountOptional.isPresent()) {
                return;
            }
            boolean payToggle = accountOptional.get().isPayToggle();
            // A set flag means payments are refused, so the text is chosen from the old value:
            // true prints green enabled because the flag is about to become false, false prints
            // red disabled, and the trailing §7 switches back to gray.
            actionSender.sendMessage(plugin.getPrefix() + TOGGLE.get().replace("%action%", payToggle ? "§a" + Words.ENABLED.get() + "§7" : "§c" + Words.DISABLED.get() + "§7"));
            accountOptional.get().setPayToggle(!payToggle);
        });
    }

    @Override
    public boolean isRegistered() {
        return true;
    }
}
