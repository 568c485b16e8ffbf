/*
 * Holds one player's side of a trade: their account, the list of offered items, an exp amount and
 * a status. Setting the status records the previous value and the time of the change. Trade reads
 * and swaps the item list directly, and uses the adding-balance flag to hold off closing.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.objects.Account;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TradeInventory {

    private final Player player;
    private final Account account;
    /**
     * getItems returns this list itself, so callers change it in place.
     */
    private final List<ItemStack> items;
    private int exp; // Exp to be sent in trade
    private long lastStatusUpdate;
    private TradeStatus previous;
    private TradeStatus current;
    /**
     * While this is true, Trade.close returns without closing.
     */
    private boolean isAddingBalance;

    public TradeInventory(Player player, Account account) {
        this.player = player;
        this.account = account;
        this.items = new ArrayList<>();
        this.exp = 0;
        this.lastStatusUpdate = System.currentTimeMillis();
        this.previous = TradeStatus.OPENED;
        this.current = TradeStatus.OPENED;
        this.isAddingBalance = false;
    }

    public Player getPlayer() {
        return player;
    }

    public Account getAccount() {
        return account;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public TradeStatus getStatus() {
        return current;
    }

    public TradeStatus getPreviousStatus() {
        return previous;
    }

    public long getLastStatusUpdate() {
        return lastStatusUpdate;
    }

    public boolean isAddingBalance() {
        return isAddingBalance;
    }

    public void setAddingBalance(boolean addingBalance) {
        isAddingBalance = addingBalance;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    /**
     * Each call moves current into previous and stamps the time, even when the new status equals
     * the current one.
     */
    public void setStatus(TradeStatus status) {
        this.previous = current;
        this.current = status;
        this.lastStatusUpdate = System.currentTimeMillis();
    }

}
