package me.DorleTo.UltraEconomy.base.legacy;

import java.util.function.Consumer;

import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

/**
 * Buttons shared by many views.
 */
public class Common {

    private static final Phrase BACK_NAME = Phrase.create("common.backButton.name", "Back", Colors.RED);
    private static final Phrase BACK_LORE = Phrase.create("common.backButton.lore", "Click to go back", Colors.GRAY);

    /**
     * Makes the button the standard back button; the action runs on any click.
     */
    public static void BackButton(Button button, Consumer<ActionType> action) {
        button.material(XMaterial.OAK_DOOR)
                .name(BACK_NAME.get())
                .lore(BACK_LORE.get());
        button.action(action);
    }
}
