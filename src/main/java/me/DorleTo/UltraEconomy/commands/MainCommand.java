/*
 * Defines the "uecon" admin command, which takes no arguments and opens the Overview GUI for the
 * player who runs it.
 */
package me.DorleTo.UltraEconomy.commands;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.command.requirements.PlayerRequirement;
import me.DorleTo.UltraEconomy.gui.Overview;

import org.bukkit.command.CommandSender;

public class MainCommand extends Command {

	private final UltraEconomy plugin;

	public MainCommand(UltraEconomy plugin) {
		// The admin permission is given to the base Command and is also added as a node
		// requirement in define.
		super(plugin, "uecon", UEconPerms.ADMIN.getPermission());
		this.plugin = plugin;
	}

	@Override
	public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
		node.require(new PermissionRequirement(plugin, UEconPerms.ADMIN.getPermission()));
		// Restricts the command to players, so the action receives the Player that Overview is
		// opened for.
		node.require(new PlayerRequirement(plugin));
		node.action((commandSender, player, arguments) -> new Overview(player, plugin));
	}

	@Override
	public boolean isRegistered() {
		return true;
	}
}
