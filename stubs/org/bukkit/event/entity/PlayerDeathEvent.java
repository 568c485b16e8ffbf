// Stand-in for the Bukkit API (not served here): org.bukkit.event.entity.PlayerDeathEvent.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * getKeepLevel and getKeepInventory always give false here; Bukkit also starts them false but has
 * setters to change them.
 */
public class PlayerDeathEvent extends EntityDeathEvent {

    private int newExp;
    private String deathMessage;
    private int newLevel;
    private int newTotalExp;
    private boolean keepLevel;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, int newExp, int newTotalExp, int newLevel, String deathMessage) {
        super(player, drops, droppedExp);
        this.newExp = newExp;
        this.newTotalExp = newTotalExp;
        this.newLevel = newLevel;
        this.deathMessage = deathMessage;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public String getDeathMessage() {
        return deathMessage;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public int getNewTotalExp() {
        return newTotalExp;
    }

    public boolean getKeepLevel() {
        return keepLevel;
    }

    public boolean getKeepInventory() {
        return keepInventory;
    }
}
