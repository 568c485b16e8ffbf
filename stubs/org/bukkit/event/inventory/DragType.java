// Stand-in for the Bukkit API (not served here): org.bukkit.event.inventory.DragType.
package org.bukkit.event.inventory;

public enum DragType {
    SINGLE, EVEN
}
