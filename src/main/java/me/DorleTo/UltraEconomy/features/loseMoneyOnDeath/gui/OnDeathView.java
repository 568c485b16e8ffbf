/*
 * Edits one LoseMoneyOnDeath entry in a six-row menu with buttons for the enabled flag, physical
 * dropping, drop chance, worlds and currencies, plus a back button. Each button reads the entry's
 * current values when it is built, and its click writes straight to the entry through a setter.
 * The chance prompt and the world and currency selectors call reopen afterwards so the buttons are
 * rebuilt with fresh values. Where the back button leads is left to the abstract onBack, which the
 * creator of this view must supply.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.gui;

import java.util.Set;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.LoreScroller;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeath;
import me.DorleTo.UltraEconomy.gui.CurrencySelectorView;
import me.DorleTo.UltraEconomy.gui.WorldSelectorView;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

public abstract class OnDeathView extends GUI {

    private final UltraEconomy plugin;
    /**
     * Build time of this view, passed to every LoreScroller call so the world and currency lists
     * scroll from the same starting point.
     */
    private final long start;
    private final LoseMoneyOnDeath loseMoneyOnDeath;

    public OnDeathView(Player p, UltraEconomy plugin, LoseMoneyOnDeath loseMoneyOnDeath) {
        super(p, plugin);
        this.plugin = plugin;
        this.start = System.currentTimeMillis();
        this.loseMoneyOnDeath = loseMoneyOnDeath;
    }

    /**
     * Called by the back button in slot 50; OnDeathListView's subclasses use it to reopen their
     * list.
     */
    public abstract void onBack();

    private static final Phrase TITLE = Phrase.create("LoseMoneyOnDeathView.title", "Entry");

    @Override
    protected void construct(Model model) {
        // 6 * 9 gives 54 slots, six rows of nine numbered 0 to 53. Slots 13 and 15 sit in the
        // second row, slots 30, 32 and 34 in the fourth, and slot 50 in the last row (45 to 53).
        model.setSlots(6 * 9);
        model.setTitle(TITLE.get());

        model.button(13, this::EnableButton);

        model.button(15, this::DropButton);

        model.button(30, this::CurrencyButton);

        model.button(32, this::ChanceButton);

        model.button(34, this::WorldButton);

        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase ENABLE_BUTTON_TITLE = Phrase.create("OnDeathView.enableButton.title", "Enable");
    private static final Phrase ENABLE_BUTTON_CLICK = Phrase.create("OnDeathView.enableButton.click", "Click to %enable% the entry", Colors.Gray);
    private static final Phrase ENABLE_BUTTON_ENABLE = Phrase.create("OnDeathView.enableButton.enable", "enable", Colors.GREEN);
    private static final Phrase ENABLE_BUTTON_DISABLE = Phrase.create("OnDeathView.enableButton.disable", "disable", Colors.RED);

    /**
     * The flag is read once here, so the click handler works from the value seen when the button
     * was built.
     */
    private void EnableButton(Button button) {
        boolean enabled = loseMoneyOnDeath.isEnabled();

        button
                .material(XMaterial.REPEATER)
                .name(Animation.wave(
                        ENABLE_BUTTON_TITLE.get(),
                        Colors.GOLD,
                        Colors.YELLOW,
                        Colors.WHITE
                ))
                .lore(
                        ENABLE_BUTTON_CLICK.get().replace("%enable%",
                        enabled ? ENABLE_BUTTON_ENABLE.get() : ENABLE_BUTTON_DISABLE.get()
                ));

        // The click writes the negation of the captured value rather than reading the flag again,
        // so two clicks before a rebuild both write the same value.
        button.action(type -> loseMoneyOnDeath.setEnabled(!enabled));
    }

    private static final Phrase CHANCE_BUTTON_NAME = Phrase.create("OnDeathView.chanceButton.name", "Drop Chance");
    private static final Phrase CHANCE_BUTTON_LORE_CLICK = Phrase.create("OnDeathView.chanceButton.lore.click", "Click to **change** chance", Colors.GRAY, Colors.GREEN);
    /**
     * %percentage% is replaced by the stored value and the extra % stays as a literal sign, so 40
     * shows as "Drop Percentage: 40%".
     */
    private static final Phrase CHANCE_BUTTON_LORE_DROP_PERCENTAGE = Phrase.create("OnDeathView.chanceButton.lore.dropPercentage", "Drop Percentage: **%percentage%%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CHANCE_BUTTON_INPUT_TITLE_MAIN = Phrase.create("OnDeathView.chanceButton.input.title.main", "Set Drop Chance", Colors.AQUA);
    private static final Phrase CHANCE_BUTTON_INPUT_TITLE_SUB = Phrase.create("OnDeathView.chanceButton.input.title.sub", "Type in a value between 1 and 100", Colors.GRAY);
    private static final Phrase CHANCE_BUTTON_INPUT_VALUE_TO_SMALL = Phrase.create("OnDeathView.chanceButton.input.toSmall", "The typed in value must be greater than **0**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CHANCE_BUTTON_INPUT_VALUE_TO_BIG = Phrase.create("OnDeathView.chanceButton.input.toBig", "The typed in value must be smaller than **100**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CHANCE_BUTTON_INPUT_VALUE_INVALID = Phrase.create("OnDeathView.chanceButton.input.invalid", "Could not identify **%input%** as a number", Colors.GRAY, Colors.YELLOW);

    private void ChanceButton(Button button) {
        button
                .material(XMaterial.HOPPER_MINECART)
                .name(Animation.wave(
                        CHANCE_BUTTON_NAME.get(),
                        Colors.GOLD,
                        Colors.YELLOW,
                        Colors.WHITE
                ))
                .lore(
                        CHANCE_BUTTON_LORE_CLICK.get(),
                        "",
                        CHANCE_BUTTON_LORE_DROP_PERCENTAGE.get().replace("%percentage%", String.valueOf(loseMoneyOnDeath.getPercentage()))
                );

        button.action(type -> {
            // "§l" is the standard bold formatting code put before the prompt's main title.
            // onResult returns true only once a value has been stored; every rejection sends a
            // prefixed message and returns false.
            new UserInput(p, plugin, "§l" + CHANCE_BUTTON_INPUT_TITLE_MAIN.get(), CHANCE_BUTTON_INPUT_TITLE_SUB.get()) {
                @Override
                public boolean onResult(String s) {
                    try {
                        // Integer.parseInt takes an optional sign but no spaces or decimals, so "
                        // 5" and "50.5" both go to the catch block. Accepted values run from 1 to
                        // 100 inclusive: "0" gets the too-small message, "101" the too-big one,
                        // and "100" is stored.
                        int parseInt = Integer.parseInt(s);

                        if (parseInt < 1) {
                            OnDeathView.this.p.sendMessage(OnDeathView.this.plugin.getPrefix() + CHANCE_BUTTON_INPUT_VALUE_TO_SMALL.get());
                            return false;
                        }else if(parseInt > 100){
                            OnDeathView.this.p.sendMessage(OnDeathView.this.plugin.getPrefix() + CHANCE_BUTTON_INPUT_VALUE_TO_BIG.get());
                            return false;
                        }else {
                            // The chance is stored before reopen so the rebuilt chance button
                            // shows the new percentage.
                            loseMoneyOnDeath.setPercentage(parseInt);
                            OnDeathView.this.reopen();
                            return true;
                        }

                    } catch (NumberFormatException e) {
                        // The raw typed text replaces %input%, so typing "abc" shows "Could not
                        // identify abc as a number".
                        OnDeathView.this.p.sendMessage(OnDeathView.this.plugin.getPrefix() + CHANCE_BUTTON_INPUT_VALUE_INVALID.get().replace("%input%", s));
                        return false;
                    }

                }

                // Closing the prompt in any other way brings the player back to this editor
                // instead of leaving them with no menu open.
                @Override
                public void onClose(Player p) {
                    OnDeathView.this.reopen();
                }
            };
        });
    }

    private static final Phrase DROP_BUTTON_TITLE = Phrase.create("OnDeathView.dropButton.title", "Drop physically");
    private static final Phrase DROP_BUTTON_CLICK = Phrase.create("OnDeathView.dropButton.click", "Click to %enable%", Colors.Gray);
    private static final Phrase DROP_BUTTON_ENABLE = Phrase.create("OnDeathView.dropButton.enable", "enable", Colors.GREEN);
    private static final Phrase DROP_BUTTON_DISABLE = Phrase.create("OnDeathView.dropButton.disable", "disable", Colors.RED);

    /**
     * The item shows the current state, a dropper when physical dropping is on and red concrete
     * when it is off, and the lore offers the opposite action. The state is captured once for the
     * click handler.
     */
    private void DropButton(Button button) {
        boolean dropPhysically = loseMoneyOnDeath.isDropPhysically();

        if (dropPhysically) {
            button
                    .material(XMaterial.DROPPER)
                    .name(Animation.wave(
                            DROP_BUTTON_TITLE.get(),
                            Colors.GOLD,
                            Colors.YELLOW,
                            Colors.WHITE
                    ))
                    .lore(DROP_BUTTON_CLICK.get().replace("%enable%", DROP_BUTTON_DISABLE.get()));
        } else {
            button
                    .material(XMaterial.RED_CONCRETE)
                    .name(Animation.wave(
                            DROP_BUTTON_TITLE.get(),
                            Colors.GOLD,
                            Colors.YELLOW,
                            Colors.WHITE
                    ))
                    .lore(DROP_BUTTON_CLICK.get().replace("%enable%", DROP_BUTTON_ENABLE.get()));
        }

        // Like the enable toggle, this writes the negation of the value captured at build time.
        button.action(type -> loseMoneyOnDeath.setDropPhysically(!dropPhysically));
    }

    private static final Phrase WORLD_BUTTON_TITLE = Phrase.create("OnDeathView.worldButton.title", "Worlds");
    private static final Phrase WORLD_BUTTON_CLICK = Phrase.create("OnDeathView.worldButton.click", "Click to edit selected Worlds", Colors.GRAY);
    private static final Phrase WORLD_BUTTON_SELECTED = Phrase.create("OnDeathView.worldButton.selected", "Selected Worlds:", Colors.GRAY);

    private void WorldButton(Button button) {
        button
                .material(XMaterial.GRASS_BLOCK)
                .name(Animation.wave(
                        WORLD_BUTTON_TITLE.get(),
                        Colors.GOLD,
                        Colors.YELLOW,
                        Colors.WHITE
                ))
                .lore(WORLD_BUTTON_CLICK.get());

        // The "Selected Worlds:" header and its blank spacer line appear only when at least one
        // world is stored.
        if (!loseMoneyOnDeath.getWorlds().isEmpty()) {
            button.item().appendLore("", WORLD_BUTTON_SELECTED.get());
        }

        if (loseMoneyOnDeath.getWorlds() != null) {
            button.item().appendLore(LoreScroller.scroller(loseMoneyOnDeath.getWorlds().stream().map(s -> "\u00a77- \u00a7e" + s).collect(Collectors.toList()), 3, start));
        }

        // The selector starts from the entry's current world set. When it reports a selection,
        // that set replaces the entry's worlds whole, and reopen rebuilds this editor so the world
        // list shows the change.
        button.action(type -> new WorldSelectorView(p, plugin, loseMoneyOnDeath.getWorlds()) {
            @Override
            public void onSelect(Set<String> worlds) {
                loseMoneyOnDeath.setWorlds(worlds);
                OnDeathView.this.reopen();
            }
        });
    }

    private static final Phrase CURRENCY_BUTTON_TITLE = Phrase.create("OnDeathView.currenciesButton.title", "Currencies");
    private static final Phrase CURRENCY_BUTTON_CLICK = Phrase.create("OnDeathView.currenciesButton.click", "Click to edit selected Currencies", Colors.GRAY);
    private static final Phrase CURRENCY_BUTTON_SELECTED = Phrase.create("OnDeathView.currenciesButton.selected", "Selected Currencies:", Colors.GRAY);

    /**
     * Follows the same pattern as WorldButton, but lists Currency objects by getName and hands the
     * set to CurrencySelectorView.
     */
    private void CurrencyButton(Button button) {
        button
                .material(XMaterial.EMERALD)
                .name(Animation.wave(
                        CURRENCY_BUTTON_TITLE.get(),
                        Colors.GOLD,
                        Colors.YELLOW,
                        Colors.WHITE
                ))
                .lore(CURRENCY_BUTTON_CLICK.get());

        if (!loseMoneyOnDeath.getCurrencies().isEmpty()) {
            button.item().appendLore("", CURRENCY_BUTTON_SELECTED.get());
        }

        if (loseMoneyOnDeath.getCurrencies() != null) {
            button.item().appendLore(LoreScroller.scroller(loseMoneyOnDeath.getCurrencies().stream().map(currency -> "\u00a77- \u00a7e" + currency.getName()).collect(Collectors.toList()), 3, start));
        }

        // The selection is committed in the selector's onBack callback, so leaving the selector
        // both stores the chosen currencies and returns to this editor through reopen.
        button.action(type -> new CurrencySelectorView(p, plugin, loseMoneyOnDeath.getCurrencies()) {
            @Override
            public void onBack(Set<Currency> currencies) {
                loseMoneyOnDeath.setCurrencies(currencies);
                OnDeathView.this.reopen();
            }
        });
    }
}
