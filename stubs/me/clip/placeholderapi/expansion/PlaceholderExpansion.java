// Stand-in for PlaceholderAPI's PlaceholderExpansion (not served here): an expansion answering
// %identifier_params% placeholders once registered.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    // Registered expansions by lower-case identifier.
    private static final Map<String, PlaceholderExpansion> REGISTERED = new ConcurrentHashMap<>();

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Registers this expansion, replacing one registered earlier under the same identifier. */
    public boolean register() {
        REGISTERED.put(getIdentifier().toLowerCase(), this);
        return true;
    }

    /** The registered expansion with this identifier, or null. */
    public static PlaceholderExpansion getRegistered(String identifier) {
        return REGISTERED.get(identifier.toLowerCase());
    }
}
