/*
 * Lists every currency, in order-id order, as an item in a menu, along with a back button, a
 * button that opens the reorder view, and a create button while fewer than 14 currencies exist.
 * Left-clicking a currency item opens its editor. Right-clicking asks for confirmation before
 * resetting all its balances, and pressing Q asks for confirmation before deleting it. Each child
 * view hands control back through reopen(), so the player returns to this list after editing,
 * confirming or cancelling. Subclasses decide what the back button does through onBack.
 */
package me.DorleTo.UltraEconomy.gui;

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
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.currency.CurrencyCreationEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyDeletionEvent;
import me.DorleTo.UltraEconomy.events.currency.CurrencyResetEvent;
import me.DorleTo.UltraEconomy.gui.utils.CurrencyLayout;
import me.DorleTo.UltraEconomy.objects.Currency;
import me.DorleTo.UltraEconomy.objects.list.CurrencyList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;

public abstract class CurrencyListView extends GUI {

    /**
     * Shared by every instance. The argument 14 is the same number that caps creation below (7 +
     * 7).
     */
    private static final CurrencyLayout layout = new CurrencyLayout(14);

    private final Player p;
    private final UltraEconomy plugin;

    public CurrencyListView(Player p, UltraEconomy plugin) {
        super(p, plugin);

        this.p = p;
        this.plugin = plugin;
    }

    /**
     * Called when the back button is clicked; the subclass decides where the player goes.
     */
    public abstract void onBack();

    private static final Phrase MODEL_TITLE = create("CurrencyListView.model.title", "Overview > Currencies");

    @Override
    protected void construct(Model model) {
        model.setTitle(MODEL_TITLE.get());

        CurrencyList currencies = plugin.getCurrencies().orderedByOrderId();

        // The two checks are complementary, so exactly one size applies: up to 6 currencies get 36
        // slots, and 7 or more get 54. The fixed buttons below move with the size, e.g. the back
        // button sits at 32 in the small menu and at 50 in the large one.
        if (currencies.size() < 7)
            model.setSlots(36);

        if (currencies.size() > 6)
            model.setSlots(54);

        // i is the position in the ordered list; getSlot maps it, together with the total count,
        // to a slot from the shared layout.
        int i = 0;

        for (Currency currency : currencies) {
            model.button(layout.getSlot(i, currencies.size()), button -> CurrencyButton(button, currency));
            i++;
        }

        // The back, reorder and create buttons sit on the bottom row of whichever size was chosen:
        // 32, 29 and 35 for 36 slots, and 50, 47 and 53 for 54 slots.
        model.button(currencies.size() < 7 ? 32 : 50, button -> Common.BackButton(button, type -> onBack()));
        model.button(currencies.size() < 7 ? 29 : 47, this::ReorderButton);

        // With 14 or more currencies the create button is left out, so no more can be added from
        // this menu.
        if (currencies.size() < 7 + 7) {
            int slot = currencies.size() < 7 ? 35 : 53;

            model.button(slot, this::CreateCurrencyButton);
        }
    }

    private static final Phrase CURRENCY_BUTTON_LORE_LEFT_CLICK = create("CurrencyListView.currencyButton.lore.leftClick", "**Left Click** to edit currency", Colors.GRAY, Colors.AQUA);
    private static final Phrase CURRENCY_BUTTON_LORE_RIGHT_CLICK = create("CurrencyListView.currencyButton.lore.rightClick", "**Right Click** to **reset** all currency balances", Colors.GRAY, Colors.AQUA, Colors.RED);
    private static final Phrase CURRENCY_BUTTON_LORE_PRESS_Q = create("CurrencyListView.currencyButton.lore.pressQ", "**Press Q** to **delete**", Colors.GRAY, Colors.AQUA, Colors.RED);

    private static final Phrase CURRENCY_BUTTON_LORE_FORMAT = create("CurrencyListView.currencyButton.lore.format", "Format", Colors.GRAY);
    private static final Phrase CURRENCY_BUTTON_LORE_DESCRIPTION = create("CurrencyListView.currencyButton.lore.description", "Description", Colors.GRAY);
    private static final Phrase CURRENCY_BUTTON_LORE_START_BALANCE = create("CurrencyListView.currencyButton.lore.startBalance", "Start Balance", Colors.GRAY);

    private static final Phrase CURRENCY_BUTTON_VAULT_CURRENCY = create("CurrencyListView.currencyButton.lore.vaultCurrency",
            "This currency will be used by **Vault**!", Colors.GRAY, Colors.GREEN);

    private static final Phrase CURRENCY_BUTTON_CONFIRM_RESET = create("CurrencyListView.currencyButton.lore.confirmReset", "Confirm reset of currency");
    private static final Phrase CURRENCY_BUTTON_CONFIRM_DELETION = create("CurrencyListView.currencyButton.lore.confirmDeletion", "Confirm deletion of currency");

    /**
     * Builds one currency entry. The lore shows the click actions, the currency's format applied
     * to 1 and 3 as samples, its description and its start balance. The start-balance line
     * translates '&' color codes in the name, while the item name uses the name as it is.
     */
    private void CurrencyButton(Button button, Currency currency) {
        button.material(currency.getIcon(), currency.getModelId()).name("§e§l" + currency.getName())
                .lore(CURRENCY_BUTTON_LORE_LEFT_CLICK.get(),
                        CURRENCY_BUTTON_LORE_RIGHT_CLICK.get(),
                        CURRENCY_BUTTON_LORE_PRESS_Q.get(),
                        "",
                        CURRENCY_BUTTON_LORE_FORMAT.get() + "§7: §f" + currency.getFormat().format(1.0F) + " §f/ " + currency.getFormat().format(3.0F),
                        "",
                        CURRENCY_BUTTON_LORE_DESCRIPTION.get() + "§7: §7",
                        "§7- §f" + currency.getDescription(),
                        "",
                        CURRENCY_BUTTON_LORE_START_BALANCE.get() + "§7: §2: " + currency.getStartBalance() + " §e§l" +  ChatColor.translateAlternateColorCodes('&', currency.getName()))
                .setDamage(currency.getDamage());

        // The Vault marker is appended after the main lore, and only for the currency equal to the
        // plugin's Vault currency; when none is set, no entry gets it.
        Optional<Currency> vaultCurrency = this.plugin.getVaultCurrency();

        if(vaultCurrency.isPresent() && vaultCurrency.get().equals(currency)) {
            button.item().appendLore("", CURRENCY_BUTTON_VAULT_CURRENCY.get());
        }

        // Only LEFT, RIGHT and Q have effects; any other click type does nothing.
        button.action(type -> {
            if (type == ActionType.LEFT) {
                // The editor's onBack returns to this list through reopen().
                new CurrencyView(p, plugin, currency) {
                    @Override
                    public void onBack() {
                        CurrencyListView.this.reopen();
                    }
                };
            }
            if (type == ActionType.RIGHT) {
                new ConfirmationView(p, plugin, CURRENCY_BUTTON_CONFIRM_RESET.get() +" '" + currency.getName() + "'") {
                    @Override
                    public void choose(boolean confirmed) {
                        if (confirmed) {
                            currency.reset();
                            CurrencyResetEvent event = new CurrencyResetEvent(currency);
                            event.call(CurrencyListView.this.plugin, event);
                        }

                        CurrencyListView.this.reopen();
                    }
                };
            }

            if (type == ActionType.Q) {
                new ConfirmationView(p, plugin, CURRENCY_BUTTON_CONFIRM_DELETION.get() + " '" + currency.getName() + "'") {
                    @Override
                    public void choose(boolean confirmed) {
                        if (confirmed) {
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


    private static final Phrase CREATE_CURRENCY_BUTTON_NAME = create("CurrencyListView.createCurrencyButton.name", "Create Currency");
    private static final Phrase CREATE_CURRENCY_BUTTON_LORE = create("CurrencyListView.createCurrencyButton.lore", "Click to **create** a new currency", Colors.GRAY, Colors.GREEN);

    private static final Phrase CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_MAIN = create("CurrencyListView.createCurrencyButton.userInput.title.main", "Create Currency", Colors.YELLOW);
    private static final Phrase CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_SUB = create("CurrencyListView.createCurrencyButton.userInput.title.sub", "Type in a name for the currency", Colors.GRAY);
    private static final Phrase CREATE_CURRENCY_BUTTON_USER_INPUT_DEFAULT_DESCRIPTION = create("CurrencyListView.createCurrencyButton.userInput.defaultDescription", "This is a description");


    /**
     * The create button asks for a name; closing the prompt without a result just reopens this
     * list.
     */
    private void CreateCurrencyButton(Button button) {
        button.material(XMaterial.ANVIL).name(Animation.wave(CREATE_CURRENCY_BUTTON_NAME.get(), new Color[]{Colors.GOLD, Colors.YELLOW, Colors.WHITE})).lore(CREATE_CURRENCY_BUTTON_LORE.get());

        button.action(type -> new UserInput(p, plugin, "§l" + CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_MAIN.get(), CREATE_CURRENCY_BUTTON_USER_INPUT_TITLE_SUB.get(), "") {
            @Override
            public void onClose(Player player) {
                CurrencyListView.this.reopen();
            }

            @Override
            public boolean onResult(String s) {
                // Spaces become underscores, so 'Gold Coins' is stored as 'Gold_Coins'. The new
                // currency starts with the default description and a gold nugget icon. The
                // creation event carries the value returned by the storage, not the local object.
                Currency currency = CurrencyListView.this.plugin
                        .getCurrencyStorage()
                        .create(new Currency(s.replace(" ", "_"), CREATE_CURRENCY_BUTTON_USER_INPUT_DEFAULT_DESCRIPTION.get(), XMaterial.GOLD_NUGGET));

                CurrencyCreationEvent event = new CurrencyCreationEvent(currency);
                event.call(CurrencyListView.this.plugin, event);

                CurrencyListView.this.reopen();

                return true;
            }
        });
    }

    private static final Phrase REORDER_TITLE = create("CurrencyListView.reorder.title", "Change Order");
    private static final Phrase REORDER_ACTION = create("CurrencyListView.reorder.action", "Click to modify the order", Colors.GRAY);

    /**
     * Opens the reorder view; its onBack reopens this list.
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
