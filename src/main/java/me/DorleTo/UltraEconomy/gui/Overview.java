/*
 * Builds the six-row main menu for one player and links each tile to a sub-view. construct places
 * six buttons, and each is filled by its own method that sets material, animated name, lore and
 * usually a click action. The list and settings views opened from here override onBack so they
 * reopen this same menu. The creation time and the account skin textures are captured once in the
 * constructor and shared by the Accounts and Banks buttons, which list names through LoreScroller
 * and pick a skull texture by the current wall-clock second.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.SkinTexture;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Color;
import me.DorleTo.UltraEconomy.base.visual.LoreScroller;
import me.DorleTo.UltraEconomy.gui.currency.CurrencyListView;
import me.DorleTo.UltraEconomy.gui.settings.UESettings;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.Currency;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;
import static me.DorleTo.UltraEconomy.base.visual.Colors.AQUA;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GOLD;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GRAY;
import static me.DorleTo.UltraEconomy.base.visual.Colors.GREEN;
import static me.DorleTo.UltraEconomy.base.visual.Colors.WHITE;
import static me.DorleTo.UltraEconomy.base.visual.Colors.YELLOW;

public class Overview extends GUI {

    private final Player p;
    private final UltraEconomy plugin;

    /**
     * Time this menu was created, in milliseconds; handed to LoreScroller as the reference time
     * for both name lists.
     */
    private final long start;
    /**
     * Skin textures of the accounts that have one, gathered once at construction, so accounts
     * added later are not picked up until a new Overview is made.
     */
    private final List<SkinTexture> skinTextures;


    public Overview(Player player, UltraEconomy plugin) {
        super(player, plugin);

        this.p = player;
        this.plugin = plugin;

        start = System.currentTimeMillis();
        // Accounts whose getSkinTexture is empty map to null and are filtered out, so the list may
        // be empty but holds no nulls.
        skinTextures = plugin.getAccounts().stream().map(account-> (SkinTexture) account.getSkinTexture().orElse(null)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    protected void construct(Model model) {
        model.setTitle("Ultra Economy v" + plugin.getVersion());
        // 54 slots give six rows of nine; every slot used below (14 to 42) falls inside that
        // range.
        model.setSlots(54);

        model.button(14, this::AccountsButton);
        model.button(21, this::CurrenciesButton);
        model.button(25, this::BanksButton);
        model.button(32, this::FeaturesButton);
        model.button(40, this::AddonsButton);
        model.button(42, this::SettingsButton);
    }

    /**
     * Each Phrase pairs a translation key with default text and the colors applied to it; the
     * button methods below read them through get().
     */
    private static final Phrase ADDONS_BUTTON_NAME = create("Overview.addonsButton.name", "Coming in future update!");
    private static final Phrase ADDONS_BUTTON_LORE_CLICK = create("Overview.addonsButton.lore.click", "Click to show Addons", GRAY);
    private static final Phrase ADDONS_BUTTON_LORE_DESCRIPTION_FIRST_LINE = create("Overview.addonsButton.lore.description.firstLine", "Addons can extend the", GRAY);
    private static final Phrase ADDONS_BUTTON_LORE_DESCRIPTION_SECOND_LINE = create("Overview.addonsButton.lore.description.secondLine", "functionality of Ultra Economy", GRAY);
    private static final Phrase ADDONS_BUTTON_LORE_DESCRIPTION_THIRD_LINE = create("Overview.addonsButton.lore.description.thirdLine", "by adding powerful extensions", GRAY);

    private void AddonsButton(Button button) {
        button
                .material(XMaterial.CHEST_MINECART)
                .name(Animation.wave(ADDONS_BUTTON_NAME.get(), new Color[]{GOLD, YELLOW, WHITE}))
                .lore(
                        ADDONS_BUTTON_LORE_CLICK.get(),
                        "",
                        ADDONS_BUTTON_LORE_DESCRIPTION_FIRST_LINE.get(),
                        ADDONS_BUTTON_LORE_DESCRIPTION_SECOND_LINE.get(),
                        ADDONS_BUTTON_LORE_DESCRIPTION_THIRD_LINE.get());

        // Clicking only sends a prefixed chat message to the player; no view is opened.
        button.action(type-> p.sendMessage(plugin.getPrefix() + "§7This Feature is not implemented yet, join our Discord to stay updated!"));
    }

    private static final Phrase BANKS_BUTTON_NAME = create("Overview.banksButton.name", "Bank Accounts");
    private static final Phrase BANKS_BUTTON_LORE_CLICK = create("Overview.banksButton.lore.click", "**Click** to view Banks", GRAY, AQUA);
    private static final Phrase BANKS_BUTTON_LORE_CREATED = create("Overview.banksButton.lore.created", "Created", GRAY);
    private static final Phrase BANKS_BUTTON_LORE_DISABLED1 = create("Overview.banksButton.lore.disabled1", "Enable the **Bank Feature** first", GRAY, YELLOW);
    private static final Phrase BANKS_BUTTON_LORE_DISABLED3 = create("Overview.banksButton.lore.disabled3", "(**Features > Bank Feature**)", GRAY, WHITE);
    private static final Phrase BANKS_BUTTON_LORE_DISABLED2 = create("Overview.banksButton.lore.disabled2", "to access this button", GRAY);

    private void BanksButton(Button button) {
        button
                .material(XMaterial.CHEST)
                .name(Animation.wave(BANKS_BUTTON_NAME.get(), new Color[]{GOLD, YELLOW, WHITE}));

        // When the bank feature is off, the three hint lines are added and the method returns
        // before the name list, texture or click action are set.
        if (!plugin.getBankFeatureRegistry().isEnabled()) {
            // The constants are appended in the order 1, 2, 3, so the parenthesised menu path from
            // DISABLED3 ends the hint.
            button.item().appendLore(
                    BANKS_BUTTON_LORE_DISABLED1.get(),
                    BANKS_BUTTON_LORE_DISABLED2.get(),
                    BANKS_BUTTON_LORE_DISABLED3.get()
            );
            return;
        }

        button.item().appendLore(
                BANKS_BUTTON_LORE_CLICK.get(),
                "",
                BANKS_BUTTON_LORE_CREATED.get() + ": §e" + plugin.getBankAccounts().size()
        );

        // Bank account names go through LoreScroller with 8 and the menu's start time; each string
        // it returns becomes one lore line with a gray dash.
        for(String s : LoreScroller.scroller(plugin.getBankAccounts().stream().map(BankAccount::getName).collect(Collectors.toList()), 8, start))
            button.item().appendLore("§7- §f" + s);

        if(!skinTextures.isEmpty()) {
            int i = (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) % skinTextures.size());
            button.item().setSkullTexture(skinTextures.get(i));
        }

        // The anonymous subclass overrides onBack so that leaving the bank list reopens this same
        // Overview instance rather than a new one.
        button.action(type-> new BankAccountListView(p, plugin) {
            @Override
            public void onBack() {
                Overview.this.reopen();
            }
        });
    }

    private static final Phrase ACCOUNTS_BUTTON_NAME = create("Overview.accountsButton.name", "Accounts");
    private static final Phrase ACCOUNTS_BUTTON_LORE_CLICK = create("Overview.accountsButton.lore.click", "**Click** to view Accounts", GRAY, AQUA);
    private static final Phrase ACCOUNTS_BUTTON_LORE_REGISTERED = create("Overview.accountsButton.lore.registered", "Registered", GRAY);

    private void AccountsButton(Button button) {
        button
                .material(XMaterial.PLAYER_HEAD)
                .name(Animation.wave(ACCOUNTS_BUTTON_NAME.get(), new Color[]{GOLD, YELLOW, WHITE}))
                .lore(
                        ACCOUNTS_BUTTON_LORE_CLICK.get(),
                        "",
                        ACCOUNTS_BUTTON_LORE_REGISTERED.get() + ": §e" + plugin.getAccounts().size()
                );

        // Account names are listed the same way as bank names: through LoreScroller with 8 and the
        // shared start time, one lore line per returned string.
        for(String s : LoreScroller.scroller(plugin.getAccounts().stream().map(Account::getName).collect(Collectors.toList()), 8, start))
            button.item().appendLore("§7- §f" + s);

        // Guards against an empty list, where the modulo below would divide by zero.
        if(!skinTextures.isEmpty()) {
            // Picks a texture by the current epoch second: with 3 textures at second
            // 1,000,000,001, 1,000,000,001 % 3 = 2, so the third texture is shown; a rebuild in a
            // later second may show another.
            int i = (int) (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) % skinTextures.size());
            button.item().setSkullTexture(skinTextures.get(i));
        }

        // Back from the account list returns to this menu instance.
        button.action(type-> new AccountListView(p, plugin) {
            @Override
            public void onBack() {
                Overview.this.reopen();
            }
        });
    }

    private static final Phrase CURRENCIES_BUTTON_NAME = create("Overview.currenciesButton.name", "Currencies");
    private static final Phrase CURRENCIES_BUTTON_LORE_CLICK = create("Overview.currenciesButton.lore.click", "**Click** to view currencies", GRAY, AQUA);
    private static final Phrase CURRENCIES_BUTTON_LORE_CURRENCIES = create("Overview.currenciesButton.lore.currencies", "Currencies", GRAY);
    private static final Phrase VAULT_CURRENCY = create("Overview.currenciesButton.vaultCurrency", "Vault Currency", GREEN);

    private void CurrenciesButton(Button button) {
        button
                .material(XMaterial.GOLD_INGOT)
                .name(Animation.wave(CURRENCIES_BUTTON_NAME.get(), new Color[]{GOLD, YELLOW, WHITE}))
                .lore(
                        CURRENCIES_BUTTON_LORE_CLICK.get(),
                        "",
                        CURRENCIES_BUTTON_LORE_CURRENCIES.get() + ":"
                );

        // Null when no vault currency is set, so the equals check below is false for every
        // currency.
        Currency currency = plugin.getVaultCurrency().orElse(null);

        for(Currency c : plugin.getCurrencies()) {
            boolean isVaultCurrency = c.equals(currency);

            // Currency names may contain &-color codes, which are translated to section-sign
            // codes; only the currency equal to the vault currency gets the gray suffix naming it.
            button.item().appendLore("§7- §e" + ChatColor.translateAlternateColorCodes('&', c.getName()) + (isVaultCurrency ? " §7(" + VAULT_CURRENCY.get() + ")" : ""));
        }

        button.action(type-> new CurrencyListView(p, plugin) {
            @Override
            public void onBack() {
                Overview.this.reopen();
            }
        });
    }

    private static final Phrase FEATURES_BUTTON_NAME = create("Overview.featuresButton.name", "Features");
    private static final Phrase FEATURES_BUTTON_LORE = create("Overview.featuresButton.lore", "**Click** to manage features", GRAY, AQUA);


    private void FeaturesButton(Button button) {
        button
                .material(XMaterial.STONE_PICKAXE)
                .name(Animation.wave(FEATURES_BUTTON_NAME.get(), new Color[]{GOLD, YELLOW, WHITE}))
                .lore(FEATURES_BUTTON_LORE.get());

        // Back from the feature list returns to this menu instance.
        button.action(type-> new FeatureListView(p, plugin) {
            @Override
            public void onBack() {
                Overview.this.reopen();
            }
        });
    }

    private static final Phrase SETTINGS_BUTTON_NAME = create("Overview.settingsButton.name", "Settings");
    private static final Phrase SETTINGS_BUTTON_LORE = create("Overview.settingsButton.lore", "**Click** to view Settings", GRAY, AQUA);

    private void SettingsButton(Button button) {
        button
                .material(XMaterial.COMMAND_BLOCK)
                .name(Animation.wave(SETTINGS_BUTTON_NAME.get(), new Color[]{GOLD, YELLOW, WHITE}))
                .lore(SETTINGS_BUTTON_LORE.get());

        // UESettings receives the plugin in two argument positions; its onBack also reopens this
        // menu.
        button.action(type-> new UESettings(p, plugin, plugin) {
            @Override
            public void onBack() {
                Overview.this.reopen();
            }
        });
    }
}
