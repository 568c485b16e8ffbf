// Stand-in for the Bukkit API (not served here): org.bukkit.enchantments.Enchantment (legacy names as up to 1.20.4).
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public abstract class Enchantment {

    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Simple("PROTECTION_ENVIRONMENTAL", "protection", 4);
    public static final Enchantment PROTECTION_FIRE = new Simple("PROTECTION_FIRE", "fire_protection", 4);
    public static final Enchantment PROTECTION_FALL = new Simple("PROTECTION_FALL", "feather_falling", 4);
    public static final Enchantment PROTECTION_EXPLOSIONS = new Simple("PROTECTION_EXPLOSIONS", "blast_protection", 4);
    public static final Enchantment PROTECTION_PROJECTILE = new Simple("PROTECTION_PROJECTILE", "projectile_protection", 4);
    public static final Enchantment OXYGEN = new Simple("OXYGEN", "respiration", 3);
    public static final Enchantment WATER_WORKER = new Simple("WATER_WORKER", "aqua_affinity", 1);
    public static final Enchantment THORNS = new Simple("THORNS", "thorns", 3);
    public static final Enchantment DEPTH_STRIDER = new Simple("DEPTH_STRIDER", "depth_strider", 3);
    public static final Enchantment FROST_WALKER = new Simple("FROST_WALKER", "frost_walker", 2);
    public static final Enchantment BINDING_CURSE = new Simple("BINDING_CURSE", "binding_curse", 1);
    public static final Enchantment DAMAGE_ALL = new Simple("DAMAGE_ALL", "sharpness", 5);
    public static final Enchantment DAMAGE_UNDEAD = new Simple("DAMAGE_UNDEAD", "smite", 5);
    public static final Enchantment DAMAGE_ARTHROPODS = new Simple("DAMAGE_ARTHROPODS", "bane_of_arthropods", 5);
    public static final Enchantment KNOCKBACK = new Simple("KNOCKBACK", "knockback", 2);
    public static final Enchantment FIRE_ASPECT = new Simple("FIRE_ASPECT", "fire_aspect", 2);
    public static final Enchantment LOOT_BONUS_MOBS = new Simple("LOOT_BONUS_MOBS", "looting", 3);
    public static final Enchantment SWEEPING_EDGE = new Simple("SWEEPING_EDGE", "sweeping", 3);
    public static final Enchantment DIG_SPEED = new Simple("DIG_SPEED", "efficiency", 5);
    public static final Enchantment SILK_TOUCH = new Simple("SILK_TOUCH", "silk_touch", 1);
    public static final Enchantment DURABILITY = new Simple("DURABILITY", "unbreaking", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = new Simple("LOOT_BONUS_BLOCKS", "fortune", 3);
    public static final Enchantment ARROW_DAMAGE = new Simple("ARROW_DAMAGE", "power", 5);
    public static final Enchantment ARROW_KNOCKBACK = new Simple("ARROW_KNOCKBACK", "punch", 2);
    public static final Enchantment ARROW_FIRE = new Simple("ARROW_FIRE", "flame", 1);
    public static final Enchantment ARROW_INFINITE = new Simple("ARROW_INFINITE", "infinity", 1);
    public static final Enchantment LUCK = new Simple("LUCK", "luck_of_the_sea", 3);
    public static final Enchantment LURE = new Simple("LURE", "lure", 3);
    public static final Enchantment LOYALTY = new Simple("LOYALTY", "loyalty", 3);
    public static final Enchantment IMPALING = new Simple("IMPALING", "impaling", 5);
    public static final Enchantment RIPTIDE = new Simple("RIPTIDE", "riptide", 3);
    public static final Enchantment CHANNELING = new Simple("CHANNELING", "channeling", 1);
    public static final Enchantment MULTISHOT = new Simple("MULTISHOT", "multishot", 1);
    public static final Enchantment QUICK_CHARGE = new Simple("QUICK_CHARGE", "quick_charge", 3);
    public static final Enchantment PIERCING = new Simple("PIERCING", "piercing", 4);
    public static final Enchantment MENDING = new Simple("MENDING", "mending", 1);
    public static final Enchantment VANISHING_CURSE = new Simple("VANISHING_CURSE", "vanishing_curse", 1);
    public static final Enchantment SOUL_SPEED = new Simple("SOUL_SPEED", "soul_speed", 3);
    public static final Enchantment SWIFT_SNEAK = new Simple("SWIFT_SNEAK", "swift_sneak", 3);

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Deprecated
    public abstract String getName();

    public abstract int getMaxLevel();

    /**
     * Returns 1 for every enchantment here, whereas in Bukkit this method is abstract and each
     * implementation supplies its own value.
     */
    public int getStartLevel() {
        return 1;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + getName() + "]";
    }

    @Deprecated
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    public static Enchantment[] values() {
        return new ArrayList<>(BY_NAME.values()).toArray(new Enchantment[0]);
    }

    private static final class Simple extends Enchantment {

        private final String name;
        private final int maxLevel;

        /**
         * Each constant registers itself by name and key as it is built, so lookups work without a
         * running server. In Bukkit, entries are added through registerEnchantment, which rejects
         * a duplicate; here a duplicate name or key silently replaces the earlier entry.
         */
        Simple(String name, String key, int maxLevel) {
            super(NamespacedKey.minecraft(key));
            this.name = name;
            this.maxLevel = maxLevel;
            BY_NAME.put(name, this);
            BY_KEY.put(getKey(), this);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getMaxLevel() {
            return maxLevel;
        }
    }
}
