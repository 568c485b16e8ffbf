// Stand-in for the Bukkit API (not served here): org.bukkit.profile.PlayerTextures.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {

    boolean isEmpty();

    void clear();

    URL getSkin();

    void setSkin(URL skinUrl);

    URL getCape();

    void setCape(URL capeUrl);

    long getTimestamp();

    boolean isSigned();
}
