// Stand-in for the Bukkit API (not served here): org.bukkit.metadata.Metadatable.
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    List<MetadataValue> getMetadata(String metadataKey);

    boolean hasMetadata(String metadataKey);
}
