package me.DorleTo.UltraEconomy.gui.currency;

import java.util.List;
import java.util.Optional;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.utils.MinecraftVersion;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.MaterialPickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.Text;
import me.DorleTo.UltraEconomy.gui.ImporterView;
import me.DorleTo.UltraEconomy.importer.Importer;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.translations.Phrase.create;

/**
 * Editor for one currency: icon, description, name, formats, start balance, Vault currency and
 * import, plus the pages for the toggles (CurrencySettingsView) and the sounds
 * (CurrencySoundSettingsView). Every edit writes straight to the Currency object, and subclasses
 * decide through onBack where Back leads.
 */
public abstract class CurrencyView extends GUI {

    private final Player player;
    private final UltraEconomy plugin;

    private final Currency currency;

    public CurrencyView(Player player, UltraEconomy plugin, Currency currency) {
        super(player, plugin);
        this.player = player;
        this.plugin = plugin;

        this.currency = currency;
    }

    public abstract void onBack();

    /**
     * A chat prompt that returns to this editor when it ends. accept takes the typed line and
     * answers whether it was taken (false keeps the prompt open).
     */
    private void input(String title, String subTitle, String actionBar, Predicate<String> accept) {
        new UserInput(player, plugin, title, subTitle, actionBar) {
            @Override
            public boolean onResult(String s) {
                if (!accept.test(s)) return false;
                CurrencyView.this.reopen();
                return true;
            }

            @Override
            public void onClose(Player player) {
                CurrencyView.this.reopen();
            }
        };
    }

    /**
     * Whole numbers only: "215" is set, "2.5" is refused with a message.
     */
    private void wholeNumberInput(String title, String subTitle, String actionBar, IntConsumer setter) {
        input(title, subTitle, actionBar, s -> {
            try {
                setter.accept(Integer.parseInt(s));
                return true;
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                return false;
            }
        });
    }

    private static final Phrase TITLE = create("CurrencyView.title", "Editing");
    private static final Phrase NOT_A_VALID_NUMBER = create("CurrencyView.notAValidNumber", "Not a valid number", Colors.GRAY);

    @Override
    protected void construct(Model model) {
        model.setTitle(currency.getName() + " > " + TITLE.get());
        model.setSlots(54);

        model.button(12, this::IconButton);
        model.button(14, this::SettingsButton);
        model.button(16, this::StartBalanceButton);
        model.button(20, this::DescriptionButton);
        model.button(22, this::RenameButton);
        model.button(24, this::SoundSettingsButton);
        model.button(30, this::FormatButton);
        model.button(47, this::ImportDataButton);
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
        model.button(53, this::VaultButton);
    }

    private static final Phrase ICON_NAME = create("CurrencyView.iconButton.name", "Icon");
    private static final Phrase ICON_LEFT_CLICK = create("CurrencyView.iconButton.lore.leftClick", "**Left Click** to **change** Icon", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase ICON_SHIFT_LEFT_CLICK = create("CurrencyView.iconButton.lore.shiftLeftClick", "**Shift + Left Click** to **change** Damage Value", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase ICON_RIGHT_CLICK = create("CurrencyView.iconButton.lore.rightClick", "**Right Click** to **change** Custom Model Data", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase ICON_ICON = create("CurrencyView.iconButton.lore.icon", "Icon: **%icon%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase ICON_DAMAGE = create("CurrencyView.iconButton.lore.damage", "Damage Value: **%damage%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase ICON_MODEL_ID = create("CurrencyView.iconButton.lore.modelId", "Custom Model ID: **%modelId%**", Colors.GRAY, Colors.WHITE);
    private static final Phrase ICON_DURABILITY_TITLE = create("CurrencyView.iconButton.durability.title", "Durability", Colors.LightPink);
    private static final Phrase ICON_DURABILITY_SUB = create("CurrencyView.iconButton.durability.sub", "Type in Durability value", Colors.GRAY);
    private static final Phrase ICON_MODEL_ID_TITLE = create("CurrencyView.iconButton.modelId.title", "Custom Model ID", Colors.LightPink);
    private static final Phrase ICON_MODEL_ID_SUB = create("CurrencyView.iconButton.modelId.sub", "Type in Custom Model ID", Colors.GRAY);
    private static final Phrase ICON_NUMBER_EXAMPLE = create("CurrencyView.iconButton.example", "Example: **0** or **215**", Colors.GRAY, Colors.YELLOW, Colors.YELLOW);
    private static final Phrase ICON_PICKER_TITLE = create("CurrencyView.iconButton.picker.title", "Icon");

    private void IconButton(Button button) {
        // An icon the server does not know counts as not damageable.
        boolean damageable = currency.getIcon().getBukkitMaterial().map(XMaterial::isDamageable).orElse(false);
        // Custom model data only exists from 1.14 on.
        boolean modelData = MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_14_R1);

        button.material(currency.getIcon(), currency.getModelId())
                .name(Animation.wave(ICON_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(ICON_LEFT_CLICK.get())
                .setDamage(currency.getDamage());

        // The same checks gate the actions below, so the lore never offers a click that does
        // nothing.
        if (damageable) button.item().appendLore(ICON_SHIFT_LEFT_CLICK.get());
        if (modelData) button.item().appendLore(ICON_RIGHT_CLICK.get());

        button.item().appendLore("", ICON_ICON.get().replace("%icon%", currency.getIcon().getHumanName()));
        if (damageable) button.item().appendLore(ICON_DAMAGE.get().replace("%damage%", String.valueOf(currency.getDamage())));
        if (modelData) button.item().appendLore(ICON_MODEL_ID.get().replace("%modelId%", String.valueOf(currency.getModelId())));

        button.action(type -> {
            if (type == ActionType.SHIFT_LEFT && damageable) {
                wholeNumberInput("§l" + ICON_DURABILITY_TITLE.get(), ICON_DURABILITY_SUB.get(), ICON_NUMBER_EXAMPLE.get(), currency::setDamage);
            }

            if (type == ActionType.RIGHT && modelData) {
                wholeNumberInput("§l" + ICON_MODEL_ID_TITLE.get(), ICON_MODEL_ID_SUB.get(), ICON_NUMBER_EXAMPLE.get(), currency::setModelId);
            }

            if (type == ActionType.LEFT) {
                // Both picking a material and pressing back in the picker return to this editor.
                new MaterialPickerView(player, plugin, currency.getName() + " > " + ICON_PICKER_TITLE.get()) {
                    @Override
                    public void choose(Player player, XMaterial material) {
                        CurrencyView.this.currency.setIcon(material);
                        CurrencyView.this.reopen();
                    }

                    @Override
                    public void onBack() {
                        CurrencyView.this.reopen();
                    }
                };
            }
        });
    }

    private static final Phrase SETTINGS_NAME = create("CurrencyView.settingsButton.name", "Toggleable Settings");
    private static final Phrase SETTINGS_LORE = create("CurrencyView.settingsButton.lore", "Click to **change** payments, trades, withdrawals,", Colors.GRAY, Colors.GREEN);
    private static final Phrase SETTINGS_LORE_2 = create("CurrencyView.settingsButton.lore2", "bank usage and decimal places", Colors.GRAY);

    private void SettingsButton(Button button) {
        button.material(XMaterial.REPEATER)
                .name(Animation.wave(SETTINGS_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(SETTINGS_LORE.get(), SETTINGS_LORE_2.get());

        button.action(type -> new CurrencySettingsView(player, plugin, currency) {
            @Override
            public void onBack() {
                CurrencyView.this.reopen();
            }
        });
    }

    private static final Phrase SOUNDS_NAME = create("CurrencyView.soundSettingsButton.name", "Sound Settings");
    private static final Phrase SOUNDS_LORE = create("CurrencyView.soundSettingsButton.lore", "Click to **change** the sounds of the physical currency", Colors.GRAY, Colors.GREEN);

    private void SoundSettingsButton(Button button) {
        button.material(XMaterial.MUSIC_DISC_13)
                .name(Animation.wave(SOUNDS_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(SOUNDS_LORE.get());

        button.action(type -> new CurrencySoundSettingsView(player, plugin, currency) {
            @Override
            public void onBack() {
                CurrencyView.this.reopen();
            }
        });
    }

    private static final Phrase RENAME_NAME = create("CurrencyView.renameButton.name", "Rename");
    private static final Phrase RENAME_LORE = create("CurrencyView.renameButton.lore", "Click to **rename**", Colors.GRAY, Colors.GREEN);
    private static final Phrase RENAME_TITLE = create("CurrencyView.renameButton.input.title", "Rename Currency", Colors.AQUA);
    private static final Phrase RENAME_SUB = create("CurrencyView.renameButton.input.sub", "Type in a new name", Colors.GRAY);

    private void RenameButton(Button b) {
        b.material(XMaterial.BOOK)
                .name(Animation.wave(RENAME_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(RENAME_LORE.get());

        // The name is stored as typed, with no colour translation.
        b.action(type -> input("§l" + RENAME_TITLE.get(), RENAME_SUB.get(), RENAME_SUB.get(), s -> {
            currency.setName(s);
            return true;
        }));
    }

    private static final Phrase FORMAT_NAME = create("CurrencyView.formatButton.name", "Format");
    private static final Phrase FORMAT_LEFT_CLICK = create("CurrencyView.formatButton.lore.leftClick", "**Left Click** to change **Singular Format**", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase FORMAT_RIGHT_CLICK = create("CurrencyView.formatButton.lore.rightClick", "**Right Click** to change **Plural Format**", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    private static final Phrase FORMAT_SINGULAR = create("CurrencyView.formatButton.lore.singular", "Singular Format: ", Colors.GRAY);
    private static final Phrase FORMAT_PLURAL = create("CurrencyView.formatButton.lore.plural", "Plural Format: ", Colors.GRAY);
    private static final Phrase FORMAT_TITLE = create("CurrencyView.formatButton.input.title", "Set Format", Colors.AQUA);
    private static final Phrase FORMAT_SINGULAR_SUB = create("CurrencyView.formatButton.input.singularSub", "Type in a new singular format", Colors.GRAY);
    private static final Phrase FORMAT_PLURAL_SUB = create("CurrencyView.formatButton.input.pluralSub", "Type in a new plural format", Colors.GRAY);
    private static final Phrase FORMAT_PLACEHOLDER = create("CurrencyView.formatButton.input.placeholder", "Use the placeholder **{Amount}** for the amount", Colors.GRAY, Colors.YELLOW);

    private void FormatButton(Button b) {
        b.material(XMaterial.NAME_TAG)
                .name(Animation.wave(FORMAT_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(FORMAT_LEFT_CLICK.get(),
                        FORMAT_RIGHT_CLICK.get(), "",
                        FORMAT_SINGULAR.get() + "§f" + currency.getFormat().getSingularFormat(),
                        FORMAT_PLURAL.get() + "§f" + currency.getFormat().getPluralFormat());

        // LEFT edits the singular format; every other click edits the plural format.
        b.action(type -> {
            boolean singular = type == ActionType.LEFT;
            input("§l" + FORMAT_TITLE.get(), singular ? FORMAT_SINGULAR_SUB.get() : FORMAT_PLURAL_SUB.get(), FORMAT_PLACEHOLDER.get(), s -> {
                // & becomes § so typed colour codes work: "&a{Amount} Coins" is stored as
                // "§a{Amount} Coins".
                if (singular) currency.getFormat().setSingularFormat(s.replace("&", "§"));
                else currency.getFormat().setPluralFormat(s.replace("&", "§"));
                return true;
            });
        });
    }

    private static final Phrase DESCRIPTION_NAME = create("CurrencyView.descriptionButton.name", "Description");
    private static final Phrase DESCRIPTION_LORE = create("CurrencyView.descriptionButton.lore", "Click to **edit** description", Colors.GRAY, Colors.GREEN);
    private static final Phrase DESCRIPTION_CURRENT = create("CurrencyView.descriptionButton.lore.current", "Description:", Colors.GRAY);
    private static final Phrase DESCRIPTION_TITLE = create("CurrencyView.descriptionButton.input.title", "Currency Description", Colors.AQUA);
    private static final Phrase DESCRIPTION_SUB = create("CurrencyView.descriptionButton.input.sub", "Type in a new description", Colors.GRAY);

    private void DescriptionButton(Button b) {
        b.material(XMaterial.PAPER)
                .name(Animation.wave(DESCRIPTION_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(DESCRIPTION_LORE.get(), "",
                        DESCRIPTION_CURRENT.get());
        currency.addFormattedDescriptionLinesToButton(b);

        // Stored after Text.color, so typed & codes become colours.
        b.action(type -> input(DESCRIPTION_TITLE.get(), DESCRIPTION_SUB.get(), "", s -> {
            currency.setDescription(Text.color(s));
            return true;
        }));
    }

    private static final Phrase START_BALANCE_NAME = create("CurrencyView.startBalanceButton.name", "Start Balance");
    private static final Phrase START_BALANCE_LORE = create("CurrencyView.startBalanceButton.lore", "Click to **edit** start Balance", Colors.GRAY, Colors.GREEN);
    private static final Phrase START_BALANCE_CURRENT = create("CurrencyView.startBalanceButton.lore.current", "Start Balance:", Colors.GRAY);
    private static final Phrase START_BALANCE_TITLE = create("CurrencyView.startBalanceButton.input.title", "Currency Start Balance", Colors.GREEN);
    private static final Phrase START_BALANCE_SUB = create("CurrencyView.startBalanceButton.input.sub", "Type in a new start Balance", Colors.GRAY);

    private void StartBalanceButton(Button b) {
        b.material(XMaterial.DIAMOND)
                .name(Animation.wave(START_BALANCE_NAME.get(), Colors.GREEN, Colors.WHITE))
                .lore(START_BALANCE_LORE.get(), "",
                        START_BALANCE_CURRENT.get(), "§2" + currency.getStartBalance() + " §e§l" + currency.getName());

        b.action(type -> wholeNumberInput(START_BALANCE_TITLE.get(), START_BALANCE_SUB.get(), "", currency::setStartBalance));
    }

    private static final Phrase VAULT_NAME = create("CurrencyView.vaultButton.name", "Vault");
    private static final Phrase VAULT_ENABLED = create("CurrencyView.vaultButton.lore.enabled", "This currency is currently **Vault** enabled", Colors.GRAY, Colors.GREEN);
    private static final Phrase VAULT_CLICK = create("CurrencyView.vaultButton.lore.click", "Click to make this the **Vault** Currency", Colors.GRAY, Colors.GREEN);
    private static final Phrase VAULT_DESC_1 = create("CurrencyView.vaultButton.lore.desc1", "There can only be one Vault Currency at the time which", Colors.GRAY);
    private static final Phrase VAULT_DESC_2 = create("CurrencyView.vaultButton.lore.desc2", "is hooking **Vault**", Colors.GRAY, Colors.AQUA);
    private static final Phrase VAULT_DESC_3 = create("CurrencyView.vaultButton.lore.desc3", "This Setting will only be saved for this Server", Colors.GRAY);

    private void VaultButton(Button b) {
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();
        // Checked once, when the button is built.
        boolean isVaultCurrency = vaultCurrency.isPresent() && vaultCurrency.get().equals(currency);

        b.material(XMaterial.COMMAND_BLOCK)
                .name(Animation.wave(VAULT_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(isVaultCurrency ? VAULT_ENABLED.get() : VAULT_CLICK.get(), "",
                        VAULT_DESC_1.get(), VAULT_DESC_2.get(), "",
                        VAULT_DESC_3.get());

        b.action(type -> {
            // Clicking the current Vault currency does nothing; picking another replaces it.
            if (isVaultCurrency) return;

            plugin.setVaultCurrency(currency);
        });
    }

    private static final Phrase IMPORT_NAME = create("CurrencyView.importButton.name", "Import Data");
    private static final Phrase IMPORT_LORE = create("CurrencyView.importButton.lore", "Click to **select** plugin", Colors.GRAY, Colors.GREEN);
    private static final Phrase IMPORT_AVAILABLE = create("CurrencyView.importButton.lore.available", "Available Importers:", Colors.GRAY);
    private static final Phrase IMPORT_DESC = create("CurrencyView.importButton.lore.desc", "Import Balances from a different plugin", Colors.GRAY);

    private void ImportDataButton(Button b) {
        List<Importer> availableImporters = Importer.getAvailableImporters();

        // With no importers the slot stays empty and has no action.
        if (availableImporters.isEmpty()) {
            b.material(XMaterial.AIR);
            return;
        }

        b.material(XMaterial.ITEM_FRAME)
                .name(Animation.wave(IMPORT_NAME.get(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(IMPORT_LORE.get(), "", IMPORT_AVAILABLE.get());

        // One lore line per available importer.
        availableImporters.forEach(importer -> b.item().appendLore("§7- §e" + importer.getName()));
        b.item().appendLore("", IMPORT_DESC.get());

        // Back in the importer view returns to this editor for the same currency.
        b.action(type -> new ImporterView(player, plugin, currency) {
            @Override
            public void onBack() {
                CurrencyView.this.reopen();
            }
        });
    }
}
