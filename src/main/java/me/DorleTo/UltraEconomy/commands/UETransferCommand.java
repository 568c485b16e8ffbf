/*
 * Defines the uetransfer command, which starts a TransferAssistant between the "File" and "MySQL"
 * storage choices. Two nested nodes each accept one of those words, the outer one naming the
 * source and the inner one the target, and the innermost action picks the direction from the pair.
 * The permission and MySQL-enabled requirements are attached to the root node, so they guard the
 * whole argument tree.
 */
package me.DorleTo.UltraEconomy.commands;

import me.DorleTo.UltraEconomy.UEconPerms;
import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Command;
import me.DorleTo.UltraEconomy.base.command.CommandNode;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArgument;
import me.DorleTo.UltraEconomy.base.command.arguments.SpecificArguments;
import me.DorleTo.UltraEconomy.base.command.requirements.PermissionRequirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.commands.requirements.MySQLEnabledRequirement;
import me.DorleTo.UltraEconomy.transfer.TransferAssistant;

import org.bukkit.command.CommandSender;

public class UETransferCommand extends Command {

	private UltraEconomy plugin;

	public UETransferCommand(UltraEconomy plugin) {
		super(plugin, "uetransfer", UEconPerms.DATA_TRANSFER.getPermission());
		this.plugin = plugin;
	}

	private static final Phrase TRANSFER_SOURCES_EQUAL = Phrase.create("command.transfer.sourcesEqual", "From and To should not be equal!", Colors.GRAY);

	@Override
	public void define(CommandSender sender, CommandNode<String, SpecificArgument> node) {
		node.require(new PermissionRequirement(plugin, UEconPerms.DATA_TRANSFER.getPermission()));
		node.require(new MySQLEnabledRequirement(plugin));

		// The outer node is the source and the nested node below it is the target, so argument
		// order on the command line is from, then to.
		node.newNode(new SpecificArguments("File", "MySQL"), fromNode -> {

			fromNode.newNode(new SpecificArguments("File", "MySQL"), toNode -> {

				toNode.action((commandSender, player, arguments) -> {

					String from = fromNode.getValue(arguments).get(); 
					String to = toNode.getValue(arguments).get(); 

					// Equal source and target only sends a message; neither branch below matches
					// then, so no transfer starts. This check ignores case while the branches
					// below compare exact case.
					if(from.equalsIgnoreCase(to))
						commandSender.sendMessage(plugin.getPrefix() + TRANSFER_SOURCES_EQUAL);

					// File to MySQL passes true. The new instance is not stored, so any effect
					// comes from its constructor.
					if(from.equals("File") && to.equals("MySQL"))
						new TransferAssistant(plugin, true);

					// MySQL to File passes false, the reverse direction of the branch above.
					if(from.equals("MySQL") && to.equals("File")) 
						new TransferAssistant(plugin, false);

				});
			});
		});
	}

	@Override
	public boolean isRegistered() {
		return true;
	}

}
