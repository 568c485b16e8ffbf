// Stand-in server (not the Bukkit API): an item lying in a stand-in world.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {

    private ItemStack stack;

    public StandInItem(StandInServer server, Location location, ItemStack stack) {
        super(server, EntityType.DROPPED_ITEM, null, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }
}
