/*
 * Builds a 54-slot settings menu for one currency in which each toggle button is drawn from that
 * currency's current flags. construct binds one renderer method to each slot. Each renderer reads
 * the Currency passed to the constructor and picks a green or red pane, a name and lore lines from
 * the static Phrase constants. Five of the seven renderers can attach an action that calls the
 * matching setter; the bank toggle also consults the plugin's bank feature registry. The tax-free
 * and exchange buttons get a not-available lore and no action, and the back button in slot 50
 * hands control to the subclass through onBack.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XEnchantment;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.gui.NotAvailableLore;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

/**
 * Abstract only because the caller must decide what going back means; everything else about the
 * menu is fixed here.
 */
public abstract class CurrencySettingsView extends GUI {

    private UltraEconomy plugin;
    private Player p;
    /**
     * The one Currency object that every renderer reads and every click action mutates through its
     * setters.
     */
    private Currency currency;

    public CurrencySettingsView(Player p, UltraEconomy plugin, Currency currency) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        this.currency = currency;
    }

    /**
     * Called from the back button's action in slot 50; a subclass typically reopens whatever view
     * led here.
     */
    public abstract void onBack();

    private static final Phrase TITLE = Phrase.create("CurrencySettingsView.title", "Toggleable Settings");
    /**
     * Used as the prefix of the status lines, followed by a gray "§7: " and a green or red state
     * word.
     */
    private static final Phrase STATUS = Phrase.create("CurrencySettingsView.status", "Status", Colors.GRAY);

    /**
     * Shared by the trade, withdraw and pay buttons, which show this prompt when their flag is
     * currently off and the disable prompt when it is on.
     */
    private static final Phrase COMMANDS_LORE_CLICK_ENABLE = Phrase.create("CurrencySettingsView.commands.lore.clickEnable", "**Click** to **enable** this setting",
            Colors.GRAY, Colors.AQUA, Colors.GREEN);

    private static final Phrase COMMANDS_LORE_CLICK_DISABLE = Phrase.create("CurrencySettingsView.commands.lore.clickDisable", "**Click** to **disable** this setting",
            Colors.GRAY, Colors.AQUA, Colors.RED);

    @Override
    protected void construct(Model model) {
        // 54 slots are six rows of nine, enough for the highest slot used here, 50, since slots
        // count from 0 to 53.
        model.setSlots(54);
        // The title starts with the currency's name, so each currency's menu is labelled
        // separately, for example "Gold > Toggleable Settings".
        model.setTitle(currency.getName() + " > " + TITLE.get());

        // Each method reference receives the Button for its slot and configures material, name,
        // lore and, where present, the click action.
        model.button(12, this::PayableButton);
        model.button(16, this::TradeableButton);
        model.button(20, this::BankUsageButton);
        model.button(23, this::TaxFreeButton);
        model.button(26, this::WithdrawableButton);
        model.button(30, this::DecimalsButton);
        model.button(34, this::ExchangeableButton);
        // The click type passed to the callback is ignored; any click on the back button runs
        // onBack.
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
    }

    private static final Phrase TAX_FREE_BUTTON_NAME = Phrase.create("CurrencySettingsView.taxFreeButton.name", "Tax Free");

    private static final Phrase TAX_FREE_BUTTON_LORE_DESC1 = Phrase.create("CurrencySettingsView.taxFreeButton.desc1", "If **enabled**, all interactions are",
            Colors.GRAY, Colors.GREEN);

    private static final Phrase TAX_FREE_BUTTON_LORE_DESC2 = Phrase.create("CurrencySettingsView.taxFreeButton.desc2", "excluded from taxes",
            Colors.GRAY);

    private void TaxFreeButton(Button button) {
        boolean taxFree = currency.isTaxFree();

        button.material(XMaterial.NETHER_STAR)
                .name(Animation.wave(TAX_FREE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE));

        // The same fixed long is passed here and to the exchange button; no action is attached in
        // this method, so a click changes nothing from here.
        NotAvailableLore.set(button, 1688162400000L);
        
        // The material stays a nether star in both states, so the added enchantment is what
        // separates a tax-free currency visually.
        if (taxFree) {
            button.item().addEnchantment(XEnchantment.LUCK_OF_THE_SEA.getEnchant(), 1);
            button.item().showAllAttributes(false);
        }

        // appendLore adds a blank separator and the description after whatever lore
        // NotAvailableLore.set put on the item, keeping that notice on top.
        button.item().appendLore("", TAX_FREE_BUTTON_LORE_DESC1.get(), TAX_FREE_BUTTON_LORE_DESC2.get());
    }

    private static final Phrase EXCHANGEABLE_BUTTON_NAME = Phrase.create("CurrencySettingsView.exchangeableButton.name", "Exchange Usage");

    private static final Phrase EXCHANGEABLE_BUTTON_LORE_DESC1 = Phrase.create("CurrencySettingsView.exchangeableButton.lore.desc1", "If **enabled**, players can exchange",
            Colors.GRAY, Colors.GREEN);

    private static final Phrase EXCHANGEABLE_BUTTON_LORE_DESC2 = Phrase.create("CurrencySettingsView.exchangeableButton.lore.desc2", "this currency into another currency",
            Colors.GRAY);

    private void ExchangeableButton(Button button) {
        button
                .material(false ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(EXCHANGEABLE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE));

        // Same not-available treatment as the tax-free button; this renderer attaches no click
        // action either.
        NotAvailableLore.set(button, 1688162400000L);

        button.item().appendLore("", EXCHANGEABLE_BUTTON_LORE_DESC1.get(), EXCHANGEABLE_BUTTON_LORE_DESC2.get());
    }

    private static final Phrase DECIMALS_BUTTON_NAME = Phrase.create("CurrencySettingsView.decimalsButton.name", "Decimal Usage");

    /**
     * %status% is replaced in DecimalsButton with a colored enable or disable word, followed by §7
     * to return to gray for the rest of the line.
     */
    private static final Phrase DECIMALS_BUTTON_CLICK = Phrase.create("CurrencySettingsView.decimalsButton.lore.click",
            "**Click** to %status% decimal usage", Colors.GRAY, Colors.AQUA);

    private static final Phrase DECIMALS_BUTTON_DESC1 = Phrase.create("CurrencySettingsView.decimalsButton.desc1", "If **enabled**, this currency can be",
            Colors.GRAY, Colors.GREEN);

    private static final Phrase DECIMALS_BUTTON_DESC2 = Phrase.create("CurrencySettingsView.decimalsButton.desc2", "used with decimal places",
            Colors.GRAY);

    /**
     * The stored flag is inverted: isDecimalBlocked true means decimals are off. For example,
     * blocked false gives a green pane and a red "disable" prompt.
     */
    private void DecimalsButton(Button button) {
        button
                .material(!currency.isDecimalBlocked() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(DECIMALS_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(DECIMALS_BUTTON_CLICK.get().replace("%status%", !currency.isDecimalBlocked() ? "§c" + Words.DISABLE.get() + "§7" : "§a" + Words.ENABLE.get() + "§7"),
                        "",
                        DECIMALS_BUTTON_DESC1.get(),
                        DECIMALS_BUTTON_DESC2.get());

        // Unlike the other toggles, this reads the flag at click time instead of a value captured
        // while drawing, so it always flips the currency's present state.
        button.action(type -> {
            currency.setDecimalBlocked(!currency.isDecimalBlocked());
        });
    }

    private static final Phrase BANK_USAGE_BUTTON_NAME = Phrase.create("CurrencySettingsView.bankUsageButton.name", "Bank Usage");

    private static final Phrase BANK_USAGE_BUTTON_NOT_ENABLED_LORE_1 = Phrase.create("CurrencySettingsView.bankUsageButton.notEnabled.lore.1", "You have to enable the bank feature,",
            Colors.GRAY);

    private static final Phrase BANK_USAGE_BUTTON_NOT_ENABLED_LORE_2 = Phrase.create("CurrencySettingsView.bankUsageButton.notEnabled.lore.2", "before you can configure this option",
            Colors.GRAY);

    /**
     * %action% is replaced with the colored block or unblock word, followed by §7 to restore gray.
     */
    private static final Phrase BANK_USAGE_BUTTON_LORE_CLICK = Phrase.create("CurrencySettingsView.bankUsageButton.lore.click", "Click to to %action% bank usage",
            Colors.GRAY);

    private static final Phrase BANK_USAGE_BUTTON_LORE_CLICK_UNBLOCK = Phrase.create("CurrencySettingsView.bankUsageButton.lore.click.unblock", "unblock",
            Colors.GREEN);

    private static final Phrase BANK_USAGE_BUTTON_LORE_CLICK_BLOCK = Phrase.create("CurrencySettingsView.bankUsageButton.lore.click.block", "block",
            Colors.RED);

    private static final Phrase BANK_USAGE_BUTTON_LORE_IS_MAIN_CURRENCY = Phrase.create("CurrencySettingsView.bankUsageButton.lore.isMainCurrency", "You can't block the main used currency",
            Colors.GRAY);

    private static final Phrase BANK_USAGE_BUTTON_LORE_BLOCKED = Phrase.create("CurrencySettingsView.bankUsageButton.lore.blocked", "blocked",
            Colors.RED);

    private static final Phrase BANK_USAGE_BUTTON_LORE_NOT_BLOCKED = Phrase.create("CurrencySettingsView.bankUsageButton.lore.notBlocked", "not blocked",
            Colors.GREEN);

    private static final Phrase BANK_USAGE_BUTTON_LORE_DESC1 = Phrase.create("CurrencySettingsView.bankUsageButton.lore.desc1", "If blocked this currency won't be",
            Colors.GRAY);

    private static final Phrase BANK_USAGE_BUTTON_LORE_DESC2 = Phrase.create("CurrencySettingsView.bankUsageButton.lore.desc2", "used by UltraEconomy's Bank Feature",
            Colors.GRAY);

    private void BankUsageButton(Button button) {
        // With the bank feature off, the button only explains why it cannot be used and returns
        // before any action is attached.
        if (!plugin.getBankFeatureRegistry().isEnabled()) {
            button
                    .material(XMaterial.GOLD_INGOT)
                    .name(Animation.wave(BANK_USAGE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                    .lore(BANK_USAGE_BUTTON_NOT_ENABLED_LORE_1.get(),
                            BANK_USAGE_BUTTON_NOT_ENABLED_LORE_2.get());

            return;
        }

        boolean isBlockedForBank = currency.getIsBlockedForBank();
        // The currency counts as main only if the registry reports a used currency and that
        // currency equals this one; an empty Optional means no currency is main.
        boolean isMainCurrency = plugin.getBankFeatureRegistry().getUsedCurrency().isPresent() && plugin.getBankFeatureRegistry().getUsedCurrency().get().equals(currency);

        // Example: blocked true and not main gives a red pane, an "unblock" prompt and status
        // "blocked"; for the main currency, the click prompt is swapped for the notice that it
        // cannot be blocked.
        button
                .material(!currency.getIsBlockedForBank() ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(BANK_USAGE_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE}))
                .lore(isMainCurrency ?
                                BANK_USAGE_BUTTON_LORE_IS_MAIN_CURRENCY.get()
                                : BANK_USAGE_BUTTON_LORE_CLICK.get().replace("%action%", isBlockedForBank ? BANK_USAGE_BUTTON_LORE_CLICK_UNBLOCK.get() + "§7" : BANK_USAGE_BUTTON_LORE_CLICK_BLOCK.get() + "§7"),
                        "",
                        STATUS.get() + "§7: " + (isBlockedForBank ? BANK_USAGE_BUTTON_LORE_BLOCKED.get() : BANK_USAGE_BUTTON_LORE_NOT_BLOCKED.get()),
                        "",
                        BANK_USAGE_BUTTON_LORE_DESC1.get(),
                        BANK_USAGE_BUTTON_LORE_DESC2.get()
                );

        button.action(type -> {
            // Clicks on the main currency are ignored, so the currency the bank relies on cannot
            // be blocked from here; otherwise the flag becomes the opposite of the value captured
            // when the button was drawn.
            if (!isMainCurrency) currency.setIsBlockedForBank(!isBlockedForBank);
        });
    }

    private static final Phrase TRADABLE_BUTTON_NAME = Phrase.create("CurrencySettingsView.tradableButton.name", "Trade with Currency");

    private static final Phrase TRADABLE_BUTTON_LORE = Phrase.create("CurrencySettingsView.tradableButton.lore", "Allow players to use this currency in trades",
            Colors.GRAY);

    private void TradeableButton(Button button) {
        // Captured once while drawing; the lore, pane color and click action all use this same
        // value, so they agree with each other.
        boolean isTradable = currency.getIsTradable();

        button.material(isTradable ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(TRADABLE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(isTradable ? COMMANDS_LORE_CLICK_DISABLE.get() : COMMANDS_LORE_CLICK_ENABLE.get(),
                        "",
                        STATUS.get() + "§7: " + (isTradable ? "§a" + Words.ENABLED.get() : "§c" + Words.DISABLED.get()),
                        "",
                        TRADABLE_BUTTON_LORE.get());

        button.action(type -> {
            // Sets the opposite of the captured value: a currency drawn as tradable becomes
            // untradable on click.
            currency.setTradable(!isTradable);
        });
    }

    private static final Phrase WITHDRAWABLE_BUTTON_NAME = Phrase.create("CurrencySettingsView.withdrawableButton.name", "Withdraw Currency");

    private static final Phrase WITHDRAWABLE_BUTTON_LORE_DESC1 = Phrase.create("CurrencySettingsView.withdrawableButton.lore.desc1", "Allow players to withdraw this",
            Colors.GRAY);

    private static final Phrase WITHDRAWABLE_BUTTON_LORE_DESC2 = Phrase.create("CurrencySettingsView.withdrawableButton.lore.desc2", "currency to their inventory",
            Colors.GRAY);

    private void WithdrawableButton(Button button) {
        // Captured while drawing and shared by the pane color, the prompt, the status line and the
        // click action below.
        boolean isWithdrawable = currency.getIsWithdrawable();

        button.material(isWithdrawable ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(WITHDRAWABLE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(
                        isWithdrawable ? COMMANDS_LORE_CLICK_DISABLE.get() : COMMANDS_LORE_CLICK_ENABLE.get(),
                        "",
                        STATUS.get() + "§7: " + (isWithdrawable ? "§a" + Words.ENABLED.get() : "§c" + Words.DISABLED.get()),
                        "",
                        WITHDRAWABLE_BUTTON_LORE_DESC1.get(),
                        WITHDRAWABLE_BUTTON_LORE_DESC2.get()
                );

        button.action(type -> {
            // Writes the opposite of the drawn state, so a green pane turns withdrawing off.
            currency.setWithdrawable(!isWithdrawable);
        });
    }

    private static final Phrase PAYABLE_BUTTON_NAME = Phrase.create("CurrencySettingsView.payableButton.name", "Pay with Currency");

    private static final Phrase PAYABLE_BUTTON_LORE = Phrase.create("CurrencySettingsView.payableButton.lore", "Allow players to use this currency for paying",
            Colors.GRAY);

    private void PayableButton(Button button) {
        // Captured while drawing so that the prompt, status and action all refer to the same
        // state.
        boolean isPayable = currency.getIsPayable();

        button
                .material(isPayable ? XMaterial.GREEN_STAINED_GLASS_PANE : XMaterial.RED_STAINED_GLASS_PANE)
                .name(Animation.wave(PAYABLE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(
                        isPayable ? COMMANDS_LORE_CLICK_DISABLE.get() : COMMANDS_LORE_CLICK_ENABLE.get(),
                        "",
                        STATUS.get() + "§7: " + (isPayable ? "§a" + Words.ENABLED.get() : "§c" + Words.DISABLED.get()),
                        "",
                        PAYABLE_BUTTON_LORE.get()
                );

        button.action(type -> {
            // Flips payability relative to the state shown on the button, for example shown
            // enabled, set to false.
            currency.setPayable(!isPayable);
        });
    }
}
