/*
 * Adds one button to the settings view's pane area that lets a player retype the chat prefix. A
 * click opens a chat UserInput dialog. A non-blank answer is passed to the plug-in's
 * setPrefixText, confirmed in chat, and the settings view is reopened so the button shows the new
 * prefix. A blank answer returns false without touching the prefix. Closing the dialog also
 * reopens the view.
 */
package me.DorleTo.UltraEconomy.base.views.settings;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * Settings pane for the chat prefix put in front of the plug-in's messages.
 */
public class CustomisationPane extends SettingsPane {

    private static final Phrase TITLE = Phrase.create("CustomisationPane.title", "Customisation");
    private static final Phrase PREFIX_NAME = Phrase.create("CustomisationPane.prefix.name", "Prefix");
    private static final Phrase PREFIX_CURRENT = Phrase.create("CustomisationPane.prefix.current", "Current: ", Colors.GRAY);
    private static final Phrase PREFIX_CLICK = Phrase.create("CustomisationPane.prefix.click", "**Click** to change the prefix", Colors.GRAY, Colors.AQUA);
    private static final Phrase PREFIX_DESCRIPTION = Phrase.create("CustomisationPane.prefix.description", "Shown in front of every message", Colors.GRAY);
    private static final Phrase INPUT_TITLE = Phrase.create("CustomisationPane.input.title", "New Prefix", Colors.GOLD);
    private static final Phrase INPUT_SUBTITLE = Phrase.create("CustomisationPane.input.subtitle", "Type it in the chat", Colors.GRAY);
    private static final Phrase INPUT_ACTION_BAR = Phrase.create("CustomisationPane.input.actionBar", "Colours with **&**, e.g. **&6&lShop &8»**", Colors.GRAY, Colors.YELLOW, Colors.WHITE);
    private static final Phrase INPUT_EMPTY = Phrase.create("CustomisationPane.input.empty", "The prefix cannot be empty", Colors.RED);
    private static final Phrase INPUT_DONE = Phrase.create("CustomisationPane.input.done", "The prefix has been changed", Colors.GREEN);

    private final SpigotTechPlugin plugin;

    public CustomisationPane(Player p, SettingsView view, SpigotTechPlugin plugin) {
        super(p, view);
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return TITLE.get();
    }

    @Override
    public XMaterial getIcon() {
        return XMaterial.NAME_TAG;
    }

    @Override
    public void construct(Model model) {
        // Slot 32 lies in the pane area the settings view leaves to its panes. The debugger,
        // language and MySQL panes put a button there as well.
        model.button(32, this::prefixButton);
    }

    private void prefixButton(Button button) {
        button.material(XMaterial.NAME_TAG)
                .name(Animation.wave(PREFIX_NAME.get(), Colors.GOLD, Colors.YELLOW))
                .lore(PREFIX_CLICK.get(), "", PREFIX_CURRENT.get() + plugin.getPrefix() + "Text", "", PREFIX_DESCRIPTION.get());

        // The click type is ignored, so any click opens the dialog. The UserInput is only
        // constructed here and not kept.
        button.action(type -> new UserInput(p, plugin, INPUT_TITLE.get(), INPUT_SUBTITLE.get(), INPUT_ACTION_BAR.get()) {
            @Override
            public boolean onResult(String input) {
                // Only the blank check uses the trimmed text. The stored prefix is the untrimmed
                // input, so a trailing space, as in "&6Shop » ", stays part of the prefix and
                // separates it from the message.
                if (input.trim().isEmpty()) {
                    // The error is sent with the unchanged prefix, because nothing was set.
                    p.sendMessage(plugin.getPrefix() + INPUT_EMPTY.get());
                    return false;
                }
                plugin.setPrefixText(input);
                p.sendMessage(plugin.getPrefix() + INPUT_DONE.get());
                // Reopening rebuilds the lore, so the current-prefix line shows what was just
                // typed.
                view.reopen();
                return true;
            }

            @Override
            public void onClose(Player player) {
                view.reopen();
            }
        });
    }
}
