// Stand-in for the Bukkit API (not served here): org.bukkit.entity.Item (an item lying on the ground).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
