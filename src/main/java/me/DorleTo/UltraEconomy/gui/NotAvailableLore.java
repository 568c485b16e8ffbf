package me.DorleTo.UltraEconomy.gui;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.legacy.Tools;

public class NotAvailableLore {

    /**
     * Sets the Lore of the Button to indicate this feature isn't completed yet
     * @param button Button that is manipulated
     * @param timeStamp timestamp of when the feature will be added; if it has passed, the lore asks to update the plugin
     */
    public static void set(Button button, long timeStamp) {
        // The timestamp is in epoch milliseconds. It is printed with the server's default locale
        // and time zone.
        String at = DateFormat.getDateTimeInstance().format(new Date(timeStamp));

        // Once the timestamp has passed, the existing lore is kept and only one line is added.
        // Before then, lore() replaces all of it.
        if(System.currentTimeMillis() > timeStamp) {
            button.item().appendLore("§7Update the plugin to §aenable §7this feature");
            return;
        }

        button.item().lore(
                "§7Feature currently §cunavailable",
                "",
                "§7This feature will be added on",
                "§e" + at,
                "",
                "§7or in",
                "§e" + Tools.getTimeString(timeStamp - System.currentTimeMillis(), TimeUnit.MILLISECONDS,  2)
        );
    }
}
