// Stand-in for the Bukkit API (not served here): org.bukkit.block.BlockFace.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF
}
