// Stand-in server (not the Bukkit API): a plain plug-in that only has a name (console line "plugin <name>").
package standin;

import org.bukkit.plugin.java.JavaPlugin;

public class SimplePlugin extends JavaPlugin {
}
