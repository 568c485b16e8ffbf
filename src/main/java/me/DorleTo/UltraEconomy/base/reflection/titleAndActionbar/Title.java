package me.DorleTo.UltraEconomy.base.reflection.titleAndActionbar;

import org.bukkit.entity.Player;

/**
 * Sends titles through the server's API. Times are in ticks.
 */
public final class Title {

    private Title() {
    }

    public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

}
