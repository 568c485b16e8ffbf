// Stand-in server (not the Bukkit API): an inventory (chest or any other type). As on a server, setItem/addItem store
// copies and getItem/getContents hand out the stored stacks themselves, so changing one changes the inventory; a stack
// of air or of amount 0 counts as an empty slot.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryType type;
    private final ItemStack[] items;
    private final InventoryHolder holder;
    private String title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The slots addItem, firstEmpty and getStorageContents work on. */
    protected int storageSize() {
        return items.length;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        // Fixed at 64 here; on a server it is the inventory's own limit, which setMaxStackSize can
        // change.
        return 64;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && empty(item)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item.clone();
    }

    @Override
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            // No null check here: a null stack fails on getAmount, or goes into the leftover map
            // when no slot is free; a server rejects it with IllegalArgumentException.
            ItemStack item = stacks[i];
            while (true) {
                int firstPartial = firstPartial(item);
                if (firstPartial == -1) {
                    int firstFree = firstEmpty();
                    if (firstFree == -1) {
                        leftover.put(i, item);
                        break;
                    }
                    if (item.getAmount() > getMaxStackSize()) {
                        ItemStack stack = item.clone();
                        stack.setAmount(getMaxStackSize());
                        setItem(firstFree, stack);
                        item.setAmount(item.getAmount() - getMaxStackSize());
                    } else {
                        setItem(firstFree, item);
                        break;
                    }
                } else {
                    ItemStack partialItem = getItem(firstPartial);
                    int amount = item.getAmount();
                    int partialAmount = partialItem.getAmount();
                    int maxAmount = partialItem.getMaxStackSize();
                    if (amount + partialAmount <= maxAmount) {
                        partialItem.setAmount(amount + partialAmount);
                        break;
                    }
                    partialItem.setAmount(maxAmount);
                    item.setAmount(amount + partialAmount - maxAmount);
                }
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack c = getItem(i);
            if (c != null && c.getAmount() < c.getMaxStackSize() && c.isSimilar(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized ItemStack[] getContents() {
        ItemStack[] result = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = getItem(i);
        }
        return result;
    }

    @Override
    public synchronized void setContents(ItemStack[] stacks) {
        if (stacks.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + stacks.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < stacks.length ? stacks[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), storageSize());
    }

    @Override
    public synchronized int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    synchronized void addViewer(HumanEntity viewer) {
        if (!viewers.contains(viewer)) {
            viewers.add(viewer);
        }
    }

    synchronized void removeViewer(HumanEntity viewer) {
        viewers.remove(viewer);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        // Here set changes only a copied array, not the slots; a server's inventory iterator
        // writes back through setItem.
        return Arrays.asList(getContents()).listIterator();
    }
}
