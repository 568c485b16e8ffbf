package me.DorleTo.UltraEconomy.base.scheduler;

/**
 * Runs tasks for the plug-in. Delays and periods are in server ticks (20 a second). Sync tasks run
 * on the server's main thread, async ones on a worker thread.
 */
public abstract class Scheduler {

    public abstract void runTask(Runnable task);

    public abstract void runTaskLater(Runnable task, long delayTicks);

    public abstract void runTaskLaterAsync(Runnable task, long delayTicks);

    public abstract RecurringTask runTaskTimer(Runnable task, long delayTicks, long periodTicks);

}
