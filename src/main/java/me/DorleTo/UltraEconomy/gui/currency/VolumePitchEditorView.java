/*
 * A six-row menu in which a player tunes the volume and pitch of one sound and then hands the
 * chosen pair to a subclass. The values passed to the constructor stay fixed as a baseline, while
 * a second pair of fields starts equal to them and is changed by the step buttons and by typed
 * input. The two centre buttons show that baseline and the difference from it, play the sound at
 * either pair, and call onConfirm with the edited pair when Q is pressed. Subclasses decide what
 * confirming and going back do.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.text.DecimalFormat;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Abstract, so every use supplies onConfirm and onBack, which are the only ways a result leaves
 * this view.
 */
public abstract class VolumePitchEditorView extends GUI {

    private UltraEconomy plugin;
    private Player p;
    private Sound sound;
    /**
     * The current values never change after construction; only the selected values are edited, so
     * the difference between them is what the lore reports.
     */
    private float currentVolume, selectedVolume;
    private float currentPitch, selectedPitch;
    /**
     * The "#.#" pattern keeps at most one fraction digit and drops a trailing zero, so 1.0f shows
     * as "1" and three 0.1f steps from 0 show as "0.3" despite float error.
     */
    private final DecimalFormat decimalFormat;

    public VolumePitchEditorView(Player p, UltraEconomy plugin, Sound sound, float currentVolume, float currentPitch) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.sound = sound;
        this.currentPitch = currentPitch;
        this.currentVolume = currentVolume;
        // Selected values start equal to the current ones, so the lore shows a change of 0 and
        // pressing Q before any edit confirms the original pair.
        this.selectedPitch = currentPitch;
        this.selectedVolume = currentVolume;
        decimalFormat = new DecimalFormat("#.#");
    }

    /**
     * Called from the Q branch of either centre button, always with both selected values,
     * whichever button had focus.
     */
    public abstract void onConfirm(float volume, float pitch);

    /**
     * Wired only to the back button in slot 50.
     */
    public abstract void onBack();

    private static final Phrase GUI_TITLE = Phrase.create("VolumePitchEditorView.title", "Volume & Pitch Editor");
    private static final Phrase VALID_NUMBER_REQUIRED = Phrase.create("VolumePitchEditorView.validNumberRequired", "Please enter a valid number", Colors.GRAY);
    /**
     * Shared by the pitch and volume prompts; the sample values include negatives, and typed input
     * is not range-checked here.
     */
    private static final Phrase TYPE_IN_EXAMPLE = Phrase.create("VolumePitchEditorView.volumeButton.typeInExample", "Ex: **0.5, 1.5, -2.0, -0.1**", Colors.GRAY, Colors.YELLOW);

    @Override
    protected void construct(Model model) {
        model.setTitle(GUI_TITLE.get());
        // 9*6 gives 54 slots in six rows of nine; adding 9 to a slot moves it down one row.
        model.setSlots(9*6);

        // Each column is laid out as increase on top, value in the middle (12+9=21), and decrease
        // below (21+9=30); pitch uses column 12/21/30 and volume uses 16/25/34.
        model.button(12, this::PitchUpButton);
        model.button(16, this::VolumeUpButton);

        model.button(21, this::PitchButton);
        model.button(25, this::VolumeButton);

        model.button(30, this::PitchDownButton);
        model.button(34, this::VolumeDownButton);

        // The back action ignores the click type and always delegates to the subclass.
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase PITCH_BUTTON_NAME = Phrase.create("VolumePitchEditorView.pitchButton.name", "Pitch");
    private static final Phrase PITCH_BUTTON_LORE_LEFT_CLICK = Phrase.create("VolumePitchEditorView.pitchButton.loreLeftClick", "**Left Click** to play with **current** pitch & volume", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase PITCH_BUTTON_LORE_RIGHT_CLICK = Phrase.create("VolumePitchEditorView.pitchButton.loreRightClick", "**Right Click** to play with **changed** pitch & volume", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase PITCH_BUTTON_LORE_SHIFT_CLICK = Phrase.create("VolumePitchEditorView.pitchButton.loreShiftClick", "**Shift Click** to type in pitch value", Colors.GRAY, Colors.AQUA);
    private static final Phrase PITCH_BUTTON_LORE_PRESS_Q = Phrase.create("VolumePitchEditorView.pitchButton.lorePressQ", "**Press Q** to **save** pitch & volume", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase PITCH_BUTTON_LORE = Phrase.create("VolumePitchEditorView.pitchButton.lore", "Current Pitch: **%currentPitch%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase PITCH_BUTTON_LORE_NEW = Phrase.create("VolumePitchEditorView.pitchButton.loreNew", "Changed Pitch: %operator%**%selectedPitch%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase PITCH_BUTTON_TYPE_IN_TITLE_MAIN = Phrase.create("VolumePitchEditorView.pitchButton.typeInTitleMain", "New Pitch Value", Colors.AQUA);
    private static final Phrase PITCH_BUTTON_TYPE_IN_TITLE_SUB = Phrase.create("VolumePitchEditorView.pitchButton.typeInTitleSub", "Type in the new pitch value", Colors.GRAY);
    /**
     * The lore is computed from the fields when the button is built, so it shows the state at
     * render time. With current 1.0 and selected 1.3 the change line reads "+0.3"; with selected
     * 0.8 the formatted difference is already "-0.2", so no operator is added; when equal it reads
     * "0".
     */
    private void PitchButton(Button button) {
        button.material(XMaterial.MUSIC_DISC_13)
                .name(Animation.wave(PITCH_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(PITCH_BUTTON_LORE_LEFT_CLICK.get(),
                        PITCH_BUTTON_LORE_RIGHT_CLICK.get(),
                        PITCH_BUTTON_LORE_SHIFT_CLICK.get(),
                        PITCH_BUTTON_LORE_PRESS_Q.get(),
                        "",
                        PITCH_BUTTON_LORE.get().replace("%currentPitch%", decimalFormat.format(currentPitch)),
                        PITCH_BUTTON_LORE_NEW.get()
                                .replace("%operator%", (selectedPitch > currentPitch) ? "§e+" : "")
                                .replace("%selectedPitch%", decimalFormat.format(selectedPitch - currentPitch)));

        // Each branch tests a different click type, so one click runs at most one of them.
        button.action(type -> {
            // Either shift-click opens a typed prompt instead of stepping the value.
            if (type == ActionType.SHIFT_RIGHT || type == ActionType.SHIFT_LEFT)
                new UserInput(p, plugin, PITCH_BUTTON_TYPE_IN_TITLE_MAIN.get(), PITCH_BUTTON_TYPE_IN_TITLE_SUB.get(), TYPE_IN_EXAMPLE.get()) {
                    @Override
                    public void onClose(Player player) {
                        // Closing the prompt without a result still returns the player to this
                        // editor.
                        VolumePitchEditorView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        // The field is assigned only after a successful parse, so a bad entry
                        // leaves the previous selected pitch in place. A typed value replaces the
                        // pitch rather than adding to it.
                        try {
                            selectedPitch = Float.parseFloat(s);
                        } catch (NumberFormatException e) {
                            // The player is told the entry was rejected, and false is returned to
                            // UserInput.
                            p.sendMessage(plugin.getPrefix() + VALID_NUMBER_REQUIRED.get());
                            return false;
                        }

                        // Reopening rebuilds the buttons, so the lore reflects the newly typed
                        // pitch.
                        VolumePitchEditorView.this.reopen();
                        return true;
                    }
                };

            // Confirming sends the selected volume too, so edits made on the volume button are
            // saved from here as well.
            if (type == ActionType.Q)
                onConfirm(selectedVolume, selectedPitch);

            // Plays the untouched baseline at the player's own location for comparison.
            if (type == ActionType.LEFT)
                p.playSound(p.getLocation(), sound, currentVolume, currentPitch);

            // Plays both edited values, not only the edited pitch.
            if (type == ActionType.RIGHT)
                p.playSound(p.getLocation(), sound, selectedVolume, selectedPitch);
        });
    }

    private static final Phrase VOLUME_BUTTON_NAME = Phrase.create("VolumePitchEditorView.volumeButton.name", "Volume");
    private static final Phrase VOLUME_BUTTON_LORE_LEFT_CLICK = Phrase.create("VolumePitchEditorView.volumeButton.loreLeftClick", "**Left Click** to play with **current** pitch & volume", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase VOLUME_BUTTON_LORE_RIGHT_CLICK = Phrase.create("VolumePitchEditorView.volumeButton.loreRightClick", "**Right Click** to play with **changed** pitch & volume", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase VOLUME_BUTTON_LORE_SHIFT_CLICK = Phrase.create("VolumePitchEditorView.volumeButton.loreShiftClick", "**Shift Click** to type in volume value", Colors.GRAY, Colors.AQUA);
    private static final Phrase VOLUME_BUTTON_LORE_PRESS_Q = Phrase.create("VolumePitchEditorView.volumeButton.lorePressQ", "**Press Q** to **save** pitch & volume", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase VOLUME_BUTTON_LORE = Phrase.create("VolumePitchEditorView.volumeButton.lore", "Current Volume: **%currentVolume%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase VOLUME_BUTTON_LORE_NEW = Phrase.create("VolumePitchEditorView.volumeButton.loreNew", "Changed Volume: %operator%**%selectedVolume%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase VOLUME_BUTTON_TYPE_IN_TITLE_MAIN = Phrase.create("VolumePitchEditorView.volumeButton.typeInTitleMain", "New Volume Value", Colors.AQUA);
    private static final Phrase VOLUME_BUTTON_TYPE_IN_TITLE_SUB = Phrase.create("VolumePitchEditorView.volumeButton.typeInTitleSub", "Type in a new volume value", Colors.GRAY);
    /**
     * Mirrors PitchButton field for field but reads and writes the volume pair. The lore example
     * works the same way: current 1.0 and selected 0.5 show "-0.5".
     */
    private void VolumeButton(Button button) {
        button.material(XMaterial.MUSIC_DISC_13)
                .name(Animation.wave(VOLUME_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(VOLUME_BUTTON_LORE_LEFT_CLICK.get(),
                        VOLUME_BUTTON_LORE_RIGHT_CLICK.get(),
                        VOLUME_BUTTON_LORE_SHIFT_CLICK.get(),
                        VOLUME_BUTTON_LORE_PRESS_Q.get(),
                        "",
                        VOLUME_BUTTON_LORE.get().replace("%currentVolume%", decimalFormat.format(currentVolume)),
                        VOLUME_BUTTON_LORE_NEW.get()
                                .replace("%operator%", (selectedVolume > currentVolume) ? "§e+" : "")
                                .replace("%selectedVolume%", decimalFormat.format(selectedVolume - currentVolume)));

        // Same click mapping as the pitch button, so Q, LEFT and RIGHT behave identically on both
        // centre buttons.
        button.action(type -> {
            if (type == ActionType.SHIFT_RIGHT || type == ActionType.SHIFT_LEFT)
                new UserInput(p, plugin, VOLUME_BUTTON_TYPE_IN_TITLE_MAIN.get(), VOLUME_BUTTON_TYPE_IN_TITLE_SUB.get(), TYPE_IN_EXAMPLE.get()) {
                    @Override
                    public void onClose(Player player) {
                        VolumePitchEditorView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Only the volume is replaced. A bad entry keeps the old selected
                            // volume because the assignment never runs.
                            selectedVolume = Float.parseFloat(s);
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + VALID_NUMBER_REQUIRED.get());
                            return false;
                        }

                        // Reopened after a valid entry so the change line shows the new
                        // difference.
                        VolumePitchEditorView.this.reopen();
                        return true;
                    }
                };

            // Saves the full edited pair, including any pitch change made on the pitch button.
            if (type == ActionType.Q)
                onConfirm(selectedVolume, selectedPitch);

            if (type == ActionType.LEFT)
                p.playSound(p.getLocation(), sound, currentVolume, currentPitch);

            if (type == ActionType.RIGHT)
                p.playSound(p.getLocation(), sound,selectedVolume, selectedPitch);
        });
    }

    private static final Phrase PITCH_UP_BUTTON_NAME = Phrase.create("VolumePitchEditorView.pitchUpButton.name", "Increase Pitch");
    private static final Phrase PITCH_UP_BUTTON_LORE = Phrase.create("VolumePitchEditorView.pitchUpButton.lore", "**Click** to increase pitch by **+** **0.1**", Colors.GRAY, Colors.AQUA, Colors.GREEN, Colors.YELLOW);
    private void PitchUpButton(Button button) {
        button.material(XMaterial.STONE_BUTTON)
                .name(Animation.wave(PITCH_UP_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(PITCH_UP_BUTTON_LORE.get());
        // Every click type adds the same step, and no bound is applied. Float steps accumulate
        // small error, for example ten clicks from 1.0 end near but not exactly at 2.0, which the
        // one-digit format hides.
        button.action(type -> selectedPitch += 0.1f);
    }

    private static final Phrase VOLUME_UP_BUTTON_NAME = Phrase.create("VolumePitchEditorView.volumeUpButton.name", "Increase Volume");
    private static final Phrase VOLUME_UP_BUTTON_LORE = Phrase.create("VolumePitchEditorView.volumeUpButton.lore", "**Click** to increase volume by **+** **0.1**", Colors.GRAY, Colors.AQUA, Colors.GREEN, Colors.YELLOW);
    private void VolumeUpButton(Button button) {
        button.material(XMaterial.STONE_BUTTON)
                .name(Animation.wave(VOLUME_UP_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(VOLUME_UP_BUTTON_LORE.get());
        // Same unbounded 0.1 step as the pitch, applied only to the selected volume. The baseline
        // stays put, so the lore difference grows by 0.1 per click.
        button.action(type -> selectedVolume += 0.1f);
    }

    private static final Phrase PITCH_DOWN_BUTTON_NAME = Phrase.create("VolumePitchEditorView.pitchDownButton.name", "Decrease Pitch");
    private static final Phrase PITCH_DOWN_BUTTON_LORE = Phrase.create("VolumePitchEditorView.pitchDownButton.lore", "**Click** to increase pitch by **-** **0.1**", Colors.GRAY, Colors.AQUA, Colors.RED, Colors.YELLOW);
    private void PitchDownButton(Button button) {
        button.material(XMaterial.STONE_BUTTON)
                .name(Animation.wave(PITCH_DOWN_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(PITCH_DOWN_BUTTON_LORE.get());
        // Subtracts the step on any click, so repeated clicks can take the pitch below zero, just
        // as typed input can.
        button.action(type -> selectedPitch -= 0.1f);
    }

    private static final Phrase VOLUME_DOWN_BUTTON_NAME = Phrase.create("VolumePitchEditorView.volumeDownButton.name", "Decrease Volume");
    private static final Phrase VOLUME_DOWN_BUTTON_LORE = Phrase.create("VolumePitchEditorView.volumeDownButton.lore", "**Click** to increase volume by **-** **0.1**", Colors.GRAY, Colors.AQUA, Colors.RED, Colors.YELLOW);
    private void VolumeDownButton(Button button) {
        button.material(XMaterial.STONE_BUTTON)
                .name(Animation.wave(VOLUME_DOWN_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(VOLUME_DOWN_BUTTON_LORE.get());
        // Lowers the selected volume by 0.1 per click with no lower limit. The playback and
        // confirm paths use whatever value results.
        button.action(type -> selectedVolume -= 0.1f);
    }

}
