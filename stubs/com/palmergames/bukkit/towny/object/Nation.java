// Stand-in for Towny's Nation object (not served here): a name and its UUID.
package com.palmergames.bukkit.towny.object;

import java.util.UUID;

public class Nation {

    private final String name;
    private final UUID uuid;

    public Nation(String name, UUID uuid) {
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
