/*
 * Shows a bank account's current upgrade tier and lets the player switch to another configured
 * tier. construct fills a 45-slot model: a back button, the current tier's limits (falling back to
 * registry defaults when the account has none), and one button per candidate tier placed by
 * PentaLayout. A candidate's price is its price minus the current tier's price. Clicking a
 * candidate checks affordability and opens a ConfirmationView; on confirm, the check is repeated,
 * the tier is set, the difference is charged or refunded, a movement is recorded and a
 * BankAccountUpgradingEvent is fired. The view reopens after either choice, so it is rebuilt from
 * the new state.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.gui;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.events.bank.BankAccountUpgradingEvent;
import me.DorleTo.UltraEconomy.gui.utils.PentaLayout;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

import static me.DorleTo.UltraEconomy.base.item.XMaterial.PAPER;
import static me.DorleTo.UltraEconomy.base.item.XMaterial.WHITE_STAINED_GLASS_PANE;
import static me.DorleTo.UltraEconomy.base.visual.Colors.*;

public abstract class BankUpgradeView extends GUI {

    /**
     * Kept for chat messages and as the owner of the confirmation dialog.
     */
    private final Player player;
    private final UltraEconomy plugin;
    private final BankAccount bankAccount;
    /**
     * One static instance is shared by every view. getSlot(i, count) gives the slot for the i-th
     * of count candidates.
     */
    private static final PentaLayout layout = new PentaLayout(23);

    public BankUpgradeView(Player player, UltraEconomy plugin, BankAccount bankAccount) {
        super(player, plugin);
        this.player = player;
        this.plugin = plugin;
        this.bankAccount = bankAccount;
    }

    /**
     * Run by the back button in slot 41; the subclass decides where the player goes next.
     */
    public abstract void onBack();

    private static final Phrase GUI_TITLE = Phrase.create(
            "BankUpgradeView.gui.title",
            "Bank Upgrades");

    private static final Phrase GUI_LORE_DETAILS = Phrase.create(
            "BankUpgradeView.gui.lore.details",
            "Details:", GRAY);

    private static final Phrase GUI_LORE_DEFAULT = Phrase.create(
            "BankUpgradeView.gui.lore.default",
            "Default Upgrade");

    private static final Phrase STANDING_ORDER_LIMIT = Phrase.create(
            "BankUpgradeView.gui.lore.standingOrderLimit",
            "Standing Order Limit: **%limit%**", GRAY, YELLOW);

    private static final Phrase BANK_BALANCE_LIMIT = Phrase.create(
            "BankUpgradeView.gui.lore.bankBalanceLimit",
            "Bank Balance Limit: **%limit%**", GRAY, YELLOW);

    private static final Phrase ITEM_STORAGE_LIMIT = Phrase.create(
            "BankUpgradeView.gui.lore.itemStorageLimit",
            "Item Storage Limit: **%limit%**", GRAY, YELLOW);

    private static final Phrase EXP_STORAGE_LIMIT = Phrase.create(
            "BankUpgradeView.gui.lore.expStorageLimit",
            "Exp Storage Limit: **%limit%**", GRAY, YELLOW);

    private static final Phrase TRANSACTION_LIMIT = Phrase.create(
            "BankUpgradeView.gui.lore.transactionLimit",
            "Transaction Limit: **%limit%**", GRAY, YELLOW);

    private static final Phrase EMPLOYEE_LIMIT = Phrase.create(
            "BankUpgradeView.gui.lore.employeeLimit",
            "Accesses Limit: **%limit%**", GRAY, YELLOW);

    private static final Phrase CURRENT_UPGRADE = Phrase.create(
            "BankUpgradeView.gui.lore.currentUpgrade",
            "Your current Bank Upgrade", WHITE);

    private static final Phrase NO_UPGRADES_AVAILABLE = Phrase.create(
            "BankUpgradeView.gui.lore.noUpgradesAvailable",
            "No Upgrades Available");

    private static final Phrase NOT_ENOUGH_BALANCE = Phrase.create(
            "BankUpgradeView.gui.lore.notEnoughBalance",
            "You need at least %moneyString% to purchase this upgrade", GRAY);

    private static final Phrase CLICK_PURCHASE = Phrase.create(
            "BankUpgradeView.gui.lore.clickPurchase",
            "**Click** to purchase", AQUA, GRAY);

    private static final Phrase CONFIRM_UPGRADE = Phrase.create(
            "BankUpgradeView.gui.confirmUpgrade",
            "Confirm upgrade to %upgradeName%");

    private static final Phrase UPGRADE_SUCCESSFUL = Phrase.create(
            "BankUpgradeView.gui.lore.upgradeSuccessful",
            "Successfully upgraded your bank account to %upgradeName% for %moneyString%",
            GRAY);

    private static final Phrase WORD_FREE = Phrase.create(
            "BankUpgradeView.gui.lore.free",
            "Free", YELLOW);

    private static final Phrase WORD_PRICE = Phrase.create(
            "BankUpgradeView.gui.lore.price",
            "Price: %moneyString%", GRAY);

    private static final Phrase WORD_REFUND = Phrase.create(
            "BankUpgradeView.gui.lore.refund",
            "(Refund)", WHITE);

    @Override
    protected void construct(Model model) {
        model.setTitle(GUI_TITLE.get());
        // 45 slots are five inventory rows of nine.
        model.setSlots(45);

        model.button(41, button -> {
            Common.BackButton(button, t -> onBack());
        });

        // Both flags are read once per construct call and captured by the lambdas below. The
        // upgrade itself is looked up again inside each lambda.
        boolean hasUpgrade = bankAccount.getUpgrade().isPresent();
        boolean isUpDowngradingAllowed = plugin.getBankFeatureRegistry().isUpgradeDowngradeAllowed();
        // Each limit comes from the current upgrade if there is one, otherwise from the registry
        // default. The balance limit is printed with two decimals, so 1500 shows as "1500.00".
        model.button(5, button -> {
            button
                    .material(hasUpgrade ? bankAccount.getUpgrade().get().getIcon() : WHITE_STAINED_GLASS_PANE)
                    .name(Animation.wave(hasUpgrade ? bankAccount.getUpgrade().get().getName() : GUI_LORE_DEFAULT.get(), GOLD, YELLOW, WHITE));
            button
                    .item()
                    .lore(
                        GUI_LORE_DETAILS.get(),
                        "§f- " + STANDING_ORDER_LIMIT.get().replace("%limit%", String.valueOf(hasUpgrade ? bankAccount.getUpgrade().get().getStandingOrderLimit() : plugin.getBankFeatureRegistry().getDefaultStandingOrderLimit())),
                        "§f- " + BANK_BALANCE_LIMIT.get().replace("%limit%", String.format("%.2f", hasUpgrade ? bankAccount.getUpgrade().get().getBankBalanceLimit() : plugin.getBankFeatureRegistry().getDefaultBankBalanceLimit())),
                        "§f- " + ITEM_STORAGE_LIMIT.get().replace("%limit%", String.valueOf(hasUpgrade ? bankAccount.getUpgrade().get().getItemStorageLimit() : plugin.getBankFeatureRegistry().getDefaultItemStorageLimit())),
                        "§f- " + EXP_STORAGE_LIMIT.get().replace("%limit%", String.valueOf(hasUpgrade ? bankAccount.getUpgrade().get().getExpStorageLimit() : plugin.getBankFeatureRegistry().getDefaultExpStorageLimit())),
                        "§f- " + EMPLOYEE_LIMIT.get().replace("%limit%", String.valueOf(hasUpgrade ? bankAccount.getUpgrade().get().getEmployeeLimit() : plugin.getBankFeatureRegistry().getDefaultEmployeeLimit())),
                        "§f- " + TRANSACTION_LIMIT.get().replace("%limit%", String.valueOf(hasUpgrade ? bankAccount.getUpgrade().get().getTransactionLimit() : plugin.getBankFeatureRegistry().getDefaultTransactionLimit())),
                        "",
                        CURRENT_UPGRADE.get());
        });

        // The current tier is excluded by a case-insensitive key match. When switching freely is
        // not allowed, only tiers costing at least as much as the current one stay. For example,
        // with a current price of 100, a tier at 80 (difference -20) is dropped, while another
        // tier at 100 (difference 0) is kept. With no current upgrade the difference is the full
        // price.
        List<BankAccountUpgrade> onlyUpgrades = plugin.getBankFeatureRegistry().getBankAccountUpgrade()
                .stream()
                .filter(upgrade -> hasUpgrade ? !upgrade.getKey().equalsIgnoreCase(bankAccount.getUpgrade().get().getKey()) : true)
                .filter(upgrade -> isUpDowngradingAllowed ? true : (upgrade.getPrice() - (hasUpgrade ? bankAccount.getUpgrade().get().getPrice() : 0)) >= 0)
                .collect(Collectors.toList());
        // The empty-state paper uses slot 23, the same number the shared layout is built with.
        if(onlyUpgrades.isEmpty()) {
            model.button(23, button -> {
                button
                        .material(PAPER)
                        .name(Animation.wave(NO_UPGRADES_AVAILABLE.get(), GOLD, YELLOW, RED));
            });
        } else {
            // i is the candidate's position among onlyUpgrades, passed to the layout together with
            // the total count.
            int i = 0;
            for (BankAccountUpgrade bankAccountUpgrade : onlyUpgrades) {
                // Example: a tier at 500 with a current tier at 200 gives 300 to pay; a tier at
                // 100 with a current tier at 200 gives -100, which is a refund. The value is
                // captured by the button's lore and click action.
                double calculatedPrice = bankAccountUpgrade.getPrice() - (hasUpgrade ? bankAccount.getUpgrade().get().getPrice() : 0);

                model.button(layout.getSlot(i, onlyUpgrades.size()), button -> {
                    // "Free" depends on the upgrade's own price being 0, not on the difference.
                    // "(Refund)" is appended whenever the difference is below 0. The price text
                    // stays empty when no currency is configured.
                    button
                            .material(bankAccountUpgrade.getIcon())
                            .name(Animation.wave(bankAccountUpgrade.getName(), GOLD, YELLOW, WHITE))
                            .lore(
                                    CLICK_PURCHASE.get(),
                                    "",
                                    "§e" + bankAccountUpgrade.getDescription(),
                                    "",
                                    GUI_LORE_DETAILS.get(),
                                    "§f- " + WORD_PRICE.get().replace("%moneyString%", bankAccountUpgrade.getPrice() == 0 ? WORD_FREE.get() : plugin.getBankFeatureRegistry().getUsedCurrency().isPresent() ? plugin.getBankFeatureRegistry().getUsedCurrency().get().getFormat().format(calculatedPrice) + (calculatedPrice < 0 ? " " + WORD_REFUND.get() : "") : ""),
                                    "§f- " + STANDING_ORDER_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getStandingOrderLimit())),
                                    "§f- " + BANK_BALANCE_LIMIT.get().replace("%limit%", String.format("%.2f", bankAccountUpgrade.getBankBalanceLimit())),
                                    "§f- " + ITEM_STORAGE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getItemStorageLimit())),
                                    "§f- " + EXP_STORAGE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getExpStorageLimit())),
                                    "§f- " + TRANSACTION_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getTransactionLimit())),
                                    "§f- " + EMPLOYEE_LIMIT.get().replace("%limit%", String.valueOf(bankAccountUpgrade.getEmployeeLimit())));

                    // The currency is read at click time rather than at construct time. Without a
                    // configured currency the click does nothing.
                    button.action(t -> {
                        Optional<Currency> usedCurrency = plugin.getBankFeatureRegistry().getUsedCurrency();
                        if(!usedCurrency.isPresent()) return;
                        if(bankAccount.canAfford(usedCurrency.get(), calculatedPrice)) {
                            new ConfirmationView(player, plugin, CONFIRM_UPGRADE.get().replace("%upgradeName%", bankAccountUpgrade.getName())) {
                                @Override
                                public void choose(boolean choice) {
                                    // Affordability is checked again at the moment of choosing, so
                                    // a balance that dropped while the dialog was open blocks the
                                    // upgrade. Declining skips everything but the reopen.
                                    if(choice && bankAccount.canAfford(usedCurrency.get(), calculatedPrice)) {
                                        // The new tier is stored by key before any money moves.
                                        bankAccount.setUpgrade(bankAccountUpgrade.getKey());
                                        // The message shows "Free" only when the tier's own price
                                        // is 0. Otherwise it shows the signed difference, so a
                                        // downgrade prints a negative amount.
                                        player.sendMessage(plugin.getPrefix() + UPGRADE_SUCCESSFUL.get()
                                                .replace("%upgradeName%", bankAccountUpgrade.getName()).replace("%moneyString%",
                                                        bankAccountUpgrade.getPrice() == 0 ? WORD_FREE.get() :
                                                                plugin.getBankFeatureRegistry().getUsedCurrency() != null ? plugin.getBankFeatureRegistry().getUsedCurrency().get().getFormat().format(calculatedPrice) : ""));
                                        // a negative price is a downgrade and refunds the difference
                                        if(calculatedPrice < 0) {
                                            bankAccount.addBalance(plugin.getBankFeatureRegistry().getUsedCurrency().get(), Math.abs(calculatedPrice));
                                        } else {
                                            // A difference of exactly 0 still reaches this branch
                                            // and removes 0.
                                            bankAccount.removeBalance(plugin.getBankFeatureRegistry().getUsedCurrency().get(), calculatedPrice);
                                        }
                                        // The movement stores the signed difference, negative for
                                        // a downgrade. Its currency comes from
                                        // plugin.getBankCurrency, not from the registry's used
                                        // currency that was charged above.
                                        bankAccount.addBankTransaction(BankAccountMovementType.UPGRADED_BANK_ACCOUNT, player, plugin.getBankCurrency().get(), calculatedPrice);
                                        // The event is created only after the tier and the balance
                                        // have been changed.
                                        BankAccountUpgradingEvent event = new BankAccountUpgradingEvent(bankAccount, bankAccountUpgrade);
                                        event.call(plugin, event);
                                    }
                                    // Runs for both choices, so slot 5 and the candidate list are
                                    // rebuilt from the account's state after the choice.
                                    BankUpgradeView.this.reopen();
                                }
                            };
                        } else {
                            // The amount shown is the same difference as calculatedPrice,
                            // recomputed here. The trailing "§7" switches text after it back to
                            // gray.
                            player.sendMessage(plugin.getPrefix() +
                                    NOT_ENOUGH_BALANCE.get()
                                            .replace("%moneyString%", plugin.getBankFeatureRegistry().getUsedCurrency().get().getFormat().format(bankAccountUpgrade.getPrice() - (hasUpgrade ? bankAccount.getUpgrade().get().getPrice() : 0)) + "§7"));
                        }
                    });
                });
                // Advanced after each button so the next candidate gets the next layout position.
                i++;
            }
        }
    }
}
