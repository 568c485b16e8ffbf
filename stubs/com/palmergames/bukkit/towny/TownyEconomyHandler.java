// Stand-in for Towny's TownyEconomyHandler (not served here): the name of the server's economy account.
package com.palmergames.bukkit.towny;

public class TownyEconomyHandler {

    public static String getServerAccount() {
        return "towny-server";
    }
}
