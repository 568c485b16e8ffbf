package me.DorleTo.UltraEconomy.base.item;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.enchantments.Enchantment;

/**
 * Enchantments by their vanilla name, with the older Bukkit name of each (e.g. LUCK for Luck of
 * the Sea).
 */
public enum XEnchantment {
    PROTECTION("PROTECTION_ENVIRONMENTAL"),
    FIRE_PROTECTION("PROTECTION_FIRE"),
    FEATHER_FALLING("PROTECTION_FALL"),
    BLAST_PROTECTION("PROTECTION_EXPLOSIONS"),
    PROJECTILE_PROTECTION("PROTECTION_PROJECTILE"),
    RESPIRATION("OXYGEN"),
    AQUA_AFFINITY("WATER_WORKER"),
    THORNS("THORNS"),
    DEPTH_STRIDER("DEPTH_STRIDER"),
    FROST_WALKER("FROST_WALKER"),
    BINDING_CURSE("BINDING_CURSE"),
    SHARPNESS("DAMAGE_ALL"),
    SMITE("DAMAGE_UNDEAD"),
    BANE_OF_ARTHROPODS("DAMAGE_ARTHROPODS"),
    KNOCKBACK("KNOCKBACK"),
    FIRE_ASPECT("FIRE_ASPECT"),
    LOOTING("LOOT_BONUS_MOBS"),
    SWEEPING_EDGE("SWEEPING_EDGE"),
    EFFICIENCY("DIG_SPEED"),
    SILK_TOUCH("SILK_TOUCH"),
    UNBREAKING("DURABILITY"),
    FORTUNE("LOOT_BONUS_BLOCKS"),
    POWER("ARROW_DAMAGE"),
    PUNCH("ARROW_KNOCKBACK"),
    FLAME("ARROW_FIRE"),
    INFINITY("ARROW_INFINITE"),
    LUCK_OF_THE_SEA("LUCK"),
    LURE("LURE"),
    LOYALTY("LOYALTY"),
    IMPALING("IMPALING"),
    RIPTIDE("RIPTIDE"),
    CHANNELING("CHANNELING"),
    MULTISHOT("MULTISHOT"),
    QUICK_CHARGE("QUICK_CHARGE"),
    PIERCING("PIERCING"),
    MENDING("MENDING"),
    VANISHING_CURSE("VANISHING_CURSE"),
    SOUL_SPEED("SOUL_SPEED"),
    SWIFT_SNEAK("SWIFT_SNEAK");

    private final String legacyName;

    XEnchantment(String legacyName) {
        this.legacyName = legacyName;
    }

    /**
     * The server's enchantment, looked up by the Bukkit name and then by the vanilla one.
     */
    public Enchantment getEnchant() {
        Enchantment enchantment = Enchantment.getByName(legacyName);
        return enchantment != null ? enchantment : Enchantment.getByName(name());
    }

    /**
     * Matches a vanilla or Bukkit name in any case ("Luck of the sea", "LUCK", "luck_of_the_sea").
     */
    public static Optional<XEnchantment> matchXEnchantment(String name) {
        if (name == null) return Optional.empty();
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        for (XEnchantment enchantment : values()) {
            if (enchantment.name().equals(key) || enchantment.legacyName.equals(key)) return Optional.of(enchantment);
        }
        return Optional.empty();
    }
}
