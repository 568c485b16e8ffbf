// Stand-in for the Bukkit API (not served here): org.bukkit.block.Block (only what the events carry).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

    Material getType();

    World getWorld();

    Location getLocation();

    int getX();

    int getY();

    int getZ();
}
