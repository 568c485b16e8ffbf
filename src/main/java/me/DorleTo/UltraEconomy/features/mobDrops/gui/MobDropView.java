/*
 * Builds an abstract six-row inventory menu for editing one MobDrop. Inside it the player sets the
 * money range, the drop chance, the currencies, the mob types, spawner handling and the worlds.
 * construct places each button through a method reference. Each button fills its look from the
 * drop's current values and attaches a click action. The action changes the shared drop object
 * directly or opens a text dialog or selector. That dialog or selector then calls back into
 * MobDropView.this.reopen, so the menu is drawn again with the new values. Subclasses only decide
 * what the back button does.
 */
package me.DorleTo.UltraEconomy.features.mobDrops.gui;

import java.util.Set;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.LoreScroller;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDrop;
import me.DorleTo.UltraEconomy.gui.CurrencySelectorView;
import me.DorleTo.UltraEconomy.gui.WorldSelectorView;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

/**
 * Abstract because the caller must supply onBack. Most often it is created as an anonymous
 * subclass, the same way this class creates its own child views.
 */
public abstract class MobDropView extends GUI {

    private final UltraEconomy plugin;
    /**
     * Creation time in milliseconds, passed to every LoreScroller call. The scrolling entity,
     * world and currency lists therefore all count from the same moment and don't restart per
     * button.
     */
    private final long start;
    /**
     * The drop being edited. Every action writes straight into this object through its setters, so
     * changes take effect without a separate save step in this class.
     */
    private final MobDrop drop;

    public MobDropView(Player player, UltraEconomy plugin, MobDrop drop) {
        super(player, plugin);
        this.plugin = plugin;
        this.start = System.currentTimeMillis();

        this.drop = drop;
    }

    /**
     * Runs when the back button in slot 50 is clicked. The subclass chooses which menu to return
     * to.
     */
    public abstract void onBack();

    private static final Phrase MODEL_TITLE_PRESENT = Phrase.create("MobDropView.modelTitle.present", "Drop");

    @Override
    protected void construct(Model model) {
        // The title shows the current range, for example a drop from 10 to 50 gives the translated
        // word, then " > 10", then the range separator. Because it is built here, a changed range
        // only appears in the title once the menu is rebuilt.
        model.setTitle(MODEL_TITLE_PRESENT.get() + " > " + drop.getFrom() + " - " + drop.getTo());
        // 54 slots make six rows of nine. The layout below uses row 2 (slots 13, 15), row 4 (slots
        // 30, 32, 34) and the middle of the bottom row (slot 50).
        model.setSlots(9 * 6);

        model.button(13, this::RangeButton);
        model.button(15, this::ChanceButton);

        model.button(30, this::CurrencyButton);
        model.button(32, this::EntitiesButton);
        model.button(34, this::WorldButton);

        model.button(50, b -> Common.BackButton(b, e -> onBack()));
    }

    /**
     * Phrase constants pair a translation key with default text. Placeholders such as %status%,
     * %percentage%, %value% and %input% are filled by String.replace when the button or message is
     * built.
     */
    private static final Phrase ENTITIES_BUTTON_NAME = Phrase.create("MobDropView.entitiesButton.name", "Entities");
    private static final Phrase ENTITIES_BUTTON_LORE_CLICK = Phrase.create("MobDropView.entitiesButton.lore.click", "**Left Click** to edit Entities", Colors.GRAY, Colors.AQUA);
    private static final Phrase ENTITIES_BUTTON_LORE_PRESS_Q = Phrase.create("MobDropView.entitiesButton.lore.pressQ", "**Press Q** to %status% drop by spawner spawned mob", Colors.GRAY, Colors.AQUA);
    private static final Phrase ENTITIES_BUTTON_LORE_DROPPING_FROM = Phrase.create("MobDropView.entitiesButton.lore.droppingFrom", "Dropping from", Colors.GRAY);
    private static final Phrase ENTITIES_BUTTON_LORE_NONE = Phrase.create("MobDropView.entitiesButton.lore.none", "None", Colors.RED);

    private void EntitiesButton(Button button) {
        // Read once while the button is built. The Q action toggles from this captured value, so
        // the toggle stays consistent with the label shown at that moment.
        boolean spawnedBySpawnerAllowed = drop.isSpawnedBySpawnerAllowed();

        button
                .material(XMaterial.SPAWNER)
                .name(Animation.wave(ENTITIES_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(
                        ENTITIES_BUTTON_LORE_CLICK.get(),
                        ENTITIES_BUTTON_LORE_PRESS_Q.get().replace("%status%",
                                spawnedBySpawnerAllowed ? "§c" + Words.DISABLE.get() + "§7" :
                                        "§a" + Words.ENABLE.get() + "§7"
                        ),
                        "",
                        ENTITIES_BUTTON_LORE_DROPPING_FROM.get() + "§7:"
                );

        // Entity types are shown as "- Name" lines through Tools.getEnumName. The scroller shows
        // three at a time and moves them over time from start.
        button.item().appendLore(
                LoreScroller.scroller(drop.getEntities().stream().map(type -> "§7- §e" + Tools.getEnumName(type)).collect(Collectors.toList()), 3, start)
        );

        // An empty entity list gets an extra "None" line so the "Dropping from:" heading is not
        // left without an entry.
        if (drop.getEntities().isEmpty()) {
            button.item().appendLore("§7- " + ENTITIES_BUTTON_LORE_NONE.get());
        }

        // Only Q and left click do anything. Other click types fall through both checks and leave
        // the drop unchanged.
        button.action(type -> {
            if (type == ActionType.Q) {
                drop.setSpawnedBySpawnerAllowed(!spawnedBySpawnerAllowed);
                // Reopening is needed because the lore text was fixed at build time and would
                // otherwise still show the old toggle state.
                reopen();
            }

            if (type == ActionType.LEFT) {
                // The entity list view edits the same drop object. Its back action brings the
                // player back to this menu rather than to whatever opened this one.
                new MobDropEntityListView(p, plugin, drop) {
                    @Override
                    public void onBack() {
                        MobDropView.this.reopen();
                    }
                };
            }
        });
    }

    private static final Phrase CHANCE_BUTTON_NAME = Phrase.create("MobDropView.chanceButton.name", "Drop Chance");
    private static final Phrase CHANCE_BUTTON_LORE_CLICK = Phrase.create("MobDropView.chanceButton.lore.click", "Click to **change** chance", Colors.GRAY, Colors.GREEN);
    private static final Phrase CHANCE_BUTTON_LORE_DROP_PERCENTAGE = Phrase.create("MobDropView.chanceButton.lore.dropPercentage", "Drop Percentage: **%percentage%%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CHANCE_BUTTON_INPUT_TITLE_MAIN = Phrase.create("MobDropView.chanceButton.input.title.main", "Set Drop Chance", Colors.AQUA);
    private static final Phrase CHANCE_BUTTON_INPUT_TITLE_SUB = Phrase.create("MobDropView.chanceButton.input.title.sub", "Type in a value between 1 and 100", Colors.GRAY);
    private static final Phrase CHANCE_BUTTON_INPUT_VALUE_TO_SMALL = Phrase.create("MobDropView.chanceButton.input.toSmall", "The typed in value must be greater than **0**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CHANCE_BUTTON_INPUT_VALUE_TO_BIG = Phrase.create("MobDropView.chanceButton.input.toBig", "The typed in value must be smaller than **100**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CHANCE_BUTTON_INPUT_VALUE_INVALID = Phrase.create("MobDropView.chanceButton.input.invalid", "Could not identify **%input%** as a number", Colors.GRAY, Colors.YELLOW);

    private void ChanceButton(Button button) {
        button
                .material(XMaterial.HOPPER_MINECART)
                .name(Animation.wave(CHANCE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(
                        CHANCE_BUTTON_LORE_CLICK.get(),
                        "",
                        CHANCE_BUTTON_LORE_DROP_PERCENTAGE.get().replace("%percentage%", String.valueOf(drop.getPercentage()))
                );

        // Every click type opens the same chance dialog, since the action ignores the type it
        // receives.
        button.action((type) -> new UserInput(p, plugin, "§l" + CHANCE_BUTTON_INPUT_TITLE_MAIN.get(),
                CHANCE_BUTTON_INPUT_TITLE_SUB.get()) {
            @Override
            public boolean onResult(String input) {
                try {
                    // Only whole numbers parse. For example "50" is accepted, while "50.5" or
                    // "abc" throws NumberFormatException and the invalid-input message quotes the
                    // raw text.
                    int result = Integer.parseInt(input);

                    // The accepted range is 1 to 100 inclusive. An input of 0 gives the too-small
                    // message, 101 gives the too-big message, and 100 is stored.
                    if (result < 1) {
                        p.sendMessage(plugin.getPrefix() + CHANCE_BUTTON_INPUT_VALUE_TO_SMALL.get());
                        return false;
                    } else if (result > 100) {
                        p.sendMessage(plugin.getPrefix() + CHANCE_BUTTON_INPUT_VALUE_TO_BIG.get());
                        return false;
                    } else {
                        drop.setPercentage(result);
                        MobDropView.this.reopen();
                        // Returning true signals the input was taken. The rejected paths return
                        // false after telling the player why.
                        return true;
                    }
                } catch (NumberFormatException e) {
                    p.sendMessage(plugin.getPrefix() + CHANCE_BUTTON_INPUT_VALUE_INVALID.get().replace("%input%", input));
                    return false;
                }
            }

            @Override
            public void onClose(Player player) {
                // Closing the dialog without a valid answer still returns the player to this menu.
                MobDropView.this.reopen();
            }
        });
    }

    private static final Phrase MONEY_BUTTON_LORE_LEFT_CLICK = Phrase.create("MobDropView.moneyButton.lore.leftClick", "**Left Click** to **set** minimum", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase MONEY_BUTTON_LORE_RIGHT_CLICK = Phrase.create("MobDropView.moneyButton.lore.rightClick", "**Right Click** to **set** maximum", Colors.GRAY, Colors.AQUA, Colors.YELLOW);
    private static final Phrase MONEY_BUTTON_LORE_PRESS_Q = Phrase.create("MobDropView.moneyButton.lore.pressQ", "**Press Q** to **switch** currency", Colors.GRAY, Colors.AQUA, Colors.Orange);
    private static final Phrase MONEY_BUTTON_LORE_VALUE = Phrase.create("MobDropView.moneyButton.lore.value", "The value will be a random in this range", Colors.GRAY);

    private static final Phrase MONEY_BUTTON_INPUT_LEFT_TITLE_MAIN = Phrase.create("MobDropView.moneyButton.input.left.title.main", "Type in a Minimum Value", Colors.AQUA);
    private static final Phrase MONEY_BUTTON_INPUT_LEFT_TITLE_SUB = Phrase.create("MobDropView.moneyButton.input.left.title.sub", "Type in a value", Colors.GRAY);
    private static final Phrase MONEY_BUTTON_INPUT_LEFT_TITLE_ACTIONBAR = Phrase.create("MobDropView.moneyButton.input.left.title.actionbar", "Ex. **1200** for **%value%**", Colors.GRAY, Colors.YELLOW, Colors.WHITE);
    private static final Phrase MONEY_BUTTON_INPUT_LEFT_VALUE_TO_BIG = Phrase.create("MobDropView.moneyButton.input.left.toBig", "The value must be smaller than %value%", Colors.GRAY);
    private static final Phrase MONEY_BUTTON_INPUT_LEFT_VALUE_NEGATIVE = Phrase.create("MobDropView.moneyButton.input.left.negative", "The value cannot be **negative**", Colors.GRAY, Colors.RED);
    private static final Phrase MONEY_BUTTON_INPUT_LEFT_VALUE_INVALID = Phrase.create("MobDropView.moneyButton.input.left.invalid", "The input **%input%** is not a floating point number", Colors.GRAY, Colors.YELLOW);

    private static final Phrase MONEY_BUTTON_INPUT_RIGHT_TITLE_MAIN = Phrase.create("MobDropView.moneyButton.input.right.title.main", "Type in a Maximum Value", Colors.AQUA);
    private static final Phrase MONEY_BUTTON_INPUT_RIGHT_TITLE_SUB = Phrase.create("MobDropView.moneyButton.input.right.title.sub", "Type in a value", Colors.GRAY);
    private static final Phrase MONEY_BUTTON_INPUT_RIGHT_TITLE_ACTIONBAR = Phrase.create("MobDropView.moneyButton.input.right.title.actionbar", "Ex. **1200** for **%value%**", Colors.GRAY, Colors.YELLOW, Colors.WHITE);
    private static final Phrase MONEY_BUTTON_INPUT_RIGHT_VALUE_TO_SMALL = Phrase.create("MobDropView.moneyButton.input.right.toSmall", "The value must be bigger than %value%", Colors.GRAY);
    private static final Phrase MONEY_BUTTON_INPUT_RIGHT_VALUE_NEGATIVE = Phrase.create("MobDropView.moneyButton.input.right.negative", "The value cannot be **negative**", Colors.GRAY, Colors.RED);
    private static final Phrase MONEY_BUTTON_INPUT_RIGHT_VALUE_INVALID = Phrase.create("MobDropView.moneyButton.input.right.invalid", "The input **%input%** is not a floating point number", Colors.GRAY, Colors.YELLOW);

    /**
     * Left click edits the lower bound, right click the upper bound. The lore tells the player the
     * actual amount is picked at random between them.
     */
    private void RangeButton(Button button) {
        button
                .material(XMaterial.REPEATER)
                .name("§7" + drop.getFrom() + " §f- §7" + drop.getTo())
                .lore(
                        MONEY_BUTTON_LORE_LEFT_CLICK.get(),
                        MONEY_BUTTON_LORE_RIGHT_CLICK.get(),
                        "",
                        MONEY_BUTTON_LORE_VALUE.get()
                );

        // Clicks other than left and right are ignored. The Q line defined in
        // MONEY_BUTTON_LORE_PRESS_Q is not used by this button.
        button.action(type -> {
            if (type == ActionType.LEFT) {
                new UserInput(p, plugin, "§l" + MONEY_BUTTON_INPUT_LEFT_TITLE_MAIN.get(),
                        MONEY_BUTTON_INPUT_LEFT_TITLE_SUB.get(),
                        MONEY_BUTTON_INPUT_LEFT_TITLE_ACTIONBAR.get().replace("%value%", String.valueOf(1200))) {
                    @Override
                    public boolean onResult(String input) {
                        try {
                            double result = Double.parseDouble(input);

                            // The minimum may not exceed the current maximum. With to = 50, an
                            // input of 60 is rejected and the message shows 50, while 50 itself is
                            // accepted, so from may equal to.
                            if (result > drop.getTo()) {
                                p.sendMessage(plugin.getPrefix() + MONEY_BUTTON_INPUT_LEFT_VALUE_TO_BIG.get().replace("%value%", String.valueOf(drop.getTo())));
                                return false;
                            } else if (result < 0.01) {
                                p.sendMessage(plugin.getPrefix() + MONEY_BUTTON_INPUT_LEFT_VALUE_NEGATIVE.get());
                                return false;
                            } else {
                                // Stored only after both bounds are checked, so a rejected input
                                // leaves the drop's range as it was.
                                drop.setFrom(result);
                                MobDropView.this.reopen();
                                return true;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + MONEY_BUTTON_INPUT_LEFT_VALUE_INVALID.get().replace("%input%", input));
                            return false;
                        }
                    }

                    @Override
                    public void onClose(Player player) {
                        MobDropView.this.reopen();
                    }
                };
            }
            if (type == ActionType.RIGHT) {
                new UserInput(p, plugin, "§l" + MONEY_BUTTON_INPUT_RIGHT_TITLE_MAIN.get(),
                        MONEY_BUTTON_INPUT_RIGHT_TITLE_SUB.get(),
                        MONEY_BUTTON_INPUT_RIGHT_TITLE_ACTIONBAR.get().replace("%value%", String.valueOf(1200))) {
                    @Override
                    public boolean onResult(String input) {
                        try {
                            double result = Double.parseDouble(input);

                            // The mirror of the minimum check: the maximum may not be below the
                            // current minimum. With from = 10, an input of 5 is rejected with 10
                            // in the message, and 10 is accepted.
                            if (result < drop.getFrom()) {
                                p.sendMessage(plugin.getPrefix() + MONEY_BUTTON_INPUT_RIGHT_VALUE_TO_SMALL.get().replace("%value%", String.valueOf(drop.getFrom())));
                                return false;
                            } else if (result < 0.01) {
                                p.sendMessage(plugin.getPrefix() + MONEY_BUTTON_INPUT_RIGHT_VALUE_NEGATIVE.get());
                                return false;
                            } else {
                                drop.setTo(result);
                                MobDropView.this.reopen();
                                return true;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + MONEY_BUTTON_INPUT_RIGHT_VALUE_INVALID.get().replace("%input%", input));
                            return false;
                        }
                    }

                    @Override
                    public void onClose(Player player) {
                        MobDropView.this.reopen();
                    }
                };
            }
        });
    }

    private static final Phrase WORLD_BUTTON_TITLE = Phrase.create("MobDropView.worldButton.title", "Worlds");
    private static final Phrase WORLD_BUTTON_CLICK = Phrase.create("MobDropView.worldButton.click", "Click to edit selected Worlds", Colors.GRAY);
    private static final Phrase WORLD_BUTTON_SELECTED = Phrase.create("MobDropView.worldButton.selected", "Selected Worlds:", Colors.GRAY);

    private void WorldButton(Button b) {
        b
                .material(XMaterial.GRASS_BLOCK)
                .name(Animation.wave(WORLD_BUTTON_TITLE.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(WORLD_BUTTON_CLICK.get());

        // The blank line and "Selected Worlds:" heading are added only when at least one world is
        // selected. With no worlds the lore ends after the click hint.
        if (!drop.getWorlds().isEmpty()) {
            b.item().appendLore(
                    "",
                    WORLD_BUTTON_SELECTED.get()
            );
        }

        if (drop.getWorlds() != null) {
            // World names are listed as "- name" lines, three visible at a time, scrolling from
            // the shared start time.
            b.item().appendLore(
                    LoreScroller.scroller(drop.getWorlds().stream().map(s -> "§7- §e" + s).collect(Collectors.toList()), 3, start)
            );
        }

        // The selector starts from the drop's current world set. Its result replaces that set
        // entirely rather than merging into it.
        b.action(type -> new WorldSelectorView(p, plugin, drop.getWorlds()) {
            @Override
            public void onSelect(Set<String> worlds) {
                drop.setWorlds(worlds);

                MobDropView.this.reopen();
            }
        });
    }

    private static final Phrase CURRENCY_BUTTON_TITLE = Phrase.create("MobDropView.currenciesButton.title", "Currencies");
    private static final Phrase CURRENCY_BUTTON_CLICK = Phrase.create("MobDropView.currenciesButton.click", "Click to edit selected Currencies", Colors.GRAY);
    private static final Phrase CURRENCY_BUTTON_SELECTED = Phrase.create("MobDropView.currenciesButton.selected", "Selected Currencies:", Colors.GRAY);

    private void CurrencyButton(Button b) {
        b
                .material(XMaterial.EMERALD)
                .name(Animation.wave(CURRENCY_BUTTON_TITLE.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(CURRENCY_BUTTON_CLICK.get());


        // The heading appears only when the drop has currencies, matching the world button's
        // layout.
        if (!drop.getCurrencies().isEmpty()) {
            b.item().appendLore(
                    "",
                    CURRENCY_BUTTON_SELECTED.get()
            );
        }

        if (drop.getCurrencies() != null) {
            b.item().appendLore(
                    LoreScroller.scroller(
                            drop.getCurrencies().stream().map(currency -> "§7- §e" + currency.getName()).collect(Collectors.toList()), 3, start)
            );
        }

        // Any click opens the currency selector with the current currencies. Its back callback
        // receives the chosen set, stores it on the drop and returns here.
        b.action(type -> new CurrencySelectorView(p, plugin, drop.getCurrencies()) {
            @Override
            public void onBack(Set<Currency> currency) {
                drop.setCurrencies(currency);

                MobDropView.this.reopen();
            }
        });
    }
}
