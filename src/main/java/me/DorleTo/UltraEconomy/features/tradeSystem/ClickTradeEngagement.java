/*
 * Turns a sneaking right-click on another player into a trade request: the listener that the
 * parent registers filters each entity-interaction event and passes the clicking player and the
 * clicked player to the subclass's engage method.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.misc.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public abstract class ClickTradeEngagement extends TradeEngagement {

    public ClickTradeEngagement(UltraEconomy plugin, Getter<Boolean> enabled) {
        super(plugin, enabled);
    }

    @EventHandler
    public void interact(PlayerInteractEntityEvent event){
        if(!isEnabled())
            return;

        if(!event.getPlayer().isSneaking())
            return;

        // Off-hand events are dropped so that only the main-hand event can lead to engage. If
        // reading the hand throws, this check is skipped and the event goes on.
        try{
            if(event.getHand().name().contains("OFF_HAND"))
                return;
        }catch (Exception e){
            // Hand lookup may not be available; ignore it
        }

        if (event.getRightClicked() instanceof Player) {

            Player rightClicked = (Player) event.getRightClicked();

            // Engages only when the clicked player's UUID matches one of the online players, so
            // player entities that aren't online players are ignored.
            if (Bukkit.getOnlinePlayers().stream().anyMatch(player -> player.getUniqueId().equals(rightClicked.getUniqueId()))) {
                engage(event.getPlayer(), rightClicked);
            }
        }

    }

}
