// Stand-in for the Bukkit API (not served here): org.bukkit.profile.PlayerTextures.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {

    URL getSkin();

    void setSkin(URL skinUrl);

    URL getCape();
}
