// Stand-in server (not the Bukkit API): the item meta of every item (ItemMeta + Damageable); player heads get
// StandInSkullMeta. getCustomTags() holds the item's NBT tags for the NBT item stand-in; they take part in equals,
// clone and serialization like any other meta data.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements Damageable, ConfigurationSerializable {

    private String displayName;
    private String localizedName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private Map<String, Object> tags = new LinkedHashMap<>();

    public StandInItemMeta() {
    }

    /** A fresh meta for the material (null for air), as the item factory gives it. */
    public static ItemMeta forMaterial(Material material) {
        // A null material gives null here; a server's item factory throws IllegalArgumentException
        // for it and gives null only for air.
        if (material == null || material.isAir()) {
            return null;
        }
        // Only heads get a special meta here; a server also gives books, banners, potions, leather
        // armour and other materials their own meta types.
        return isHead(material) ? new StandInSkullMeta() : new StandInItemMeta();
    }

    /** A copy of the meta fitted to the material (skull data only on heads; null for air). */
    public static ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        boolean head = isHead(material);
        if (head == (meta instanceof StandInSkullMeta)) {
            return meta.clone();
        }
        StandInItemMeta target = head ? new StandInSkullMeta() : new StandInItemMeta();
        target.copyFrom((StandInItemMeta) meta);
        return target;
    }

    private static boolean isHead(Material material) {
        return material == Material.PLAYER_HEAD || material == Material.PLAYER_WALL_HEAD;
    }

    void copyFrom(StandInItemMeta o) {
        displayName = o.displayName;
        localizedName = o.localizedName;
        lore = o.lore == null ? null : new ArrayList<>(o.lore);
        customModelData = o.customModelData;
        enchants = new LinkedHashMap<>(o.enchants);
        flags = o.flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(o.flags);
        unbreakable = o.unbreakable;
        damage = o.damage;
        tags = new LinkedHashMap<>(o.tags);
    }

    /** The item's NBT tags (live map). */
    public Map<String, Object> getCustomTags() {
        return tags;
    }

    public boolean isEmpty() {
        return displayName == null && localizedName == null && lore == null && customModelData == null && enchants.isEmpty()
                && flags.isEmpty() && !unbreakable && damage == 0 && tags.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLocalizedName() {
        return localizedName != null && !localizedName.isEmpty();
    }

    @Override
    public String getLocalizedName() {
        return localizedName == null ? "" : localizedName;
    }

    @Override
    public void setLocalizedName(String name) {
        this.localizedName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        Integer level = enchants.get(ench);
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        if (ignoreRestrictions || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        flags.removeAll(List.of(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta clone = (StandInItemMeta) super.clone();
            clone.copyFrom(this);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Metas of different classes never match here; a server counts a plain meta equal to a
        // head meta whose skull data is empty.
        if (!(obj instanceof StandInItemMeta) || obj.getClass() != getClass()) {
            return false;
        }
        StandInItemMeta o = (StandInItemMeta) obj;
        return Objects.equals(displayName, o.displayName) && Objects.equals(localizedName, o.localizedName)
                && Objects.equals(lore, o.lore) && Objects.equals(customModelData, o.customModelData)
                && enchants.equals(o.enchants) && flags.equals(o.flags) && unbreakable == o.unbreakable
                && damage == o.damage && tags.equals(o.tags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, localizedName, lore, customModelData, enchants, flags, unbreakable, damage, tags);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", "UNSPECIFIC");
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (localizedName != null) {
            map.put("loc-name", localizedName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            Map<String, Integer> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getName(), v));
            map.put("enchants", e);
        }
        if (!flags.isEmpty()) {
            List<String> f = new ArrayList<>();
            flags.forEach(flag -> f.add(flag.name()));
            map.put("ItemFlags", f);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        if (damage != 0) {
            map.put("Damage", damage);
        }
        if (!tags.isEmpty()) {
            map.put("tags", new LinkedHashMap<>(tags));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static StandInItemMeta deserialize(Map<String, Object> map) {
        StandInItemMeta meta = map.containsKey("skull-owner") || "SKULL".equals(map.get("meta-type")) ? new StandInSkullMeta() : new StandInItemMeta();
        meta.displayName = (String) map.get("display-name");
        meta.localizedName = (String) map.get("loc-name");
        meta.lore = map.get("lore") == null ? null : new ArrayList<>((List<String>) map.get("lore"));
        meta.customModelData = (Integer) map.get("custom-model-data");
        if (map.get("enchants") != null) {
            ((Map<String, Integer>) map.get("enchants")).forEach((k, v) -> {
                Enchantment e = Enchantment.getByName(k);
                if (e != null) {
                    meta.enchants.put(e, v);
                }
            });
        }
        if (map.get("ItemFlags") != null) {
            for (String f : (List<String>) map.get("ItemFlags")) {
                // An unknown flag name throws IllegalArgumentException here; Bukkit's deserializer
                // skips such names.
                meta.flags.add(ItemFlag.valueOf(f));
            }
        }
        meta.unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        meta.damage = map.get("Damage") == null ? 0 : (Integer) map.get("Damage");
        if (map.get("tags") != null) {
            meta.tags.putAll((Map<String, Object>) map.get("tags"));
        }
        if (meta instanceof StandInSkullMeta && map.get("skull-owner") != null) {
            ((StandInSkullMeta) meta).readOwner((Map<String, Object>) map.get("skull-owner"));
        }
        return meta;
    }

    @Override
    public String toString() {
        Map<String, Object> map = serialize();
        map.remove("meta-type");
        // Here the meta-type entry is dropped and keys come in hash order; a server's text keeps
        // meta-type and the serialized order.
        return "UNSPECIFIC_META:" + new HashMap<>(map).toString().replace("HashMap", "");
    }
}
