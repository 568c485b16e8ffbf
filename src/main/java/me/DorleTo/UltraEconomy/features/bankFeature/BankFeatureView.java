/*
 * Builds a 54-slot settings menu for the bank feature, in which each button shows the current
 * value of a setting held in the plugin's bank feature registry and edits that setting when
 * clicked. construct assigns one builder method to each slot. Most builders read the registry when
 * the button is built and show a bare red glass pane while no used currency is set or the feature
 * is off; otherwise they fill in material, name, lore and a click action keyed on left,
 * shift-left, right or Q. Edits go through text input dialogs, a time picker, a currency picker, a
 * confirmation dialog or nested settings views, which write to the registry and then call reopen
 * on this view. The abstract onBack lets whoever opens the menu decide where the back button
 * leads.
 */
package me.DorleTo.UltraEconomy.features.bankFeature;

import java.util.concurrent.TimeUnit;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.dialog.UserInput;
import me.DorleTo.UltraEconomy.base.gui.ActionType;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.gui.GUI;
import me.DorleTo.UltraEconomy.base.gui.Model;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.legacy.Common;
import me.DorleTo.UltraEconomy.base.legacy.Tools;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.translations.Words;
import me.DorleTo.UltraEconomy.base.views.ConfirmationView;
import me.DorleTo.UltraEconomy.base.views.TimePickerView;
import me.DorleTo.UltraEconomy.base.visual.Animation;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.features.bankFeature.settings.ExtraFeesView;
import me.DorleTo.UltraEconomy.features.bankFeature.settings.GovernmentAccountView;
import me.DorleTo.UltraEconomy.features.bankFeature.settings.UpgradeListView;
import me.DorleTo.UltraEconomy.gui.CurrencyPicker;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.entity.Player;

/**
 * Abstract only because of onBack: callers create an anonymous subclass, the same way this class
 * opens UpgradeListView, ExtraFeesView and the other sub-views and points their onBack back at
 * itself.
 */
public abstract class BankFeatureView extends GUI {

    /**
     * Kept for the chat prefix on error messages, as the owner handed to every dialog and sub-view
     * this class opens, and for the account and currency lists that the purge walks.
     */
    private final UltraEconomy plugin;
    /**
     * Taken from the plugin once, in the constructor. Every builder reads this same registry and
     * every click handler writes to it, so all buttons and sub-views opened from here share one
     * source of settings.
     */
    private final BankFeatureRegistry registry;

    /**
     * The player and plugin go to the GUI base first, as Java requires, and then the two fields
     * are filled from the plugin.
     */
    public BankFeatureView(Player p, UltraEconomy plugin) {
        super(p, plugin);

        this.plugin = plugin;
        this.registry = plugin.getBankFeatureRegistry();
    }

    private final static Phrase CONSTRUCT_TITLE = Phrase.create("BankFeatureView.construct.title", "Features > Bank");

    /**
     * NOT_A_VALID_NUMBER is the rejection message for every integer prompt and also for the
     * creation cost and interest prompts. The percentage variant is used only by the two standing
     * order cost prompts, the only ones whose raw text, with an optional %, is stored.
     */
    private final static Phrase NOT_A_VALID_NUMBER = Phrase.create("BankFeatureView.notAValidNumber", "Not a valid number", Colors.GRAY);
    private final static Phrase NOT_A_VALID_NUMBER_O_PERCENTAGE = Phrase.create("BankFeatureView.notAValidNumberOrPercentage", "Not a valid number or percentage", Colors.GRAY);

    /**
     * DURATION and PERMANENT are passed to every TimePickerView opened here. NONE appears when no
     * currency is chosen and when the interest interval is 0. NEXT_IN prefixes the countdown line
     * under each interval.
     */
    private final static Phrase PERMANENT = Phrase.create("BankFeatureView.permanent", "Permanent");
    private final static Phrase DURATION = Phrase.create("BankFeatureView.duration", "Duration > ");
    private final static Phrase NONE = Phrase.create("BankFeatureView.none", "None", Colors.RED);
    private final static Phrase NEXT_IN = Phrase.create("BankFeatureView.nextIn", "Next in", Colors.GRAY);

    /**
     * Only the bank account creation cost button uses these two phrases; the other cost buttons
     * write "Free" and "One Time" as fixed strings in their lore.
     */
    private final static Phrase FREE = Phrase.create("BankFeatureView.free", "Free", Colors.YELLOW);
    private final static Phrase ONE_TIME = Phrase.create("BankFeatureView.oneTime", "One Time", Colors.YELLOW);

    @Override
    protected void construct(Model m) {
        m.setTitle(CONSTRUCT_TITLE.get());
        // 54 slots are six rows of nine, so slot 53 is the last one.
        m.setSlots(54);

        m.button(5, this::EnableButton);
        m.button(11, this::InterestButton);
        m.button(17, this::StartBankBalanceButton);

        m.button(19, this::OverdraftButton);
        m.button(20, this::StandingOrderButton);
        m.button(21, this::GovernmentAccountButton);
        // The currency button is the only builder with no currency or enabled guard. It stays
        // usable when nothing is selected, and choosing a currency here is what lets the other
        // buttons get past their red glass guard the next time they are built.
        m.button(23, this::CurrencyButton);

        m.button(25, this::ExtraFeesButton);
        m.button(26, this::TransactionLimitButton);
        m.button(27, this::BankAccountCreationCostButton);
        m.button(29, this::BankBalanceLimit);

        m.button(31, this::ItemStorageButton);
        m.button(33, this::ExpStorageButton);
        m.button(35, this::UpgradesButton);

        m.button(48, this::EmployeeButton);

        // The shared back button receives a callback that runs onBack, so this menu never decides
        // where back leads.
        m.button(50, button -> Common.BackButton(button, type -> onBack()));
        m.button(53, this::PurgeBankAccountsButton);
    }

    public abstract void onBack();

    private final static Phrase ENABLE_BUTTON_NAME = Phrase.create("BankFeatureView.enable.name", "Toggle");
    private final static Phrase ENABLE_BUTTON_LORE_ENABLED = Phrase.create("BankFeatureView.enable.lore.enabled", "Click to **disable** this feature", Colors.GRAY, Colors.RED);
    private final static Phrase ENABLE_BUTTON_LORE_DISABLED = Phrase.create("BankFeatureView.enable.lore.disabled", "Click to **enable** this feature", Colors.GRAY, Colors.GREEN);

    /**
     * Builds the master on/off toggle. Unlike the other settings, this one is gated only on a
     * chosen currency and not on its own enabled state.
     */
    private void EnableButton(Button b) {

        // Read before the guard and captured by the action below, so a click writes the opposite
        // of the state shown on this built button.
        boolean enabled = registry.isEnabled();

        // With no used currency the toggle becomes a bare red glass pane and returns before
        // b.action runs, so no click action is attached; a currency must be picked at slot 23
        // before the feature can be turned on.
        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        b.material(XMaterial.REPEATER)
                .name(Animation.wave(ENABLE_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(enabled ? ENABLE_BUTTON_LORE_ENABLED.get() : ENABLE_BUTTON_LORE_DISABLED.get());

        // Any click type toggles. Example: the button was built while enabled was true, so a click
        // calls setEnabled(false), whatever the registry holds at that moment.
        b.action(type -> registry.setEnabled(!enabled));
    }

    /**
     * Configures standing orders: left click sets the default per-account limit, shift-left the
     * creation cost, right the execution cost, and Q flips the standing order flag.
     */
    private void StandingOrderButton(Button b) {

        // Same two-step guard used by most builders: first a missing or empty used currency, then
        // the feature being off. Either one returns before lore or an action is set, so the slot
        // is a plain red glass pane with nothing to click.
        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        // All values are read once when the button is built; the lore and the captured enabled
        // flag are a snapshot until the view is built again.
        int standingOrderLimit = registry.getDefaultStandingOrderLimit();

        String standingOrderCreationCost = registry.getStandingOrderCreationCost();
        String standingOrderExecutionCost = registry.getStandingOrderExecutionCost();
        boolean enabled = registry.isStandingOrderEnabled();

        // Both cost lines follow the same rule for the stored text: "0" or "0%" shows as Free, any
        // text containing % shows in magenta, and anything else shows in yellow. Example: "5%"
        // gives §d5% and "10" gives §e10; "0.0" is not matched by the Free test and shows as
        // §e0.0.
        b.material(XMaterial.WRITABLE_BOOK)
                .name(Animation.wave("Standing Order", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to set standing order limit",
                      "§bShift + Left Click §7to set creation cost",
                      "§bRight Click §7to set cost execution cost",
                      "§bPress Q §7to §edisable §7standing orders",
                      "",
                      "§7Standing Order Limit: §e" + standingOrderLimit,
                      "§7Standing Order Creation Cost: " + ("0".equals(standingOrderCreationCost) || "0%".equals(standingOrderCreationCost) ? "§eFree" :  (standingOrderCreationCost.contains("%") ? "§d" + standingOrderCreationCost :  "§e" + standingOrderCreationCost)),
                      "§7Standing Order Execution Cost: §e" + ("0".equals(standingOrderExecutionCost) || "0%".equals(standingOrderExecutionCost) ? "§eFree" :  (standingOrderExecutionCost.contains("%") ? "§d" + standingOrderExecutionCost :  "§e" + standingOrderExecutionCost)),
                      "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
                      "",
                      "§7Configure standing orders (e.g loans)");

        // Each click type is checked with its own if, and a click carries one type, so at most one
        // branch runs. Types without a branch, such as a shift-right click, do nothing.
        b.action(type -> {

            // Writes the inverse of the flag captured at build time; the toggle itself does not
            // call reopen here.
            if (type == ActionType.Q) {
                registry.setStandingOrderEnabled(!enabled);
            }

            if (type == ActionType.LEFT) {
                // Every UserInput here reopens this view from onClose and again after a value is
                // accepted, so the player returns to this menu whether the prompt is closed or
                // answered.
                new UserInput(p, plugin, "§b§lStanding Order Limit", "§7Enter default standing order limit", "§7Will be applied to all non upgraded bank accounts") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        // The text is parsed twice, once to check and once to store. "-3" parses
                        // but fails the >= 0 check, while "abc" or "2.5" throws and is caught by
                        // the broad catch; both paths message the player and return false, and
                        // only a valid value returns true.
                        try {
                            if (((Integer.parseInt(s)) >= 0)) {
                                registry.setDefaultStandingOrderLimit(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (Exception e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.SHIFT_LEFT) {
                // The creation cost is stored as the raw string so it can hold either a flat
                // amount or a percentage; only the two standing order costs and the fees edited
                // elsewhere keep their % this way.
                new UserInput(p, plugin, "§b§lCreation Cost",
                        "§7Enter standing order creation cost",
                        "§7eg. 5, 10, 100 or 5%, 50%, 20% of the standing order") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Allow a percentage as cost (e.g. 5%)
                            if (s.endsWith("%") && !s.startsWith(".") && Double.parseDouble(s.replaceAll("%", "")) >= 0 || Double.parseDouble(s) >= 0) {
                                // The string goes in exactly as typed, for example "5%" or "10",
                                // and the lore later picks its colour by testing for "0", "0%" and
                                // contains("%").
                                registry.setStandingOrderCreationCost(s);
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER_O_PERCENTAGE.get());
                                return false;
                            }
                        } catch (Exception e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER_O_PERCENTAGE.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                // The execution cost prompt uses the same validation as the creation cost prompt
                // above, and it too stores the raw accepted text.
                new UserInput(p, plugin, "§b§lExecution Cost",
                        "§7Enter standing order execution cost",
                        "§7eg. 5, 10, 100 or 5%, 50%, 20% of the standing order") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Trace for a leading dot: ".5%" fails the first part because of
                            // startsWith("."), and parsing ".5%" as a whole throws, so it ends in
                            // the catch with the percentage error, while ".5" without % passes
                            // through the second part.
                            if (s.endsWith("%") && !s.startsWith(".") && Double.parseDouble(s.replaceAll("%", "")) >= 0 || Double.parseDouble(s) >= 0) {
                                registry.setStandingOrderExecutionCost(s);
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER_O_PERCENTAGE.get());
                                return false;
                            }
                        } catch (Exception e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER_O_PERCENTAGE.get());
                            return false;
                        }
                    }
                };
            }
        });
    }

    /**
     * Configures the extra exp storage: left click sets the default limit, shift-left the cost,
     * right the payment interval, and Q flips the exp storage flag.
     */
    private void ExpStorageButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        // The cost is a double and the two interval values are longs. The interval is shown as a
        // duration in seconds, and the next due time is compared with System.currentTimeMillis, so
        // the code treats it as epoch milliseconds.
        double expStorageCost = registry.getExpStorageCost();
        long expStorageCostInterval = registry.getExpStorageCostInterval();
        long nextExpStorageCostInterval = registry.getNextExpStorageCostInterval();
        // The limit is a float, so a stored limit of 50 appears in the lore as "50.0 Points".
        float expStorageLimit = registry.getDefaultExpStorageLimit();

        boolean enabled = registry.isExpStorageEnabled();

        // Cost 0 shows as Free; any other cost is formatted with the used currency's format. An
        // interval of 0 shows One Time and leaves the countdown line empty; otherwise the
        // countdown is the next due time minus now, in milliseconds.
        b.material(XMaterial.EXPERIENCE_BOTTLE)
                .name(Animation.wave("Exp Storage", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to set exp storage limit",
                        "§bShift + Left Click §7to set exp storage cost",
                        "§bRight Click §7to set cost interval",
                        "§bPress Q §7to §edisable §7exp storage",
                        "",
                        "§7Exp Storage Limit: §e" + expStorageLimit + " Points",
                        "§7Exp Storage Cost: " + ((expStorageCost == 0) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(expStorageCost) : ""),
                        "§7Payment Interval: " + ((expStorageCostInterval == 0) ? "§eOne Time" : ("§e" + Tools.getTimeString(expStorageCostInterval, TimeUnit.SECONDS))),
                        ((expStorageCostInterval == 0) ? "" : ("§7(" + NEXT_IN.get() + "§7: §6" + Tools.getTimeString(nextExpStorageCostInterval - System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "§7)")),
                        "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
                        "",
                        "§7Configure a additional exp storage");

        // Click handling: Q flips the flag captured at build time, shift-left and left open number
        // prompts, and right opens the time picker.
        b.action(type -> {

            if (type == ActionType.Q) {
                registry.setExpStorageEnabled(!enabled);
            }

            if (type == ActionType.SHIFT_LEFT) {
                new UserInput(p, plugin, "§b§lSet Exp Storage Cost", "§7Type in a new exp storage cost") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Only whole numbers are accepted even though the cost is read back as
                            // a double: "25" is stored as 25, while "2.5" throws
                            // NumberFormatException and is rejected with the plain number message.
                            if (Integer.parseInt(s) >= 0) {
                                registry.setExpStorageCost(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.LEFT) {
                new UserInput(p, plugin, "§b§lExp Storage Limit", "§7Enter a default exp storage limit", "§7eg. 10, 25, 50") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // The limit prompt takes a non-negative int, and the lore later shows
                            // it as a float; "0" is accepted.
                            if (Integer.parseInt(s) >= 0) {
                                registry.setDefaultExpStorageLimit(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                // The time picker reports its choice through onResult, and nothing is written
                // until that runs; the registry is changed only when a duration is picked.
                new TimePickerView(p, plugin, DURATION.get(), PERMANENT.get(), true, 0) {

                    @Override
                    public void onResult(long result) {
                        registry.setExpStorageCostInterval(result);
                        // The next due time is restarted from now whenever an interval is picked,
                        // which replaces the previous schedule. Example: picking 3600 seconds
                        // stores 3600 and sets the next due time to now plus 3,600,000 ms; picking
                        // 0 makes the next due time equal to now.
                        registry.setNextExpStorageCostInterval(System.currentTimeMillis() + (result * 1000));
                        BankFeatureView.this.reopen();
                    }
                };
            }
        });
    }

    /**
     * Configures the extra item storage and follows the exp storage button step for step, except
     * that the limit is an int shown without a unit.
     */
    private void ItemStorageButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        double itemStorageCost = registry.getItemStorageCost();
        long itemStorageCostInterval = registry.getItemStorageCostInterval();
        long nextItemStorageCostInterval = registry.getNextItemStorageCostInterval();

        // Unlike the float exp limit, this limit is an int, so 25 is shown as "25" and not "25.0".
        int itemStorageLimit = registry.getDefaultItemStorageLimit();

        boolean enabled = registry.isItemStorageEnabled();

        // Uses the same display rules as exp storage: cost 0 shows Free, otherwise it is formatted
        // with the currency format, and interval 0 shows One Time with an empty countdown line.
        b.material(XMaterial.ENDER_CHEST)
                .name(Animation.wave("Item Storage", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to set item storage limit",
                        "§bShift + Left Click §7to set item storage cost",
                        "§bRight Click §7to set cost interval",
                        "§bPress Q §7to §edisable §7item storage",
                        "",
                        "§7Item Storage Limit: §e" + itemStorageLimit,
                        "§7Item Storage Cost: " + ((itemStorageCost == 0) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(itemStorageCost) : ""),
                        "§7Payment Interval: " + ((itemStorageCostInterval == 0) ? "§eOne Time" : ("§e" + Tools.getTimeString(itemStorageCostInterval, TimeUnit.SECONDS))),
                        ((itemStorageCostInterval == 0) ? "" : ("§7(" + NEXT_IN.get() + "§7: §6" + Tools.getTimeString(nextItemStorageCostInterval - System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "§7)")),
                        "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
                        "",
                        "§7Configure a additional item storage");

        b.action(type -> {

            if (type == ActionType.Q) {
                registry.setItemStorageEnabled(!enabled);
            }

            if (type == ActionType.SHIFT_LEFT) {
                new UserInput(p, plugin, "§b§lItem Storage Cost", "§7Type in a new item storage cost") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Accepts non-negative whole numbers only; decimals such as "1.5" and
                            // negatives are both rejected with NOT_A_VALID_NUMBER.
                            if (Integer.parseInt(s) >= 0) {
                                registry.setItemStorageCost(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.LEFT) {
                new UserInput(p, plugin, "§b§lItem Storage Limit", "§7Enter a default item storage limit", "§7eg. 10, 25, 50") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            if (Integer.parseInt(s) >= 0) {
                                registry.setDefaultItemStorageLimit(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                new TimePickerView(p, plugin, DURATION.get(), PERMANENT.get(), true, 0) {

                    @Override
                    public void onResult(long result) {
                        registry.setItemStorageCostInterval(result);
                        // The seconds from the picker become milliseconds for the next due time,
                        // so 60 seconds moves it to now plus 60,000 ms.
                        registry.setNextItemStorageCostInterval(System.currentTimeMillis() + (result * 1000));
                        BankFeatureView.this.reopen();
                    }
                };
            }
        });
    }

    /**
     * Configures employees per bank account. Unlike the storage buttons it has no Q toggle and no
     * status line, only the limit, the cost and the payment interval.
     */
    private void EmployeeButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        int employeeLimit = registry.getDefaultEmployeeLimit();


        double employeeCost = registry.getEmployeeCost();
        long employeeCostInterval = registry.getEmployeeCostInterval();
        long nextEmployeeCostInterval = registry.getNextEmployeeCostInterval();

        // The lore layout and its zero cases match the storage buttons: cost 0 shows Free,
        // interval 0 shows One Time, and the countdown line is blank when the interval is 0.
        b.material(XMaterial.PLAYER_HEAD)
                .name(Animation.wave("Employee", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to set employee limit",
                        "§bShift + Left Click §7to set employee cost",
                        "§bRight Click §7to set employee cost interval",
                        "",
                        "§7Employee Limit: §e" + employeeLimit,
                        "§7Employee Cost: " + ((employeeCost == 0) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(employeeCost) : ""),
                        "§7Payment Interval: " + ((employeeCostInterval == 0) ? "§eOne Time" : ("§e" + Tools.getTimeString(employeeCostInterval, TimeUnit.SECONDS))),
                        ((employeeCostInterval == 0) ? "" : "§7("+ NEXT_IN.get() +"§7: §6" + Tools.getTimeString(nextEmployeeCostInterval - System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "§7)"),
                        "",
                        "§7Manage default employee limit per bank",
                        "§7account and cost per employee");

        // Only left, shift-left and right are handled here, so pressing Q on this button does
        // nothing.
        b.action(type -> {

            if (type == ActionType.LEFT) {
                new UserInput(p, plugin, "§b§lSet Employee Limit", "§7Type in a new default employee limit") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // The default employee limit must parse as a non-negative int; "0" is
                            // accepted and stored as 0.
                            if (Integer.parseInt(s) >= 0) {
                                registry.setDefaultEmployeeLimit(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.SHIFT_LEFT) {
                new UserInput(p, plugin, "§b§lSet Employee Cost", "§7Type in a new employee cost") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // The per-employee cost is whole numbers only: "100" is stored, while
                            // "99.99" throws and is rejected.
                            if (Integer.parseInt(s) >= 0) {
                                registry.setEmployeeCost(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                new TimePickerView(p, plugin, DURATION.get(), PERMANENT.get(), true, 0) {

                    @Override
                    public void onResult(long result) {
                        // Stores the interval in seconds and restarts the next payment time from
                        // now, for example 86400 seconds gives now plus 86,400,000 ms.
                        registry.setEmployeeCostInterval(result);
                        registry.setNextEmployeeCostInterval(System.currentTimeMillis() + (result * 1000));
                        BankFeatureView.this.reopen();
                    }
                };
            }
        });
    }

    private final static Phrase UPGRADES_BUTTON_NAME = Phrase.create("BankFeatureView.upgradesButton.name", "Upgrades");
    private final static Phrase UPGRADES_BUTTON_LORE_LEFT_CLICK = Phrase.create("BankFeatureView.upgradesButton.lore.leftClick", "**Left Click** to view upgrades", Colors.GRAY, Colors.AQUA);
    /**
     * The %action% and %status% placeholders are replaced when the button is built, so the
     * translated text only has to keep the placeholder token.
     */
    private final static Phrase UPGRADES_BUTTON_LORE_PRESS_Q = Phrase.create("BankFeatureView.upgradesButton.lore.pressQ", "**Press Q** to %action% upgrades", Colors.GRAY, Colors.AQUA);
    private final static Phrase UPGRADES_BUTTON_LORE_STATUS = Phrase.create("BankFeatureView.upgradesButton.lore.status", "Status: %status%", Colors.GRAY);
    private final static Phrase UPGRADES_BUTTON_LORE_DESC = Phrase.create("BankFeatureView.upgradesButton.lore.desc", "Manage Bank Account upgrades", Colors.GRAY);

    /**
     * Toggles bank account upgrades with Q and opens the upgrade list with left click.
     */
    private void UpgradesButton(Button b) {
        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        boolean upgradesEnabled = registry.isUpgradesEnabled();
        // The Q line names the opposite action: while upgrades are enabled it shows a red Disable,
        // and while they are disabled a green Enable, each followed by §7 so the rest of the line
        // returns to grey.
        b.material(XMaterial.ANVIL)
                .name(Animation.wave(UPGRADES_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(UPGRADES_BUTTON_LORE_LEFT_CLICK.get(),
                        UPGRADES_BUTTON_LORE_PRESS_Q.get().replace("%action%", (upgradesEnabled) ? "§c" + Words.DISABLE.get() + "§7" : "§a" + Words.ENABLE.get() + "§7"),
                        "",
                        UPGRADES_BUTTON_LORE_STATUS.get().replace("%status%", upgradesEnabled ? "§a" + Words.ENABLED.get() : "§c" + Words.DISABLED.get()),
                        "",
                        UPGRADES_BUTTON_LORE_DESC.get());
        b.action(type -> {
            if (type == ActionType.Q) {
                // Flips the flag captured when the button was built; the lore keeps showing the
                // old state until the view is built again.
                registry.setUpgradesEnabled(!upgradesEnabled);
            }

            if (type == ActionType.LEFT) {
                // open upgrades
                new UpgradeListView(p, plugin) {
                    @Override
                    public void onBack() {
                        BankFeatureView.this.reopen();
                    }
                };
            }
        });
    }

    /**
     * Configures how many transactions each bank account may make per reset interval: left click
     * sets the limit, right the interval, and Q flips the limit flag.
     */
    private void TransactionLimitButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        int transactionLimit = registry.getDefaultTransactionLimit();
        long transactionLimitInterval = registry.getTransactionLimitInterval();
        long nextTransactionLimitInterval = registry.getNextTransactionLimitInterval();
        boolean enabled = registry.isTransactionLimitEnabled();

        // Here a zero interval reads "Never" instead of One Time, and the Q line switches between
        // disable and enable text with the current state.
        b.material(XMaterial.BOOK)
                .name(Animation.wave("Transaction Limit", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to set transaction limit",
                        "§bRight Click §7to set the limit reset interval",
                        "§bPress Q §7to " + (enabled ? "§edisable" : "§eenable") + " §7transaction limit",
                        "",
                        "§7Limit: §e" + transactionLimit,
                        "§7Reset Interval: " + ((transactionLimitInterval == 0) ? "§eNever" : "§e" + Tools.getTimeString(transactionLimitInterval, TimeUnit.SECONDS)),
                        ((transactionLimitInterval == 0) ? "" : "§7("+ NEXT_IN.get() +"§7: §6" + Tools.getTimeString(nextTransactionLimitInterval - System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "§7)"),
                        "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
                        "",
                        "§7Manage how many transactions per bank",
                        "§7account are allowed in a specific time");

        b.action(type -> {

            if (type == ActionType.Q) {
                registry.setTransactionLimitEnabled(!enabled);
            }

            if (type == ActionType.LEFT) {
                new UserInput(p, plugin, "§b§lSet Transaction Limit", "§7Type in a new default transaction limit") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            if (Integer.parseInt(s) >= 0) {
                                // The limit must be a non-negative int; a value of 0 is accepted.
                                registry.setDefaultTransactionLimit(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                new TimePickerView(p, plugin, DURATION.get(), PERMANENT.get(), true, 0) {

                    @Override
                    public void onResult(long result) {
                        // The interval is stored in seconds, and the next reset is set to now plus
                        // that many seconds in milliseconds, so any earlier reset time is
                        // discarded.
                        registry.setTransactionLimitInterval(result);
                        registry.setNextTransactionLimitInterval(System.currentTimeMillis() + (result * 1000));
                        BankFeatureView.this.reopen();
                    }
                };
            }


        });
    }

    /**
     * Shows a summary of every extra fee; editing happens only in ExtraFeesView, which any click
     * opens.
     */
    private void ExtraFeesButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        // The first three fees are doubles; the other six are strings, because they can hold
        // either a flat amount or a percentage.
        double iconChangeFee = registry.getIconChangeFee();
        double renameFee = registry.getRenameFee();
        double transferOwnershipFee = registry.getTransferOwnershipFee();

        // Each of these fees is first checked with ExtraFeesView.isFreeFee; if that does not
        // match, text containing % shows in magenta, "0" shows Free, and any other text is shown
        // exactly as stored.
        String withdrawFee = registry.getWithdrawFee();
        String depositFee = registry.getDepositFee();
        String transactionFee = registry.getTransactionFee();

        // The storage fees are shown differently: "0" or "0%" shows Free, text with % shows in
        // magenta, and anything else is parsed with Float.parseFloat and formatted with the
        // currency format, so a stored value without % must parse as a float or building this lore
        // throws.
        String expStorageDepositFee = registry.getExpStorageDepositFee();
        String expStorageWithdrawFee = registry.getExpStorageWithdrawFee();

        String itemStorageDepositFee = registry.getItemStorageDepositFee();
        String itemStorageWithdrawFee = registry.getItemStorageWithdrawFee();


        // Example for a storage fee: "12.5" is parsed to 12.5 and shown through the used
        // currency's format, while "3%" is shown as §d3% and never parsed.
        b.material(XMaterial.IRON_INGOT)
                .name(Animation.wave("Extra Fees", Colors.GOLD, Colors.WHITE))
                .lore("§bClick §7to manage fees",
                        "",
                        "§7Fees:",
                        "§f- §7Icon Change Fee: " + ((iconChangeFee == 0) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(iconChangeFee) : ""),
                        "§f- §7Rename Fee: " + ((renameFee == 0) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(renameFee) : ""),
                        "§f- §7Transfer Ownership Fee: " + ((transferOwnershipFee == 0) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(transferOwnershipFee) : ""),
                        "§f- §7Withdraw Fee: " + (ExtraFeesView.isFreeFee(withdrawFee) ? "§eFree" : (withdrawFee.contains("%") ? "§d" + withdrawFee :  (("0".equals(withdrawFee)) ? "§eFree" : withdrawFee))),
                        "§f- §7Deposit Fee: " + (ExtraFeesView.isFreeFee(depositFee) ? "§eFree" : (depositFee.contains("%") ? "§d" + depositFee :  (("0".equals(depositFee)) ? "§eFree" : depositFee))),
                        "§f- §7Transaction Fee: " + (ExtraFeesView.isFreeFee(transactionFee) ? "§eFree" : (transactionFee.contains("%") ? "§d" + transactionFee :  (("0".equals(transactionFee)) ? "§eFree" : transactionFee))),
                        "§f- §7ExpStorage Deposit Fee: " + (("0".equals(expStorageDepositFee) || "0%".equals(expStorageDepositFee)) ? "§eFree" : (expStorageDepositFee.contains("%") ? "§d" + expStorageDepositFee :  (("0".equals(expStorageDepositFee)) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(Float.parseFloat(expStorageDepositFee)) : ""))),
                        "§f- §7ExpStorage Withdraw Fee: " + (("0".equals(expStorageWithdrawFee) || "0%".equals(expStorageWithdrawFee)) ? "§eFree" : (expStorageWithdrawFee.contains("%") ? "§d" + expStorageWithdrawFee :  (("0".equals(expStorageWithdrawFee)) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(Float.parseFloat(expStorageWithdrawFee)) : ""))),
                        "§f- §7ItemStorage Deposit Fee §6(per Slot)§7: " + (("0".equals(itemStorageDepositFee) || "0%".equals(itemStorageDepositFee)) ? "§eFree" : (itemStorageDepositFee.contains("%") ? "§d" + itemStorageDepositFee :  (("0".equals(itemStorageDepositFee)) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(Float.parseFloat(itemStorageDepositFee)) : ""))),
                        "§f- §7ItemStorage Withdraw Fee §6(per Slot)§7: " + (("0".equals(itemStorageWithdrawFee) || "0%".equals(itemStorageWithdrawFee)) ? "§eFree" : (itemStorageWithdrawFee.contains("%") ? "§d" + itemStorageWithdrawFee :  (("0".equals(itemStorageWithdrawFee)) ? "§eFree" : (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(Float.parseFloat(itemStorageWithdrawFee)) : ""))));

        // The click type is ignored; every click opens the fee editor, which receives the same
        // registry, and its back action reopens this menu.
        b.action(type -> {
            new ExtraFeesView(p, plugin, registry) {
                @Override
                public void onBack() {
                    BankFeatureView.this.reopen();
                }
            };
        });
    }

    /**
     * Configures overdraft: left click sets the limit, and Q flips the overdraft flag.
     */
    private void OverdraftButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        double overdraftLimit = registry.getOverdraftLimit();
        boolean enabled = registry.isOverdraftEnabled();

        // The limit is stored as a positive number and shown with a red minus before it, so a
        // stored 500 appears as "-500.0" because the value is a double.
        b.material(XMaterial.BUCKET)
                .name(Animation.wave("Bank Account Overdraft", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to set Overdraft limit",
                      "§bPress Q §7to disable Overdraft",
                      "",
                      "§7Overdraft limit: §c-§e" + overdraftLimit,
                      "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
                      "",
                      "§7Overdraft will remove the bank account",
                      "§7once it goes over the Overdraft limit");

        b.action(type -> {

            if (type == ActionType.Q) {
                registry.setOverdraftEnabled(!enabled);
            }

            // Any non-negative whole number is stored as the positive overdraft limit; "-500" is
            // rejected by the >= 0 check rather than read as a negative limit.
            if (type == ActionType.LEFT) {
                new UserInput(p, plugin, "§b§lOverdraft Limit", "§7Enter a Overdraft limit", "§7Bank accounts will be deleted at this overdraft limit") {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            if (((Integer.parseInt(s)) >= 0)) {
                                registry.setOverdraftLimit(Integer.parseInt(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (Exception e) {
                            // The broad catch means any parse failure, not just
                            // NumberFormatException, ends in the same message and a false return.
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }
        });
    }

    /**
     * Toggles the government account with Q and opens its settings with left click; the lore
     * carries only the status and a description.
     */
    private void GovernmentAccountButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        boolean enabled = registry.isGovernmentAccountEnabled();

        b.material(XMaterial.IRON_CHESTPLATE)
                .name(Animation.wave("Government Account", Colors.GOLD, Colors.WHITE))
                .lore("§bLeft Click §7to manage",
                        "§bPress Q §7to " + (enabled ? "§edisable" : "§eenable") + " §7Government Account",
                        "",
                        "§7Status: " + (enabled ? "§aEnabled" : "§cDisabled"),
                        "",
                        "§7Decide which costs and fees should be taken",
                        "§7and given to the government account");

        b.action(type -> {

            if (type == ActionType.Q) {
                // Flips the state captured when the button was built; no reopen follows the Q
                // toggle.
                registry.setGovernmentAccountEnabled(!enabled);
            }

            if (type == ActionType.LEFT) {
                // open Government Account
                new GovernmentAccountView(p, plugin, registry) {
                    @Override
                    public void onBack() {
                        BankFeatureView.this.reopen();
                    }
                };
            }
        });

    }

    /**
     * The %cost% and %interval% placeholders in these phrases are filled when the button is built.
     */
    private final static Phrase BANK_ACCOUNT_CREATION_COST_NAME = Phrase.create("BankFeatureView.bankAccountCreationCostButton.name", "Bank Account Creation Cost");
    private final static Phrase BANK_ACCOUNT_CREATION_COST_LORE_LEFT_CLICK = Phrase.create("BankFeatureView.bankAccountCreationCostButton.lore.leftClick", "**Left Click** to set a price", Colors.GRAY, Colors.AQUA);
    private final static Phrase BANK_ACCOUNT_CREATION_COST_LORE_RIGHT_CLICK = Phrase.create("BankFeatureView.bankAccountCreationCostButton.lore.rightClick", "**Right Click** to set the payment interval", Colors.GRAY, Colors.AQUA);
    private final static Phrase BANK_ACCOUNT_CREATION_COST_LORE_CREATION_COST = Phrase.create("BankFeatureView.bankAccountCreationCostButton.lore.creationCost", "Creation Cost: %cost%", Colors.GRAY);
    private final static Phrase BANK_ACCOUNT_CREATION_COST_PAYMENT_INTERVAL = Phrase.create("BankFeatureView.bankAccountCreationCostButton.lore.paymentInterval", "Payment Interval: %interval%", Colors.GRAY);
    private final static Phrase BANK_ACCOUNT_CREATION_COST_LORE_DESC = Phrase.create("BankFeatureView.bankAccountCreationCostButton.lore.desc", "Cost to create a new Bank Account", Colors.GRAY);
    private final static Phrase BANK_ACCOUNT_CREATION_COST_ACTION_TITLE_MAIN = Phrase.create("BankFeatureView.bankAccountCreationCostButton.action.title.main", "Set Bank Account Creation Cost", Colors.AQUA);
    private final static Phrase BANK_ACCOUNT_CREATION_COST_ACTION_TITLE_SUB = Phrase.create("BankFeatureView.bankAccountCreationCostButton.action.title.sub", "Type in a new creation cost", Colors.GRAY);

    /**
     * Sets the cost and payment interval for creating a bank account. The feature-off guard here
     * sets only the red glass material.
     */
    private void BankAccountCreationCostButton(Button b) {
        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        double creationCost = registry.getBankAccountCreationCost();
        long creationCostInterval = registry.getBankAccountCreationCostInterval();
        long nextCreationCostInterval = registry.getNextBankAccountCreationCostInterval();

        // Cost 0 shows the FREE phrase, otherwise it is formatted with the currency format;
        // interval 0 shows ONE_TIME and blanks the countdown line.
        b.material(XMaterial.GOLD_INGOT)
                .name(Animation.wave(BANK_ACCOUNT_CREATION_COST_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(BANK_ACCOUNT_CREATION_COST_LORE_LEFT_CLICK.get(),
                        BANK_ACCOUNT_CREATION_COST_LORE_RIGHT_CLICK.get(),
                        "",
                        BANK_ACCOUNT_CREATION_COST_LORE_CREATION_COST.get().replace("%cost%", ((creationCost == 0) ?
                                        FREE.get() : (registry.getUsedCurrency() != null) ?
                                                registry.getUsedCurrency().get().getFormat().format(creationCost) : "")),
                        BANK_ACCOUNT_CREATION_COST_PAYMENT_INTERVAL.get().replace("%interval%", ((creationCostInterval == 0) ?
                                        ONE_TIME.get() : (Tools.getTimeString(creationCostInterval, TimeUnit.SECONDS)))),
                        ((creationCostInterval == 0) ? "" : "§7(" + NEXT_IN.get() +"§7: §6" + Tools.getTimeString(nextCreationCostInterval - System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "§7)"),
                        "",
                        BANK_ACCOUNT_CREATION_COST_LORE_DESC.get());

        b.action(type -> {
            if (type == ActionType.LEFT) {
                // The prompt titles come from phrases, with §l put in front of the main title to
                // make it bold.
                new UserInput(p, plugin, "§l" + BANK_ACCOUNT_CREATION_COST_ACTION_TITLE_MAIN.get(), BANK_ACCOUNT_CREATION_COST_ACTION_TITLE_SUB.get()) {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // The check itself accepts "5%", but the value is then parsed with
                            // Double.parseDouble, which throws on the % and lands in the catch.
                            // Only plain numbers end up stored: "12.5" becomes 12.5, and decimals
                            // are allowed here, unlike the int prompts.
                            if (s.endsWith("%") && !s.startsWith(".") && Double.parseDouble(s.replaceAll("%", "")) >= 0 || Double.parseDouble(s) >= 0) {
                                registry.setBankAccountCreationCost(Double.parseDouble(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                new TimePickerView(p, plugin, DURATION.get(), PERMANENT.get(), true, 0) {
                    @Override
                    public void onResult(long result) {
                        // As with the other intervals, the picked seconds are stored and the next
                        // due time becomes now plus seconds times 1000.
                        registry.setBankAccountCreationCostInterval(result);
                        registry.setNextBankAccountCreationCostInterval(System.currentTimeMillis() + (result * 1000));
                        BankFeatureView.this.reopen();
                    }
                };
            }
        });
    }

    private final static Phrase INTEREST_BUTTON_NAME = Phrase.create("BankFeatureView.interestButton.name", "Interest Management");
    private final static Phrase INTEREST_BUTTON_LORE_LEFT_CLICK = Phrase.create("BankFeatureView.interestButton.lore.leftClick", "**Left Click** to set a interest percentage", Colors.GRAY, Colors.AQUA);
    private final static Phrase INTEREST_BUTTON_LORE_RIGHT_CLICK = Phrase.create("BankFeatureView.interestButton.lore.rightClick", "**Right Click** to set the interest interval", Colors.GRAY, Colors.AQUA);
    private final static Phrase INTEREST_BUTTON_LORE_PRESS_Q = Phrase.create("BankFeatureView.interestButton.lore.pressQ", "**Press Q** to %action% interests", Colors.GRAY, Colors.AQUA);
    private final static Phrase INTEREST_BUTTON_LORE_STATUS = Phrase.create("BankFeatureView.interestButton.lore.status", "Status: %status%", Colors.GRAY);
    private final static Phrase INTEREST_BUTTON_LORE_INTEREST_PERCENTAGE = Phrase.create("BankFeatureView.interestButton.lore.interestPercentage", "Interest Percentage", Colors.GRAY);
    private final static Phrase INTEREST_BUTTON_LORE_INTEREST_INTERVAL = Phrase.create("BankFeatureView.interestButton.lore.interestInterval", "Interest Interval", Colors.GRAY);
    private final static Phrase INTEREST_BUTTON_ACTION_TITLE_MAIN = Phrase.create("BankFeatureView.interestButton.action.title.main", "Set Interest Percentage", Colors.AQUA);
    private final static Phrase INTEREST_BUTTON_ACTION_TITLE_SUB = Phrase.create("BankFeatureView.interestButton.action.title.sub", "Type in a new interest percentage", Colors.GRAY);

    /**
     * Manages interest: left click sets the percentage, right the interval, and Q flips the
     * interest flag.
     */
    private void InterestButton(Button b) {
        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        // fill in primary information
        float interestPercentage = registry.getInterestPercentage();
        // The interest interval is in seconds, and the next interest time, like the other next
        // values, is compared against System.currentTimeMillis.
        long interestInterval = registry.getInterestInterval();
        long nextInterestInterval = registry.getNextInterestInterval();
        boolean enabled = registry.isInterestEnabled();

        // The percentage is printed in magenta followed by a % sign, so 2.5 becomes "2.5%".
        // Interval 0 shows the NONE phrase and an empty countdown line.
        b.material(XMaterial.PAPER)
                .name(Animation.wave(INTEREST_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(INTEREST_BUTTON_LORE_LEFT_CLICK.get(),
                      INTEREST_BUTTON_LORE_RIGHT_CLICK.get(),
                      INTEREST_BUTTON_LORE_PRESS_Q.get().replace("%action%", (enabled) ? "§c" + Words.DISABLE.get() + "§7" : "§a" + Words.ENABLE.get() + "§7"),
                      "",
                      INTEREST_BUTTON_LORE_INTEREST_PERCENTAGE.get() + "§7: §d" + interestPercentage + "%",
                      INTEREST_BUTTON_LORE_INTEREST_INTERVAL.get() + "§7: §e" + ((interestInterval == 0) ? NONE.get() : "§e" + Tools.getTimeString(interestInterval, TimeUnit.SECONDS)),
                      ((interestInterval == 0) ? "" : "§7("+ NEXT_IN.get() +"§7: §6" + Tools.getTimeString(nextInterestInterval - System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "§7)"),
                      "",
                      INTEREST_BUTTON_LORE_STATUS.get().replace("%status%", enabled ? "§a" + Words.ENABLED.get() : "§c" + Words.DISABLED.get()));
        b.action(type -> {

            if (type == ActionType.LEFT) {
                // The interest prompt titles are used as they are, without the §l that some other
                // prompts add.
                new UserInput(p, plugin, INTEREST_BUTTON_ACTION_TITLE_MAIN.get(), INTEREST_BUTTON_ACTION_TITLE_SUB.get()) {
                    @Override
                    public void onClose(Player p) {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public boolean onResult(String s) {
                        try {
                            // Plain numbers, including decimals such as "2.5", pass and are stored
                            // as floats. "5%" passes the check, but Float.parseFloat then throws,
                            // so the catch reports an invalid number and nothing is stored.
                            if (s.endsWith("%") && !s.startsWith(".") && Double.parseDouble(s.replaceAll("%", "")) >= 0 || Double.parseDouble(s) >= 0) {
                                registry.setInterestPercentage(Float.parseFloat(s));
                                BankFeatureView.this.reopen();
                                return true;
                            } else {
                                p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                                return false;
                            }
                        } catch (NumberFormatException e) {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    }
                };
            }

            if (type == ActionType.RIGHT) {
                new TimePickerView(p, plugin, DURATION.get(), PERMANENT.get(), true, 0) {
                    @Override
                    public void onResult(long result) {
                        registry.setInterestInterval(result);
                        // Picking 0 seconds stores 0, which the lore shows as NONE, and sets the
                        // next interest time to now.
                        registry.setNextInterestInterval(System.currentTimeMillis() + (result * 1000));
                        BankFeatureView.this.reopen();
                    }
                };
            }

            // Unlike the other toggles, this reads the flag at click time, so every Q press
            // inverts the current value even if the button was built earlier.
            if (type == ActionType.Q) {
                registry.setInterestEnabled(!registry.isInterestEnabled());
            }
        });
    }

    private final static Phrase START_BANK_BALANCE_NAME = Phrase.create("BankFeatureView.startBankBalance.name", "Start Bank Balance");
    private final static Phrase START_BANK_BALANCE_LORE_CLICK = Phrase.create("BankFeatureView.startBankBalance.lore.click", "**Click** to set a start bank account balance", Colors.GRAY, Colors.AQUA);
    private final static Phrase START_BANK_BALANCE_LORE_START_BALANCE = Phrase.create("BankFeatureView.startBankBalance.lore.startBalance", "Start Bank Balance: %balance%", Colors.GRAY);
    private final static Phrase START_BANK_BALANCE_ACTION_TITLE_MAIN = Phrase.create("BankFeatureView.startBankBalance.action.title.main", "Set Bank Account Start Balance", Colors.AQUA);
    private final static Phrase START_BANK_BALANCE_ACTION_TITLE_SUB = Phrase.create("BankFeatureView.startBankBalance.action.title.sub", "Type in a new bank start balance", Colors.GRAY);

    /**
     * Sets the balance that new bank accounts start with; the purge button at slot 53 resets
     * accounts to this same value.
     */
    private void StartBankBalanceButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        double startBankBalance = registry.getStartBankBalance();

        // The balance is always formatted with the used currency's format, with no Free case, so 0
        // is shown as a formatted zero.
        b.material(XMaterial.DIAMOND)
                .name(Animation.wave(START_BANK_BALANCE_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(START_BANK_BALANCE_LORE_CLICK.get(),
                      "",
                      START_BANK_BALANCE_LORE_START_BALANCE.get().replace("%balance%", (registry.getUsedCurrency() != null) ? registry.getUsedCurrency().get().getFormat().format(startBankBalance) : ""));
        // Every click type opens the prompt, because this action does not check the type.
        b.action(type -> {
            new UserInput(p, plugin, "§l" + START_BANK_BALANCE_ACTION_TITLE_MAIN.get(), START_BANK_BALANCE_ACTION_TITLE_SUB.get()) {
                @Override
                public void onClose(Player p) {
                    BankFeatureView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    try {
                        // Only non-negative whole numbers are accepted: "1000" is stored, while
                        // "1000.50" throws and is rejected.
                        if (Integer.parseInt(s) >= 0) {
                            registry.setStartBankBalance(Integer.parseInt(s));
                            BankFeatureView.this.reopen();
                            return true;
                        } else {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                        return false;
                    }
                }
            };
        });
    }

    private final static Phrase CURRENCY_BUTTON_NAME = Phrase.create("BankFeatureView.currencyButton.name", "Used Currency");
    private final static Phrase CURRENCY_BUTTON_LORE_LEFT_CLICK = Phrase.create("BankFeatureView.currencyButton.lore.leftClick", "**Left Click** to set the main currency", Colors.GRAY, Colors.AQUA);
    private final static Phrase CURRENCY_BUTTON_LORE_PRESS_Q = Phrase.create("BankFeatureView.currencyButton.lore.pressQ", "**Press Q** to %action% custom items/models", Colors.GRAY, Colors.AQUA);
    private final static Phrase CURRENCY_BUTTON_ACTION_SELECT_CURRENCY = Phrase.create("BankFeatureView.currencyButton.action.selectCurrency", "Select Currency");
    private final static Phrase CURRENCY_BUTTON_LORE_DESC1 = Phrase.create("BankFeatureView.currencyButton.lore.desc1", "This currency will be mainly used", Colors.GRAY);
    private final static Phrase CURRENCY_BUTTON_LORE_DESC2 = Phrase.create("BankFeatureView.currencyButton.lore.desc2", "for the bank feature (e.g fees)", Colors.GRAY);

    /**
     * Chooses the currency the bank feature uses, and lets Q allow or forbid custom items and
     * models. The lore is built in steps with appendLore so the Q line can be left out.
     */
    private void CurrencyButton(Button b) {
        b.material(XMaterial.EMERALD)
                .name(Animation.wave(CURRENCY_BUTTON_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(CURRENCY_BUTTON_LORE_LEFT_CLICK.get());

        // The Q hint appears only while the feature is enabled, but the action below handles Q
        // whether or not the hint is shown.
        if (registry.isEnabled()) {
            b.item().appendLore(CURRENCY_BUTTON_LORE_PRESS_Q.get().replace("%action%", (registry.isCustomModelAllowed()) ? "§c" + Words.DISABLE.get() + "§7" : "§a" + Words.ENABLE.get() + "§7"));
        }

        // Three cases: a null holder and an empty one both show NONE, and only a present currency
        // shows its name in bold yellow.
        b.item().appendLore("","§7" + CURRENCY_BUTTON_NAME.get() + "§7: " + ((registry.getUsedCurrency() != null) ?
                (registry.getUsedCurrency().isPresent()) ?
                        "§e§l" + registry.getUsedCurrency().get().getName() :
                        NONE.get() :
                        NONE.get()));

        b.item().appendLore("", CURRENCY_BUTTON_LORE_DESC1.get(), CURRENCY_BUTTON_LORE_DESC2.get());

        b.action(type -> {
            if (type == ActionType.LEFT) {
                new CurrencyPicker(p, plugin) {
                    @Override
                    public void onBack() {
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public void onSelect(Currency currency) {
                        // The picked currency is stored through toStored(), and then the view
                        // reopens; from then on the builders' currency guard passes whenever they
                        // are built.
                        registry.setUsedCurrency(currency.toStored());
                        BankFeatureView.this.reopen();
                    }

                    @Override
                    public String getTitle() {
                        // Overrides the picker's title so it shows the localized "Select Currency"
                        // text.
                        return CURRENCY_BUTTON_ACTION_SELECT_CURRENCY.get();
                    }
                };
            }

            if (type == ActionType.Q) {
                // Reads the flag at click time and writes its inverse, so repeated presses
                // alternate correctly.
                registry.setCustomModelAllowed(!registry.isCustomModelAllowed());
            }
        });
    }

    private final static Phrase BANK_BALANCE_LIMIT_NAME = Phrase.create("BankFeatureView.bankBalanceLimit.name", "Bank Balance Limit");
    private final static Phrase BANK_BALANCE_LIMIT_LORE_CLICK = Phrase.create("BankFeatureView.bankBalanceLimit.lore.click", "**Click** to set a bank balance limit", Colors.GRAY, Colors.AQUA);
    private final static Phrase BANK_BALANCE_LIMIT_LORE_LIMIT = Phrase.create("BankFeatureView.bankBalanceLimit.lore.limit", "Bank Balance Limit: %limit%", Colors.GRAY);
    private final static Phrase BANK_BALANCE_LIMIT_ACTION_TITLE_MAIN = Phrase.create("BankFeatureView.bankBalanceLimit.action.title.main", "Set Bank Balance Limit", Colors.AQUA);
    private final static Phrase BANK_BALANCE_LIMIT_ACTION_TITLE_SUB = Phrase.create("BankFeatureView.bankBalanceLimit.action.title.sub", "Type in a new bank balance limit", Colors.GRAY);

    /**
     * Sets the default limit for bank account balances; any click opens a number prompt.
     */
    private void BankBalanceLimit(Button b) {
        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        double bankBalanceLimit = registry.getDefaultBankBalanceLimit();

        // The limit is printed with String.format("%.2f") in the default locale, not through the
        // currency format, so 1500 is shown as "1500.00" in green.
        b.material(XMaterial.HOPPER)
                .name(Animation.wave(BANK_BALANCE_LIMIT_NAME.get(), Colors.GOLD, Colors.WHITE))
                .lore(BANK_BALANCE_LIMIT_LORE_CLICK.get(),
                      "",
                      BANK_BALANCE_LIMIT_LORE_LIMIT.get().replace("%limit%", "§a" + String.format("%.2f", bankBalanceLimit)));

        b.action(type -> {
            new UserInput(p, plugin, "§l" + BANK_BALANCE_LIMIT_ACTION_TITLE_MAIN.get(), BANK_BALANCE_LIMIT_ACTION_TITLE_SUB.get()) {
                @Override
                public void onClose(Player p) {
                    BankFeatureView.this.reopen();
                }

                @Override
                public boolean onResult(String s) {
                    try {
                        // The prompt accepts non-negative ints only, though the limit is read back
                        // as a double; "2500" is stored and "2500.5" is rejected.
                        if (Integer.parseInt(s) >= 0) {
                            registry.setDefaultBankBalanceLimit(Integer.parseInt(s));
                            BankFeatureView.this.reopen();
                            return true;
                        } else {
                            p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        p.sendMessage(plugin.getPrefix() + NOT_A_VALID_NUMBER.get());
                        return false;
                    }
                }
            };
        });
    }

    private final static Phrase PURGE_BANK_ACCOUNTS_BUTTON = Phrase.create("BankFeatureView.purgeBankAccounts.name", "Purge All Bank Accounts");
    private final static Phrase PURGE_BANK_ACCOUNTS_BUTTON_LORE_CLICK = Phrase.create("BankFeatureView.purgeBankAccounts.lore.click", "**Click** to purge all Bank Accounts", Colors.GRAY, Colors.AQUA);
    private final static Phrase PURGE_BANK_ACCOUNTS_BUTTON_LORE_DESC1 = Phrase.create("BankFeatureView.purgeBankAccounts.lore.desc1", "This will set the bank balance of", Colors.GRAY);
    /**
     * The %balance% placeholder is filled with the start bank balance, formatted with the used
     * currency.
     */
    private final static Phrase PURGE_BANK_ACCOUNTS_BUTTON_LORE_DESC2 = Phrase.create("BankFeatureView.purgeBankAccounts.lore.desc2", "all players to %balance%", Colors.GRAY);
    private final static Phrase PURGE_BANK_ACCOUNTS_BUTTON_CONFIRM_TITLE = Phrase.create("BankFeatureView.purgeBankAccounts.confirm.title", "Confirm Purge of Bank Balances");

    /**
     * Opens a confirmation before setting the bank balance of every account back to the start
     * balance.
     */
    private void PurgeBankAccountsButton(Button b) {

        if (registry.getUsedCurrency() == null || !registry.getUsedCurrency().isPresent()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            return;
        }

        if (!registry.isEnabled()) {
            b.material(XMaterial.RED_STAINED_GLASS);
            b.name();
            return;
        }

        // The name fades from gold to red instead of the gold-to-white used elsewhere. The lore
        // reads the start balance through plugin.getBankFeatureRegistry() rather than the registry
        // field.
        b.material(XMaterial.REDSTONE_BLOCK)
                .name(Animation.wave(PURGE_BANK_ACCOUNTS_BUTTON.get(), Colors.GOLD, Colors.RED))
                .lore(PURGE_BANK_ACCOUNTS_BUTTON_LORE_CLICK.get(),
                        "",
                        PURGE_BANK_ACCOUNTS_BUTTON_LORE_DESC1.get(),
                        PURGE_BANK_ACCOUNTS_BUTTON_LORE_DESC2.get().replace("%balance%", (registry.getUsedCurrency() != null) ?
                                registry.getUsedCurrency().get().getFormat().format(plugin.getBankFeatureRegistry().getStartBankBalance()) : ""));

        // Any click type opens the confirmation; nothing changes until choose runs with allow set
        // to true.
        b.action(type -> {
            new ConfirmationView(p, plugin, PURGE_BANK_ACCOUNTS_BUTTON_CONFIRM_TITLE.get()) {
                @Override
                public void choose(boolean allow) {
                    // On confirm, every account's bank balance in every currency is set to the
                    // start balance, so for example 10 accounts and 3 currencies mean 30 setBank
                    // calls, all with the one start value shown in the lore.
                    if(allow) {
                        // reset all bank balances
                        BankFeatureView.this.plugin.getAccounts().forEach(account -> BankFeatureView.this.plugin.getCurrencies().forEach(currency -> account.getBalance(currency).setBank(registry.getStartBankBalance())));
                    }

                    // Reopens the menu after both confirm and cancel, so the player always returns
                    // here.
                    BankFeatureView.this.reopen();
                }
            };
        });
    }
}
