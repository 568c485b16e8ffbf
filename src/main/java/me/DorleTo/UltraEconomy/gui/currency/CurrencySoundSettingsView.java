/*
 * Builds a four-row inventory menu where a player sets up the two sounds tied to a currency: one
 * that plays when the physical currency is picked up, and one that plays when the currency is
 * received through a payment or trade. construct places a button for each sound and a back button
 * that calls the subclass's onBack. Each sound button reads the current sound, volume and pitch
 * from the shared Currency and shows them in its lore. It maps clicks to selecting, playing,
 * clearing or retuning that sound. Selecting and retuning happen in child views, built as
 * anonymous subclasses whose callbacks write into the Currency and then reopen this menu.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.text.DecimalFormat;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public abstract class CurrencySoundSettingsView extends GUI {

    private Player p;
    private UltraEconomy plugin;
    private Currency currency;
    /**
     * Formats pitch and volume with at most one decimal place and no trailing zero, so 1.0 shows
     * as "1" and 0.5 as "0.5". Longer values are rounded, so 0.75 becomes "0.8".
     */
    private final DecimalFormat decimalFormat;

    public CurrencySoundSettingsView(Player p, UltraEconomy plugin, Currency currency) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.currency = currency;
        this.decimalFormat = new DecimalFormat("#.#");
    }

    /**
     * Called by the back button in slot 32, so the subclass decides which menu the player returns
     * to.
     */
    public abstract void onBack();

    private static final Phrase TITLE = Phrase.create("CurrencySoundSettingsView.gui.title", "Sound Settings");
    private static final Phrase LORE_PRESS_Q = Phrase.create("CurrencySoundSettingsView.gui.button.lore.pressQ", "**Press Q** to **reset** sound", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase VOLUME = Phrase.create("CurrencySoundSettingsView.gui.button.volume", "Current Volume: **%volume%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase PITCH = Phrase.create("CurrencySoundSettingsView.gui.button.pitch", "Current Pitch: **%pitch%**", Colors.GRAY, Colors.YELLOW);

    @Override
    protected void construct(Model model) {
        // The title is the currency's name and the translated title phrase, joined by " > ".
        model.setTitle(currency.getName() + " > " + TITLE.get());
        // 36 slots make four rows of nine, so slots 12, 16 and 32 below all fall inside the
        // inventory.
        model.setSlots(36);
        model.button(12, this::PickingUpSoundButton);
        model.button(16, this::ReceivingSoundButton);
        model.button(32, button -> Common.BackButton(button, action -> onBack()));
    }

    private static final Phrase PICKING_UP_SOUND_BUTTON = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound", "Picking Up Sound");
    private static final Phrase PICKING_UP_SOUND_BUTTON_LORE_CLICK = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound.lore.click", "**Left Click** to **select** sound", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase PICKING_UP_SOUND_BUTTON_LORE_RIGHT_CLICK = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound.lore.rightClick", "**Right Click** to **play** sound", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase PICKING_UP_SOUND_BUTTON_LORE_SHIFT_CLICK = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound.lore.shiftClick", "**Shift Click** to **redefine** pitch and volume", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase PICKING_UP_SOUND_BUTTON_LORE_SOUND = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound.lore.sound", "Selected Sound: **%soundName%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase PICKING_UP_SOUNDS_BUTTON_DESC1 = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound.desc1", "This sound will play when the physical", Colors.GRAY);
    private static final Phrase PICKING_UP_SOUNDS_BUTTON_DESC2 = Phrase.create("CurrencySoundSettingsView.gui.button.pickingUpSound.desc2", "currency is picked up by a player", Colors.GRAY);

    /**
     * Builds the pick-up sound button. The lore always starts with the left-click hint and ends
     * with the two description lines. The play, retune and reset hints, the sound name, the pitch
     * and the volume are added only when a pick-up sound is set.
     */
    private void PickingUpSoundButton(Button button) {
        button.material(XMaterial.MUSIC_DISC_13).name(Animation.wave(PICKING_UP_SOUND_BUTTON.get(), Colors.GOLD, Colors.WHITE)).lore(PICKING_UP_SOUND_BUTTON_LORE_CLICK.get());
        if (currency.getPickingUpSound().isPresent()) {
            // Placeholders are filled by plain string replacement after the phrase is translated.
            // A translation must keep %soundName%, %pitch% and %volume% literally, or the values
            // will not appear.
            button.item().appendLore(PICKING_UP_SOUND_BUTTON_LORE_RIGHT_CLICK.get(), PICKING_UP_SOUND_BUTTON_LORE_SHIFT_CLICK.get(), LORE_PRESS_Q.get(), "", PICKING_UP_SOUND_BUTTON_LORE_SOUND.get().replace("%soundName%", currency.getPickingUpSound().get().name()), "", PITCH.get().replace("%pitch%", decimalFormat.format(currency.getPickingUpSoundPitch())), VOLUME.get().replace("%volume%", decimalFormat.format(currency.getPickingUpSoundVolume())));
        }
        button.item().appendLore("", PICKING_UP_SOUNDS_BUTTON_DESC1.get(), PICKING_UP_SOUNDS_BUTTON_DESC2.get());
        // Each click type is tested by its own if. A click carries exactly one ActionType
        // constant, so at most one branch runs per click.
        button.action(type -> {
            if (type == ActionType.LEFT) {
                // Left click opens the sound picker even when no sound is set yet, which is how a
                // first sound gets chosen.
                new SoundSelectorView(p, plugin) {
                    @Override
                    public void onBack() {
                        // stopAllSounds cuts off sounds previewed in the picker. On servers whose
                        // Player lacks this method the call throws NoSuchMethodError, which is
                        // swallowed so that returning still works.
                        try { CurrencySoundSettingsView.this.p.stopAllSounds();
                        } catch (NoSuchMethodError ignority) {}
                        CurrencySoundSettingsView.this.reopen();
                    }

                    @Override
                    public void select(Sound sound) {
                        // The chosen sound is stored in the currency before reopening, so the
                        // rebuilt button lore already shows it.
                        CurrencySoundSettingsView.this.currency.setPickingUpSound(sound);
                        try { CurrencySoundSettingsView.this.p.stopAllSounds();
                        } catch (NoSuchMethodError ignority) {}
                        CurrencySoundSettingsView.this.reopen();
                    }
                };
            }

            // Q first stops the stored sound for this player, which ends a preview that is still
            // playing. It then clears the sound by setting it to null, so getPickingUpSound is
            // empty and the next build of the button shows only the left-click hint and the
            // description.
            if (type == ActionType.Q) {
                if (currency.getPickingUpSound().isPresent()) {
                    p.stopSound(currency.getPickingUpSound().get());
                }
                currency.setPickingUpSound(null);
            }

            if (type == ActionType.RIGHT) {
                if (currency.getPickingUpSound().isPresent()) {
                    // Plays the sound at the player's own location with the stored volume and
                    // pitch, so the preview matches the currency's settings.
                    p.playSound(p.getLocation(), currency.getPickingUpSound().get(), currency.getPickingUpSoundVolume(), currency.getPickingUpSoundPitch());
                }
            }

            // Shift with either mouse button opens the editor, starting from the current sound,
            // volume and pitch. When no sound is set, shift clicks do nothing.
            if ((type == ActionType.SHIFT_LEFT || type == ActionType.SHIFT_RIGHT)) {
                if (currency.getPickingUpSound().isPresent()) {
                    new VolumePitchEditorView(p, plugin, currency.getPickingUpSound().get(), currency.getPickingUpSoundVolume(), currency.getPickingUpSoundPitch()) {
                        @Override
                        public void onConfirm(float volume, float pitch) {
                            // Confirming stores both values and then reopens this menu. Going back
                            // reopens it without changing them.
                            CurrencySoundSettingsView.this.currency.setPickingUpSoundVolume(volume);
                            CurrencySoundSettingsView.this.currency.setPickingUpSoundPitch(pitch);
                            CurrencySoundSettingsView.this.reopen();
                        }

                        @Override
                        public void onBack() {
                            CurrencySoundSettingsView.this.reopen();
                        }
                    };
                }
            }
        });
    }

    private static final Phrase RECEIVING_SOUND_BUTTON = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound", "Receiving Sound");
    private static final Phrase RECEIVING_SOUND_BUTTON_LORE_CLICK = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound.lore.click", "**Left Click** to **select** sound", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase RECEIVING_SOUND_BUTTON_LORE_RIGHT_CLICK = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound.lore.rightClick", "**Right Click** to **play** sound", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase RECEIVING_SOUND_BUTTON_LORE_SHIFT_CLICK = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound.lore.shiftClick", "**Shift Click** to **redefine** pitch and volume", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase RECEIVING_SOUND_BUTTON_LORE_SOUND = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound.lore.sound", "Selected Sound: **%soundName%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase RECEIVING_SOUNDS_BUTTON_DESC1 = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound.desc1", "This sound will play when the currency", Colors.GRAY);
    private static final Phrase RECEIVING_SOUNDS_BUTTON_DESC2 = Phrase.create("CurrencySoundSettingsView.gui.button.receivingSound.desc2", "was received through a payment or trade", Colors.GRAY);

    /**
     * Builds the receiving sound button the same way as the pick-up button. It reads and writes
     * only the currency's receiving sound, volume and pitch, so changes here leave the pick-up
     * settings untouched.
     */
    private void ReceivingSoundButton(Button button) {
        button.material(XMaterial.MUSIC_DISC_13).name(Animation.wave(RECEIVING_SOUND_BUTTON.get(), Colors.GOLD, Colors.WHITE)).lore(RECEIVING_SOUND_BUTTON_LORE_CLICK.get());
        if (currency.getReceivingSound().isPresent()) {
            button.item().appendLore(RECEIVING_SOUND_BUTTON_LORE_RIGHT_CLICK.get(), RECEIVING_SOUND_BUTTON_LORE_SHIFT_CLICK.get(), LORE_PRESS_Q.get(), "", RECEIVING_SOUND_BUTTON_LORE_SOUND.get().replace("%soundName%", currency.getReceivingSound().get().name()), "", PITCH.get().replace("%pitch%", decimalFormat.format(currency.getReceivingSoundPitch())), VOLUME.get().replace("%volume%", decimalFormat.format(currency.getReceivingSoundVolume())));
        }
        button.item().appendLore("", RECEIVING_SOUNDS_BUTTON_DESC1.get(), RECEIVING_SOUNDS_BUTTON_DESC2.get());
        button.action(type -> {
            if (type == ActionType.LEFT) {
                new SoundSelectorView(p, plugin) {
                    @Override
                    public void onBack() {
                        try { CurrencySoundSettingsView.this.p.stopAllSounds();
                        } catch (NoSuchMethodError ignority) {}
                        CurrencySoundSettingsView.this.reopen();
                    }

                    @Override
                    public void select(Sound sound) {
                        CurrencySoundSettingsView.this.currency.setReceivingSound(sound);
                        try { CurrencySoundSettingsView.this.p.stopAllSounds();
                        } catch (NoSuchMethodError ignority) {}
                        CurrencySoundSettingsView.this.reopen();
                    }
                };
            }

            // As with the pick-up sound, Q stops the receiving sound and then clears it. The stop
            // must run first, because once the sound is cleared it is no longer known.
            if (type == ActionType.Q) {
                if (currency.getReceivingSound().isPresent()) {
                    p.stopSound(currency.getReceivingSound().get());
                }
                currency.setReceivingSound(null);
            }

            if (type == ActionType.RIGHT) {
                if (currency.getReceivingSound().isPresent()) {
                    p.playSound(p.getLocation(), currency.getReceivingSound().get(), currency.getReceivingSoundVolume(), currency.getReceivingSoundPitch());
                }
            }

            if ((type == ActionType.SHIFT_LEFT || type == ActionType.SHIFT_RIGHT)) {
                if (currency.getReceivingSound().isPresent()) {
                    new VolumePitchEditorView(p, plugin, currency.getReceivingSound().get(), currency.getReceivingSoundVolume(), currency.getReceivingSoundPitch()) {
                        @Override
                        public void onConfirm(float volume, float pitch) {
                            CurrencySoundSettingsView.this.currency.setReceivingSoundVolume(volume);
                            CurrencySoundSettingsView.this.currency.setReceivingSoundPitch(pitch);
                            CurrencySoundSettingsView.this.reopen();
                        }

                        @Override
                        public void onBack() {
                            CurrencySoundSettingsView.this.reopen();
                        }
                    };
                }
            }
        });
    }
}
