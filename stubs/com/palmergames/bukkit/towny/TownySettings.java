// Stand-in for Towny's TownySettings (not served here): the prefixes of town, nation and NPC
// economy account names (Towny's defaults).
package com.palmergames.bukkit.towny;

public class TownySettings {

    public static String getTownAccountPrefix() {
        return "town-";
    }

    public static String getNationAccountPrefix() {
        return "nation-";
    }

    public static String getNPCPrefix() {
        return "NPC";
    }
}
