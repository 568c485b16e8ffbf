// Stand-in for the Bukkit API (not served here): org.bukkit.inventory.meta.Damageable.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

    int getDamage();

    void setDamage(int damage);

    @Override
    Damageable clone();
}
