// Stand-in for Towny's TownyAPI (not served here): look-ups of towns, nations and residents by
// name in a small in-memory registry that a test or the console can fill.
package com.palmergames.bukkit.towny;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.palmergames.bukkit.towny.object.Nation;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

public class TownyAPI {

    private static final TownyAPI INSTANCE = new TownyAPI();

    // Keyed by lower-case name, as Towny names are case-insensitive.
    private final Map<String, Town> towns = new ConcurrentHashMap<>();
    private final Map<String, Nation> nations = new ConcurrentHashMap<>();
    private final Map<String, Resident> residents = new ConcurrentHashMap<>();

    public static TownyAPI getInstance() {
        return INSTANCE;
    }

    public Town getTown(String name) {
        return towns.get(name.toLowerCase());
    }

    public Nation getNation(String name) {
        return nations.get(name.toLowerCase());
    }

    public Resident getResident(String name) {
        return residents.get(name.toLowerCase());
    }

    // Registry filling (stand-in only).

    public void addTown(Town town) {
        towns.put(town.getName().toLowerCase(), town);
    }

    public void clear() {
        towns.clear();
        nations.clear();
        residents.clear();
    }
}
