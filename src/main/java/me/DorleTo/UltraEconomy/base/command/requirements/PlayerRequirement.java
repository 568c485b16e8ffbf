package me.DorleTo.UltraEconomy.base.command.requirements;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.command.Requirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Passes only for players, so the action's player parameter is not null.
 */
public class PlayerRequirement implements Requirement {

    private static final Phrase ONLY_PLAYERS = Phrase.create("requirement.player.onlyPlayers", "This command can only be executed by **players**", Colors.GRAY, Colors.YELLOW);

    // The plug-in adds its prefix when it sends the message.
    public PlayerRequirement(SpigotTechPlugin plugin) {
    }

    @Override
    public boolean test(CommandSender sender) {
        return sender instanceof Player;
    }

    @Override
    public String getMessage() {
        return ONLY_PLAYERS.get();
    }
}
