package me.DorleTo.UltraEconomy.base.scheduler;

/**
 * Handle of a repeating task, returned by Scheduler.runTaskTimer.
 */
public class RecurringTask {

    private final Runnable canceller;

    public RecurringTask(Runnable canceller) {
        this.canceller = canceller;
    }

    /**
     * Cancels the task. It does not run again.
     */
    public void stop() {
        canceller.run();
    }

}
