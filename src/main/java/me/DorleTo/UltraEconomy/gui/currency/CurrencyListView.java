/*
 * Builds an inventory menu that lists every currency in order-id order, one button per currency,
 * plus back, reorder and create buttons along the bottom row. Each currency button's click type
 * picks the action: a left click opens the currency editor. A shift-left click opens storage
 * settings, but only when the plugin is connected to a network. A right click resets the currency
 * and Q deletes it, each after a confirmation dialog; confirming changes the currency and then
 * fires the matching event. Every child view and dialog gets a callback that reopens this menu, so
 * the player comes back here after each step.
 */
package me.DorleTo.UltraEconomy.gui.currency;

import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.currency.CurrencyCreationEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyDeletionEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyResetEvent;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

/**
 * Abstract so whoever opens the menu decides, through onBack, where the back button leads.
 */
public abstract class CurrencyListView extends GUI {

    /**
     * One layout shared by all instances, built for 14 entries; this is the same count at which
     * construct stops offering the create button.
     */
    private final static CurrencyLayout layout = new CurrencyLayout(14);

    private final Player p;
    private final UltraEconomy plugin;

    public CurrencyListView(Player p, UltraEconomy plugin){
        super(p, plugin);

        this.p = p;
        this.plugin = plugin;
    }

    /**
     * Run by the back button only; the subclass supplies the destination.
     */
    public abstract void onBack();

    private final static Phrase MODEL_TITLE = Phrase.create("CurrencyListView.model.title", "Overview > Currencies");
    @Override
    protected void construct(Model model) {
        model.setTitle(MODEL_TITLE.get());

        // Ordering by order id makes the slot positions follow the order set in the reorder view.
        CurrencyList currencies = plugin.getCurrencies().orderedByOrderId();

        // The two checks cover every count with no overlap: 0 to 6 currencies give 36 slots (four
        // rows), and 7 or more give 54 slots (six rows).
        if(currencies.size() < 7)
            model.setSlots(36);

        if(currencies.size() > 6){
            model.setSlots(54);
        }

        int i = 0;
        for(Currency currency : currencies) {
            // Both the index and the total count go to the layout, so a currency's slot can depend
            // on how many currencies are shown.
            model.button(layout.getSlot(i, currencies.size()), button -> CurrencyButton(button, currency));
            i++;
        }

        // These slots fall in the last row of each size: 29, 32 and 35 lie in 27–35 of a 36-slot
        // menu, and 47, 50 and 53 lie in 45–53 of a 54-slot menu. For example, 6 currencies put
        // the back button at 32, and 7 put it at 50.
        model.button(currencies.size() < 7 ? 32 : 50, button -> Common.BackButton(button, type -> onBack()));
        model.button(currencies.size() < 7 ? 29 : 47, this::ReorderButton);

        // The create button disappears once 14 currencies exist, which is the count the layout was
        // built with.
        if(currencies.size() < 14)
            model.button(currencies.size() < 7 ? 35 : 53, this::CreateCurrencyButton);

    }

    private final static Phrase CURRENCY_BUTTON_LORE_LEFT_CLICK = Phrase.create("CurrencyListView.currencyButton.lore.leftClick", "**Left Click** to edit currency", Colors.GRAY, Colors.AQUA);
    private final static Phrase CURRENCY_BUTTON_LORE_RIGHT_CLICK = Phrase.create("CurrencyListView.currencyButton.lore.rightClick", "**Right Click** to **reset** all currency balances", Colors.GRAY, Colors.AQUA, Colors.RED);
    private final static Phrase CURRENCY_BUTTON_LORE_SHIFT_LEFT_CLICK = Phrase.create("CurrencyListView.currencyButton.lore.shiftLeftClick", "**Shift + Left Click** to **change** Storage settings", Colors.GRAY, Colors.AQUA, Colors.GOLD);
    private final static Phrase CURRENCY_BUTTON_LORE_PRESS_Q = Phrase.create("CurrencyListView.currencyButton.lore.pressQ", "**Press Q** to **delete**", Colors.GRAY, Colors.AQUA, Colors.RED);

    private final static Phrase CURRENCY_BUTTON_LORE_FORMAT = Phrase.create("CurrencyListView.currencyButton.lore.format", "Format", Colors.GRAY);
    private final static Phrase CURRENCY_BUTTON_LORE_DESCRIPTION = Phrase.create("CurrencyListView.currencyButton.lore.description", "Description", Colors.GRAY);
    private final static Phrase CURRENCY_BUTTON_LORE_START_BALANCE = Phrase.create("CurrencyListView.currencyButton.lore.startBalance", "Start Balance", Colors.GRAY);

    private final static Phrase CURRENCY_BUTTON_VAULT_CURRENCY = Phrase.create("CurrencyListView.currencyButton.lore.vaultCurrency", "This currency will be used by **Vault**!", Colors.GRAY, Colors.GREEN);

    private final static Phrase CURRENCY_BUTTON_CONFIRM_RESET = Phrase.create("CurrencyListView.currencyButton.lore.confirmReset", "Confirm reset of currency");
    private final static Phrase CURRENCY_BUTTON_CONFIRM_DELETION = Phrase.create("CurrencyListView.currencyButton.lore.confirmDeletion", "Confirm deletion of currency");

    /**
     * Builds one currency's lore in a fixed order: actions, format preview, a description header,
     * the description lines, start balance, then a Vault note if it applies. Then it binds the
     * click actions.
     */
    private void CurrencyButton(Button button, Currency currency) {

        // Read once and used for both the lore and the click handler, so shift-left works exactly
        // when its lore line was shown.
        boolean isConnectedToNetwork = plugin.isConnectedToNetwork();

        button.material(currency.getIcon(), currency.getModelId())
                .name("§e§l" + currency.getName())
                .lore(CURRENCY_BUTTON_LORE_LEFT_CLICK.get());

        if(isConnectedToNetwork)
            button.item().appendLore(CURRENCY_BUTTON_LORE_SHIFT_LEFT_CLICK.get());

        // The format line shows the amounts 1.00 and 3.00 passed through the currency's own
        // format. The last entry is a header that the next call fills with description lines.
        button.item()
                .appendLore(CURRENCY_BUTTON_LORE_RIGHT_CLICK.get(),
                        CURRENCY_BUTTON_LORE_PRESS_Q.get(),
                        "",
                        CURRENCY_BUTTON_LORE_FORMAT.get() + "§7: §f" + currency.getFormat().format(1.00) + " §f/ " + currency.getFormat().format(3.00),
                        "",
                        CURRENCY_BUTTON_LORE_DESCRIPTION.get() + "§7: §7")
        ;

        // This must follow the "Description" header and come before the start-balance lines,
        // because each call appends to the end of the lore.
        currency.addFormattedDescriptionLinesToButton(button);

        button.item()
                .appendLore("",
                        CURRENCY_BUTTON_LORE_START_BALANCE.get() + "§7: §2: " + currency.getStartBalance() + " §e§l" + ChatColor.translateAlternateColorCodes('&', currency.getName()))
                .setDamage(currency.getDamage());

        // The Vault note is added only when a Vault currency exists and it equals this currency.
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();
        if(vaultCurrency.isPresent() && vaultCurrency.get().equals(currency)){
            button.item().appendLore(
                    "",
                    CURRENCY_BUTTON_VAULT_CURRENCY.get()
            );
        }

        // Each branch matches a single action type, so at most one of them runs per click.
        button.action(type -> {
            if(type == ActionType.LEFT){
                // The anonymous subclass sends the editor's back button to this menu again.
                new CurrencyView(p, plugin, currency) {
                    @Override
                    public void onBack() {
                        CurrencyListView.this.reopen();
                    }
                };
            }

            // A shift-left click does nothing when there is no network connection, which matches
            // the lore that was left out.
            if(type == ActionType.SHIFT_LEFT && isConnectedToNetwork){
                new CurrencyStorageSettingsView(p, plugin, currency) {
                    @Override
                    public void onBack() {
                        CurrencyListView.this.reopen();
                    }
                };
            }

            if(type == ActionType.RIGHT) {
                new ConfirmationView(p, plugin, CURRENCY_BUTTON_CONFIRM_RESET.get() + " '" + currency.getName() + "'") {
                    @Override
                    public void choose(boolean confirmed) {
                        // The reset and its event happen only on confirm, but the menu is reopened
                        // either way, so cancelling also returns here.
                        if(confirmed) {
                            currency.reset();
                            CurrencyResetEvent event = new CurrencyResetEvent(currency);
                            event.call(CurrencyListView.this.plugin, event);
                        }
                        CurrencyListView.this.reopen();
                    }
                };
            }

            if(type == ActionType.Q) {
                new ConfirmationView( p, plugin, CURRENCY_BUTTON_CONFIRM_DELETION.get() + " '" + currency.getName() + "'") {
                    @Override
                    public void choose(boolean confirmed) {
                        if(confirmed) {
                            // The currency is removed before the deletion event is fired; the menu
                            // reopens whether or not the player confirmed.
                            currency.remove();
                            CurrencyDeletionEvent event = new CurrencyDeletionEvent(currency);
                            event.call(CurrencyListView.this.plugin, event);
                        }

                        CurrencyListView.this.reopen();
                    }
                };
            }
        });
    }

    private final static Phrase CREATE_CURRENCY_BUTTON_NAME = Phrase.create("CurrencyListView.createCurrencyButton.name", "Create Currency");
    private final static Phrase CREATE_CURRENCY_BUTTON_LORE = Phrase.create("CurrencyListView.createCurrencyButton.lore", "Click to **create** a new currency", Colors.GRAY, Colors.GREEN);
    private final static Phrase CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_MAIN = Phrase.create("CurrencyListView.createCurrencyButton.userInput.title.main", "Create Currency", Colors.YELLOW);
    private final static Phrase CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_SUB = Phrase.create("CurrencyListView.createCurrencyButton.userInput.title.sub", "Type in a name for the currency", Colors.GRAY);
    private final static Phrase CREATE_CURRENCY_BUTTON_USER_INPUT_DEFAULT_DESCRIPTION = Phrase.create("CurrencyListView.createCurrencyButton.userInput.defaultDescription", "This is a description");
    private final static Phrase CREATE_CURRENCY_BUTTON_NO_COLOR_CODES = Phrase.create("CurrencyListView.createCurrencyButton.userInput.noColorCodes", "You cannot use color codes inside a currency name", Colors.GRAY);
    /**
     * Opens a text prompt that creates a currency from the typed name.
     */
    private void CreateCurrencyButton(Button button) {
        button.material(XMaterial.ANVIL)
                .name(Animation.wave(CREATE_CURRENCY_BUTTON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(CREATE_CURRENCY_BUTTON_LORE.get());

        // The prompt starts with empty text; closing it without a result just reopens this menu.
        button.action(type -> new UserInput(p, plugin,"§l" + CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_MAIN.get(), CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_SUB.get(), "") {
            @Override
            public void onClose(Player p) {
                CurrencyListView.this.reopen();
            }


            @Override
            public boolean onResult(String result) {
                // Any '%' in the input rejects it: the player gets a message, false is returned,
                // and no currency is created.
                if(result.contains("%")){
                    CurrencyListView.this.p.sendMessage(CurrencyListView.this.plugin.getPrefix() + CREATE_CURRENCY_BUTTON_NO_COLOR_CODES.get());
                    return false;
                }

                // Spaces become underscores, so "Gold Coins" becomes "Gold_Coins". The new
                // currency gets the default description and a gold nugget icon, and the event is
                // built from the currency that storage returns.
                Currency currency = CurrencyListView.this.plugin.getCurrencyStorage()
                        .create(new Currency(result.replace(" ", "_"), CREATE_CURRENCY_BUTTON_USER_INPUT_DEFAULT_DESCRIPTION.get(), XMaterial.GOLD_NUGGET));

                CurrencyCreationEvent event = new CurrencyCreationEvent(currency);
                event.call(CurrencyListView.this.plugin, event);

                CurrencyListView.this.reopen();
                return true;
            }
        });
    }

    private final static Phrase REORDER_TITLE = Phrase.create("CurrencyListView.reorder.title", "Change Order");
    private final static Phrase REORDER_ACTION = Phrase.create("CurrencyListView.reorder.action", "Click to modify the order", Colors.GRAY);
    /**
     * Opens the reorder view, whose back button returns to this menu.
     */
    public void ReorderButton(Button button) {
        button.material(XMaterial.ITEM_FRAME)
                .name(Animation.fading(REORDER_TITLE.get(), Colors.YELLOW, Colors.WHITE))
                .lore(REORDER_ACTION.get());

        button.action(type -> new CurrencyReorderView(p, plugin) {
            @Override
            public void onBack() {
                CurrencyListView.this.reopen();
            }
        });
    }
}
