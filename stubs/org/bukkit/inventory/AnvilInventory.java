// Stand-in for the Bukkit API (not served here): org.bukkit.inventory.AnvilInventory.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {

    String getRenameText();
}
