// Stand-in for the Bukkit API (not served here): org.bukkit.permissions.ServerOperator.
package org.bukkit.permissions;

public interface ServerOperator {

    boolean isOp();
}
