// Stand-in for the NBT item API (not served here): me.DorleTo.UltraEconomy.dependencies.nbt.NBTItem.
// The tags live in the stand-in item meta's tag map (StandInItemMeta.getCustomTags), so they survive clone,
// isSimilar/equals and serialization of the item.
package me.DorleTo.UltraEconomy.dependencies.nbt;

import java.util.Collections;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class NBTItem {

    private final ItemStack item;

    /** Works on a copy of the item. */
    public NBTItem(ItemStack item) {
        this.item = item.clone();
    }

    private Map<String, Object> tags() {
        ItemMeta meta = item.getItemMeta();
        return meta instanceof StandInItemMeta ? ((StandInItemMeta) meta).getCustomTags() : Collections.emptyMap();
    }

    private void set(String key, Object value) {
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof StandInItemMeta)) return;
        ((StandInItemMeta) meta).getCustomTags().put(key, value);
        item.setItemMeta(meta);
    }

    public void setString(String key, String value) {
        set(key, value);
    }

    public void setDouble(String key, Double value) {
        set(key, value);
    }

    public void setInteger(String key, Integer value) {
        set(key, value);
    }

    /** The copy with the tags applied. */
    public ItemStack getItem() {
        return item;
    }

    public boolean hasNBTData() {
        return !tags().isEmpty();
    }

    public boolean hasTag(String key) {
        return tags().containsKey(key);
    }

    public Boolean hasKey(String key) {
        return hasTag(key);
    }

    public String getString(String key) {
        Object value = tags().get(key);
        return value == null ? null : value.toString();
    }

    /** 0 when the tag is missing. */
    public Double getDouble(String key) {
        Object value = tags().get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }

    /** 0 when the tag is missing. */
    public Integer getInteger(String key) {
        Object value = tags().get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
