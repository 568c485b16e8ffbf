// Stand-in for PlaceholderAPI's static entry point (not served here): resolves %identifier_params%
// through the registered expansions.
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");

    /**
     * Replaces each %identifier_params% whose identifier has a registered expansion by that
     * expansion's answer. Unknown identifiers and null answers leave the placeholder as it is, and
     * so does everything while the PlaceholderAPI plug-in is not enabled.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) return text;
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = PlaceholderExpansion.getRegistered(m.group(1));
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
