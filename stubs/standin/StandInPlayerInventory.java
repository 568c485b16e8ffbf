// Stand-in server (not the Bukkit API): a player's inventory: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings,
// 38 chestplate, 39 helmet, 40 off hand.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {

    private final HumanEntity owner;
    private int heldItemSlot;

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, "Player");
        this.owner = owner;
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public HumanEntity getHolder() {
        return owner;
    }
}
