/*
 * Admin menu for the trade system's settings, kept in the plugin's TradeSystemRegistry. Each
 * button reads its settings from the registry when it is built, shows them in its lore, and on
 * click writes the opposite of the value it read, or a new expiry time from a time picker. Because
 * the flags are read at build time, a click always flips the state the button displayed. The
 * options button packs three toggles onto one item, chosen by click type, and the levels toggle
 * decides whether AddExpView counts levels or points. Subclasses supply onBack for the back
 * button.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem.gui;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.views.TimePickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.tradeSystem.Trade;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeSystemRegistry;

import org.bukkit.entity.Player;

public abstract class TradeFeatureView extends GUI {

    /**
     * Taken once from the plugin in the constructor; every read and write in this menu goes
     * through it.
     */
    private final TradeSystemRegistry registry;
    private final UltraEconomy plugin;

    public TradeFeatureView(Player player, UltraEconomy plugin) {
        super(player, plugin);
        this.plugin = plugin;
        this.registry = plugin.getTradeSystemRegistry();
    }

    private final static Phrase TITLE = Phrase.create("TradeFeatureView.title", "Features > Trade System");

    @Override
    protected void construct(Model model) {
        model.setTitle(TITLE.get());
        // 36 slots is four rows; the settings buttons sit at 12, 13, 15 and 16 and the back button
        // at 32.
        model.setSlots(36);

        model.button(12, this::TradeCommandButton);
        model.button(13, this::ClickToTradeButton);
        model.button(15, this::TradeExpireButton);
        model.button(16, this::TradeOptionsButton);

        model.button(32, button -> Common.BackButton(button, type -> onBack()));
    }

    public abstract void onBack();

    private static final Phrase ENABLED = Phrase.create("TradeFeatureView.enabled", "enabled", Colors.GREEN);
    private static final Phrase DISABLED = Phrase.create("TradeFeatureView.disabled", "disabled", Colors.RED);

    private static final Phrase STATUS = Phrase.create("TradeFeatureView..status", "Status", Colors.GRAY);

    private static final Phrase TRADE_COMMAND_BUTTON_NAME = Phrase.create("TradeFeatureView.tradeCommandButton.name", "Trade Command");
    private static final Phrase TRADE_COMMAND_BUTTON_LORE_CLICK_ENABLED = Phrase.create("TradeFeatureView.tradeCommandButton.lore.click.enabled", "Click to **disabled*** this command", Colors.GRAY, Colors.YELLOW);
    private static final Phrase TRADE_COMMAND_BUTTON_LORE_CLICK_DISABLED = Phrase.create("TradeFeatureView.tradeCommandButton.lore.click.disabled", "Click to **enable** this command", Colors.GRAY, Colors.GREEN);
    private static final Phrase TRADE_COMMAND_BUTTON_LORE_DESC = Phrase.create("TradeFeatureView.tradeCommandButton.lore.description", "Allow players to start a trade with", Colors.GRAY);
    private static final Phrase TRADE_COMMAND_BUTTON_LORE_USAGE = Phrase.create("TradeFeatureView.tradeCommandButton.lore.usage", "Player");

    /**
     * The first lore line names what a click will do, which is the opposite of the status shown
     * two lines below.
     */
    private void TradeCommandButton(Button button) {
        boolean tradeCommandEnabled = registry.isTradeCommandEnabled();

        button
                .material(XMaterial.COMMAND_BLOCK)
                .name(Animation.wave(TRADE_COMMAND_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(tradeCommandEnabled ? TRADE_COMMAND_BUTTON_LORE_CLICK_ENABLED.get() : TRADE_COMMAND_BUTTON_LORE_CLICK_DISABLED.get(),
                        "",
                        STATUS.get() + "§7: " + (tradeCommandEnabled ? ENABLED.get() : DISABLED.get()),
                        "",
                        TRADE_COMMAND_BUTTON_LORE_DESC.get(),
                        "§7- §f/trade <" + TRADE_COMMAND_BUTTON_LORE_USAGE.get() + "§f>"
                );

        // Flips the flag as it was when the button was built: enabled true becomes false and the
        // other way round.
        button.action(type -> registry.setTradeCommandEnabled(!tradeCommandEnabled));
    }

    private static final Phrase CLICK_TO_TRADE_BUTTON_NAME = Phrase.create("TradeFeatureView.clickToTradeButton.name", "Click to Trade");
    private static final Phrase CLICK_TO_TRADE_BUTTON_LORE_CLICK_ENABLED = Phrase.create("TradeFeatureView.clickToTradeButton.lore.click.enabled", "Click to **disable** Click to Trade", Colors.GRAY, Colors.YELLOW);
    private static final Phrase CLICK_TO_TRADE_BUTTON_LORE_CLICK_DISABLED = Phrase.create("TradeFeatureView.clickToTradeButton.lore.click.disabled", "Click to **enable** Click to Trade", Colors.GRAY, Colors.GREEN);
    private static final Phrase CLICK_TO_TRADE_BUTTON_LORE_DESC = Phrase.create("TradeFeatureView.clickToTradeButton.lore.description", "Allow players to start a trade by", Colors.GRAY);
    private static final Phrase CLICK_TO_TRADE_BUTTON_LORE_USAGE = Phrase.create("TradeFeatureView.clickToTradeButton.lore.usage", "Shift + Right Clicking a player", Colors.WHITE);

    /**
     * Built the same way as the command button: the action line is the inverse of the status, and
     * a click flips the flag that was read.
     */
    private void ClickToTradeButton(Button button) {
        boolean clickToTradeEnabled = registry.isClickToTradeEnabled();

        button
                .material(XMaterial.DISPENSER)
                .name(Animation.wave(CLICK_TO_TRADE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(
                        clickToTradeEnabled ? CLICK_TO_TRADE_BUTTON_LORE_CLICK_ENABLED.get() : CLICK_TO_TRADE_BUTTON_LORE_CLICK_DISABLED.get(),
                        "",
                        STATUS.get() + "§7: " + (clickToTradeEnabled ? ENABLED.get() : DISABLED.get()),
                        "",
                        CLICK_TO_TRADE_BUTTON_LORE_DESC.get(),
                        CLICK_TO_TRADE_BUTTON_LORE_USAGE.get()
                );

        button.action(type -> registry.setClickToTradeEnabled(!clickToTradeEnabled));
    }

    private static final Phrase TRADE_EXPIRE_BUTTON_NAME = Phrase.create("TradeFeatureView.tradeExpireButton.name", "Trade Expiration");
    private static final Phrase TRADE_EXPIRE_BUTTON_LORE_LEFT_CLICK = Phrase.create("TradeFeatureView.tradeExpireButton.lore.leftClick", "**Left Click** to **change** expiration time", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private static final Phrase TRADE_EXPIRE_BUTTON_LORE_CURRENT_EXPIRY = Phrase.create("TradeFeatureView.tradeExpireButton.lore.currentExpiry", "Current Expiry Time: **%time%**", Colors.GRAY, Colors.YELLOW);
    private static final Phrase TRADE_EXPIRE_BUTTON_LORE_DESC1 = Phrase.create("TradeFeatureView.tradeExpireButton.lore.description1", "Define an expiration time after which", Colors.GRAY);
    private static final Phrase TRADE_EXPIRE_BUTTON_LORE_DESC2 = Phrase.create("TradeFeatureView.tradeExpireButton.lore.description2", "a trade has expired.", Colors.GRAY);

    /**
     * The lore shows the current expiry from the registry, formatted by Tools.getTimeString.
     */
    private void TradeExpireButton(Button button) {
        button
                .material(XMaterial.CLOCK)
                .name(Animation.wave(TRADE_EXPIRE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(TRADE_EXPIRE_BUTTON_LORE_LEFT_CLICK.get(),
                        "",
                        TRADE_EXPIRE_BUTTON_LORE_CURRENT_EXPIRY.get().replace("%time%", Tools.getTimeString(registry.getTradeExpireTime())),
                        "",
                        TRADE_EXPIRE_BUTTON_LORE_DESC1.get(),
                        TRADE_EXPIRE_BUTTON_LORE_DESC2.get()
                );

        // A click opens a TimePickerView titled with the two phrases declared after this method;
        // static fields are initialised when the class loads, so the order of declaration does not
        // matter here.
        button.action(type -> new TimePickerView(p, plugin, TRADE_EXPIRE_BUTTON_TIMEPICKER_TITLE_MAIN.get(), TRADE_EXPIRE_BUTTON_TIMEPICKER_TITLE_NO_TIME.get(), true, 0L) {

            @Override
            public void onResult(long millis) {
                // The picker hands over seconds; the registry keeps milliseconds. The menu
                // reopens so the lore shows it.
                TradeFeatureView.this.registry.setTradeExpireTime(millis * 1000);
                TradeFeatureView.this.reopen();
            }
        });
    }

    private static final Phrase TRADE_EXPIRE_BUTTON_TIMEPICKER_TITLE_MAIN = Phrase.create("TradeFeatureView.tradeExpireButton.timePicker.title.main", "Expiration Time > ");
    private static final Phrase TRADE_EXPIRE_BUTTON_TIMEPICKER_TITLE_NO_TIME = Phrase.create("TradeFeatureView.tradeExpireButton.timePicker.title.noTime", "Never Expires");

    private static final Phrase TRADE_OPTIONS_BUTTON_NAME = Phrase.create("TradeFeatureView.tradeOptionsButton.name", "Trade Options");
    private static final Phrase TRADE_OPTIONS_BUTTON_LORE_MONEY = Phrase.create("TradeFeatureView.tradeOptionsButton.lore.money", "**Left Click** to %action% money trading", Colors.GRAY, Colors.AQUA);
    private static final Phrase TRADE_OPTIONS_BUTTON_LORE_EXP = Phrase.create("TradeFeatureView.tradeOptionsButton.lore.exp", "**Right Click** to %action% Exp trading", Colors.GRAY, Colors.AQUA);
    private static final Phrase TRADE_OPTIONS_BUTTON_LORE_EXPLEVELS = Phrase.create("TradeFeatureView.tradeOptionsButton.lore.explevels", "**Shift + Left Click** to change to %type% trading", Colors.GRAY, Colors.AQUA);

    /**
     * Three settings share this button, one per click type, and all three are read together before
     * the lore is built.
     */
    private void TradeOptionsButton(Button button) {
        boolean tradeMoneyEnabled = registry.isTradeMoneyEnabled();
        boolean tradeExpEnabled = registry.isTradeExpEnabled();
        boolean tradeExpLevels = registry.isTradeExpLevels();

        button
                .material(XMaterial.SUNFLOWER)
                .name(Animation.wave(TRADE_OPTIONS_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(
                        TRADE_OPTIONS_BUTTON_LORE_MONEY.get().replace("%action%", tradeMoneyEnabled ? (Colors.RED + Words.DISABLE.get() + Colors.GRAY) : (Colors.GREEN + Words.ENABLE.get() + Colors.GRAY)),
                        TRADE_OPTIONS_BUTTON_LORE_EXP.get().replace("%action%", tradeExpEnabled ? (Colors.RED + Words.DISABLE.get() + Colors.GRAY) : (Colors.GREEN + Words.ENABLE.get() + Colors.GRAY)),
                        TRADE_OPTIONS_BUTTON_LORE_EXPLEVELS.get().replace("%type%", tradeExpLevels ? (Colors.GOLD + Trade.wordLevels + Colors.GRAY) : (Colors.GREEN + Trade.wordPoints + Colors.GRAY))
                );

        // LEFT flips money trading, RIGHT flips experience trading and SHIFT_LEFT switches between
        // levels and points; any other click type changes nothing.
        button.action(type -> {
            if (type == ActionType.LEFT) {
                registry.setTradeMoneyEnabled(!tradeMoneyEnabled);
            } else if (type == ActionType.RIGHT) {
                registry.setTradeExpEnabled(!tradeExpEnabled);
            } else if (type == ActionType.SHIFT_LEFT) {
                registry.setTradeExpLevels(!tradeExpLevels);
            }
        });
    }
}
