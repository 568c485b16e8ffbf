/*
 * Edits a duration held as a non-negative count of seconds. Five unit buttons change it by their
 * unit with plain or shift clicks, and reset sets it to 0. construct reads the current value for
 * the title and the confirm lore. The confirm button gets a click action only when the value is
 * non-zero or zero is allowed; actions change the field alone, so title and lore show a new value
 * only when construct runs again.
 */
package me.DorleTo.UltraEconomy.base.views;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.entity.Player;

/**
 * Picks a duration in seconds. The title is the prefix plus the duration (or the no-time text at
 * 0). Unit buttons add and remove time; confirm hands the value to onResult; back (onBack) closes
 * the view unless overridden.
 */
public abstract class TimePickerView extends GUI {

    /**
     * Seconds per unit, smallest first; the index is shared with UNIT_LETTERS and UNIT_NAMES and
     * sets the button slot, 12 + index.
     */
    private static final long[] UNIT_SECONDS = {1, 60, 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60};
    private static final String[] UNIT_LETTERS = {"s", "m", "h", "d", "w"};

    private final String titlePrefix;
    private final String noTimeText;
    private final boolean zeroAllowed;
    /**
     * Kept at 0 or above by the constructor and by each button action.
     */
    private long seconds;

    public TimePickerView(Player p, SpigotTechPlugin plugin, String titlePrefix, String noTimeText, boolean allowZero, long initial) {
        super(p, plugin);
        this.titlePrefix = titlePrefix;
        this.noTimeText = noTimeText;
        this.zeroAllowed = allowZero;
        // A negative initial value starts at 0.
        this.seconds = Math.max(0, initial);
    }

    /**
     * The chosen duration in seconds.
     */
    public abstract void onResult(long value);

    /**
     * Default back action; a subclass can override it, for example to open a previous view.
     */
    public void onBack() {
        p.closeInventory();
    }

    private static final Phrase[] UNIT_NAMES = {
            Phrase.create("TimePickerView.unit.seconds", "Seconds", Colors.YELLOW),
            Phrase.create("TimePickerView.unit.minutes", "Minutes", Colors.YELLOW),
            Phrase.create("TimePickerView.unit.hours", "Hours", Colors.YELLOW),
            Phrase.create("TimePickerView.unit.days", "Days", Colors.YELLOW),
            Phrase.create("TimePickerView.unit.weeks", "Weeks", Colors.YELLOW)
    };
    private static final Phrase UNIT_LEFT = Phrase.create("TimePickerView.unit.lore.left", "**Left Click** to add **1**", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase UNIT_RIGHT = Phrase.create("TimePickerView.unit.lore.right", "**Right Click** to remove **1**", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase UNIT_SHIFT_LEFT = Phrase.create("TimePickerView.unit.lore.shiftLeft", "**Shift + Left Click** to add **10**", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase UNIT_SHIFT_RIGHT = Phrase.create("TimePickerView.unit.lore.shiftRight", "**Shift + Right Click** to remove **10**", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase CONFIRM_NAME = Phrase.create("TimePickerView.confirm.name", "Confirm", Colors.GREEN);
    private static final Phrase CONFIRM_LORE = Phrase.create("TimePickerView.confirm.lore", "Time: **%time%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase CONFIRM_NOT_ZERO = Phrase.create("TimePickerView.confirm.notZero", "Pick a time first", Colors.RED);
    private static final Phrase RESET_NAME = Phrase.create("TimePickerView.reset.name", "Reset", Colors.RED);
    private static final Phrase RESET_LORE = Phrase.create("TimePickerView.reset.lore", "Click to set the time to **0**", Colors.GRAY, Colors.WHITE);

    @Override
    protected void construct(Model model) {
        model.setTitle(titlePrefix + timeText());
        // 36 slots is four rows of nine.
        model.setSlots(36);

        for (int i = 0; i < UNIT_SECONDS.length; i++) {
            // An effectively final copy of i for the lambda, so each button keeps its own unit.
            int unit = i;
            model.button(12 + i, button -> unitButton(button, unit));
        }

        model.button(29, button -> Common.BackButton(button, type -> onBack()));
        model.button(31, this::resetButton);
        model.button(33, this::confirmButton);
    }

    private String timeText() {
        // At 0 the no-time text is shown instead of an empty string.
        if (seconds == 0) return noTimeText;
        StringBuilder sb = new StringBuilder();
        long rest = seconds;
        // Greedy from weeks down: 90061 s gives 0 w, then 1 d (86400) leaving 3661, 1 h leaving
        // 61, 1 m leaving 1, so "1d 1h 1m 1s".
        for (int i = UNIT_SECONDS.length - 1; i >= 0; i--) {
            long amount = rest / UNIT_SECONDS[i];
            rest %= UNIT_SECONDS[i];
            // Units with a count of 0 are skipped, and a space goes only between parts.
            if (amount > 0) sb.append(sb.length() > 0 ? " " : "").append(amount).append(UNIT_LETTERS[i]);
        }
        return sb.toString();
    }

    private void unitButton(Button button, int unit) {
        button.material(XMaterial.CLOCK)
                .name(UNIT_NAMES[unit].get())
                .lore(UNIT_LEFT.get(), UNIT_RIGHT.get(), UNIT_SHIFT_LEFT.get(), UNIT_SHIFT_RIGHT.get());

        button.action(type -> {
            long step = UNIT_SECONDS[unit];
            // Click types other than these four leave the value unchanged.
            if (type == ActionType.LEFT) seconds += step;
            if (type == ActionType.RIGHT) seconds -= step;
            // Shift clicks move by ten units; shift-left on Days adds 864000 s.
            if (type == ActionType.SHIFT_LEFT) seconds += 10 * step;
            if (type == ActionType.SHIFT_RIGHT) seconds -= 10 * step;
            // Going below zero clamps: 30 s and a right click on Minutes gives -30, then 0.
            seconds = Math.max(0, seconds);
        });
    }

    private void resetButton(Button button) {
        button.material(XMaterial.REDSTONE_BLOCK)
                .name(RESET_NAME.get())
                .lore(RESET_LORE.get());
        button.action(type -> seconds = 0);
    }

    private void confirmButton(Button button) {
        button.material(XMaterial.EMERALD_BLOCK)
                .name(CONFIRM_NAME.get())
                .lore(CONFIRM_LORE.get().replace("%time%", timeText()));
        // Without an action the button does nothing on click, so onResult never receives 0 unless
        // zero is allowed.
        if (seconds == 0 && !zeroAllowed) {
            button.item().appendLore(CONFIRM_NOT_ZERO.get());
            return;
        }
        // The lambda reads seconds at click time, not at construction.
        button.action(type -> onResult(seconds));
    }
}
