// Stand-in for the Bukkit API (not served here): org.bukkit.command.CommandSender.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;
import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender extends Permissible {

    void sendMessage(String message);

    Server getServer();

    String getName();

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
