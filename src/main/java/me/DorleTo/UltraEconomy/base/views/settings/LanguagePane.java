/*
 * Offers one button that rereads the translation file through Phrase.load, so edits to the texts
 * apply while the server runs. Both success and failure are reported to the clicking player in
 * chat. A failure report carries the exception's message.
 */
package me.DorleTo.UltraEconomy.base.views.settings;

import java.io.IOException;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * Settings pane for the texts: reads the translation file again, so edits made to it apply
 * without a restart.
 */
public class LanguagePane extends SettingsPane {

    private static final Phrase TITLE = Phrase.create("LanguagePane.title", "Language");
    private static final Phrase RELOAD_NAME = Phrase.create("LanguagePane.reload.name", "Reload Texts");
    private static final Phrase RELOAD_CLICK = Phrase.create("LanguagePane.reload.click", "**Click** to read the texts again", Colors.GRAY, Colors.AQUA);
    private static final Phrase RELOAD_FILE = Phrase.create("LanguagePane.reload.file", "File: **%file%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase RELOAD_DESCRIPTION = Phrase.create("LanguagePane.reload.description", "Edit the file to change any text", Colors.GRAY);
    private static final Phrase RELOAD_DONE = Phrase.create("LanguagePane.reload.done", "The texts have been reloaded", Colors.GREEN);
    private static final Phrase RELOAD_FAILED = Phrase.create("LanguagePane.reload.failed", "The file could not be read: %error%", Colors.RED);

    private final SpigotTechPlugin plugin;

    public LanguagePane(Player p, SettingsView view, SpigotTechPlugin plugin) {
        super(p, view);
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return TITLE.get();
    }

    @Override
    public XMaterial getIcon() {
        return XMaterial.BOOK;
    }

    @Override
    public void construct(Model model) {
        model.button(32, this::reloadButton);
    }

    private void reloadButton(Button button) {
        button.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave(RELOAD_NAME.get(), Colors.GOLD, Colors.YELLOW))
                .lore(RELOAD_CLICK.get(), "",
                        RELOAD_FILE.get().replace("%file%", "translations/en.json"),
                        RELOAD_DESCRIPTION.get());

        // Any click type runs the reload.
        button.action(type -> {
            try {
                Phrase.load(plugin.getTranslationFile());
                // RELOAD_DONE is read only after the load has run.
                p.sendMessage(plugin.getPrefix() + RELOAD_DONE.get());
            } catch (IOException | RuntimeException e) {
                // String.valueOf turns a null exception message into the text "null". Without it,
                // String.replace would throw on a null replacement.
                p.sendMessage(plugin.getPrefix() + RELOAD_FAILED.get().replace("%error%", String.valueOf(e.getMessage())));
            }
        });
    }
}
