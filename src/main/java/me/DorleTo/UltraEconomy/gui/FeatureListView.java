/*
 * Builds the six-row features overview, with one button per feature module (trading, losing money
 * on death, mob drops, government, bank). Each button describes its module from that module's
 * registry at build time. Every button except the government one opens the module's own view as an
 * anonymous subclass, whose onBack calls reopen on this menu so players come back here. The back
 * button in slot 50 hands control to the subclass's onBack.
 */
package me.DorleTo.UltraEconomy.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureView;
import me.DorleTo.UltraEconomy.features.governmentSystem.GovernmentSystemRegistry;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.LoseMoneyOnDeathRegistry;
import me.DorleTo.UltraEconomy.features.loseMoneyOnDeath.gui.OnDeathListView;
import me.DorleTo.UltraEconomy.features.mobDrops.MobDropsRegistry;
import me.DorleTo.UltraEconomy.features.mobDrops.gui.MobDropListView;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeSystemRegistry;
import me.DorleTo.UltraEconomy.features.tradeSystem.gui.TradeFeatureView;

import org.bukkit.entity.Player;

public abstract class FeatureListView extends GUI {

    private final UltraEconomy plugin;

    public FeatureListView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.plugin = plugin;
    }

    public abstract void onBack();

    private static final Phrase TITLE = Phrase.create("FeatureListView.title", "Overview > Features");
    /**
     * Shared first lore line for the trade, death and bank buttons, each of which opens a view on
     * click.
     */
    private static final Phrase LORE_LEFT_CLICK = Phrase.create("FeatureListView.lore.leftClick", "**Left Click** to view", Colors.GRAY, Colors.AQUA);


    @Override
    protected void construct(Model model) {
        model.setTitle(TITLE.get());
        model.setSlots(6 * 9);

        // The buttons are spread over slots 11, 17, 23, 30 and 34 of the 54-slot menu, leaving the
        // bottom row for the back button.
        model.button(11, this::TradeButton);
        model.button(17, this::DropMoneyOnDeathButton);
        model.button(30, this::MobDropsButton);
        model.button(34, this::GovernmentButton);
        model.button(23, this::BankButton);

        model.button(50, button -> Common.BackButton(button, type -> {
            onBack();
        }));
    }

    private static final Phrase GOVERNMENT_BUTTON_NAME = Phrase.create("FeatureListView.governmentButton.name", "Government Feature");
    private static final Phrase GOVERNMENT_BUTTON_LORE_DISABLED = Phrase.create("FeatureListView.governmentButton.lore.disabled", "This feature is currently **disabled**", Colors.GRAY, Colors.RED);
    private static final Phrase GOVERNMENT_BUTTON_LORE_DESC1 = Phrase.create("FeatureListView.governmentButton.lore.desc1", "This feature allows users to control", Colors.GRAY);
    private static final Phrase GOVERNMENT_BUTTON_LORE_DESC2 = Phrase.create("FeatureListView.governmentButton.lore.desc2", "the entire government aspect of your", Colors.GRAY);
    private static final Phrase GOVERNMENT_BUTTON_LORE_DESC3 = Phrase.create("FeatureListView.governmentButton.lore.desc3", "server (e.g Taxes, Employees,", Colors.GRAY);
    private static final Phrase GOVERNMENT_BUTTON_LORE_DESC4 = Phrase.create("FeatureListView.governmentButton.lore.desc4", "Standing Orders and more)", Colors.GRAY);


    /**
     * The government button shows its name, then a notice from NotAvailableLore with a fixed
     * argument, then the description lines, then the disabled note when the registry is off.
     */
    private void GovernmentButton(Button button) {
        GovernmentSystemRegistry governmentSystemRegistry = plugin.getGovernmentSystemRegistry();

        button
                .material(XMaterial.DIAMOND_CHESTPLATE)
                .name(Animation.wave(GOVERNMENT_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE));

        NotAvailableLore.set(button, 1689285600000L);

        // The two red closing lines are hard-coded text rather than Phrase entries, unlike the
        // description lines before them.
        button.item().appendLore("",
                GOVERNMENT_BUTTON_LORE_DESC1.get(),
                GOVERNMENT_BUTTON_LORE_DESC2.get(),
                GOVERNMENT_BUTTON_LORE_DESC3.get(),
                GOVERNMENT_BUTTON_LORE_DESC4.get(),
                "",
                "§cDue to the previous major rework of the Bank Feature",
                "§cand internal processes, this feature had to be delayed."
        );

        // The disabled note is only appended when the registry reports the feature off; nothing
        // extra is shown when it is on.
        if (!governmentSystemRegistry.isEnabled()) {
            button.item().appendLore("", GOVERNMENT_BUTTON_LORE_DISABLED.get());
        }

        button.action(type -> {

        });

    }

    private static final Phrase TRADES_BUTTON_NAME = Phrase.create("FeatureListView.tradeButton.name", "Trade Feature");
    private static final Phrase TRADES_BUTTON_LORE_ENABLED_1 = Phrase.create("FeatureListView.tradeButton.lore.enabled.1", "Create Trades..", Colors.GRAY);
    private static final Phrase TRADES_BUTTON_LORE_ENABLED_2 = Phrase.create("FeatureListView.tradeButton.lore.enabled.2", "**-** with **/trade <Player>**", Colors.GRAY, Colors.WHITE, Colors.YELLOW);
    private static final Phrase TRADES_BUTTON_LORE_ENABLED_3 = Phrase.create("FeatureListView.tradeButton.lore.enabled.3", "**-** with **Shift+Right Clicking** a player", Colors.GRAY, Colors.WHITE, Colors.YELLOW);
    private static final Phrase TRADES_BUTTON_LORE_DISABLED = Phrase.create("FeatureListView.tradeButton.lore.disabled", "This feature is currently **disabled**", Colors.GRAY, Colors.RED);

    private void TradeButton(Button button) {
        TradeSystemRegistry tradeSystemRegistry = plugin.getTradeSystemRegistry();
        // Trading counts as enabled if either entry point is on, and each active one adds its own
        // hint. With the command on and click-to-trade off, the lore gets the intro line and the
        // command line only.
        boolean enabled = tradeSystemRegistry.isClickToTradeEnabled() || tradeSystemRegistry.isTradeCommandEnabled();

        button
                .material(XMaterial.CHEST_MINECART)
                .name(Animation.wave(TRADES_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(LORE_LEFT_CLICK.get(), "");

        if (enabled) {
            button.item().appendLore(TRADES_BUTTON_LORE_ENABLED_1.get());

            if (tradeSystemRegistry.isTradeCommandEnabled())
                button.item().appendLore(TRADES_BUTTON_LORE_ENABLED_2.get());

            if (tradeSystemRegistry.isClickToTradeEnabled())
                button.item().appendLore(TRADES_BUTTON_LORE_ENABLED_3.get());
        } else {
            // When both entry points are off, only the disabled line is shown, yet the click below
            // still opens the trade view.
            button.item().appendLore(TRADES_BUTTON_LORE_DISABLED.get());
        }

        button.action(type -> {
            // Inside the anonymous subclass, this refers to the child view, so
            // FeatureListView.this is needed to reopen this menu.
            new TradeFeatureView(p, plugin) {
                @Override
                public void onBack() {
                    FeatureListView.this.reopen();
                }
            };
        });
    }

    private static final Phrase DROP_MONEY_ON_DEATH_BUTTON_NAME = Phrase.create("FeatureListView.dropMoneyOnDeathButton.name", "Lose Money on Death");
    private static final Phrase DROP_MONEY_ON_DEATH_BUTTON_LORE_STATUS = Phrase.create("FeatureListView.dropMoneyOnDeathButton.lore.status", "This feature is currently %enabled%", Colors.GRAY);
    private static final Phrase DROP_MONEY_ON_DEATH_BUTTON_BUTTON_ENABLED = Phrase.create("FeatureListView.dropMoneyOnDeathButton.lore.enable", "enabled", Colors.GREEN);
    private static final Phrase DROP_MONEY_ON_DEATH_BUTTON_BUTTON_DISABLED = Phrase.create("FeatureListView.dropMoneyOnDeathButton.lore.disable", "disabled", Colors.RED);
    private void DropMoneyOnDeathButton(Button button) {
        LoseMoneyOnDeathRegistry dropMoneyOnDeathRegistry = plugin.getDropMoneyOnDeathRegistry();

        button
                .material(XMaterial.HOPPER)
                .name(Animation.wave(DROP_MONEY_ON_DEATH_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(LORE_LEFT_CLICK.get(), "", DROP_MONEY_ON_DEATH_BUTTON_LORE_STATUS.get().replace("%enabled%", dropMoneyOnDeathRegistry.isEnabled() ? DROP_MONEY_ON_DEATH_BUTTON_BUTTON_ENABLED.get() : DROP_MONEY_ON_DEATH_BUTTON_BUTTON_DISABLED.get()));

        button.action(type -> {
            new OnDeathListView(p, plugin) {
                @Override
                public void onBack() {
                    FeatureListView.this.reopen();
                }
            };
        });
    }

    private static final Phrase MOB_DROPS_BUTTON_NAME = Phrase.create("FeatureListView.mobDropsButton.name", "Mob Drops");
    private static final Phrase MOB_DROPS_BUTTON_LORE_CLICK = Phrase.create("FeatureListView.mobDropsButton.lore.click", "Click to manage Drops", Colors.GRAY);
    private static final Phrase MOB_DROPS_LORE_DROPS = Phrase.create("FeatureListView.mobDropsButton.lore.drops", "Drops", Colors.GRAY);
    private static final Phrase MOB_DROPS_LORE_NONE = Phrase.create("FeatureListView.mobDropsButton.lore.none", "None", Colors.RED);
    private static final Phrase MOB_DROPS_LORE_DROP_ENTRY = Phrase.create("FeatureListView.mobDropsButton.lore.dropEntry", "A drop with %percentage%% chance", Colors.WHITE);

    private void MobDropsButton(Button button) {
        MobDropsRegistry mobDropsRegistry = plugin.getMobDropsRegistry();
        button
                .material(XMaterial.SPAWNER)
                .name(Animation.wave(MOB_DROPS_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(MOB_DROPS_BUTTON_LORE_CLICK.get(), "", MOB_DROPS_LORE_DROPS.get()+"§7:");

        // One line per configured drop. The template's trailing % survives the replace, so a
        // percentage printed as 25 reads as a drop with 25% chance.
        mobDropsRegistry.getDropList().forEach(drop -> button.item().appendLore("§7- "+MOB_DROPS_LORE_DROP_ENTRY.get().replace("%percentage%", String.valueOf(drop.getPercentage()))));

        // An empty drop list gets a single None entry so the section under the Drops heading is
        // not blank.
        if (mobDropsRegistry.getDropList().isEmpty()) {
            button.item().appendLore("§7- "+MOB_DROPS_LORE_NONE.get());
        }

        // Unlike the other buttons, this lore shows no enabled state; the click always opens the
        // drop list view.
        button.action(type -> {
            new MobDropListView(p, plugin) {
                @Override
                public void onBack() {
                    FeatureListView.this.reopen();
                }
            };
        });
    }

    private static final Phrase BANK_BUTTON_NAME = Phrase.create("FeatureListView.bankButton.name", "Bank Feature");
    private static final Phrase BANK_BUTTON_LORE_DISABLED = Phrase.create("FeatureListView.bankButton.lore.disabled", "This feature is currently **disabled**", Colors.GRAY, Colors.RED);

    private void BankButton(Button button) {
        BankFeatureRegistry bankFeatureRegistry = plugin.getBankFeatureRegistry();
        button
                .material(XMaterial.CHEST)
                .name(Animation.wave(BANK_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(LORE_LEFT_CLICK.get());

        // The disabled note is informational only; the click still opens the bank view either way.
        if (!bankFeatureRegistry.isEnabled()) {
            button.item().appendLore("", BANK_BUTTON_LORE_DISABLED.get());
        }

        button.action(type -> {
            new BankFeatureView(p, plugin) {
                @Override
                public void onBack() {
                    FeatureListView.this.reopen();
                }
            };
        });
    }
}
