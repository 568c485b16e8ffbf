package me.DorleTo.UltraEconomy.base.legacy.task;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread each time one of the UpdateTime periods has elapsed.
 */
public class UpdateEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UpdateTime updateTime;

    public UpdateEvent(UpdateTime updateTime) {
        this.updateTime = updateTime;
    }

    public UpdateTime getUpdateTime() {
        return updateTime;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}
