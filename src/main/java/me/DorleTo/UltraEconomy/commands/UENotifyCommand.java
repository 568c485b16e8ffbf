/*
 * Defines the uenotify command, through which a player turns their account's notification messages
 * on or off. The root node requires a player sender with the notify permission. It branches into
 * six named notification types, each taking a toggle sub-argument, plus an all branch with enable
 * and disable. Every action looks up the caller's account by UUID, returns silently if none
 * exists, and edits flags on the account's notifications object. A true flag means the message is
 * shown, as the payment command checks these flags before messaging.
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

public class UENotifyCommand extends Command {
    private final UltraEconomy plugin;

    public UENotifyCommand(UltraEconomy plugin) {
        super(plugin, "uenotify", UEconPerms.UE_NOTIFY.getPermission());
        this.plugin = plugin;
    }

    /**
     * %action% receives a colored enabled or disabled word, and %notificationType% the branch name
     * as typed in the command.
     */
    private static final Phrase TOGGLED = Phrase.create("command.ueNotifyCommand.toggled", "Successfully %action% **%notificationType%** message", Colors.GRAY, Colors.YELLOW);

    @Override
    public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
        // Every action below reads the player argument and looks up the account by that player's
        // UUID, which is why a player sender is required.
        node.require(new PlayerRequirement(plugin));
        node.require(new PermissionRequirement(plugin, UEconPerms.UE_NOTIFY.getPermission()));
        // Each type gets its own two-level path, such as uenotify ItemStorageWithdraw toggle; the
        // action is attached only to the inner toggle node, so the type name alone defines no
        // action here.
        node.newNode(new SpecificArgument("ItemStorageWithdraw"), argNode -> {
            argNode.newNode(new SpecificArgument("toggle"), toggleNode -> toggleNode.action((actionSender, player, arguments) -> {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                if (!accountOptional.isPresent()) return;
                // The message is built from the value before the flip, so it names the new state:
                // a currently true flag prints red disabled and a false one green enabled. The
                // setter on the next line then inverts the flag.
                player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "ItemStorageWithdraw").replace("%action%", accountOptional.get().getNotifications().isItemStorageWithdraw() ? "§c" + Words.DISABLED.get() : "§a" + Words.ENABLED.get()));
                accountOptional.get().getNotifications().setItemStorageWithdraw(!accountOptional.get().getNotifications().isItemStorageWithdraw());
            }));
        });
        // Same pattern for ItemStorageDeposit; the flag is read twice, once for the message and
        // once for the inversion, with nothing changing it in between.
        node.newNode(new SpecificArgument("ItemStorageDeposit"), argNode -> {
            argNode.newNode(new SpecificArgument("toggle"), toggleNode -> toggleNode.action((actionSender, player, arguments) -> {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                if (!accountOptional.isPresent()) return;
                player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "ItemStorageDeposit").replace("%action%", accountOptional.get().getNotifications().isItemStorageDeposit() ? "§c" + Words.DISABLED.get() : "§a" + Words.ENABLED.get()));
                accountOptional.get().getNotifications().setItemStorageDeposit(!accountOptional.get().getNotifications().isItemStorageDeposit());
            }));
        });
        // ExpStorageDeposit follows the same read, report, then invert order.
        node.newNode(new SpecificArgument("ExpStorageDeposit"), argNode -> {
            argNode.newNode(new SpecificArgument("toggle"), toggleNode -> toggleNode.action((actionSender, player, arguments) -> {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                if (!accountOptional.isPresent()) return;
                player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "ExpStorageDeposit").replace("%action%", accountOptional.get().getNotifications().isExpStorageDeposit() ? "§c" + Words.DISABLED.get() : "§a" + Words.ENABLED.get()));
                accountOptional.get().getNotifications().setExpStorageDeposit(!accountOptional.get().getNotifications().isExpStorageDeposit());
            }));
        });
        // ExpStorageWithdraw follows the same read, report, then invert order.
        node.newNode(new SpecificArgument("ExpStorageWithdraw"), argNode -> {
            argNode.newNode(new SpecificArgument("toggle"), toggleNode -> toggleNode.action((actionSender, player, arguments) -> {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                if (!accountOptional.isPresent()) return;
                player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "ExpStorageWithdraw").replace("%action%", accountOptional.get().getNotifications().isExpStorageWithdraw() ? "§c" + Words.DISABLED.get() : "§a" + Words.ENABLED.get()));
                accountOptional.get().getNotifications().setExpStorageWithdraw(!accountOptional.get().getNotifications().isExpStorageWithdraw());
            }));
        });
        // PaymentSent controls the confirmation that PayBalanceCommand sends the payer after a
        // successful payment.
        node.newNode(new SpecificArgument("PaymentSent"), argNode -> {
            argNode.newNode(new SpecificArgument("toggle"), toggleNode -> toggleNode.action((actionSender, player, arguments) -> {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                if (!accountOptional.isPresent()) return;
                player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "PaymentSent").replace("%action%", accountOptional.get().getNotifications().isPaymentSentMessage() ? "§c" + Words.DISABLED.get() : "§a" + Words.ENABLED.get()));
                accountOptional.get().getNotifications().setPaymentSentMessage(!accountOptional.get().getNotifications().isPaymentSentMessage());
            }));
        });
        // PaymentReceive controls the message the payee gets. In PayBalanceCommand, an offline
        // payee with this flag on has the amount passed to addBalanceWhileOffline.
        node.newNode(new SpecificArgument("PaymentReceive"), argNode -> {
            argNode.newNode(new SpecificArgument("toggle"), toggleNode -> toggleNode.action((actionSender, player, arguments) -> {
                Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                if (!accountOptional.isPresent()) return;
                player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "PaymentReceive").replace("%action%", accountOptional.get().getNotifications().isPaymentReceiveMessage() ? "§c" + Words.DISABLED.get() : "§a" + Words.ENABLED.get()));
                accountOptional.get().getNotifications().setPaymentReceiveMessage(!accountOptional.get().getNotifications().isPaymentReceiveMessage());
            }));
        });
        // The all branch sets the six flags to a fixed value instead of inverting them, so running
        // it twice has the same effect as running it once.
        node.newNode(new SpecificArgument("all"), argNode -> {
            argNode.newNode(new SpecificArgument("enable"), actionNode -> {
                actionNode.action((actionSender, player, arguments) -> {
                    Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                    if (!accountOptional.isPresent()) return;
                    // Unlike the toggles, this confirmation states a fixed result and does not
                    // depend on the current flags.
                    player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "all").replace("%action%", "§a" + Words.ENABLED.get()));
                    accountOptional.get().getNotifications().setPaymentSentMessage(true);
                    accountOptional.get().getNotifications().setPaymentReceiveMessage(true);
                    accountOptional.get().getNotifications().setExpStorageDeposit(true);
                    accountOptional.get().getNotifications().setExpStorageWithdraw(true);
                    accountOptional.get().getNotifications().setItemStorageDeposit(true);
                    accountOptional.get().getNotifications().setItemStorageWithdraw(true);
                });
            });
            // Mirror of enable: each of the same six flags is set to false, which silences every
            // message the toggle branches control.
            argNode.newNode(new SpecificArgument("disable"), actionNode -> {
                actionNode.action((actionSender, player, arguments) -> {
                    Optional<Account> accountOptional = plugin.getAccounts().uuid(player.getUniqueId());
                    if (!accountOptional.isPresent()) return;
                    player.sendMessage(plugin.getPrefix() + TOGGLED.get().replace("%notificationType%", "all").replace("%action%", "§c" + Words.DISABLED.get()));
                    accountOptional.get().getNotifications().setPaymentSentMessage(false);
                    accountOptional.get().getNotifications().setPaymentReceiveMessage(false);
                    accountOptional.get().getNotifications().setExpStorageDeposit(false);
                    accountOptional.get().getNotifications().setExpStorageWithdraw(false);
                    accountOptional.get().getNotifications().setItemStorageDeposit(false);
                    accountOptional.get().getNotifications().setItemStorageWithdraw(false);
                });
            });
        });
    }

    @Override
    public boolean isRegistered() {
        return true;
    }
}
