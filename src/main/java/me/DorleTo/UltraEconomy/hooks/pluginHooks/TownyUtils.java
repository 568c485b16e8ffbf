/*
 * Resolves a Towny economy account name to a UUID. The Towny server account maps to a fixed UUID.
 * A name starting with the town or nation account prefix maps to that town's or nation's UUID,
 * looked up after stripping the prefix. A name starting with the NPC prefix maps to the resident
 * of that name. Prefixes are tested in that order, and null is returned for an unknown town,
 * nation or resident and for any other name.
 */
package me.DorleTo.UltraEconomy.hooks.pluginHooks;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.TownyEconomyHandler;
import com.palmergames.bukkit.towny.TownySettings;
import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import java.util.UUID;

public class TownyUtils {

    public static UUID getAccountUUID(String name) {
        if (name.equals(TownyEconomyHandler.getServerAccount())) {
            return UUID.fromString("a73f39b0-1b7c-4930-b4a3-ce101812d926");
        } else if (name.startsWith(TownySettings.getTownAccountPrefix())) {
            Town town = TownyAPI.getInstance().getTown(name.substring(TownySettings.getTownAccountPrefix().length()));
            return town != null ? town.getUUID() : null;
        } else if (name.startsWith(TownySettings.getNationAccountPrefix())) {
            Nation nation = TownyAPI.getInstance().getNation(name.substring(TownySettings.getNationAccountPrefix().length()));
            return nation != null ? nation.getUUID() : null;
        } else if (name.startsWith(TownySettings.getNPCPrefix())) {
            // Unlike the town and nation branches, this lookup uses the whole name, prefix
            // included.
            Resident resident = TownyAPI.getInstance().getResident(name);
            return resident != null ? resident.getUUID() : null;
        } else {
            return null;
        }
    }

}
