/*
 * A command requirement that passes only while the plug-in's MySQLManager reports MySQL as
 * enabled. When it fails, getMessage supplies the refusal text.
 */
package me.DorleTo.UltraEconomy.commands.requirements;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.command.Requirement;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.command.CommandSender;

/**
 * Passes while MySQL is enabled in the plugin's MySQL settings.
 */
public class MySQLEnabledRequirement implements Requirement {

    private static final Phrase MYSQL_DISABLED = Phrase.create("requirement.mysqlEnabled.disabled", "**MySQL** has to be enabled to use this command", Colors.GRAY, Colors.RED);

    private final UltraEconomy plugin;

    public MySQLEnabledRequirement(UltraEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean test(CommandSender sender) {
        // The check runs on every test call with nothing cached. It asks the plug-in's own
        // instance, not the settings MySQLPane saves.
        return plugin.getMySQLManager().isEnabled();
    }

    @Override
    public String getMessage() {
        return MYSQL_DISABLED.get();
    }
}
