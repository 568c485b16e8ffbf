/*
 * Immutable record of one imported player account: the player's UUID, last known name and balance,
 * as produced by importer implementations such as the Essentials reader.
 */
package me.DorleTo.UltraEconomy.importer;

import java.util.UUID;

public class ImportEntry {

    private final UUID uuid;
    private final String playerName;
    private final double money;

    public ImportEntry(UUID uuid, String playerName, double money) {
        this.uuid = uuid;
        this.playerName = playerName;
        this.money = money;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public double getMoney() {
        return money;
    }
}
