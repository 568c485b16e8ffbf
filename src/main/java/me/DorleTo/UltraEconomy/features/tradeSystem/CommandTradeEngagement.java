/*
 * Lets a player start a trade by typing /trade followed by a name, as an alternative to clicking.
 * Building the engagement also builds the inner command. The command's single player argument is
 * resolved to an online player, then checked for visibility and for the accept permission. The
 * target and the sender are then passed to the subclass's engage. The command reports itself
 * registered only while the enabled getter returns true.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import java.util.List;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Argument;
import me.DorleTo.UltraEconomy.base.command.ArgumentValue;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.EmptyReason;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.base.misc.Getter;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class CommandTradeEngagement extends TradeEngagement {

    /**
     * Holds the same getter that the parent receives, and is read by isRegistered.
     */
    private Getter<Boolean> enabled;

    public CommandTradeEngagement(UltraEconomy plugin, Getter<Boolean> enabled) {
        super(plugin, enabled);

        this.enabled = enabled;

        // Created after the enabled field is assigned, so the field is already set if isRegistered
        // is read during construction.
        new TradeCommand(plugin);
    }

    private static final Phrase ISNT_ALLOWED_TO_TRADE = Phrase.create("tradeSystem.commandTradeEngagement.isntAllowedToTrade", "The Player **%player%** isn't allowed to accept trades", Colors.GRAY, Colors.YELLOW);
    private static final Phrase NOT_ONLINE = Phrase.create("tradeSystem.commandTradeEngagement.notOnline", "The Player **%player%** is not online", Colors.GRAY, Colors.YELLOW);

    class TradeCommand extends Command {

        public TradeCommand(UltraEconomy plugin) {
            super(plugin, "trade", UEconPerms.TRADE.getPermission());
        }

        @Override
        public void define(CommandSender sender, CommandNode<String, SpecificArgument> main) {
            // Both requirements sit on the root node, ahead of the player argument node, so they
            // guard the action below.
            main.require(new PlayerRequirement(plugin));
            main.require(new PermissionRequirement(plugin, UEconPerms.TRADE.getPermission()));

            main.newNode(new PlayerArgument(), player -> player.action((commandSender, executor, arguments) -> {

                // get Player Argument
                ArgumentValue<Player> value = player.getValue(arguments);

                // isValid is checked first, so get() is never used on an empty value. Players the
                // executor can't see get the same "not online" message. The raw typed text fills
                // the placeholder because the resolved player may be absent.
                if (!value.isValid() || !executor.canSee(value.get())) {
                    executor.sendMessage(plugin.getPrefix() + NOT_ONLINE.get().replace("%player%", value.getRaw()));
                    return;
                }

                // The target needs the accept permission, while the initiator's trade permission
                // is already required on the root node.
                if (!value.get().hasPermission(UEconPerms.TRADE_ACCEPT.getPermission())) {
                    executor.sendMessage(plugin.getPrefix() + ISNT_ALLOWED_TO_TRADE.get().replace("%player%", value.getRaw()));
                    return;
                }

                // Arguments are the executor as initiator and the resolved target as receiver.
                engage(executor, value.get());
            }));
        }

        @Override
        public boolean isRegistered() {
            return enabled.get();
        }

        class PlayerArgument extends Argument<Player> {

            @Override
            public ArgumentValue<Player> get(String raw) {
                // An unknown name (null) or an offline player becomes an empty INVALID value that
                // still carries the raw text for the messages above.
                Player player = Bukkit.getPlayer(raw);

                if (player == null || !player.isOnline()) {
                    return ArgumentValue.empty(raw, EmptyReason.INVALID);
                }

                return ArgumentValue.of(raw, player);
            }

            @Override
            public String getUsage() {
                return "<Player>";
            }

            @Override
            public List<String> getTabCompletions() {
                // Suggests the names of all online players, and the action later rejects those the
                // executor can't see.
                return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
            }
        }
    }
}
