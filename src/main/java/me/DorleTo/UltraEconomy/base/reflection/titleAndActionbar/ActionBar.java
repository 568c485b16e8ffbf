package me.DorleTo.UltraEconomy.base.reflection.titleAndActionbar;

import me.DorleTo.UltraEconomy.base.SpigotTechPlugin;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * Sends action bar messages through the server's chat API.
 */
public class ActionBar {

    public ActionBar(SpigotTechPlugin plugin) {
        // The server's API needs no plug-in reference.
    }

    public void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

}
