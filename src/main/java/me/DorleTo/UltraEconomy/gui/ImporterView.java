/*
 * Builds a nine-slot inventory menu for one currency, with a back button in slot 1 and one button
 * per available importer from slot 3 onward. Each importer button shows its icon and name, and
 * adds a warning with the user count when that importer's data holds at least 1000 entries.
 * Clicking an importer button runs that importer's import for this plugin and currency, closes the
 * inventory and sends the player a success message. Subclasses decide what the back button does by
 * implementing onBack.
 */
package me.DorleTo.UltraEconomy.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.importer.Importer;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.legacy.Common.BackButton;
import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Animation.wave;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GREEN;
import static me.DorleTo.UltraEconomy.base.visual.Colors.RED;
import static me.DorleTo.UltraEconomy.base.visual.Colors.WHITE;

public abstract class ImporterView extends GUI {

    private final UltraEconomy plugin;
    private final Currency currency;

    public ImporterView(Player p, UltraEconomy plugin, Currency currency) {
        super(p, plugin);

        this.plugin = plugin;
        this.currency = currency;
    }

    /**
     * Runs when the player clicks the back button in slot 1. Subclasses choose which view to
     * return to.
     */
    public abstract void onBack();

    private static final Phrase TITLE = create("ImporterView.title", "Import Data");
    private static final Phrase LORE_CLICK = create("ImporterView.lore.click", "Click to **import**", GRAY, GREEN);
    private static final Phrase TAKE_LONGER_1 = create("ImporterView.lore.takeLonger.1", "Your Import can take", RED);
    private static final Phrase TAKE_LONGER_2 = create("ImporterView.lore.takeLonger.2", "longer than usual", RED);
    private static final Phrase TAKE_LONGER_3 = create("ImporterView.lore.takeLonger.3", "because of your large", RED);
    private static final Phrase TAKE_LONGER_4 = create("ImporterView.lore.takeLonger.4", "**amount of Users** (%amount% Users)", GRAY, RED);
    private static final Phrase SUCCESS = create("ImporterView.success", "Successfully imported balances from **%importer%**", GRAY, GREEN);

    @Override
    protected void construct(Model model) {
        model.setTitle(currency.getName() + " > " + TITLE.get());
        model.setSlots(9);

        model.button(1, button -> BackButton(button, type -> this.onBack()));

        // Importers take consecutive slots starting at 3, so the second importer lands in slot 4,
        // the third in slot 5, and so on.
        int slot = 3;
        for (Importer importer : Importer.getAvailableImporters()) {
            model.button(slot, button -> {
                button.material(importer.getIcon())
                        .name(wave(importer.getName(), GOLD, WHITE))
                        .lore(LORE_CLICK.get());

                // The warning is added only from 1000 entries up. For example, 1500 entries adds
                // four red lines ending in "(1500 Users)", while 999 entries adds none.
                if (importer.getImplementation().readData().size() >= 1000) { //1.000 Users
                    button.item().appendLore(
                            "",
                            TAKE_LONGER_1.get(),
                            TAKE_LONGER_2.get(),
                            TAKE_LONGER_3.get(),
                            TAKE_LONGER_4.get().replace("%amount%", String.valueOf(importer.getImplementation().readData().size())));
                }

                button.action(type -> {
                    // The import runs inside the click handler itself. The inventory is closed and
                    // the message sent only after importData returns.
                    importer.getImplementation().importData(plugin, currency);
                    p.closeInventory();

                    p.sendMessage(plugin.getPrefix() + SUCCESS.get().replace("%importer%", importer.getName()));
                });
            });

            slot++;
        }
    }
}
