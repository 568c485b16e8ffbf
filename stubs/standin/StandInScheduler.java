// Stand-in server (not the Bukkit API): the scheduler and the server's main thread, which ticks 20 times a second:
// each tick it runs queued work (console lines, plugin messages), then the sync tasks that are due.
// Async tasks run on a thread pool.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {

    private static final long TICK_NANOS = 50_000_000L;

    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final ScheduledThreadPoolExecutor async;
    private final Thread mainThread;
    private final Object tickLock = new Object();
    private volatile boolean running = true;
    private volatile int currentTick;
    private volatile int completedTick;

    StandInScheduler(StandInServer server) {
        this.server = server;
        AtomicInteger asyncIds = new AtomicInteger();
        this.async = new ScheduledThreadPoolExecutor(4, r -> {
            Thread t = new Thread(r, "Stand-in Scheduler Thread - " + asyncIds.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        this.mainThread = new Thread(this::loop, "Server thread");
        this.mainThread.setDaemon(true);
    }

    void start() {
        mainThread.start();
    }

    boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    int getCurrentTick() {
        return currentTick;
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            currentTick++;
            drainQueue();
            List<Task> due = new ArrayList<>();
            for (Task task : tasks.values()) {
                if (task.sync && task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.<Task>comparingLong(t -> t.nextRun).thenComparingInt(t -> t.id));
            for (Task task : due) {
                if (task.cancelled) {
                    continue;
                }
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task.id);
                }
                task.runSafely();
            }
            drainQueue();
            server.afterWork();
            synchronized (tickLock) {
                completedTick = currentTick;
                tickLock.notifyAll();
            }
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            } else if (sleep < -20 * TICK_NANOS) {
                next = System.nanoTime();
            }
        }
    }

    private void drainQueue() {
        Runnable r;
        while ((r = queue.poll()) != null) {
            r.run();
        }
    }

    /** Runs the work on the main thread (directly when already there) and returns the tick it ran in. */
    int runOnMain(Runnable work) throws Exception {
        if (isMainThread()) {
            work.run();
            return currentTick;
        }
        int[] ranIn = new int[1];
        FutureTask<Void> future = new FutureTask<>(() -> {
            ranIn[0] = currentTick;
            work.run();
            return null;
        });
        queue.add(future);
        future.get();
        return ranIn[0];
    }

    /** Blocks until the given tick has been completed. */
    void awaitTick(int tick) throws InterruptedException {
        synchronized (tickLock) {
            while (running && completedTick < tick) {
                tickLock.wait(100);
            }
        }
    }

    void shutdown() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
        running = false;
        if (!isMainThread()) {
            try {
                mainThread.join(2000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        async.shutdown();
        try {
            if (!async.awaitTermination(2, TimeUnit.SECONDS)) {
                async.shutdownNow();
            }
        } catch (InterruptedException e) {
            async.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    // ---- BukkitScheduler
    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        if (!running) {
            throw new IllegalStateException("The server is stopping");
        }
        delay = Math.max(delay, 0);
        period = period == 0 ? 1 : period < 0 ? -1 : period;
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period);
        tasks.put(task.id, task);
        if (sync) {
            task.nextRun = currentTick + Math.max(delay, 1);
        } else if (period > 0) {
            // Async delays and periods become wall-clock milliseconds (50 per tick) on this pool,
            // so they do not follow the main thread's ticks; a Bukkit server hands async tasks to
            // its pool from the tick loop, so a lagging main thread delays them there too.
            task.future = async.scheduleAtFixedRate(task::runSafely, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        } else {
            task.future = async.schedule(() -> {
                tasks.remove(task.id);
                task.runSafely();
            }, delay * 50, TimeUnit.MILLISECONDS);
        }
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    private final class Task implements BukkitTask {

        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;
        volatile boolean runningNow;
        volatile ScheduledFuture<?> future;

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void runSafely() {
            if (cancelled) {
                return;
            }
            runningNow = true;
            try {
                runnable.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
            } finally {
                runningNow = false;
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            if (future != null) {
                future.cancel(false);
            }
        }
    }
}
