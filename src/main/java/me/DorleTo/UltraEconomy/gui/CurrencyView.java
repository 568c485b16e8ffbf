/*
 * A 54-slot chest menu for editing one currency: construct places each button at a fixed slot, and
 * each button method draws its item from the currency's current values and attaches a click
 * action. Toggle actions write a flag on the shared currency object directly. Text and number
 * edits open a chat prompt (UserInput), the material picker or the importer view, and their result
 * and close callbacks write the new value and call reopen. Subclasses decide where the back button
 * at slot 50 leads by implementing onBack.
 */
package me.DorleTo.UltraEconomy.gui;

import java.util.List;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.utils.MinecraftVersion;
import me.DorleTo.UltraEconomy.base.views.MaterialPickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.base.visual.Text;
import me.DorleTo.UltraEconomy.importer.Importer;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

/**
 * Abstract only because onBack has no body here, so every caller creates an anonymous or concrete
 * subclass that supplies the back target.
 */
public abstract class CurrencyView extends GUI {

    /**
     * Kept alongside the superclass copy so the anonymous prompt and picker classes can reach them
     * as CurrencyView.this.player and CurrencyView.this.plugin.
     */
    private final Player player;
    private final UltraEconomy plugin;

    /**
     * The single object every button reads from and writes to; edits change it in place rather
     * than building a new currency.
     */
    private final Currency currency;

    public CurrencyView(Player player, UltraEconomy plugin, Currency currency) {
        super(player, plugin);
        this.player = player;
        this.plugin = plugin;

        this.currency = currency;
    }

    /**
     * Run only from the back button's action, for any click type.
     */
    public abstract void onBack();

    @Override
    protected void construct(Model model) {
        // The title takes the currency name at build time, so a rename shows in the title only
        // once the menu is built again.
        model.setTitle(currency.getName() + " > Editing");
        // 54 slots are six rows of nine, indices 0 to 53, so slot 53 is the bottom-right corner
        // and 12, 14 and 16 fall on the second row.
        model.setSlots(54);

        model.button(12, this::IconButton);
        model.button(14, this::BankUsageButton);
        model.button(20, this::DescriptionButton);
        model.button(22, this::RenameButton);
        model.button(30, this::FormatButton);
        model.button(16, this::StartBalanceButton);
        model.button(24, this::TradableButton);
        model.button(26, this::PayableButton);
        model.button(34, this::WithdrawableButton);
        model.button(47, this::ImportDataButton);
        // The back button's action ignores the click type and always calls onBack.
        model.button(50, button -> Common.BackButton(button, type -> onBack()));
        model.button(53, this::VaultButton);
    }

    /**
     * One button carries up to three edits: icon on left click, damage on shift-left for
     * damageable materials, and custom model data on right click from 1.14 on. The lore hints and
     * value lines follow the same two conditions.
     */
    private void IconButton(Button button) {
        button.material(currency.getIcon(), currency.getModelId())
                .name(Animation.wave("Icon", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§bLeft Click §7to §achange §7Icon")
                .setDamage(currency.getDamage());

        // Only damageable materials get the damage hint, and the shift-left branch below checks
        // the same condition.
        if(XMaterial.isDamageable(currency.getIcon().getBukkitMaterial().get())) {
            button.item().appendLore("§bShift + Left Click §7to §achange §7Damage Value");
        }

        // Custom model data only exists from 1.14 on. The same version check gates the right-click
        // action.
        if(MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_14_R1)) {
            button.item().appendLore("§bRight Click §7to §achange §7Custom Model Data");
        }

        // The empty string adds a blank spacer line between the click hints and the current
        // values.
        button.item().appendLore("", "§7Icon: §f" + currency.getIcon().getHumanName());

        if(XMaterial.isDamageable(currency.getIcon().getBukkitMaterial().get())) {
            button.item().appendLore("§7Damage Value: §f" + currency.getDamage());
        }

        if(MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_14_R1)) {
            button.item().appendLore("§7Custom Model ID: §f" + currency.getModelId());
        }

        // A single action handles every click type. The three branches are tested separately at
        // click time, so a click type that matches none of them, or shift-left on a material that
        // can't take damage, does nothing.
        button.action(type -> {
            if(type == ActionType.SHIFT_LEFT && XMaterial.isDamageable(currency.getIcon().getBukkitMaterial().get())) {
                // While the chat prompt is open, closing it or entering a valid number both come
                // back to this menu through reopen.
                new UserInput(player, plugin, "§d§lDurability", "§7Type in Durability value", "§7Example: §e0 §7or §e215") {
                    @Override
                    public void onClose(Player player) {
                        CurrencyView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Only whole numbers parse, so "215" stores 215 and "-1" stores -1
                            // unchanged. Input like "2.5" or "abc" throws, which sends the "Not a
                            // valid number" message and returns false without reopening.
                            currency.setDamage(Integer.parseInt(s));
                            CurrencyView.this.reopen();
                            return true;
                        } catch(NumberFormatException e) {
                            CurrencyView.this.player.sendMessage(CurrencyView.this.plugin.getPrefix() + "§7Not a valid number");
                            return false;
                        }
                    }
                };
            }

            if(type == ActionType.RIGHT && MinecraftVersion.getServersVersion().isAboveOrEqual(MinecraftVersion.V1_14_R1)) {
                new UserInput(player, plugin, "§d§lCustom Model ID", "§7Type in Custom Model ID", "§7Example: §e0 §7or §e215") {
                    @Override
                    public void onClose(Player player) {
                        CurrencyView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            currency.setModelId(Integer.parseInt(s));
                            CurrencyView.this.reopen();
                            return true;
                        } catch(NumberFormatException e) {
                            CurrencyView.this.player.sendMessage(CurrencyView.this.plugin.getPrefix() + "§7Not a valid number");
                            return false;
                        }
                    }
                };
            }

            if(type == ActionType.LEFT) {
                // The picker's choose callback stores the chosen material as the new icon. Both
                // choosing and going back reopen this menu.
                new MaterialPickerView(player, plugin, currency.getName() + " > Icon") {
                    @Override
                    public void choose(Player player, XMaterial material) {
                        CurrencyView.this.currency.setIcon(material);
                        CurrencyView.this.currency.getIcon().getAsItemStack();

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

    /**
     * While the bank feature is disabled, the button only explains this and gets no action, so
     * clicking it changes nothing.
     */
    private void BankUsageButton(Button button) {
        if(!plugin.getBankFeatureRegistry().isEnabled()) {
            button.material(XMaterial.GOLD_INGOT)
                    .name(Animation.wave("Bank Usage", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                    .lore("§7You have to enable the bank feature,", "§7before you can configure this option");

            return;
        }

        boolean isBlockedForBank = currency.getIsBlockedForBank();
        // This currency counts as the main one only when the bank registry has a used currency and
        // it equals this one.
        boolean isMainCurrency = plugin.getBankFeatureRegistry().getUsedCurrency().isPresent()
                && plugin.getBankFeatureRegistry().getUsedCurrency().get().equals(currency);

        // For the main currency, the first lore line replaces the click hint with a notice, and
        // the action below skips the toggle.
        button.material(XMaterial.GOLD_INGOT)
                .name(Animation.wave("Bank Usage", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(isMainCurrency
                        ? "§7You can't block the main used currency"
                        : "§7Click to " + (isBlockedForBank ? "§aunblock" : "§cblock") + " §7bank usage", "",
                        "§7Status: " + (isBlockedForBank ? "§cblocked" : "§anot blocked"), "",
                        "§7If blocked this currency won't be", "§7used by UltraEconomy's Bank Feature");

        // isBlockedForBank is the value read when the button was built. The click stores its
        // negation, so false becomes true, and the lore keeps showing that same snapshot.
        button.action(type -> {
            if (!isMainCurrency) {
                currency.setIsBlockedForBank(!isBlockedForBank);
            }
        });

    }

    private void RenameButton(Button b) {
        b.material(XMaterial.BOOK)
                .name(Animation.wave("Rename", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§7Click to §arename");

        // Any text is accepted as the name and stored unchanged. Unlike the format and description
        // prompts, there is no colour-code conversion.
        b.action(type -> new UserInput(player, plugin, "§b§lRename Currency",
                "§7Type in a new name",
                "§7Type in a new name") {
            @Override
            public void onClose(Player player) {
                CurrencyView.this.reopen();
            }

            @Override
            public boolean onResult(String s) {
                currency.setName(s);
                CurrencyView.this.reopen();
                return true;
            }
        });
    }

    private void FormatButton(Button b) {
        b.material(XMaterial.NAME_TAG)
                .name(Animation.wave("Format", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§bLeft Click §7to change §aSingular Format",
                        "§bRight Click §7to change §aPlural Format", "",
                        "§7Singular Format: §f" + currency.getFormat().getSingularFormat(),
                        "§7Plural Format: §f" + currency.getFormat().getPluralFormat());

        // Left click edits the singular format. Every other click type, including shift clicks,
        // falls to the plural branch.
        b.action(type -> {
            if (type == ActionType.LEFT) {
                new UserInput(player, plugin, "§b§lSet Format",
                        "§7Type in a new singular format",
                        "§7Use the placeholder §e{Amount} §7for the amount") {
                    @Override
                    public void onClose(Player player) {
                        CurrencyView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        // Each '&' becomes '§' before storing, so typing "&e{Amount} coin" stores
                        // "§e{Amount} coin". The {Amount} placeholder is kept as typed.
                        currency.getFormat().setSingularFormat(s.replace("&", "§"));
                        CurrencyView.this.reopen();
                        return true;
                    }
                };
            } else {
                new UserInput(player, plugin, "§b§lSet Format",
                        "§7Type in a new plural format",
                        "§7Use the placeholder §e{Amount} §7for the amount") {
                    @Override
                    public void onClose(Player player) {
                        CurrencyView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        currency.getFormat().setPluralFormat(s.replace("&", "§"));
                        CurrencyView.this.reopen();
                        return true;
                    }
                };
            }
        });
    }

    private void DescriptionButton(Button b) {
        b.material(XMaterial.PAPER)
                .name(Animation.wave("Description", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§7Click to §aedit§7 description", "",
                        "§7Description:", "§f" + currency.getDescription());

        // Unlike the other prompts, this one passes only a title and one hint line to UserInput.
        b.action(type -> new UserInput(player, plugin, "§bCurrency Description",
                "§7Type in a new description") {
            @Override
            public boolean onResult(String s) {
                // The typed text goes through Text.color before it is stored.
                currency.setDescription(Text.color(s));
                CurrencyView.this.reopen();
                return true;
            }

            @Override
            public void onClose(Player player) {
                CurrencyView.this.reopen();
            }
        });
    }

    /**
     * The lore shows the balance followed by the currency name, for example "100 Gold" for a
     * balance of 100.
     */
    private void StartBalanceButton(Button b) {
        b.material(XMaterial.DIAMOND)
                .name(Animation.wave("Start Balance", Colors.GREEN, Colors.WHITE))
                .lore("§7Click to §aedit §7start Balance", "",
                        "§7Start Balance:", "§2" + currency.getStartBalance() + " §e§l" + currency.getName());

        b.action(type -> new UserInput(player, plugin, "§2Currency Start Balance",
                "§7Type in a new start Balance") {
            @Override
            public boolean onResult(String s) {
                try {
                    // Integer.parseInt takes only whole numbers, so "100" sets a start balance of
                    // 100. "100.5" or empty input is rejected with the error message, and false is
                    // returned.
                    currency.setStartBalance(Integer.parseInt(s));
                    CurrencyView.this.reopen();
                    return true;
                } catch (NumberFormatException e) {
                    CurrencyView.this.player.sendMessage(CurrencyView.this.plugin.getPrefix() + "§7Not a valid number");
                    return false;
                }
            }

            @Override
            public void onClose(Player player) {
                CurrencyView.this.reopen();
            }
        });
    }

    /**
     * Only one currency can be the Vault currency, held by the plugin. The button marks whether
     * this is that currency and lets a click make it so.
     */
    private void VaultButton(Button b) {
        Optional<Currency> vaultCurrency = plugin.getVaultCurrency();
        // Without a Vault currency the Optional is empty, and this currency is then treated as not
        // the Vault one.
        boolean isVaultCurrency = vaultCurrency.isPresent() && vaultCurrency.get().equals(currency);

        b.material(XMaterial.COMMAND_BLOCK)
                .name(Animation.wave("Vault", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(isVaultCurrency ? "§7This currency is currently §aVault §7enabled" : "§7Click to make this the §aVault §7Currency", "",
                        "§7There can only be one Vault Currency at the time which", "§7is hooking §bVault", "",
                        "§7This Setting will only be saved for this Server");

        b.action(type -> {
            // Clicking while this is already the Vault currency does nothing. Otherwise
            // setVaultCurrency replaces whichever currency held the role before.
            if(isVaultCurrency) return;

            plugin.setVaultCurrency(currency);
        });
    }

    /**
     * Trading, withdrawing and paying each toggle one boolean on the currency with the same
     * build-time snapshot pattern.
     */
    private void TradableButton(Button b) {
        boolean isTradable = currency.getIsTradable();

        b.material(XMaterial.CHEST)
                .name(Animation.wave("Trade with Currency", Colors.GOLD, Colors.WHITE))
                .lore(isTradable ? "§7Click to §edisable §7this command" : "§7Click to §eenable §7this command", "",
                        "§7Status: " + (isTradable ? "§aenabled" : "§cdisabled"), "",
                        "§7Allow players to use this currency in trades");

        // The two ifs test the same captured value, so exactly one runs and stores the opposite of
        // the snapshot. A button built as tradable sets false.
        b.action(type -> {
            if(isTradable) {
                currency.setTradable(false);
            }

            if(!isTradable) {
                currency.setTradable(true);
            }
        });
    }

    private void WithdrawableButton(Button b) {
        boolean isWithdrawable = currency.getIsWithdrawable();

        b.material(XMaterial.HOPPER)
                .name(Animation.wave("Withdraw Currency", Colors.GOLD, Colors.WHITE))
                .lore(isWithdrawable ? "§7Click to §edisable §7this command" : "§7Click to §eenable §7this command", "",
                        "§7Status: " + (isWithdrawable ? "§aenabled" : "§cdisabled"), "",
                        "§7Allow players to withdraw this currency to their inventory");

        // Like the tradable toggle, this writes the opposite of the value captured when the button
        // was built.
        b.action(type -> {
            if(isWithdrawable) {
                currency.setWithdrawable(false);
            }

            if(!isWithdrawable) {
                currency.setWithdrawable(true);
            }
        });
    }

    private void PayableButton(Button b) {
        boolean isPayable = currency.getIsPayable();

        b.material(XMaterial.GOLD_BLOCK)
                .name(Animation.wave("Pay with Currency", Colors.GOLD, Colors.WHITE))
                .lore(isPayable ? "§7Click to §edisable §7this command" : "§7Click to §eenable §7this command", "",
                        "§7Status: " + (isPayable ? "§aenabled" : "§cdisabled"), "",
                        "§7Allow players to use this currency for paying");

        // Like the tradable toggle, this writes the opposite of the value captured when the button
        // was built.
        b.action(type -> {
            if(isPayable) {
                currency.setPayable(false);
            }

            if(!isPayable) {
                currency.setPayable(true);
            }
        });
    }

    private void ImportDataButton(Button b) {
        // The list is fetched each time the button is built, and an empty list decides whether the
        // slot shows anything at all.
        List<Importer> availableImporters = Importer.getAvailableImporters();

        // With no importers, the slot gets AIR and no action, so slot 47 looks empty and can't be
        // clicked into the importer view.
        if(availableImporters.size() == 0) {
            b.material(XMaterial.AIR);
            return;
        }

        b.material(XMaterial.ITEM_FRAME)
                .name(Animation.wave("Import Data", Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore("§7Click to §aselect §7plugin", "", "§7Available Importers:");

        // Adds one lore line per importer name, in list order, under the "Available Importers:"
        // heading.
        availableImporters.forEach(importer -> b.item().appendLore("§7- §e" + importer.getName()));
        b.item().appendLore("", "§7Import Balances from a different plugin");

        // Opens the importer view for this same currency. The view's back button returns here
        // through reopen.
        b.action(type -> new ImporterView(player, plugin, currency) {
            @Override
            public void onBack() {
                CurrencyView.this.reopen();
            }
        });
    }
}
