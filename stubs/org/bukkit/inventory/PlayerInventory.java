// Stand-in for the Bukkit API (not served here): org.bukkit.inventory.PlayerInventory (0-35 storage, 36-39 armour, 40 off hand).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {

    int getHeldItemSlot();

    @Override
    HumanEntity getHolder();
}
