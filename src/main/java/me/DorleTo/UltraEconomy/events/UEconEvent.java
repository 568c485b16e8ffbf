package me.DorleTo.UltraEconomy.events;

import me.DorleTo.UltraEconomy.base.TechPlugin;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base of all plug-in events. They share one handler list; the server passes each event only to
 * handlers whose parameter type matches it. None of them can be cancelled.
 */
public class UEconEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public UEconEvent() {
    }

    /**
     * Passes the event to the registered listeners.
     */
    public void call(TechPlugin<?> plugin, UEconEvent event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}
