// Stand-in for the Bukkit API (not served here): org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
