// Stand-in for Towny's Town object (not served here): a name and its UUID.
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

public class Town {

    private final String name;
    private final UUID uuid;

    public Town(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getUUID() {
        return uuid;
    }
}
