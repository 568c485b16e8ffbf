package me.DorleTo.UltraEconomy.base.command;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * What a command node does. player is the sender as a Player, or null for the console.
 */
@FunctionalInterface
public interface CommandAction {

    void run(CommandSender sender, Player player, Arguments values);
}
