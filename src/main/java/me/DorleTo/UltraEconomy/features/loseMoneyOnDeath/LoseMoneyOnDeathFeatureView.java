/*
 * Builds the settings menu for losing money on death: a toggle, a percentage editor, a
 * drop-as-item toggle, a link to the per-world selector and a back button. Every button reads its
 * current state from the shared registry when drawn and writes changes back through it. The
 * percentage and drop buttons show only a red placeholder while the feature is off. Subclasses
 * must supply onBack, which the back button calls.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath;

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

import org.bukkit.entity.Player;

public abstract class LoseMoneyOnDeathFeatureView extends GUI {

    private final UltraEconomy plugin;
    /**
     * Fetched once in the constructor; all buttons below read and write feature state through this
     * one registry object.
     */
    private final LoseMoneyOnDeathRegistry registry;

    public LoseMoneyOnDeathFeatureView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.plugin = plugin;
        this.registry = plugin.getDropMoneyOnDeathRegistry();
    }

    private static final Phrase CONSTRUCT_TITLE = Phrase.create("LoseMoneyOnDeathFeatureView.construct.title", "Features > Lose Money on Death");

    @Override
    protected void construct(Model model) {
        model.setTitle(CONSTRUCT_TITLE.get());
        model.setSlots(45);

        model.button(5, this::EnableButton);
        model.button(21, this::PercentageButton);
        model.button(25, this::DroppingButton);
        model.button(39, this::BlockedWorldsButton);

        // The back action does nothing itself and defers to the subclass's onBack.
        model.button(41, b -> Common.BackButton(b, (actionType) -> onBack()));
    }

    /**
     * Called by the back button; whoever creates this view decides where the player goes next.
     */
    public abstract void onBack();


    private static final Phrase ENABLE_BUTTON_NAME = Phrase.create("LoseMoneyOnDeathFeatureView.enable.name", "Toggle");
    private static final Phrase ENABLE_BUTTON_LORE_ENABLED = Phrase.create("LoseMoneyOnDeathFeatureView.enable.lore.enabled", "Click to **disable** this feature", Colors.GRAY, Colors.RED);
    private static final Phrase ENABLE_BUTTON_LORE_DISABLED = Phrase.create("LoseMoneyOnDeathFeatureView.enable.lore.disabled", "Click to **enable** this feature", Colors.GRAY, Colors.GREEN);
    /**
     * The %percentage% placeholder is filled in EnableButton with the registry's current value,
     * e.g. 10 gives "lose 10%".
     */
    private static final Phrase ENABLE_BUTTON_LORE_APPEND_ENABLED = Phrase.create("LoseMoneyOnDeathFeatureView.enabled", "Players will lose **%percentage%%** of their balance when dying", Colors.GRAY, Colors.WHITE);
    private static final Phrase ENABLE_BUTTON_LORE_APPEND_ENABLED_REGISTRY = Phrase.create("LoseMoneyOnDeathFeatureView.enabled.secondLore", "The lost money will be dropped as an item on the ground", Colors.GRAY);
    private static final Phrase ENABLE_BUTTON_LORE_APPEND_DISABLED = Phrase.create("LoseMoneyOnDeathFeatureView.disabled", "This feature is currently **disabled**", Colors.GRAY, Colors.RED);


    /**
     * Lore is assembled as a click hint, a blank line, then one status line; when enabled, a
     * second status line follows if dropping is also on.
     */
    private void EnableButton(Button b) {
        // Read once while drawing, so the click action below inverts the state as it was when the
        // button was built.
        boolean enabled = registry.isEnabled();

        b.material(XMaterial.REPEATER)
                .name(Animation.wave(ENABLE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(enabled ? ENABLE_BUTTON_LORE_ENABLED.get() : ENABLE_BUTTON_LORE_DISABLED.get(), "");

        if (enabled) {
            b.item().appendLore(ENABLE_BUTTON_LORE_APPEND_ENABLED.get().replace("%percentage%", String.valueOf(registry.getPercentage())));
            // The drop notice only appears under the enabled branch, so a dropping setting is
            // never mentioned while the feature is off.
            if (registry.isDropping()){
                b.item().appendLore(ENABLE_BUTTON_LORE_APPEND_ENABLED_REGISTRY.get());
            }
        } else {
            b.item().appendLore(ENABLE_BUTTON_LORE_APPEND_DISABLED.get());
        }

        // Flips the feature by writing the opposite of the captured value, e.g. drawn as enabled
        // means the click stores false.
        b.action((action) -> registry.setEnabled(!enabled));
    }


    private static final Phrase PERCENTAGE_BUTTON_NAME = Phrase.create("LoseMoneyOnDeathFeatureView.percentage.name", "Percentage");
    private static final Phrase PERCENTAGE_BUTTON_LORE_CLICK = Phrase.create("LoseMoneyOnDeathFeatureView.percentage.lore.click", "Click to **change** percentage", Colors.GRAY, Colors.YELLOW);
    private static final Phrase PERCENTAGE_BUTTON_LORE_PERCENTAGE = Phrase.create("LoseMoneyOnDeathFeatureView.percentage.lore.percentage", "Percentage:", Colors.Gray);
    private static final Phrase PERCENTAGE_BUTTON_ACTION_TITLE_MAIN = Phrase.create("LoseMoneyOnDeathFeatureView.percentage.action.title.main", "Percentage of Money", Colors.AQUA);
    private static final Phrase PERCENTAGE_BUTTON_ACTION_TITLE_SUB = Phrase.create("LoseMoneyOnDeathFeatureView.percentage.action.title.sub", "Type in a percentage from 1 to 100", Colors.GRAY);


    /**
     * Shows the stored percentage and, on click, opens a text prompt whose answer is validated
     * before being stored.
     */
    private void PercentageButton(Button b) {

        // While the feature is off, the slot gets a red glass item with an empty name and the
        // method returns before attaching any click action.
        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS).name();
            return;
        }

        int percentage = registry.getPercentage();

        b.material(XMaterial.HOPPER_MINECART)
                .name(Animation.wave(PERCENTAGE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(PERCENTAGE_BUTTON_LORE_CLICK.get(), "", PERCENTAGE_BUTTON_LORE_PERCENTAGE.get() + " §f" + percentage + "%");



        // The prompt is an anonymous UserInput; both its result and close callbacks lead back into
        // this view via reopen.
        b.action(actionType -> new UserInput(p, plugin, PERCENTAGE_BUTTON_ACTION_TITLE_MAIN.get(), PERCENTAGE_BUTTON_ACTION_TITLE_SUB.get()) {

            @Override
            public boolean onResult(String input) {
                try {
                    // The percent sign is stripped first, so "25%" and "25" both parse to 25;
                    // anything else non-numeric throws and is handled below.
                    int newPercentage = Integer.parseInt(input.replace("%", ""));

                    // Only 0 to 100 inclusive is stored; a number like 150 is dropped silently and
                    // the view reopens with the old value.
                    if(newPercentage >= 0 && newPercentage <= 100)
                        registry.setPercentage(newPercentage);

                    LoseMoneyOnDeathFeatureView.this.reopen();
                } catch (NumberFormatException e) {
                    // Unparseable text leaves the setting unchanged and just returns the player to
                    // this view.
                    LoseMoneyOnDeathFeatureView.this.reopen();
                }
                // Returns true on every path, whether the value was stored, out of range or
                // unparseable.
                return true;
            }

            @Override
            public void onClose(Player player) {
                LoseMoneyOnDeathFeatureView.this.reopen();
            }


        });
    }


    private static final Phrase DROPPING_BUTTON_NAME = Phrase.create("LoseMoneyOnDeathFeatureView.dropping.name", "Dropping as Item");
    private static final Phrase DROPPING_BUTTON_LORE_DISABLED = Phrase.create("LoseMoneyOnDeathFeatureView.dropping.lore.disabled", "Click to **enable** dropping", Colors.GRAY, Colors.GREEN);
    private static final Phrase DROPPING_BUTTON_LORE_ENABLED = Phrase.create("LoseMoneyOnDeathFeatureView.dropping.lore.enabled", "Click to **disable** dropping", Colors.GRAY, Colors.RED);
    private static final Phrase DROPPING_BUTTON_LORE_APPEND_ENABLED = Phrase.create("LoseMoneyOnDeathFeatureView.dropping.lore.append.enabled", "The money will be dropped on the ground when dying", Colors.WHITE);
    private static final Phrase DROPPING_BUTTON_LORE_APPEND_DISABLED = Phrase.create("LoseMoneyOnDeathFeatureView.dropping.lore.append.disabled", "The money will disappear when dying", Colors.WHITE);


    /**
     * Same layout as the toggle: a click hint naming the opposite state, a blank line, then what
     * happens to the money on death.
     */
    private void DroppingButton(Button b) {
        // Shares the percentage button's guard: a red placeholder with no action attached while
        // the feature is off.
        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS).name();
            return;
        }

        boolean enabled = registry.isDropping();

        b.material(XMaterial.DROPPER)
                .name(Animation.wave(DROPPING_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(enabled ? DROPPING_BUTTON_LORE_ENABLED.get() : DROPPING_BUTTON_LORE_DISABLED.get(), "");

        if (enabled) {
            b.item().appendLore(DROPPING_BUTTON_LORE_APPEND_ENABLED.get());
        } else {
            b.item().appendLore(DROPPING_BUTTON_LORE_APPEND_DISABLED.get());
        }

        // Inverts the dropping flag captured when the button was drawn, mirroring the enable
        // toggle.
        b.action((action) -> registry.setDropping(!enabled));
    }


    private static final Phrase BLOCKED_WORLDS_BUTTON_DISABLED_WORLDS_NAME = Phrase.create("LoseMoneyOnDeathFeatureView.model.disableLoseMoneyOnDeathInWorlds.name", "Disable LoseMoneyOnDeath in Worlds");
    private static final Phrase BLOCKED_WORLDS_BUTTON_DISABLE_WORLDS_LORE = Phrase.create("LoseMoneyOnDeathFeatureView.model.disableLoseMoneyOnDeathInWorlds.lore", "**Left Click** to disable in specific Worlds", Colors.GRAY, Colors.AQUA);

    /**
     * Unlike the percentage and drop buttons, this one is drawn regardless of whether the feature
     * is enabled.
     */
    private void BlockedWorldsButton(Button b) {
        b.material(XMaterial.GRASS_BLOCK)
                .name(Animation.wave(BLOCKED_WORLDS_BUTTON_DISABLED_WORLDS_NAME.get(), Colors.DarkCyan, Colors.Cyan))
                .lore(BLOCKED_WORLDS_BUTTON_DISABLE_WORLDS_LORE.get());

        // Opens the world selector; its onBack is wired to reopen this view, so the player returns
        // here.
        b.action(action -> new LoseMoneyOnDeathWorldSelectorView(p, plugin) {
            @Override
            public void onBack() {
                LoseMoneyOnDeathFeatureView.this.reopen();
            }
        });


    }
}
