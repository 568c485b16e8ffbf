/*
 * Persists finished trades and returns them oldest first.
 */
package me.DorleTo.UltraEconomy.objects.storages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.storage.SimpleStorage;
import me.DorleTo.UltraEconomy.base.storage.StorageImplementation;
import me.DorleTo.UltraEconomy.features.tradeSystem.TradeInventory;
import me.DorleTo.UltraEconomy.objects.LoggedTrade;
import me.DorleTo.UltraEconomy.objects.list.LoggedTradeList;

public class LoggedTradeStorage extends SimpleStorage<LoggedTrade> {
    public LoggedTradeStorage(UltraEconomy plugin, Class<? extends StorageImplementation> storage) {
        super(plugin, "LoggedTrades", LoggedTrade.class, storage, true);
    }

    public LoggedTradeList getLoggedTrades() {
        // Sorted ascending by time into a new list, so reordering the result leaves the storage
        // unchanged.
        return this.get().stream()
                .sorted(Comparator.comparing(LoggedTrade::getTime))
                .collect(Collectors.toCollection(LoggedTradeList::new));
    }

    public void logTrade(TradeInventory tradeInventory, TradeInventory otherPlayerInventory) {
        // Records both sides from the two trade inventories: stored account references, copies of
        // each item list as it is at this moment, and the exp each side offered; the argument
        // order decides which player is listed first.
        create(new LoggedTrade(tradeInventory.getAccount().toStored(), otherPlayerInventory.getAccount().toStored(), new ArrayList<>(tradeInventory.getItems()), new ArrayList<>(otherPlayerInventory.getItems()), tradeInventory.getExp(), otherPlayerInventory.getExp()));
    }
}
