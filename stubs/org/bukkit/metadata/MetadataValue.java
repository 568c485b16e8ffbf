// Stand-in for the Bukkit API (not served here): org.bukkit.metadata.MetadataValue.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    boolean asBoolean();

    String asString();

    Plugin getOwningPlugin();
}
