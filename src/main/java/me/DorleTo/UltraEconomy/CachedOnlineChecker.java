/*
 * Snapshots the UUIDs of currently online players once, so later checks are set lookups that
 * ignore joins and quits after the scan.
 */
package me.DorleTo.UltraEconomy;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CachedOnlineChecker {

    private Set<UUID> cache;

    public static CachedOnlineChecker scan() {
        return new CachedOnlineChecker(Bukkit.getOnlinePlayers().stream().map(OfflinePlayer::getUniqueId).collect(Collectors.toSet()));
    }

    private CachedOnlineChecker(Set<UUID> cache){
        this.cache = cache;
    }

    public boolean isOnline(UUID uuid){
        return cache.contains(uuid);
    }

    /**
     * Matches by UUID, so any Player object for a scanned account counts as online.
     */
    public boolean isOnline(Player player){
        return isOnline(player.getUniqueId());
    }


}
