// Stand-in for a BungeeCord proxy (not served here): the proxy's task scheduler. Every task runs off the stand-in
// server's main thread, on the proxy's own threads, as on a proxy.
package standin.proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Keeps each task in a map by id until it is cancelled or, if one-shot, until it starts, so
 * cancel(Plugin) and shutdown reach only pending or repeating tasks.
 */
class StandInTaskScheduler implements TaskScheduler {

    private final Logger logger;
    private final ScheduledThreadPoolExecutor executor;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    StandInTaskScheduler(Logger logger) {
        this.logger = logger;
        // Two threads serve all tasks, unlike BungeeCord, which gives each task its own thread, so
        // two blocking tasks delay every other.
        this.executor = new ScheduledThreadPoolExecutor(2, runnable -> {
            Thread thread = new Thread(runnable, "StandInProxy");
            thread.setDaemon(true);
            return thread;
        });
        this.executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    private final class Task implements ScheduledTask {

        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private volatile ScheduledFuture<?> future;

        Task(Plugin owner, Runnable task) {
            this.id = ids.incrementAndGet();
            this.owner = owner;
            this.task = task;
        }

        void run() {
            try {
                task.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task " + id + " of " + owner.getDescription().getName() + " failed", t);
            }
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public Runnable getTask() {
            return task;
        }

        @Override
        public void cancel() {
            tasks.remove(id);
            // Not interrupted: a running task may be waiting for the server's main thread.
            future.cancel(false);
        }
    }

    private Task add(Plugin owner, Runnable runnable, long delay, long period, TimeUnit unit) {
        Task task = new Task(owner, runnable);
        tasks.put(task.id, task);
        if (period > 0) {
            task.future = executor.scheduleAtFixedRate(task::run, delay, period, unit);
        } else {
            task.future = executor.schedule(() -> {
                tasks.remove(task.id);
                task.run();
            }, delay, unit);
        }
        return task;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return add(owner, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return add(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        return add(owner, task, delay, period, unit);
    }

    @Override
    public void cancel(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void cancel(ScheduledTask task) {
        task.cancel();
    }

    @Override
    public int cancel(Plugin owner) {
        int count = 0;
        for (Task task : tasks.values()) {
            if (task.owner == owner) {
                task.cancel();
                count++;
            }
        }
        return count;
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException("Not part of the proxy stand-in");
    }

    /** Cancels every task; one that is running finishes. */
    void shutdown() {
        tasks.values().forEach(Task::cancel);
        executor.shutdown();
    }
}
