package me.DorleTo.UltraEconomy.base.item;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The materials the plug-in names, mapped to the server's Material by name. Icons are stored by
 * name() and read back with fromNameString.
 */
public enum XMaterial {
    AIR,
    ANVIL,
    ARROW,
    BOOK,
    BOWL,
    BUCKET,
    CHEST,
    CHEST_MINECART,
    CLOCK,
    COMMAND_BLOCK,
    COMPASS,
    DIAMOND,
    DIAMOND_CHESTPLATE,
    DISPENSER,
    DROPPER,
    EMERALD,
    EMERALD_BLOCK,
    ENDER_CHEST,
    ENDER_EYE,
    ENDER_PEARL,
    EXPERIENCE_BOTTLE,
    GOLD_BLOCK,
    GOLD_INGOT,
    GOLD_NUGGET,
    GRASS_BLOCK,
    GRAY_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE,
    HOPPER,
    HOPPER_MINECART,
    IRON_CHESTPLATE,
    IRON_INGOT,
    ITEM_FRAME,
    MUSIC_DISC_13,
    NAME_TAG,
    NETHER_STAR,
    OAK_BUTTON,
    OAK_DOOR,
    OAK_PRESSURE_PLATE,
    PAPER,
    PLAYER_HEAD,
    REDSTONE_BLOCK,
    RED_CONCRETE,
    RED_STAINED_GLASS,
    RED_STAINED_GLASS_PANE,
    REPEATER,
    SPAWNER,
    STONE_BUTTON,
    STONE_PICKAXE,
    STONE_PRESSURE_PLATE,
    SUNFLOWER,
    TRIPWIRE_HOOK,
    WATER_BUCKET,
    WHITE_STAINED_GLASS_PANE,
    WRITABLE_BOOK,
    YELLOW_STAINED_GLASS,
    YELLOW_STAINED_GLASS_PANE;

    /**
     * The constant of that name (any case), or null if there is none.
     */
    public static XMaterial fromNameString(String name) {
        if (name == null) return null;
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * true for materials that have durability (tools, armour).
     */
    public static boolean isDamageable(Material material) {
        return material != null && material.getMaxDurability() > 0;
    }

    /**
     * The server's material of the same name, if the server has it.
     */
    public Optional<Material> getBukkitMaterial() {
        return Optional.ofNullable(Material.getMaterial(name()));
    }

    /**
     * The name in words, e.g. "Gold Ingot".
     */
    public String getHumanName() {
        StringBuilder sb = new StringBuilder();
        for (String word : name().split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    public ItemStack getAsItemStack() {
        return new ItemStack(getBukkitMaterial().orElse(Material.AIR));
    }
}
