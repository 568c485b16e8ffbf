/*
 * Carries out Scheduler on Bukkit's scheduler, passing the plug-in given at construction as the
 * owner of every task and the tick values through unchanged.
 */
package me.DorleTo.UltraEconomy.base.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduler backed by the server's BukkitScheduler, owned by the bootstrap plug-in.
 */
public class SpigotScheduler extends Scheduler {

    private final Plugin plugin;

    public SpigotScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runTask(Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    @Override
    public void runTaskLater(Runnable task, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    @Override
    public void runTaskLaterAsync(Runnable task, long delayTicks) {
        // The task runs on a worker thread, so it must not touch the server's world or players
        // directly.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, task, delayTicks);
    }

    @Override
    public RecurringTask runTaskTimer(Runnable task, long delayTicks, long periodTicks) {
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks);
        // stop() on the handle calls BukkitTask.cancel through this method reference.
        return new RecurringTask(bukkitTask::cancel);
    }

}
