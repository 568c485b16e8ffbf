/*
 * Writes debug lines through a logger named UltraEconomy, prefixed with their category, and drops
 * them while the static debug flag is off.
 */
package me.DorleTo.UltraEconomy.base.debug;

import java.util.logging.Logger;

import me.DorleTo.UltraEconomy.base.TechPlugin;

/**
 * Debug output, written only while TechPlugin.isDebugging is set.
 */
public final class Debugger {

    private static final Logger LOGGER = Logger.getLogger("UltraEconomy");

    private Debugger() {
    }

    public static void debug(String category, String message) {
        if (!TechPlugin.isDebugging) return;
        LOGGER.info("[Debug/" + category + "] " + message);
    }

}
