// Stand-in for the Bukkit API (not served here): org.bukkit.inventory.meta.SkullMeta.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

    void setOwnerProfile(PlayerProfile profile);

    @Override
    SkullMeta clone();
}
