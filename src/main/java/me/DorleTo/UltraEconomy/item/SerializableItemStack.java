/*
 * Converts an ItemStack to and from a Gson JsonObject. The ItemStack constructor writes amount,
 * durability and material name. When meta exists, it also writes selected meta fields and the item
 * flags. The JsonObject constructor rebuilds an ItemStack from that same layout. Each instance
 * holds both forms, and the getters return them as stored.
 */
package me.DorleTo.UltraEconomy.item;

import java.util.ArrayList;
import java.util.List;

import me.DorleTo.UltraEconomy.base.item.XEnchantment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SerializableItemStack {

    private final JsonObject json;
    private final ItemStack item;

    public SerializableItemStack(ItemStack item) {
        this.item = item;

        json = new JsonObject();
        json.addProperty("amount", this.item.getAmount());
        json.addProperty("durability", this.item.getDurability());
        json.addProperty("type", this.item.getType().name());

        if (this.item.hasItemMeta()) {
            JsonObject meta = new JsonObject();

            ItemMeta itemMeta = this.item.getItemMeta();

            if (itemMeta.hasDisplayName()) {
                meta.addProperty("displayName", itemMeta.getDisplayName());
            }

            if (itemMeta.hasLore()) {
                JsonArray arr = new JsonArray();
                itemMeta.getLore().forEach(arr::add);
                meta.add("lore", arr);
            }

            if (itemMeta.hasLocalizedName()) {
                meta.addProperty("localizedName", itemMeta.getLocalizedName());
            }

            // unbreakable is written whenever meta exists, so JSON made here always passes the
            // reader's has check for it.
            meta.addProperty("unbreakable", itemMeta.isUnbreakable());

            if (itemMeta.hasEnchants()) {
                JsonObject enchants = new JsonObject();
                // Keys are Enchantment.getName values; the reader maps them back through
                // XEnchantment.
                itemMeta.getEnchants().forEach((e, l) -> enchants.addProperty(e.getName(), l));
                meta.add("enchants", enchants);
            }

            // Flags go on the top-level object beside meta, not inside it, and an empty object is
            // written when no flags are set.
            JsonObject flags = new JsonObject();
            itemMeta.getItemFlags().forEach((itemFlag) -> flags.addProperty(itemFlag.name(), true));
            json.add("flags", flags);

            json.add("meta", meta);
        }
    }

    public SerializableItemStack(JsonObject json) {
        this.json = json;

        int amount = json.get("amount").getAsInt();
        short durability = json.get("durability").getAsShort();
        // The type must be a Material enum name, as written by the other constructor.
        Material type = Material.getMaterial(json.get("type").getAsString());

        this.item = new ItemStack(type, amount, durability);

        // Meta fields, including the top-level flags, are restored only when a meta object is
        // present.
        if (this.json.has("meta")) {
            JsonObject meta = this.json.get("meta").getAsJsonObject();
            ItemMeta itemMeta = item.getItemMeta();

            if (meta.has("displayName")) {
                itemMeta.setDisplayName(meta.get("displayName").getAsString());
            }

            if (meta.has("lore")) {
                JsonArray lore = meta.get("lore").getAsJsonArray();
                List<String> loreList = new ArrayList<>();
                lore.forEach((v) -> loreList.add(v.getAsString()));
                itemMeta.setLore(loreList);
            }

            if (meta.has("localizedName")) {
                itemMeta.setLocalizedName(meta.get("localizedName").getAsString());
            }

            if (meta.has("unbreakable")) {
                itemMeta.setUnbreakable(meta.get("unbreakable").getAsBoolean());
            }

            if (meta.has("enchants")) {
                meta.get("enchants").getAsJsonObject().entrySet()
                        .forEach((e) -> {
                            String enchantName = e.getKey();
                            int level = e.getValue().getAsInt();

                            Enchantment enchantment = XEnchantment.matchXEnchantment(enchantName).get().getEnchant();
                            // Passing true lets levels above the enchantment's normal maximum be
                            // restored unchanged.
                            itemMeta.addEnchant(enchantment, level, true);
                        });
            }

            if (this.json.has("flags")) {
                this.json.get("flags").getAsJsonObject().entrySet().forEach((flagObject) -> {
                    // Only the flag key matters; ItemFlag.valueOf throws IllegalArgumentException
                    // for a name that is not an ItemFlag constant.
                    ItemFlag flag = ItemFlag.valueOf(flagObject.getKey());
                    itemMeta.addItemFlags(flag);
                });
            }

            // getItemMeta returns a copy, so the edits take effect only once the meta is set back
            // on the item.
            item.setItemMeta(itemMeta);
        }
    }

    public ItemStack getItemStack() {
        return item;
    }

    public JsonObject getJson() {
        return json;
    }
}
