package me.DorleTo.UltraEconomy.base;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

import me.DorleTo.UltraEconomy.base.legacy.task.UpdateEvent;
import me.DorleTo.UltraEconomy.base.legacy.task.UpdateTime;
import me.DorleTo.UltraEconomy.base.scheduler.RecurringTask;
import me.DorleTo.UltraEconomy.base.scheduler.Scheduler;
import me.DorleTo.UltraEconomy.base.scheduler.SpigotScheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Server-side base. It wraps the JavaPlugin that the server loads and fires the UpdateEvents.
 */
public abstract class SpigotTechPlugin extends TechPlugin<JavaPlugin> {

    private final Map<UpdateTime, Long> lastUpdates = new EnumMap<>(UpdateTime.class);
    private RecurringTask updateTicker;

    public SpigotTechPlugin(JavaPlugin plugin) {
        super(plugin);
    }

    @Override
    public File getDataFolder() {
        return getBootstrap().getDataFolder();
    }

    @Override
    public Logger getLogger() {
        return getBootstrap().getLogger();
    }

    @Override
    public String getVersion() {
        return getBootstrap().getDescription().getVersion();
    }

    @Override
    protected Scheduler createScheduler() {
        return new SpigotScheduler(getBootstrap());
    }

    /**
     * Checks every tick, on the main thread, which UpdateTime periods have elapsed and fires an
     * UpdateEvent for each.
     */
    @Override
    protected void startTasks() {
        long now = System.currentTimeMillis();
        for (UpdateTime updateTime : UpdateTime.values()) {
            lastUpdates.put(updateTime, now);
        }
        updateTicker = getScheduler().runTaskTimer(this::fireUpdates, 1L, 1L);
    }

    @Override
    protected void stopTasks() {
        if (updateTicker != null) {
            updateTicker.stop();
            updateTicker = null;
        }
    }

    private void fireUpdates() {
        long now = System.currentTimeMillis();
        for (UpdateTime updateTime : UpdateTime.values()) {
            if (now - lastUpdates.get(updateTime) >= updateTime.getMillis()) {
                lastUpdates.put(updateTime, now);
                Bukkit.getPluginManager().callEvent(new UpdateEvent(updateTime));
            }
        }
    }

    /**
     * Stand-in for usage statistics: no statistics service can be reached here, so it makes no
     * outbound call and does nothing.
     */
    public void enableMetrics(int serviceId) {
    }

}
