/*
 * Builds the "Miscellaneous" page of the settings view, with three buttons that read and change
 * plugin-wide settings: the separator style for currency amounts, whether placeholders are
 * formatted, and whether action bar notices are sent. construct places each button in a slot of
 * the model and passes it a builder method. Each builder reads its setting once, draws the icon,
 * name and lore from that value, and attaches a click action that changes the setting on the
 * plugin. All texts are static Phrase constants created once per class, each under its own
 * translation key with a default English text.
 */
package me.DorleTo.UltraEconomy.gui.settings;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsPane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

public class MiscellaneousPane extends SettingsPane {

    private static final Phrase TITLE = Phrase.create("miscellaneousPane.title", "Miscellaneous");

    private static final Phrase PREFIX_TITLE = Phrase.create("miscellaneousPane.prefix.title","Formatted Currency");

    /**
     * Only one of each enable/disable pair is shown. It is picked from the current state, so the
     * lore names the action a click will perform.
     */
    private static final Phrase FORMATTED_PLACEHOLDER_ENABLE = Phrase.create("miscellaneousPane.formatted.placeholder.enable", "Click to **enable** Formatted Placeholder", Colors.GRAY, Colors.YELLOW);
    private static final Phrase FORMATTED_PLACEHOLDER_DISABLE = Phrase.create("miscellaneousPane.formatted.placeholder.disable", "Click to **disable** Formatted Placeholder", Colors.GRAY, Colors.YELLOW);
    private static final Phrase FORMATTED_PLACEHOLDER_DESCRIPTION = Phrase.create("miscellaneousPane.formatted.placeholder.description", "When activated all Placeholders will be formatted", Colors.GRAY);

    /**
     * Both toggle buttons share this phrase and replace its %status% token with a green Enabled or
     * a red Disabled.
     */
    private static final Phrase STATUS = Phrase.create("miscellaneousPane.status", "Status: %status%", Colors.GRAY);
    private static final Phrase SEND_ACTION_BAR_NOTICES_NAME = Phrase.create("miscellaneousPane.sendActionBarNotices.name", "Action Bar Notices");
    private static final Phrase SEND_ACTION_BAR_NOTICES_ENABLE = Phrase.create("miscellaneousPane.sendActionBarNotices.enable", "Click to **enable** Action Bar Notices", Colors.GRAY, Colors.YELLOW);
    private static final Phrase SEND_ACTION_BAR_NOTICES_DISABLE = Phrase.create("miscellaneousPane.sendActionBarNotices.disable", "Click to **disable** Action Bar Notices", Colors.GRAY, Colors.YELLOW);
    private static final Phrase SEND_ACTION_BAR_NOTICES_DESCRIPTION = Phrase.create("miscellaneousPane.sendActionBarNotices.description", "When disabled, Action Bar Notices won't shop up", Colors.GRAY);
    private static final Phrase SEND_ACTION_BAR_NOTICES_DESCRIPTION2 = Phrase.create("miscellaneousPane.sendActionBarNotices.description2", "anymore on Player interactions", Colors.GRAY);

    private static final Phrase CURRENCY_SPLITTER_FORMAT_NAME = Phrase.create("miscellaneousPane.currencySplitterFormat.name", "Currency Format Splitter");
    /**
     * Both format options are listed. The active one gets a colored arrow in front and the other a
     * single space.
     */
    private static final Phrase CURRENCY_SPLITTER_FORMAT_COMMA_USAGE = Phrase.create("miscellaneousPane.currencySplitterFormat.commaUsage", "**###,###,###.##** (comma usage)", Colors.WHITE, Colors.GRAY);
    private static final Phrase CURRENCY_SPLITTER_FORMAT_DOT_USAGE = Phrase.create("miscellaneousPane.currencySplitterFormat.dotUsage", "**###.###.###,##** (dot usage)", Colors.WHITE, Colors.GRAY);
    private static final Phrase CURRENCY_SPLITTER_FORMAT_CLICK = Phrase.create("miscellaneousPane.currencySplitterFormat.click", "**Click** to **switch** splitter", Colors.GRAY, Colors.AQUA, Colors.GREEN
    );
    private static final Phrase CURRENCY_SPLITTER_FORMAT_DESCRIPTION = Phrase.create("miscellaneousPane.currencySplitterFormat.description", "Decide which splitter should be used", Colors.GRAY);
    private static final Phrase CURRENCY_SPLITTER_FORMAT_DESCRIPTION2 = Phrase.create("miscellaneousPane.currencySplitterFormat.description2", "to format and display balance", Colors.GRAY);
    private static final Phrase CURRENCY_SPLITTER_FORMAT_DESCRIPTION3 = Phrase.create("miscellaneousPane.currencySplitterFormat.description3", "(dot usage is used e.g in European)", Colors.GRAY);

    /**
     * The plugin instance is taken when the pane is created, and every setting read or written
     * here goes through it.
     */
    private final UltraEconomy plugin = UltraEconomy.getInstance();

    public MiscellaneousPane(Player player, SettingsView view) {
        super(player, view);
    }

    @Override
    public String getName() {
        return TITLE.get();
    }

    @Override
    public XMaterial getIcon() {
        return XMaterial.BOWL;
    }

    @Override
    public void construct(Model model) {
        // Registers a builder for each of the three slots. Each builder reads its setting when the
        // model invokes it, not here.
        model.button(21, this::currencySplitterFormatButton);
        model.button(25, this::formattedPlaceholderButton);
        model.button(32, this::sendActionBarMessagesButton);
    }

    private void currencySplitterFormatButton(Button button) {
        // The flag is captured once per build. The click action below writes the inverse of this
        // captured value, so a click always sets the style opposite to the one the button
        // displayed.
        boolean usingCommaToFormat = plugin.getLocalRegistry().isUsingCommaToFormat();

        // The lore holds the click hint, a spacer, both format lines with the active one marked,
        // another spacer and three description lines.
        button
                .material(XMaterial.EMERALD)
                .name(Animation.wave(CURRENCY_SPLITTER_FORMAT_NAME.get(), Colors.GOLD, Colors.YELLOW))
                .lore(CURRENCY_SPLITTER_FORMAT_CLICK.get(), "",
                        (usingCommaToFormat ? "§a>" : " ") + CURRENCY_SPLITTER_FORMAT_COMMA_USAGE.get(),
                        (!usingCommaToFormat ? "§a>" : " ") + CURRENCY_SPLITTER_FORMAT_DOT_USAGE.get(),
                        "",
                        CURRENCY_SPLITTER_FORMAT_DESCRIPTION.get(),
                        CURRENCY_SPLITTER_FORMAT_DESCRIPTION2.get(),
                        CURRENCY_SPLITTER_FORMAT_DESCRIPTION3.get()
                );

        button.action(type -> plugin.getLocalRegistry().setUsingCommaToFormat(!usingCommaToFormat));
    }

    private void sendActionBarMessagesButton(Button button) {
        // This captured value only drives the lore. The click action calls the plugin's toggle
        // instead of writing the inverse of the value.
        boolean sendingActionBarNotices = plugin.isSendingActionBarNotices();

        // The lore is built in steps: the enable/disable prompt, a spacer, the status line, a
        // spacer, then the two description lines.
        button.material(XMaterial.PAPER)
                .name(Animation.wave(SEND_ACTION_BAR_NOTICES_NAME.get(), Colors.GOLD, Colors.YELLOW))
                .lore(sendingActionBarNotices ? SEND_ACTION_BAR_NOTICES_DISABLE.get() : SEND_ACTION_BAR_NOTICES_ENABLE.get())
                .appendLore("")
                .appendLore(STATUS.get().replace("%status%", sendingActionBarNotices ? Colors.GREEN + "Enabled" : Colors.RED + "Disabled"))
                .appendLore("")
                .appendLore(SEND_ACTION_BAR_NOTICES_DESCRIPTION.get()
                ,SEND_ACTION_BAR_NOTICES_DESCRIPTION2.get());

        button.action(type -> plugin.toggleSendingActionBarNotices());
    }

    private void formattedPlaceholderButton(Button button) {
        // The captured state drives both the lore and the click action below.
        boolean formattedPlaceholder = plugin.getformattedPlaceholder();

        button.material(XMaterial.PAPER)
                .name(Animation.wave(PREFIX_TITLE.get(), Colors.GOLD, Colors.YELLOW))
                .lore(formattedPlaceholder ? FORMATTED_PLACEHOLDER_DISABLE.get() : FORMATTED_PLACEHOLDER_ENABLE.get())
                .appendLore("")
                .appendLore(STATUS.get().replace("%status%", formattedPlaceholder ? Colors.GREEN + "Enabled" : Colors.RED + "Disabled"))
                .appendLore("")
                .appendLore(FORMATTED_PLACEHOLDER_DESCRIPTION.get());

        // formattedPlaceholder cannot change inside the lambda, so exactly one branch runs. A
        // button shown as enabled (true) sets the flag to false, and one shown as disabled sets it
        // to true. PlaceholderAPIHook reads this flag on every request, so the change applies to
        // the next placeholder resolved.
        button.action(type -> {
            if (!formattedPlaceholder){
                plugin.setformattedPlaceholder(true);
            }
            if (formattedPlaceholder) {
                plugin.setformattedPlaceholder(false);
            }
        });
    }
}
