/*
 * Fills the pane area with one paper item and no action. Its lore lists the plug-in version, the
 * server version, the Java version, the MySQL state and this server's own name. Every value is
 * read when the button is built, and the settings view rebuilds its panes on each redraw, so the
 * item shows the state at the last redraw.
 */
package me.DorleTo.UltraEconomy.base.views.settings;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.storage.MySQLManager;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Settings pane shown while debugging: what the plug-in runs on and with.
 */
public class DebuggerPane extends SettingsPane {

    private static final Phrase TITLE = Phrase.create("DebuggerPane.title", "Debugger");
    private static final Phrase INFO_NAME = Phrase.create("DebuggerPane.info.name", "Environment");
    private static final Phrase INFO_VERSION = Phrase.create("DebuggerPane.info.version", "Version: **%value%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase INFO_SERVER = Phrase.create("DebuggerPane.info.server", "Server: **%value%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase INFO_JAVA = Phrase.create("DebuggerPane.info.java", "Java: **%value%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase INFO_MYSQL = Phrase.create("DebuggerPane.info.mysql", "MySQL: **%value%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase INFO_SERVER_NAME = Phrase.create("DebuggerPane.info.serverName", "Own server name: **%value%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase UNSET = Phrase.create("DebuggerPane.unset", "not set", Colors.RED);

    private final SpigotTechPlugin plugin;

    public DebuggerPane(Player p, SettingsView view, SpigotTechPlugin plugin) {
        super(p, view);
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return TITLE.get();
    }

    @Override
    public XMaterial getIcon() {
        return XMaterial.REPEATER;
    }

    @Override
    public void construct(Model model) {
        model.button(32, this::infoButton);
    }

    private void infoButton(Button button) {
        // This is the plug-in's own MySQLManager, not the separate instance that MySQLPane creates
        // and saves from. Edits made there appear here only if this instance reflects them.
        MySQLManager mySQL = plugin.getMySQLManager();
        // With host localhost, port 3306 and database eco, the line reads the enabled word in
        // green, then "(localhost:3306/eco)" after the literal §7 gray code. User and password are
        // not shown.
        String mySQLState = mySQL.isEnabled()
                ? Colors.GREEN + Words.ENABLED.get() + " §7(" + mySQL.getHost() + ":" + mySQL.getPort() + "/" + mySQL.getDatabase() + ")"
                : Colors.RED + Words.DISABLED.get();
        // An empty own server name shows the red UNSET phrase instead of an empty value.
        String ownServerName = plugin.getOwnServerName().isEmpty() ? UNSET.get() : plugin.getOwnServerName();

        // Each lore phrase carries a %value% placeholder, filled by plain String.replace. The Java
        // version comes from the standard java.version system property.
        button.material(XMaterial.PAPER)
                .name(Animation.wave(INFO_NAME.get(), Colors.GOLD, Colors.YELLOW))
                .lore(INFO_VERSION.get().replace("%value%", plugin.getVersion()),
                        INFO_SERVER.get().replace("%value%", Bukkit.getVersion()),
                        INFO_JAVA.get().replace("%value%", System.getProperty("java.version")),
                        INFO_MYSQL.get().replace("%value%", mySQLState),
                        INFO_SERVER_NAME.get().replace("%value%", ownServerName));
    }
}
