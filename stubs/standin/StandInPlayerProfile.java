// Stand-in server (not the Bukkit API): player profiles and their textures (skin and cape URLs; nothing is fetched).
package standin;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInPlayerProfile implements PlayerProfile {

    private final UUID uniqueId;
    private final String name;
    private Textures textures = new Textures();

    public StandInPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) {
            throw new IllegalArgumentException("Name and unique id cannot both be blank");
        }
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public void setTextures(PlayerTextures textures) {
        // A new Textures object replaces the old one, so an object got earlier from getTextures no
        // longer changes this profile, whereas the CraftBukkit profile copies the values into its
        // one textures object.
        this.textures = new Textures();
        if (textures != null) {
            this.textures.skin = textures.getSkin();
            this.textures.cape = textures.getCape();
        }
    }

    @Override
    public StandInPlayerProfile clone() {
        StandInPlayerProfile clone = new StandInPlayerProfile(uniqueId, name);
        clone.setTextures(textures);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInPlayerProfile)) {
            return false;
        }
        StandInPlayerProfile o = (StandInPlayerProfile) obj;
        return Objects.equals(uniqueId, o.uniqueId) && Objects.equals(name, o.name)
                && Objects.equals(str(textures.skin), str(o.textures.skin)) && Objects.equals(str(textures.cape), str(o.textures.cape));
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, name, str(textures.skin));
    }

    private static String str(URL url) {
        return url == null ? null : url.toString();
    }

    @Override
    public String toString() {
        return "PlayerProfile{uniqueId=" + uniqueId + ", name=" + name + ", skin=" + textures.skin + "}";
    }

    static final class Textures implements PlayerTextures {

        private URL skin;
        private URL cape;

        @Override
        public URL getSkin() {
            return skin;
        }

        @Override
        public void setSkin(URL skinUrl) {
            skin = skinUrl;
        }

        @Override
        public URL getCape() {
            return cape;
        }
    }
}
