// Stand-in for the Bukkit API (not served here): org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

public interface LivingEntity extends Entity {

    Player getKiller();

    void setHealth(double health);
}
