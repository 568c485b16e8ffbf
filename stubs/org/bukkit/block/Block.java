// Stand-in for the Bukkit API (not served here): org.bukkit.block.Block (only what the events carry).
package org.bukkit.block;

public interface Block {
}
