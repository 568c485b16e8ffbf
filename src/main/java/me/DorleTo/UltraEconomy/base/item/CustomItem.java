package me.DorleTo.UltraEconomy.base.item;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import me.DorleTo.UltraEconomy.base.legacy.SkinTexture;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Fluent builder around an ItemStack. Calls that need item meta do nothing on items without
 * meta (air).
 */
public class CustomItem {

    private final ItemStack stack;

    public CustomItem(XMaterial material) {
        Material type = material == null ? Material.AIR : material.getBukkitMaterial().orElse(Material.AIR);
        this.stack = new ItemStack(type);
    }

    /**
     * Wraps an existing stack; with clone the builder works on a copy of it.
     */
    public CustomItem(ItemStack stack, boolean clone) {
        this.stack = stack == null ? new ItemStack(Material.AIR) : clone ? stack.clone() : stack;
    }

    private CustomItem meta(Consumer<ItemMeta> change) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return this;
        change.accept(meta);
        stack.setItemMeta(meta);
        return this;
    }

    private List<String> currentLore(ItemMeta meta) {
        return meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
    }

    public CustomItem name(String name) {
        return meta(meta -> meta.setDisplayName(name));
    }

    /**
     * A blank name (used on placeholder panes).
     */
    public CustomItem name() {
        return name("§r");
    }

    /**
     * Replaces the whole lore.
     */
    public CustomItem lore(String... lore) {
        return lore(Arrays.asList(lore));
    }

    public CustomItem lore(List<String> lore) {
        return meta(meta -> meta.setLore(new ArrayList<>(lore)));
    }

    public CustomItem appendLore(String... lore) {
        return appendLore(Arrays.asList(lore));
    }

    public CustomItem appendLore(List<String> lore) {
        return meta(meta -> {
            List<String> lines = currentLore(meta);
            lines.addAll(lore);
            meta.setLore(lines);
        });
    }

    /**
     * Puts lines above the existing lore.
     */
    public CustomItem appendLoreBeginning(String... lore) {
        return meta(meta -> {
            List<String> lines = new ArrayList<>(Arrays.asList(lore));
            lines.addAll(currentLore(meta));
            meta.setLore(lines);
        });
    }

    /**
     * Sets the damage (durability used); 0 leaves the item as it is.
     */
    public CustomItem setDamage(int damage) {
        if (damage == 0) return this;
        return meta(meta -> {
            if (meta instanceof Damageable) ((Damageable) meta).setDamage(damage);
        });
    }

    /**
     * Sets the custom model data; 0 leaves the item as it is.
     */
    public CustomItem addModelId(int modelId) {
        if (modelId == 0) return this;
        return meta(meta -> meta.setCustomModelData(modelId));
    }

    /**
     * Gives a player head the skin; null or other items are left as they are.
     */
    public CustomItem setSkullTexture(SkinTexture texture) {
        if (texture == null || texture.getUrl() == null) return this;
        return meta(meta -> {
            if (!(meta instanceof SkullMeta)) return;
            try {
                URL url = new URL(texture.getUrl());
                PlayerProfile profile = Bukkit.createPlayerProfile(UUID.nameUUIDFromBytes(texture.getUrl().getBytes(StandardCharsets.UTF_8)), "skull");
                PlayerTextures textures = profile.getTextures();
                textures.setSkin(url);
                profile.setTextures(textures);
                ((SkullMeta) meta).setOwnerProfile(profile);
            } catch (MalformedURLException ignored) {
                // An unusable texture leaves the default head.
            }
        });
    }

    public CustomItem addEnchantment(Enchantment enchantment, int level) {
        return meta(meta -> meta.addEnchant(enchantment, level, true));
    }

    /**
     * false hides attributes, enchantments and the other tooltip parts item flags cover.
     */
    public CustomItem showAllAttributes(boolean show) {
        return meta(meta -> {
            if (show) meta.removeItemFlags(ItemFlag.values());
            else meta.addItemFlags(ItemFlag.values());
        });
    }

    public ItemStack get() {
        return stack;
    }
}
