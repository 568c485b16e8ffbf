// Stand-in for the Bukkit API (not served here): org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
