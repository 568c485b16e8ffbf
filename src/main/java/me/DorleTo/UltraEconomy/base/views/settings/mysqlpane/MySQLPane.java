/*
 * Lays out seven buttons: host, port, database, user, a storage on/off toggle, password and the
 * own server name. Each construct makes a fresh MySQLManager from the plug-in and keeps it in the
 * mySQL field. valueButton and enabledButton change that instance and save it at once. Typed
 * values arrive through a chat UserInput and go to a setter function that answers whether it
 * accepted them. An accepted value is saved, confirmed in chat and followed by a reopen of the
 * view. Host, database and user must be non-blank, the port must be 1 to 65535, and password and
 * server name can also be cleared with a right click.
 */
package me.DorleTo.UltraEconomy.base.views.settings.mysqlpane;

import java.util.function.Consumer;
import java.util.function.Function;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.storage.MySQLManager;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsPane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * Settings pane for the MySQL connection and this server's own name in the network. Changes are
 * saved at once and take effect at the next enable.
 */
public class MySQLPane extends SettingsPane {

    private static final Phrase TITLE = Phrase.create("MySQLPane.title", "MySQL");
    private static final Phrase HOST = Phrase.create("MySQLPane.host", "Host");
    private static final Phrase PORT = Phrase.create("MySQLPane.port", "Port");
    private static final Phrase DATABASE = Phrase.create("MySQLPane.database", "Database");
    private static final Phrase USER = Phrase.create("MySQLPane.user", "User");
    private static final Phrase PASSWORD = Phrase.create("MySQLPane.password", "Password");
    private static final Phrase SERVER_NAME = Phrase.create("MySQLPane.serverName", "Own Server Name");
    private static final Phrase SERVER_NAME_DESCRIPTION = Phrase.create("MySQLPane.serverName.description", "The name the proxy knows this server by", Colors.GRAY);
    private static final Phrase STORAGE = Phrase.create("MySQLPane.storage", "MySQL Storage");

    private static final Phrase CURRENT = Phrase.create("MySQLPane.current", "Current: **%value%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase EMPTY = Phrase.create("MySQLPane.empty", "(empty)", Colors.RED);
    private static final Phrase CLICK_CHANGE = Phrase.create("MySQLPane.click.change", "**Left Click** to change", Colors.GRAY, Colors.AQUA);
    private static final Phrase CLICK_CLEAR = Phrase.create("MySQLPane.click.clear", "**Right Click** to clear", Colors.GRAY, Colors.AQUA);
    private static final Phrase CLICK_ENABLE = Phrase.create("MySQLPane.click.enable", "**Click** to **enable**", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase CLICK_DISABLE = Phrase.create("MySQLPane.click.disable", "**Click** to **disable**", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase STATUS_ENABLED = Phrase.create("MySQLPane.status.enabled", "Status: **Enabled**", Colors.GRAY, Colors.GREEN);
    private static final Phrase STATUS_DISABLED = Phrase.create("MySQLPane.status.disabled", "Status: **Disabled**", Colors.GRAY, Colors.RED);
    private static final Phrase NEXT_ENABLE = Phrase.create("MySQLPane.nextEnable", "Takes effect at the next restart", Colors.YELLOW);

    private static final Phrase INPUT_SUBTITLE = Phrase.create("MySQLPane.input.subtitle", "Type the new value in the chat", Colors.GRAY);
    private static final Phrase INPUT_INVALID = Phrase.create("MySQLPane.input.invalid", "This is not a valid value", Colors.RED);
    private static final Phrase SAVED = Phrase.create("MySQLPane.saved", "Saved", Colors.GREEN);

    private final SpigotTechPlugin plugin;
    /**
     * Replaced on every construct. The save calls in valueButton and enabledButton read this field
     * when the click is handled.
     */
    private MySQLManager mySQL;

    public MySQLPane(Player p, SettingsView view, SpigotTechPlugin plugin) {
        super(p, view);
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return TITLE.get();
    }

    @Override
    public XMaterial getIcon() {
        return XMaterial.ENDER_CHEST;
    }

    @Override
    public void construct(Model model) {
        // The saved settings, edited through an own instance: the plug-in's keeps those it was enabled with.
        mySQL = new MySQLManager(plugin);

        // The shown value is read when the button is built. notEmpty rejects a blank host and
        // stores it trimmed.
        model.button(21, b -> valueButton(b, XMaterial.COMPASS, HOST, mySQL.getHost(), false, notEmpty(mySQL::setHost)));
        model.button(23, b -> valueButton(b, XMaterial.STONE_BUTTON, PORT, String.valueOf(mySQL.getPort()), false, text -> {
            int port;
            try {
                // The text is trimmed before parsing, so " 3306 " is stored as 3306. Non-numeric
                // text such as "abc", and numbers beyond the int range, make the setter return
                // false.
                port = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                return false;
            }
            // Only the valid TCP port range is accepted. For example, "0" or "70000" are refused,
            // and the dialog then shows INPUT_INVALID.
            if (port < 1 || port > 65535) return false;
            mySQL.setPort(port);
            return true;
        }));
        model.button(25, b -> valueButton(b, XMaterial.CHEST, DATABASE, mySQL.getDatabase(), false, notEmpty(mySQL::setDatabase)));
        model.button(30, b -> valueButton(b, XMaterial.PLAYER_HEAD, USER, mySQL.getUser(), false, notEmpty(mySQL::setUser)));
        model.button(32, this::enabledButton);
        // The password itself never reaches the lore. A set password shows as six asterisks, and
        // an unset one shows as the red empty marker. The typed text is stored untrimmed, so
        // spaces count.
        model.button(34, b -> valueButton(b, XMaterial.TRIPWIRE_HOOK, PASSWORD, mySQL.getPassword().isEmpty() ? "" : "******", true, text -> {
            mySQL.setPassword(text);
            return true;
        }));
        model.button(41, b -> {
            valueButton(b, XMaterial.NAME_TAG, SERVER_NAME, mySQL.getOwnServerName(), true, text -> {
                // The name is trimmed but may end up empty, which clears it, just like a right
                // click. An empty name shows as not set in the debugger pane.
                mySQL.setOwnServerName(text.trim());
                return true;
            });
            // This is appended after everything valueButton added, so the description comes last,
            // below the next-enable notice.
            b.item().appendLore("", SERVER_NAME_DESCRIPTION.get());
        });
    }

    /**
     * A setter for a value that may not be blank; it gets the typed text trimmed.
     */
    private static Function<String, Boolean> notEmpty(Consumer<String> setter) {
        // For example, "  db1 " stores "db1", while "   " returns false without calling the
        // setter.
        return text -> {
            if (text.trim().isEmpty()) return false;
            setter.accept(text.trim());
            return true;
        };
    }

    private void enabledButton(Button button) {
        // The state is read when the button is drawn.
        boolean enabled = mySQL.isEnabled();
        button.material(enabled ? XMaterial.EMERALD_BLOCK : XMaterial.REDSTONE_BLOCK)
                .name(Animation.wave(STORAGE.get(), Colors.GOLD, Colors.YELLOW))
                .lore(enabled ? CLICK_DISABLE.get() : CLICK_ENABLE.get(), "",
                        enabled ? STATUS_ENABLED.get() : STATUS_DISABLED.get(), "",
                        NEXT_ENABLE.get());
        button.action(type -> {
            // The new value is the opposite of the state read at drawing time, not a fresh read
            // from the instance.
            mySQL.setEnabled(!enabled);
            // The toggle is saved at once, without a dialog, and the view is not reopened here.
            mySQL.save();
            p.sendMessage(plugin.getPrefix() + SAVED.get() + " " + NEXT_ENABLE.get());
        });
    }

    /**
     * A setting typed in the chat. The setter gets the typed text and answers whether it took it;
     * clearable settings are set to "" with a right click.
     */
    private void valueButton(Button button, XMaterial material, Phrase name, String shown, boolean clearable, Function<String, Boolean> setter) {
        button.material(material)
                .name(Animation.wave(name.get(), Colors.GOLD, Colors.YELLOW))
                .lore(CLICK_CHANGE.get());
        // Only clearable settings get the right-click hint.
        if (clearable) button.item().appendLore(CLICK_CLEAR.get());
        // An empty shown value is replaced by the red empty marker. For the password, the caller
        // has already masked the value.
        button.item().appendLore("", CURRENT.get().replace("%value%", shown.isEmpty() ? EMPTY.get() : shown));
        button.item().appendLore("", NEXT_ENABLE.get());
        // Built once per drawing, so both the clear and the input confirmations use the texts as
        // they were at that time.
        String saved = SAVED.get() + " " + NEXT_ENABLE.get();

        button.action(type -> {
            // Clearing passes "" through the same setter. Both clearable setters always return
            // true, so their result is not checked.
            if (type == ActionType.RIGHT && clearable) {
                setter.apply("");
                mySQL.save();
                p.sendMessage(plugin.getPrefix() + saved);
                return;
            }
            // Right clicks on non-clearable settings, and any other click types, do nothing.
            if (type != ActionType.LEFT) return;

            new UserInput(p, plugin, Colors.GOLD + name.get(), INPUT_SUBTITLE.get()) {
                @Override
                public boolean onResult(String input) {
                    // A refused value is neither saved nor confirmed. The false result goes back
                    // to UserInput.
                    if (!setter.apply(input)) {
                        p.sendMessage(plugin.getPrefix() + INPUT_INVALID.get());
                        return false;
                    }
                    // Saved only after the setter accepted the value, so the instance holds the
                    // new value when it is written.
                    mySQL.save();
                    p.sendMessage(plugin.getPrefix() + saved);
                    view.reopen();
                    return true;
                }

                @Override
                public void onClose(Player player) {
                    // Closing the dialog also returns the player to the settings view.
                    view.reopen();
                }
            };
        });
    }
}
