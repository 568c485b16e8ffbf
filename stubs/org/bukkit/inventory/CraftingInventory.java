// Stand-in for the Bukkit API (not served here): org.bukkit.inventory.CraftingInventory (slot 0 result, then the matrix).
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    void setResult(ItemStack newResult);

    void setMatrix(ItemStack[] contents);
}
