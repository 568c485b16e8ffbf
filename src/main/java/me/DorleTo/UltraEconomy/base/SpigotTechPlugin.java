package me.DorleTo.UltraEconomy.base;

import java.io.File;
import java.util.logging.Logger;

import me.DorleTo.UltraEconomy.base.legacy.task.UpdateEvent;
import me.DorleTo.UltraEconomy.base.legacy.task.UpdateTime;
import me.DorleTo.UltraEconomy.base.scheduler.Scheduler;
import me.DorleTo.UltraEconomy.base.scheduler.SpigotScheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Server-side base. It wraps the JavaPlugin that the server loads and fires the UpdateEvents.
 */
public abstract class SpigotTechPlugin extends TechPlugin<JavaPlugin> {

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
     * Fires the UpdateEvent of SEC, the only period, every 20 ticks (a second) on the main thread.
     */
    @Override
    protected void startTasks() {
        getScheduler().runTaskTimer(() -> Bukkit.getPluginManager().callEvent(new UpdateEvent(UpdateTime.SEC)), 20L, 20L);
    }

    /**
     * Stand-in for usage statistics: no statistics service can be reached here, so it makes no
     * outbound call and does nothing.
     */
    public void enableMetrics(int serviceId) {
    }

}
