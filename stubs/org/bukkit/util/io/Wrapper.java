// Stand-in for the Bukkit API (not served here): org.bukkit.util.io.Wrapper (the serialized form of a ConfigurationSerializable).
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

final class Wrapper<T extends Map<String, ?> & Serializable> implements Serializable {

    private static final long serialVersionUID = -986209235411767547L;

    final T map;

    static Wrapper<HashMap<String, ?>> newWrapper(ConfigurationSerializable obj) {
        // Mutable HashMap here; Bukkit's immutable map rejects null values and a repeated type
        // key.
        HashMap<String, Object> map = new HashMap<>();
        map.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(obj.getClass()));
        map.putAll(obj.serialize());
        return new Wrapper<HashMap<String, ?>>(map);
    }

    private Wrapper(T map) {
        this.map = map;
    }
}
