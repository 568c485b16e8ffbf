package me.DorleTo.UltraEconomy.base.command;

import org.bukkit.command.CommandSender;

/**
 * A condition on a command node. When it fails, the command sends the plug-in prefix followed by
 * getMessage() and stops.
 */
public interface Requirement {

    boolean test(CommandSender sender);

    String getMessage();
}
