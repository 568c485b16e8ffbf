/*
 * Runs one live trade between two players. Each side's offered items sit in a TradeInventory, a
 * once-per-second task watches the combined status, and the class listens for quit, pickup and
 * drop events while the trade is open. When both sides have stayed CONFIRMED for more than two
 * seconds, the task logs the trade, resets both sides to OPENED and swaps their item lists.
 * close() then gives each player what their side holds: currency items go to the account balance,
 * exp items to level or points, and anything else to the inventory. Finally it unregisters the
 * listener.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.reflection.titleAndActionbar.ActionBar;
import me.DorleTo.UltraEconomy.base.scheduler.RecurringTask;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.translations.Phrase;
import me.DorleTo.UltraEconomy.base.util.Experience;
import me.DorleTo.UltraEconomy.base.visual.Colors;
import me.DorleTo.UltraEconomy.events.account.AccountAddBalanceEvent;
import me.DorleTo.UltraEconomy.features.tradeSystem.gui.TradeView;
import me.DorleTo.UltraEconomy.item.CurrencyItemFactory;
import me.DorleTo.UltraEconomy.item.ExpItemFactory;
import me.DorleTo.UltraEconomy.item.ItemBalance;
import me.DorleTo.UltraEconomy.item.ItemExp;
import me.DorleTo.UltraEconomy.objects.Account;
import me.DorleTo.UltraEconomy.objects.Currency;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class Trade implements Listener {

    private final UltraEconomy plugin;
    /**
     * These hold the first and second player's sides. They stay null when either player has no
     * account, because the constructor then returns early.
     */
    private TradeInventory left;
    private TradeInventory right;

    /**
     * After construction, these three fields change only as a side effect of getCombinedStatus.
     */
    private TradeStatus previousCombinedStatus;
    private TradeStatus lastCombinedStatus;
    private long lastStatusUpdateTime;

    private RecurringTask tradeTask;
    /**
     * Set once close has started handing out items, so a second close returns without doing
     * anything.
     */
    private boolean closed;
    // Translated words used in the action bar
    public static final String wordLevels = Phrase.create("experience.levels", "levels").get();
    public static final String wordPoints = Phrase.create("experience.points", "points").get();


    public Trade(UltraEconomy plugin, Player p1, Player p2) {
        this.plugin = plugin;

        Optional<Account> leftAccount = plugin.getAccounts().uuid(p1.getUniqueId());
        Optional<Account> rightAccount = plugin.getAccounts().uuid(p2.getUniqueId());

        // Without both accounts nothing is set up: no views, no task and no listener.
        if (!leftAccount.isPresent() || !rightAccount.isPresent()) return;

        this.left = new TradeInventory(p1, leftAccount.get());
        this.right = new TradeInventory(p2, rightAccount.get());

        this.previousCombinedStatus = TradeStatus.OPENED;
        this.lastCombinedStatus = TradeStatus.OPENED;
        this.lastStatusUpdateTime = System.currentTimeMillis();

        new TradeView(p1, plugin, this);
        new TradeView(p2, plugin, this);

        // Runs TradeTask every 20 ticks after a 20-tick delay, which is about once per second at
        // the normal tick rate.
        this.tradeTask = plugin.getScheduler().runTaskTimer(this::TradeTask, 20, 20);

        // The listener is registered under the plugin's bootstrap.
        Bukkit.getPluginManager().registerEvents(this, plugin.getBootstrap());
    }

    private void TradeTask() {
        // If any player's top inventory is no longer a chest, for example after leaving the trade
        // view, the trade ends.
        if (this.getPlayers().stream().anyMatch(player -> player.getOpenInventory().getTopInventory().getType() != InventoryType.CHEST)) {
            close();
            return;
        }

        if (this.getCombinedStatus() == TradeStatus.CONFIRMED) {
            // The confirmation must hold for more than 2000 ms since the combined status last
            // changed. getCombinedStatus, called just above, is what records that change time, so
            // the timer is always current when read here.
            if (System.currentTimeMillis() - this.getLastStatusUpdate() > 2000) {
                plugin.getLoggedTradeStorage().logTrade(left, right);

                // Resetting both sides to OPENED changes the combined status, which stops the swap
                // from repeating on the next run. The swap therefore happens once per
                // confirmation.
                left.setStatus(TradeStatus.OPENED);
                right.setStatus(TradeStatus.OPENED);

                // switch items
                List<ItemStack> list = new ArrayList<>(left.getItems());
                // The copy taken above keeps the left items while the left list is overwritten.
                // Both list objects are kept and refilled in place.
                left.getItems().clear();
                left.getItems().addAll(right.getItems());
                right.getItems().clear();
                right.getItems().addAll(list);
            }
        }
    }

    /**
     * Equal statuses pass through unchanged. CONFIRMED paired with LOCKED, in either order, counts
     * as LOCKED. Any other mix counts as OPENED; for example, left CONFIRMED with right OPENED
     * gives OPENED.
     */
    public TradeStatus getCombinedStatus() {
        TradeStatus combined;

        if (left.getStatus() == right.getStatus()) {
            combined = left.getStatus();
        } else if (left.getStatus() == TradeStatus.CONFIRMED && right.getStatus() == TradeStatus.LOCKED) {
            combined = TradeStatus.LOCKED;
        } else if (left.getStatus() == TradeStatus.LOCKED && right.getStatus() == TradeStatus.CONFIRMED) {
            combined = TradeStatus.LOCKED;
        } else {
            combined = TradeStatus.OPENED;
        }

        // Only a real change records the previous status and restarts the timer, so repeated calls
        // while the status holds steady do not reset the two-second wait.
        if (lastCombinedStatus != combined) {
            previousCombinedStatus = lastCombinedStatus;
            lastCombinedStatus = combined;
            lastStatusUpdateTime = System.currentTimeMillis();
        }

        return combined;
    }

    public TradeStatus getPreviousCombinedStatus() {
        return previousCombinedStatus;
    }

    public long getLastStatusUpdate() {
        return lastStatusUpdateTime;
    }

    /**
     * Always left then right, returned as a new fixed-size list on each call.
     */
    public List<TradeInventory> getInventories() {
        return Arrays.asList(left, right);
    }

    public List<Player> getPlayers() {
        return getInventories().stream().map(TradeInventory::getPlayer).collect(Collectors.toList());
    }

    private static final Phrase CLOSE_RECEIVED_CURRENCY = Phrase.create("Trade.close.receivedCurrency", "You received %currencyReceivings%", Colors.GRAY);
    private static final Phrase CLOSE_RECEIVED_EXP_LEVELS = Phrase.create("Trade.close.receivedExpLevels", "You received %expLevelReceivings% Exp %type%", Colors.GRAY);
    private static final Phrase CLOSE_RECEIVED_COMBINED = Phrase.create("Trade.close.receivedCombined", "You received %currencyReceivings% and %expLevelReceivings% Exp %type%", Colors.GRAY);

    public void close() {

        // While either side is adding balance, the call returns without effect and the closed flag
        // stays false, so a later call can still close the trade.
        if (getInventories().stream().anyMatch(TradeInventory::isAddingBalance)) return;
        if(closed) return;

        // The recurring check is stopped and the trade marked closed before anything is handed
        // out, so repeated close calls stop at the check above.
        tradeTask.stop();
        this.closed = true;

        for (TradeInventory tradeInventory : getInventories()) {
            Player p = tradeInventory.getPlayer();

            List<String> currencyReceivings = new ArrayList<>();
            List<Integer> expLevelReceivings = new ArrayList<>();

            // Each item is tried first as a currency item, then as an exp item, and otherwise
            // returned as a normal item.
            for (ItemStack item : tradeInventory.getItems()) {
                Optional<ItemBalance> itemBalanceOptional = CurrencyItemFactory.getItemBalance(plugin, item);
                Optional<ItemExp> itemExpOptional = ExpItemFactory.getExpLevel(plugin, item);
                if (itemBalanceOptional.isPresent()) {
                    ItemBalance itemBalance = itemBalanceOptional.get();
                    Stored<Currency> currencyStored = itemBalance.getCurrency();
                    double amount = itemBalance.getAmount();

                    // The event is fired only when both the account and the currency resolve,
                    // carrying the old and new on-hand amounts; for example, 50 on hand plus 20
                    // gives 50 and 70. The balance itself is added in either case.
                    Optional<Account> accountOptional = plugin.getAccounts().uuid(p.getUniqueId());
                    if (accountOptional.isPresent() && currencyStored.get().isPresent()) {
                        double oldBalanceOnHand = accountOptional.get().getBalance(currencyStored.get().get()).getOnHand();
                        //AccountAddBalanceEvent
                        AccountAddBalanceEvent accountAddBalanceEvent = new AccountAddBalanceEvent(accountOptional.get(), currencyStored.get().get(), amount, oldBalanceOnHand, oldBalanceOnHand + amount);
                        accountAddBalanceEvent.call(plugin, accountAddBalanceEvent);
                    }

                    // The amount is added to this side's account through the stored currency
                    // reference.
                    tradeInventory.getAccount().getBalance(currencyStored).addHand(amount);

                    if (currencyStored.get().isPresent() && currencyStored.get().get().getReceivingSound().isPresent()) {
                        p.playSound(p.getLocation(), currencyStored.get().get().getReceivingSound().get(), currencyStored.get().get().getReceivingSoundVolume(), currencyStored.get().get().getReceivingSoundPitch());
                    }

                    currencyStored.get().ifPresent(foundCurrency -> currencyReceivings.add(foundCurrency.getFormat().format(amount)));

                } else if (itemExpOptional.isPresent()) {
                    // The current value is used only in level mode, where the item's amount is
                    // added to the level; for example, level 10 plus 5 becomes 15. In points mode
                    // the amount goes through Experience.addExp instead.
                    long expLevels = plugin.getTradeSystemRegistry().isTradeExpLevels() ? p.getLevel() : Experience.getTotalExp(p);
                    int expPoints = itemExpOptional.get().getExp();

                    // Amounts are collected for the action bar message in both modes.
                    expLevelReceivings.add(expPoints);

                    if (plugin.getTradeSystemRegistry().isTradeExpLevels()) {
                        tradeInventory.getPlayer().setLevel((int) expLevels + expPoints);
                    } else {
                        Experience.addExp(tradeInventory.getPlayer(), expPoints);
                    }

                } else {
                    // Items that do not fit come back from addItem and are dropped naturally at
                    // the player's location.
                    p.getInventory().addItem(item).values().forEach(leftover -> p.getWorld().dropItemNaturally(p.getLocation(), leftover));
                }

            }

            if (plugin.isSendingActionBarNotices()) {
                ActionBar bar = new ActionBar(plugin);

                // Each player gets one message: the combined one if both kinds were received,
                // otherwise currency-only or exp-only. No message is sent when only plain items
                // came back. Currency amounts are joined with gray commas, and the exp sum is
                // shown in light purple.
                if (!currencyReceivings.isEmpty() && !expLevelReceivings.isEmpty()) {
                    bar.sendActionBar(p, CLOSE_RECEIVED_COMBINED.get()
                            .replace("%currencyReceivings%", String.join("\u00a77, ", currencyReceivings))
                            .replace("%expLevelReceivings%", "\u00a7d" + expLevelReceivings.stream().mapToInt(Integer::intValue).sum())
                            .replace("%type%", UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels() ? wordLevels : wordPoints));
                } else if (!currencyReceivings.isEmpty()) {
                    // Currency only
                    String message = CLOSE_RECEIVED_CURRENCY.get().replace("%currencyReceivings%", String.join("\u00a77, ", currencyReceivings));
                    bar.sendActionBar(p, message);
                } else if (!expLevelReceivings.isEmpty()) {
                    // Exp only
                    String message = CLOSE_RECEIVED_EXP_LEVELS
                            .get()
                            .replace("%expLevelReceivings%", "\u00a7d" + expLevelReceivings.stream().mapToInt(Integer::intValue).sum())
                            .replace("%type%", UltraEconomy.getInstance().getTradeSystemRegistry().isTradeExpLevels() ? wordLevels : wordPoints);
                    bar.sendActionBar(p, message);
                }
            }

            // Close the player's inventory after handing out the traded items
            tradeInventory.getPlayer().closeInventory();
        }

        // Removes this trade's handlers once both sides have been handled.
        HandlerList.unregisterAll(this);
    }

    @EventHandler
    public void leave(PlayerQuitEvent e) {
        // A player quitting mid-trade ends the trade, which gives each side what it currently
        // holds.
        if (this.getPlayers().contains(e.getPlayer())) {
            this.close();
        }
    }

    @EventHandler
    public void pickup(EntityPickupItemEvent e) {
        // Players in this trade cannot pick up items while the trade's listener is registered.
        if (e.getEntity() instanceof Player) {

            Player p = (Player) e.getEntity();

            if (this.getPlayers().contains(p)) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void drop(PlayerDropItemEvent e) {
        // Dropping items is blocked the same way for both trading players.
        if (this.getPlayers().contains(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    /**
     * This changes only the flag; it neither stops the task nor hands out items.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }
}
