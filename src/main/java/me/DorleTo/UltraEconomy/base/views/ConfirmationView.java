/*
 * Shows a three-row chest titled with the question, with a confirm button in slot 12 and a cancel
 * button in slot 16. A click on either closes the inventory and then calls choose with the
 * matching answer. The instance's chosen flag lets only the first click through, so a double click
 * cannot call choose twice.
 */
package me.DorleTo.UltraEconomy.base.views;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * Asks a yes/no question (the title). A click on confirm or cancel closes the view and then
 * calls choose once; the caller opens whatever comes next. Closing with Esc calls nothing.
 */
public abstract class ConfirmationView extends GUI {

    private final String question;
    /**
     * False until the first answer and never reset, so this view gives at most one answer.
     */
    private boolean chosen;

    public ConfirmationView(Player p, SpigotTechPlugin plugin, String title) {
        super(p, plugin);
        this.question = title;
    }

    public abstract void choose(boolean confirmed);

    private static final Phrase CONFIRM_NAME = Phrase.create("ConfirmationView.confirm.name", "Confirm", Colors.GREEN);
    private static final Phrase CONFIRM_LORE = Phrase.create("ConfirmationView.confirm.lore", "Click to **confirm**", Colors.GRAY, Colors.GREEN);
    private static final Phrase CANCEL_NAME = Phrase.create("ConfirmationView.cancel.name", "Cancel", Colors.RED);
    private static final Phrase CANCEL_LORE = Phrase.create("ConfirmationView.cancel.lore", "Click to **cancel**", Colors.GRAY, Colors.RED);

    @Override
    protected void construct(Model model) {
        model.setTitle(question);
        // 27 slots is three rows of nine.
        model.setSlots(27);
        model.button(12, button -> answerButton(button, true));
        model.button(16, button -> answerButton(button, false));
    }

    private void answerButton(Button button, boolean confirm) {
        button.material(confirm ? XMaterial.EMERALD_BLOCK : XMaterial.REDSTONE_BLOCK)
                .name(confirm ? CONFIRM_NAME.get() : CANCEL_NAME.get())
                .lore(confirm ? CONFIRM_LORE.get() : CANCEL_LORE.get());

        button.action(type -> {
            if (chosen) return;
            // Set before closing and calling choose, so a click handled while those run returns at
            // the check above.
            chosen = true;
            // Closed before choose, so a view that choose opens is not closed by this call.
            p.closeInventory();
            choose(confirm);
        });
    }
}
