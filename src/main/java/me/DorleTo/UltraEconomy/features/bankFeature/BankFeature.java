/*
 * Runs the bank's timed jobs off UpdateEvent: interest, recurring charges for the account,
 * employees and exp and item storage, resetting transaction counters, and paying standing orders.
 * Every handler ignores events other than UpdateTime.SEC. The fixed-schedule handlers compare the
 * current time with a next-due timestamp kept in the shared BankFeatureRegistry, and once it is
 * due they advance it by an interval in seconds before touching any account. A charge is taken
 * from the on-bank balance of the used currency and credited to the Government hand when its flags
 * allow. With overdraft on, liquidate closes an account whose charge would pass the floor.
 * Standing orders keep their own due time per order.
 */
package me.DorleTo.UltraEconomy.features.bankFeature;

import java.util.Objects;
import java.util.Optional;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.legacy.task.UpdateEvent;
import me.DorleTo.UltraEconomy.base.legacy.task.UpdateTime;
import me.DorleTo.UltraEconomy.base.registry.RegistrationChoice;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.BankAccount;
import me.DorleTo.UltraEconomy.objects.BankAccountMovementType;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Each instance registers itself as a listener in its constructor, so a second instance would run
 * every job twice.
 */
public class BankFeature implements Listener {

    private final UltraEconomy plugin;
    /**
     * Holds the switches, amounts, intervals and next-due timestamps that every handler reads and
     * advances.
     */
    private final BankFeatureRegistry registry;

    public BankFeature(UltraEconomy plugin) {
        this.plugin = plugin;
        // The registry returned here is the one the handlers read and getRegistry hands out, so
        // both always see the same state.
        this.registry = plugin.getRegistry().register(BankFeatureRegistry.class, RegistrationChoice.LOCAL);

        // The bootstrap is the owning plugin for the registration. No handler receives
        // UpdateEvents until this line runs.
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    /**
     * Changes made through this instance take effect at the next second tick, because the handlers
     * re-read the registry on each event.
     */
    public BankFeatureRegistry getRegistry() {
        return registry;
    }

    @EventHandler
    public void interestEvent(UpdateEvent event) {
        // getUsedCurrency is rejected when null here and when empty at the isPresent check below.
        // The loop still credits every enabled currency that is not blocked for the bank, not only
        // the used one.
        if (!registry.isEnabled() || registry.getUsedCurrency() == null) return;
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        if (!registry.isInterestEnabled()) return;
        // An interval of 0 turns interest off.
        if (registry.getInterestInterval() == 0) return;
        if (!registry.getUsedCurrency().isPresent()) return;
        // A positive difference means the payment is not yet due. A stored time of 0 makes the
        // first eligible tick pay at once.
        if (registry.getNextInterestInterval() - System.currentTimeMillis() > 0) return;

        // Runs before the Government account is looked up by name in the loop.
        plugin.checkGovernmentAccount();

        // An interval of 3600 puts the next run 3,600,000 ms ahead. The next run is measured from
        // this tick, not from the previous due time, so any lateness carries forward.
        registry.setNextInterestInterval(System.currentTimeMillis() + registry.getInterestInterval() * 1000);

        // Every bank account is paired with every currency.
        plugin.getBankAccountStorage().getBankAccounts().stream().filter(Objects::nonNull).forEach(bankAccount -> {
            plugin.getCurrencies().forEach(currency -> {
                if (!currency.getIsBlockedForBank() && currency.isEnabled()) {
                    double limit = bankAccount.getBankLimit(currency);
                    // A percentage of 5 on an on-bank of 1000 gives 50. A negative on-bank gives a
                    // negative interestSum, which the clamp below keeps unchanged.
                    double interestSum = bankAccount.getBalance(currency.toStored()).getOnBank() * (registry.getInterestPercentage() / 100.0F);
                    // Clamps the gain to the room left under the bank limit. For example, limit
                    // 1020, on-bank 1000 and interest 50 give 20. If on-bank already exceeds the
                    // limit, no interest is added.
                    double updatedInterest = Math.min(Math.max(limit - bankAccount.getBalance(currency.toStored()).getOnBank(), 0), interestSum);
                    // The government pays the capped interest from its hand, in the currency
                    // being credited.
                    if (registry.isGovernmentAccountEnabled() && registry.isGovernmentAccountTakingInterests()) {
                        // Found by name with get() on the result, after checkGovernmentAccount has
                        // run for this tick.
                        plugin.getAccounts().name("Government").get()
                                .getBalance(currency)
                                .removeHand(updatedInterest);
                    }
                    // Adds the clamped gain, not interestSum, so interest alone never lifts the
                    // on-bank past the limit.
                    bankAccount.setBalance(currency, bankAccount.getBalance(currency.toStored()).getOnBank() + updatedInterest);
                }
            });
        });
    }

    @EventHandler
    public void bankAccountCreationCostEvent(UpdateEvent event) {
        if (!registry.isEnabled() || registry.getUsedCurrency() == null) return;
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        // An interval of 0 disables this recurring charge, which is taken every interval, not
        // once.
        if (registry.getBankAccountCreationCostInterval() == 0) return;
        if (registry.getNextBankAccountCreationCostInterval() - System.currentTimeMillis() > 0) return;

        plugin.checkGovernmentAccount();

        // Rescheduled from now, in the same way as the interest.
        registry.setNextBankAccountCreationCostInterval(System.currentTimeMillis() + registry.getBankAccountCreationCostInterval() * 1000);

        plugin.getBankAccounts().stream().filter(Objects::nonNull).forEach(bankAccount -> {
            // With overdraft, closes the account when the charge would take on-bank below minus
            // the overdraft limit. For example, on-bank 20, cost 50 and limit 25 give -30 < -25.
            if (registry.isOverdraftEnabled() && bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() -
                    registry.getBankAccountCreationCost() < -registry.getOverdraftLimit()) {
                // The charge is skipped for a liquidated account, so neither the Government credit
                // nor the deduction happens for it. Without overdraft the else branch always runs,
                // with no floor check.
                liquidate(bankAccount);
            } else {
                // The Government is credited only when both flags are on, but the account is
                // charged either way.
                if (registry.isGovernmentAccountEnabled() &&
                        registry.isGovernmentAccountPuttingCreationCosts()) {
                    plugin.getAccounts().name("Government").get()
                            .getBalance(registry.getUsedCurrency().get())
                            .addHand(registry.getBankAccountCreationCost());
                }
                // Deducts from the on-bank balance of the used currency.
                bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).removeBank(registry.getBankAccountCreationCost());
            }
        });
    }

    /**
     * Closes the bank: each currency's bank balance moves to the owner's hand and is zeroed before
     * deletion.
     */
    private void liquidate(BankAccount bankAccount) {
        // Iterates every plugin currency, including disabled or bank-blocked ones, unlike the
        // interest loop.
        for (Currency currency : plugin.getCurrencies()) {
            // Uses the getBalance overload that takes a Currency, not the toStored form used for
            // on-bank reads elsewhere, and adds that to the owner's hand before setting the
            // owner's bank part to 0.
            bankAccount.getOwner().getBalance(currency).addHand(bankAccount.getBalance(currency));
            bankAccount.getOwner().getBalance(currency).setBank(0);
        }
        // Runs only after all currencies have been moved.
        bankAccount.delete();
    }

    @EventHandler
    public void employeeCostEvent(UpdateEvent event) {
        if (!registry.isEnabled() || registry.getUsedCurrency() == null) return;
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        // An interval of 0 disables employee fees.
        if (registry.getEmployeeCostInterval() == 0) return;
        if (registry.getNextEmployeeCostInterval() - System.currentTimeMillis() > 0) return;

        plugin.checkGovernmentAccount();

        registry.setNextEmployeeCostInterval(System.currentTimeMillis() + registry.getEmployeeCostInterval() * 1000);

        plugin.getBankAccounts().stream().filter(Objects::nonNull).forEach(bankAccount -> {
            // The fee is paid for each access besides the owner's own entry. With overdraft, the
            // account is closed instead when the fee would pass the floor.
            double fee = registry.getEmployeeCost() * (bankAccount.getEmployees().size() - 1);
            // With a cost of 10 and three entries the fee is 20. One entry gives a fee of 0, and
            // the Government credit and removeBank still run with that 0.
            if (registry.isOverdraftEnabled() && bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).getOnBank() -
                    fee < -registry.getOverdraftLimit()) {
                liquidate(bankAccount);
            } else {
                // Uses the same fee flag as the standing-order execution cost.
                if (registry.isGovernmentAccountEnabled() &&
                        registry.isGovernmentAccountPuttingFees()) {
                    plugin.getAccounts().name("Government").get()
                            .getBalance(registry.getUsedCurrency().get())
                            .addHand(fee);
                }
                bankAccount.getBalance(registry.getUsedCurrency().get().toStored())
                        .removeBank(fee);
            }
        });
    }

    @EventHandler
    public void ExpStorageCost(UpdateEvent event) {
        // Also gated by the exp storage switch. A cost of 0 skips the whole run, so no account is
        // charged or liquidated for free storage.
        if (!registry.isEnabled() || registry.getUsedCurrency() == null || !registry.isExpStorageEnabled()) return;
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        if (registry.getExpStorageCost() == 0) return;
        if (registry.getExpStorageCostInterval() == 0) return;
        if (registry.getNextExpStorageCostInterval() - System.currentTimeMillis() > 0) return;

        plugin.checkGovernmentAccount();

        // Timestamp kept apart from the item storage one, so the two charges run on independent
        // schedules.
        registry.setNextExpStorageCostInterval(System.currentTimeMillis() + registry.getExpStorageCostInterval() * 1000);

        // Only banks that unlocked the exp storage pay for it.
        plugin.getBankAccounts().stream().filter(Objects::nonNull).filter(BankAccount::getHasExpStorage).forEach(bankAccount -> {
            // Same floor test as the other charges, using the exp storage cost alone.
            if (registry.isOverdraftEnabled() &&
                    bankAccount.getBalance(registry.getUsedCurrency().get().toStored())
                            .getOnBank() - registry.getExpStorageCost() < -registry.getOverdraftLimit()) {
                liquidate(bankAccount);
            } else {
                // Shares its Government flag with the item storage charge.
                if (registry.isGovernmentAccountEnabled() &&
                        registry.isGovernmentAccountPuttingItemAndExpStorageCost()) {
                    plugin.getAccounts().name("Government").get()
                            .getBalance(registry.getUsedCurrency().get())
                            .addHand(registry.getExpStorageCost());
                }
                bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).removeBank(registry.getExpStorageCost());
            }
        });
    }

    @EventHandler
    public void ItemStorageCost(UpdateEvent event) {
        // Also gated by the item storage switch. A cost of 0 or an interval of 0 skips the run.
        if (!registry.isEnabled() || registry.getUsedCurrency() == null || !registry.isItemStorageEnabled()) return;
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        if (registry.getItemStorageCost() == 0) return;
        if (registry.getItemStorageCostInterval() == 0) return;
        if (registry.getNextItemStorageCostInterval() - System.currentTimeMillis() > 0) return;

        plugin.checkGovernmentAccount();

        registry.setNextItemStorageCostInterval(System.currentTimeMillis() + registry.getItemStorageCostInterval() * 1000);
        // Only banks that unlocked the item storage pay for it.
        plugin.getBankAccounts().stream().filter(Objects::nonNull).filter(BankAccount::getHasItemStorage).forEach(bankAccount -> {
            // With overdraft, the account is liquidated when on-bank minus the item storage cost
            // would fall below minus the overdraft limit.
            if (registry.isOverdraftEnabled() && bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).
                    getOnBank() - registry.getItemStorageCost() < -registry.getOverdraftLimit()) {
                liquidate(bankAccount);
            } else {
                // Credited under the same flag as the exp storage cost.
                if (registry.isGovernmentAccountEnabled() &&
                        registry.isGovernmentAccountPuttingItemAndExpStorageCost()) {
                    plugin.getAccounts().name("Government").get()
                            .getBalance(registry.getUsedCurrency().get())
                            .addHand(registry.getItemStorageCost());
                }
                bankAccount.getBalance(registry.getUsedCurrency().get().toStored()).removeBank(registry.getItemStorageCost());
            }
        });
    }

    @EventHandler
    public void transactionLimitResetEvent(UpdateEvent event) {
        // No money moves here, so the Government account is not checked.
        if (!registry.isEnabled() || registry.getUsedCurrency() == null) return;
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        if (registry.getTransactionLimitInterval() == 0) return;
        if (registry.getNextTransactionLimitInterval() - System.currentTimeMillis() > 0) return;

        registry.setNextTransactionLimitInterval(System.currentTimeMillis() + registry.getTransactionLimitInterval() * 1000);

        plugin.getBankAccounts().stream().filter(Objects::nonNull).forEach(bankAccount -> {
            // Counters reset for every account at once on the shared schedule, not per account.
            bankAccount.clearTransactionCounter();
        });
    }

    /**
     * The default text comes with colors. %account% and %currency% are filled in by replace when
     * the message is sent.
     */
    private static final Phrase STANDING_ORDER_EVENT_EXECUTE_FAIL = Phrase.create("BankFeature.standingOrderEvent.execute.fail", "The Standing Order of **%account%** wasn't executed as the currency **%currency%** was getting blocked for bank usage!", Colors.GRAY, Colors.AQUA, Colors.GREEN);
    /**
     * %amount% is formatted with the paid currency's format before it is sent to the sender.
     */
    private static final Phrase STANDING_ORDER_EVENT_EXECUTE_SUCCESS_SENT = Phrase.create("BankFeature.standingOrderEvent.execute.successSent", "Your Bank Account sent %amount% to **%account%**", Colors.GRAY, Colors.AQUA);
    /**
     * Shown to the receiver, with %bankAccount% taken from the sending bank's name.
     */
    private static final Phrase STANDING_ORDER_EVENT_EXECUTE_SUCCESS_RECEIVED = Phrase.create("BankFeature.standingOrderEvent.execute.successReceived", "You received %amount% from **%bankAccount%**", Colors.GRAY, Colors.AQUA);

    @EventHandler
    public void standingOrderEvent(UpdateEvent event) {
        // Has no registry-wide interval. Each order's nextExecute is checked on every second tick.
        if (event.getUpdateTime() != UpdateTime.SEC) return;
        if (!registry.isEnabled() || registry.getUsedCurrency() == null || !registry.isStandingOrderEnabled()) return;
        UltraEconomy.getInstance().getBankAccounts().stream().filter(Objects::nonNull).forEach(bankAccount -> {
            // The entry key resolves to the receiving account. The value holds the amount, the
            // currency, the interval and the execution times.
            bankAccount.getStandingOrders().entrySet().forEach(entry -> {
                // An order with an interval of 0 or an amount of 0 is left untouched, and its due
                // time never moves.
                if (entry.getValue().getExecutionInterval() == 0) return;
                if (entry.getValue().getNextExecute() - System.currentTimeMillis() > 0) return;
                if (entry.getValue().getPaidBalance() == 0) return;
                Optional<Account> account = entry.getKey().get();
                Optional<Currency> currency = entry.getValue().getPaidCurrency().get();
                // Always present. It is only unwrapped below.
                Optional<Double> balance = Optional.of(entry.getValue().getPaidBalance());
                // A missing currency or receiver, or a disabled currency, skips the order without
                // moving its due time, so it is tried again on the next second tick.
                if (!currency.isPresent()) return;
                if (!account.isPresent()) return;
                if (!(currency.get().isEnabled())) return;

                // Runs for each due order, before the funds check, even when the order ends up
                // postponed.
                plugin.checkGovernmentAccount();

                double bankAccountBalance = bankAccount.getBalance(currency.get().toStored()).getOnBank();
                // With overdraft, the bar is minus the overdraft limit. Without it, the bar is 0.
                // For example, with no overdraft, on-bank 50 and amount 100 give -50 < 0, so the
                // order is postponed.
                double relevantLimit = registry.isOverdraftEnabled() ?
                        -registry.getOverdraftLimit() : 0;

                // The sender's bank pays the amount plus the execution cost, while the receiver
                // gets only the amount, on hand. For example, amount 100 and cost "2.5" remove
                // 102.5, and cost "5%" removes 105. The cost is stored as text and parsed on every
                // run, as the other fees are.
                double executionCost = BankAccountMovementType.parseFee(registry.getStandingOrderExecutionCost(), balance.get());

                // Not enough funds: postpone to the next interval
                if (bankAccountBalance - balance.get() - executionCost < relevantLimit) {
                    // Postponing is measured from now. An interval of 60 sets the next try 60,000
                    // ms ahead.
                    entry.getValue().setNextExecute(System.currentTimeMillis() +
                            entry.getValue().getExecutionInterval() * 1000);
                    return;
                }

                // Bukkit.getPlayer by UUID returns null for a player who is not online, so these
                // Optionals are empty for an offline owner or receiver.
                Optional<Player> receivedPlayer = Optional.ofNullable(Bukkit.getPlayer(account.get().getUuid()));
                Optional<Player> senderPlayer = Optional.ofNullable(Bukkit.getPlayer(bankAccount.getOwner().getUuid()));

                // A bank-blocked currency postpones the order only when both players are found.
                // Otherwise the order is skipped this tick and checked again on the next one.
                if (currency.get().getIsBlockedForBank()) {
                    if (senderPlayer.isPresent() && receivedPlayer.isPresent()) {
                        if (senderPlayer.get().isOnline()) {
                            senderPlayer.get().sendMessage(plugin.getPrefix()
                                    + STANDING_ORDER_EVENT_EXECUTE_FAIL.get()
                                    .replace("%account%", receivedPlayer.get().getName())
                                    .replace("%currency%", currency.get().getName()));
                        }
                        entry.getValue().setNextExecute(System.currentTimeMillis() +
                                entry.getValue().getExecutionInterval() * 1000);
                    }
                    return;
                }

                // The due time moves on and the execution is stamped before any money moves.
                entry.getValue().setNextExecute(System.currentTimeMillis() +
                        entry.getValue().getExecutionInterval() * 1000);
                entry.getValue().setLastExecution(System.currentTimeMillis());

                // The sender's bank pays the amount plus the cost.
                bankAccount.getBalance(currency.get().toStored()).removeBank(balance.get()
                        + executionCost);
                // The Government receives only the execution cost, never the amount.
                if (registry.isGovernmentAccountEnabled() &&
                        registry.isGovernmentAccountPuttingFees()) {
                    plugin.getAccounts().name("Government").get()
                            .getBalance(currency.get())
                            .addHand(executionCost);
                }
                // The receiver's hand is credited whether the receiver is online or not. An
                // offline receiver also gets addBalanceWhileOffline with the amount, in place of
                // the message.
                account.get().getBalance(currency.get()).addHand(balance.get());
                if (receivedPlayer.isPresent() && receivedPlayer.get().isOnline()) {
                    receivedPlayer.get().sendMessage(plugin.getPrefix()
                            + STANDING_ORDER_EVENT_EXECUTE_SUCCESS_RECEIVED.get()
                            .replace("%amount%", currency.get().getFormat().format(balance.get()))
                            .replace("%bankAccount%", bankAccount.getName()));
                } else {
                    account.get().addBalanceWhileOffline(currency.get(), balance.get());
                }
                // The sender is told only when online. Nothing is recorded for an offline sender.
                if (senderPlayer.isPresent() && senderPlayer.get().isOnline()) {
                    senderPlayer.get().sendMessage(plugin.getPrefix()
                            + STANDING_ORDER_EVENT_EXECUTE_SUCCESS_SENT.get()
                            .replace("%amount%", currency.get().getFormat().format(balance.get()))
                            .replace("%account%", account.get().getName()));
                }
            });
        });
    }
}
