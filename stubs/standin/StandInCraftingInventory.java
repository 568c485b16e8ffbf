// Stand-in server (not the Bukkit API): the 2x2 crafting grid of a player's own view (slot 0 result, 1-4 matrix).
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInCraftingInventory extends StandInInventory implements CraftingInventory {

    public StandInCraftingInventory(InventoryHolder holder) {
        super(holder, InventoryType.CRAFTING, 5, InventoryType.CRAFTING.getDefaultTitle());
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(0, newResult);
    }

    @Override
    public void setMatrix(ItemStack[] contents) {
        for (int i = 0; i < 4; i++) {
            setItem(i + 1, i < contents.length ? contents[i] : null);
        }
    }
}
