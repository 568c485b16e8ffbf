/*
 * Adds a settings pane to the settings view with two buttons, in slots 22 and 24, that toggle
 * plugin-wide flags. Each button reads its flag from the plugin when it is built. Its first lore
 * line offers the opposite action, and a status line shows the current state in green or red.
 * Clicking a button changes the flag on the plugin. getName and getIcon supply the title and item
 * that represent this pane in the settings view.
 */
package me.DorleTo.UltraEconomy.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsPane;
import me.DorleTo.UltraEconomy.base.views.settings.SettingsView;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.item.XMaterial.PAPER;
import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Animation.wave;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GREEN;
import static me.DorleTo.UltraEconomy.base.visual.Colors.RED;
import static me.DorleTo.UltraEconomy.base.visual.Colors.YELLOW;

public class MiscellaneousPane extends SettingsPane {

    private static final Phrase TITLE = create("miscellaneousPane.title", "Miscellaneous");
    private static final Phrase PREFIX_TITLE = create("miscellaneousPane.prefix.title", "Formatted Currency");
    private static final Phrase FORMATTED_PLACEHOLDER_ENABLE  = create("miscellaneousPane.formatted.placeholder.enable", "Click to **enable** Formatted Placeholder", GRAY, YELLOW);
    private static final Phrase FORMATTED_PLACEHOLDER_DISABLE  = create("miscellaneousPane.formatted.placeholder.disable", "Click to **disable** Formatted Placeholder", GRAY, YELLOW);
    private static final Phrase FORMATTED_PLACEHOLDER_DESCRIPTION = create("miscellaneousPane.formatted.placeholder.description", "When activated all Placeholders will be formatted", GRAY);
    /**
     * Both buttons share this line, and %status% is replaced with a green "Enabled" or a red
     * "Disabled".
     */
    private static final Phrase STATUS = create("miscellaneousPane.status", "Status: %status%", GRAY);
    private static final Phrase SEND_ACTION_BAR_NOTICES_NAME = create("miscellaneousPane.sendActionBarNotices.name", "Action Bar Notices");
    private static final Phrase SEND_ACTION_BAR_NOTICES_ENABLE = create("miscellaneousPane.sendActionBarNotices.enable", "Click to **enable** Action Bar Notices", GRAY, YELLOW);
    private static final Phrase SEND_ACTION_BAR_NOTICES_DISABLE = create("miscellaneousPane.sendActionBarNotices.disable", "Click to **disable** Action Bar Notices", GRAY, YELLOW);
    private static final Phrase SEND_ACTION_BAR_NOTICES_DESCRIPTION = create("miscellaneousPane.sendActionBarNotices.description", "When disabled, Action Bar Notices won't shop up", GRAY);
    private static final Phrase SEND_ACTION_BAR_NOTICES_DESCRIPTION2 = create("miscellaneousPane.sendActionBarNotices.description2", "anymore on Player interactions", GRAY);

    /**
     * The plugin comes from its static instance, because the constructor is not given one.
     */
    private final UltraEconomy plugin;

    public MiscellaneousPane(Player p, SettingsView settingsView) {
        super(p, settingsView);

        this.plugin = UltraEconomy.getInstance();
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
        // Each button is filled in by a method reference, so its look is worked out from the
        // plugin state at the time the pane is built.
        model.button(22, this::formattedPlaceholderButton);
        model.button(24, this::sendActionBarMessagesButton);
    }

    private void sendActionBarMessagesButton(Button button) {
        // The flag is read once, when the button is built. The lore and status shown describe the
        // state at that moment.
        boolean sendingActionBarNotices = plugin.isSendingActionBarNotices();

        button.material(PAPER)
                .name(wave(SEND_ACTION_BAR_NOTICES_NAME.get(), GOLD, YELLOW))
                .lore(sendingActionBarNotices ? SEND_ACTION_BAR_NOTICES_DISABLE.get() : SEND_ACTION_BAR_NOTICES_ENABLE.get())
                .appendLore("")
                .appendLore(STATUS.get().replace("%status%", sendingActionBarNotices ? GREEN + "Enabled" : RED + "Disabled"))
                .appendLore("")
                .appendLore(SEND_ACTION_BAR_NOTICES_DESCRIPTION.get(), SEND_ACTION_BAR_NOTICES_DESCRIPTION2.get());

        // The click calls the plugin's toggle directly, so the new value comes from the plugin's
        // state at click time, not from the value captured above.
        button.action(type -> plugin.toggleSendingActionBarNotices());
    }

    private void formattedPlaceholderButton(Button button) {
        // The flag is captured once here. Both the lore and the click handler below use this
        // captured value.
        boolean getformattedPlaceholder = plugin.getformattedPlaceholder();

        button.material(PAPER)
                .name(wave(PREFIX_TITLE.get(), GOLD, YELLOW))
                .lore(getformattedPlaceholder ? FORMATTED_PLACEHOLDER_DISABLE.get() : FORMATTED_PLACEHOLDER_ENABLE.get())
                .appendLore("")
                .appendLore(STATUS.get().replace("%status%", getformattedPlaceholder ? GREEN + "Enabled" : RED + "Disabled"))
                .appendLore("")
                .appendLore(FORMATTED_PLACEHOLDER_DESCRIPTION.get());

        // The click sets the setting to the opposite of the value captured when the button was
        // built. The captured value does not change between the two checks, so exactly one of them
        // runs. For example, a captured true leads to setFormattedPlaceholder(false).
        button.action(type -> {
            if(!getformattedPlaceholder) plugin.setformattedPlaceholder(true);
            if(getformattedPlaceholder) plugin.setformattedPlaceholder(false);
        });
    }
}
