/*
 * Shows an admin a paged, searchable list of the bank upgrades kept in the bank feature registry,
 * one button per upgrade with its price, limits and description. Pressing Q on an upgrade asks for
 * confirmation and then removes it from the registry. Left-clicking opens an UpgradeView whose
 * back action returns here. Two extra option buttons add a new named upgrade, but only while fewer
 * than five exist, and switch whether downgrade purchases are allowed. Every change goes through
 * the registry, and reopen then rebuilds the list from it.
 */
package me.DorleTo.UltraEconomy.features.bankFeature.settings;

import java.util.Objects;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.gui.pageableview.BasicSearch;
import me.DorleTo.UltraEconomy.base.gui.pageableview.PageableGUI;
import me.DorleTo.UltraEconomy.base.gui.pageableview.SearchFeature;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.BankFeatureRegistry;
import me.DorleTo.UltraEconomy.objects.BankAccountUpgrade;

import org.bukkit.entity.Player;

/**
 * Abstract only in onBack, so whoever opens the list decides where the back button leads.
 */
public abstract class UpgradeListView extends PageableGUI<BankAccountUpgrade> {

    /**
     * Player and plugin are kept here because the confirmation, upgrade and input views opened
     * from button actions need them.
     */
    private final Player p;
    private final UltraEconomy plugin;
    private final BankFeatureRegistry registry;

    public UpgradeListView(Player p, UltraEconomy plugin) {
        super(p, plugin);
        this.p = p;
        this.plugin = plugin;
        // The registry reference is taken once, but its upgrade list is read again on every build,
        // so additions and removals show up after reopen.
        this.registry = plugin.getBankFeatureRegistry();
    }

    private static final Phrase GUI_TITLE = Phrase.create("UpgradeListView.gui.title", "Bank Upgrades > List");

    @Override
    public String getTitle() {
        return GUI_TITLE.get();
    }

    @Override
    public SearchFeature<BankAccountUpgrade> getSearch() {
        // Search matches on the upgrade name only; description and limits are not searchable.
        return new BasicSearch<BankAccountUpgrade>() {
            @Override
            public String[] getSearchableText(BankAccountUpgrade upgrade) {
                return new String[]{ upgrade.getName() };
            }
        };
    }


    @Override
    public BankAccountUpgrade[] getObjects() {
        // Converts the registry's current upgrades to a fresh array on each call, so the page
        // shows the state at build time.
        return registry.getBankAccountUpgrade().toArray(new BankAccountUpgrade[0]);
    }

    @Override
    public abstract void onBack();

    private static final Phrase UPGRADE_LORE_LEFT_CLICK = Phrase.create("UpgradeListView.upgrade.lore.leftClick", "**Left Click** to manage", Colors.GRAY, Colors.AQUA);
    private static final Phrase UPGRADE_LORE_REMOVE = Phrase.create("UpgradeListView.upgrade.lore.remove", "**Press Q** to **remove** upgrade", Colors.GRAY, Colors.RED, Colors.GRAY);
    private static final Phrase UPGRADE_LORE_DETAILS = Phrase.create("UpgradeListView.upgrade.lore.details", "Details:", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_PRICE = Phrase.create("UpgradeListView.upgrade.lore.price", "Price: %price%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_FREE = Phrase.create("UpgradeListView.upgrade.lore.free", "Free", Colors.YELLOW);
    private static final Phrase UPGRADE_LORE_STANDING_ORDER_LIMIT = Phrase.create("UpgradeListView.upgrade.lore.standingOrderLimit", "Standing Order Limit: %standingOrderLimit%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_BANK_BALANCE_LIMIT = Phrase.create("UpgradeListView.upgrade.lore.bankBalanceLimit", "Bank Balance Limit: %bankBalanceLimit%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_ITEM_STORAGE_LIMIT = Phrase.create("UpgradeListView.upgrade.lore.itemStorageLimit", "Item Storage Limit: %itemStorageLimit%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_EXP_STORAGE_LIMIT = Phrase.create("UpgradeListView.upgrade.lore.expStorageLimit", "EXP Storage Limit: %expStorageLimit%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_TRANSACTION_LIMIT = Phrase.create("UpgradeListView.upgrade.lore.transactionLimit", "Transaction Limit: %transactionLimit%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_EMPLOYEE_LIMIT = Phrase.create("UpgradeListView.upgrade.lore.employeeLimit", "Employee Limit: %employeeLimit%", Colors.GRAY);
    private static final Phrase UPGRADE_LORE_DESCRIPTION = Phrase.create("UpgradeListView.upgrade.lore.description", "Description:", Colors.GRAY);

    private static final Phrase UPGRADE_ACTION_CONFIRM_DELETION = Phrase.create("UpgradeListView.upgrade.action.confirmDeletion", "Confirm deletion of %upgradeName%");

    @Override
    public void construct(Button button, BankAccountUpgrade upgrade) {
        // The price line shows the Free phrase for a price of exactly 0. Otherwise it formats the
        // price with the registry's used currency, or shows an empty string when there is none.
        // The bank balance limit always shows two decimals, e.g. 1500 becomes 1500.00.
        button.material(upgrade.getIcon())
                .name(Animation.wave(upgrade.getName(), Colors.GOLD, Colors.YELLOW, Colors.WHITE))
                .lore(
                        UPGRADE_LORE_LEFT_CLICK.get(),
                        UPGRADE_LORE_REMOVE.get(),
                        "",
                        UPGRADE_LORE_DETAILS.get(),
                        "\u00A7f- " + UPGRADE_LORE_PRICE.get().replace("%price%", String.valueOf((upgrade.getPrice() == 0 ? UPGRADE_LORE_FREE.get() : (registry.getUsedCurrency() != null ? registry.getUsedCurrency().get().getFormat().format(upgrade.getPrice()) : "")))),
                        "\u00A7f- " + UPGRADE_LORE_STANDING_ORDER_LIMIT.get().replace("%standingOrderLimit%", String.valueOf(upgrade.getStandingOrderLimit())),
                        "\u00A7f- " + UPGRADE_LORE_BANK_BALANCE_LIMIT.get().replace("%bankBalanceLimit%", String.format("%.2f", upgrade.getBankBalanceLimit())),
                        "\u00A7f- " + UPGRADE_LORE_ITEM_STORAGE_LIMIT.get().replace("%itemStorageLimit%", String.valueOf(upgrade.getItemStorageLimit())),
                        "\u00A7f- " + UPGRADE_LORE_EXP_STORAGE_LIMIT.get().replace("%expStorageLimit%", String.valueOf(upgrade.getExpStorageLimit())),
                        "\u00A7f- " + UPGRADE_LORE_TRANSACTION_LIMIT.get().replace("%transactionLimit%", String.valueOf(upgrade.getTransactionLimit())),
                        "\u00A7f- " + UPGRADE_LORE_EMPLOYEE_LIMIT.get().replace("%employeeLimit%", String.valueOf(upgrade.getEmployeeLimit())),
                        "",
                        UPGRADE_LORE_DESCRIPTION.get(),
                        "\u00A7e" + upgrade.getDescription()
                );

        // Only Q and LEFT clicks do anything here; any other action type is ignored.
        button.action(type -> {
            if (type == ActionType.Q) {
                // Removal happens only on a confirmed choice; declining does nothing in this
                // handler.
                new ConfirmationView(p, plugin, UPGRADE_ACTION_CONFIRM_DELETION.get().replace("%upgradeName%", upgrade.getName())) {
                    @Override
                    public void choose(boolean confirm) {
                        if (confirm) {
                            registry.removeBankAccountUpgrade(upgrade);
                            // Reopening rebuilds the page from the registry, so the removed
                            // upgrade disappears from the list.
                            UpgradeListView.this.reopen();
                        }
                    }
                };
            }

            if (type == ActionType.LEFT) {
                // Opening the editor leaves this list; its back action calls reopen so the list is
                // rebuilt with any edits.
                new UpgradeView(p, plugin, upgrade) {
                    @Override
                    public void onBack() {
                        UpgradeListView.this.reopen();
                    }
                };
            }
        });
    }

    /**
     * Despite their names, these two phrases label the add-upgrade button.
     */
    private static final Phrase ADD_EMPLOYEE_TITLE = Phrase.create("UpgradeListView.addUpgrade.title", "Add Bank Upgrade");
    private static final Phrase ADD_EMPLOYEE_ADD_ACTION = Phrase.create("UpgradeListView.addUpgrade.addAction", "**Click** to add a Bank Upgrade via GUI", Colors.GRAY, Colors.AQUA);

    private static final Phrase ALLOW_DOWNGRADE_TITLE = Phrase.create("UpgradeListView.allowDowngrade.title", "Purchase Downgrades");
    private static final Phrase ALLOW_DOWNGRADE_ACTION = Phrase.create("UpgradeListView.allowDowngrade.action", "**Click** to %action% purchasing downgrades", Colors.GRAY, Colors.AQUA);
    private static final Phrase ALLOW_DOWNGRADE_DESC1 = Phrase.create("UpgradeListView.allowDowngrade.desc1", "When enabled users can also downgrade", Colors.GRAY);
    private static final Phrase ALLOW_DOWNGRADE_DESC2 = Phrase.create("UpgradeListView.allowDowngrade.desc2", "to cheaper Bank Upgrades and are", Colors.GRAY);
    private static final Phrase ALLOW_DOWNGRADE_DESC3 = Phrase.create("UpgradeListView.allowDowngrade.desc3", "getting the difference refunded", Colors.GRAY);

    private static final Phrase ADD_UPGRADE_ACTION_INPUT_TITLE_MAIN = Phrase.create("UpgradeListView.addUpgrade.action.inputTitle.main", "New Upgrade", Colors.AQUA);
    private static final Phrase ADD_UPGRADE_ACTION_INPUT_TITLE_SUB = Phrase.create("UpgradeListView.addUpgrade.action.inputTitle.sub", "Enter name of Bank Upgrade", Colors.GRAY);
    private static final Phrase ADD_UPGRADE_ACTION_INPUT_ACTION_BAR = Phrase.create("UpgradeListView.addUpgrade.action.actionBar", "e.g Business Account", Colors.GRAY);

    @Override
    protected void construct(Model model) {
        // The superclass lays out the paged items and its own controls first; the two option
        // buttons are then placed from its right option slot onward.
        super.construct(model);

        // The add button is offered only while the registry holds fewer than five upgrades; at
        // five or more, nothing is placed in that slot here.
        if (registry.getBankAccountUpgrade().size() < 5) {
            model.button(this.getRightOptionSlot(), button -> {
                button.material(XMaterial.NAME_TAG)
                        .name(Animation.wave(ADD_EMPLOYEE_TITLE.get(), Colors.AQUA, Colors.WHITE))
                        .appendLore(ADD_EMPLOYEE_ADD_ACTION.get());

                button.action(type -> {
                    if (type == ActionType.LEFT) {
                        // Prompts for the new upgrade's name, with a bold title, a subtitle and an
                        // action-bar example.
                        new UserInput(p, plugin, "\u00A7l" + ADD_UPGRADE_ACTION_INPUT_TITLE_MAIN.get(), ADD_UPGRADE_ACTION_INPUT_TITLE_SUB.get(), ADD_UPGRADE_ACTION_INPUT_ACTION_BAR.get()) {
                            @Override
                            public void onClose(Player p) {
                                // Closing the prompt returns to this list.
                                UpgradeListView.this.reopen();
                            }

                            @Override
                            public boolean onResult(String name) {
                                // A name equal to an existing upgrade's name is refused by
                                // returning false. Objects.equals also copes with null names, and
                                // the comparison is case-sensitive.
                                if(registry.getBankAccountUpgrade().stream().anyMatch(upgrade -> Objects.equals(upgrade.getName(), name))) {
                                    return false;
                                }

                                // The new upgrade starts from nothing but its name; its price and
                                // limits are left to the BankAccountUpgrade constructor and can be
                                // edited later through UpgradeView.
                                registry.addBankAccountUpgrade(new BankAccountUpgrade(UpgradeListView.this.plugin, name));
                                UpgradeListView.this.reopen();
                                return true;
                            }
                        };
                    }
                });
            });
        }

        // The downgrade switch sits in the slot right after the add button's slot, whether or not
        // the add button is shown.
        model.button((this.getRightOptionSlot() + 1), button -> {
            // The setting is read once when the button is drawn; the block colour, the action word
            // and the click all use this captured value.
            boolean upgradeDowngradeAllowed = registry.isUpgradeDowngradeAllowed();
            button.material(upgradeDowngradeAllowed ? XMaterial.EMERALD_BLOCK : XMaterial.REDSTONE_BLOCK)
                    .name(Animation.wave(ALLOW_DOWNGRADE_TITLE.get(), Colors.AQUA, Colors.WHITE))
                    .lore(
                            ALLOW_DOWNGRADE_ACTION.get().replace("%action%", upgradeDowngradeAllowed ? "\u00A7c" + Words.DISABLE.get() + "\u00A77" : "\u00A7a" + Words.ENABLE.get() + "\u00A77"),
                            "",
                            ALLOW_DOWNGRADE_DESC1.get(),
                            ALLOW_DOWNGRADE_DESC2.get(),
                            ALLOW_DOWNGRADE_DESC3.get()
                    );

            // Any click type flips the setting by writing the negation of the captured value,
            // unlike the other buttons, which check the action type.
            button.action(type -> registry.setUpgradeDowngradeAllowed(!upgradeDowngradeAllowed));
        });
    }
}
