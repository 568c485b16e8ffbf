/*
 * Records a trade request from a sender to a receiver, together with the time it was created in
 * milliseconds.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

public class TradeRequest {

    private final Player sender;
    private final Player receiver;
    private final long startTime;


    public TradeRequest(Player sender, Player receiver) {
        this.sender = sender;
        this.receiver = receiver;
        this.startTime = System.currentTimeMillis();
    }

    public Player getSender() {
        return sender;
    }

    public Player getReceiver() {
        return receiver;
    }

    /**
     * Sender first, then receiver, returned as a new fixed-size list.
     */
    public List<Player> getPlayers() {
        return Arrays.asList(sender, receiver);
    }

    public long getStartTime() {
        return startTime;
    }

}
