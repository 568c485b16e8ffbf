package me.DorleTo.UltraEconomy.base.command.requirements;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.command.Requirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.command.CommandSender;

/**
 * Passes when the sender has the permission.
 */
public class PermissionRequirement implements Requirement {

    public static final Phrase NO_PERMISSION_MESSAGE = Phrase.create("requirement.permission.noPermission", "You **don't** have permission to do that", Colors.GRAY, Colors.RED);

    private final String permission;

    // The plug-in adds its prefix when it sends the message, so only the permission is kept.
    public PermissionRequirement(SpigotTechPlugin plugin, String permission) {
        this.permission = permission;
    }

    @Override
    public boolean test(CommandSender sender) {
        return sender.hasPermission(permission);
    }

    @Override
    public String getMessage() {
        return NO_PERMISSION_MESSAGE.get();
    }
}
