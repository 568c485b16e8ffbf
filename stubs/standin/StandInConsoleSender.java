// Stand-in server (not the Bukkit API): the console as a command sender (all permissions; messages as "[console] ...").
package standin;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class StandInConsoleSender implements ConsoleCommandSender {

    private final StandInServer server;

    StandInConsoleSender(StandInServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            for (String line : message.split("\n", -1)) {
                server.print("[console] " + line);
            }
        }
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public CommandSender.Spigot spigot() {
        return new CommandSender.Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StandInConsoleSender.this.sendMessage(BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public boolean hasPermission(String name) {
        // Every name passes here; on a server, operators still lack permissions whose default is
        // false.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }
}
