// Stand-in server (not the Bukkit API): the meta of player heads (owner profile with its skin URL).
package standin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * Holds a head's owner profile as its own clone, set by setOwnerProfile and copyFrom, and
 * serialize writes it as a map of uniqueId, name and skin strings; readOwner rebuilds a profile
 * from such a map and leaves the skin unset when its string is not a valid URL.
 */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {

    private StandInPlayerProfile profile;

    @Override
    void copyFrom(StandInItemMeta o) {
        super.copyFrom(o);
        if (o instanceof StandInSkullMeta) {
            StandInPlayerProfile p = ((StandInSkullMeta) o).profile;
            profile = p == null ? null : p.clone();
        }
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile == null ? null : ((StandInPlayerProfile) profile).clone();
    }

    @Override
    public StandInSkullMeta clone() {
        return (StandInSkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(profile, ((StandInSkullMeta) obj).profile);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(profile);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        map.put("meta-type", "SKULL");
        if (profile != null) {
            Map<String, Object> owner = new LinkedHashMap<>();
            if (profile.getUniqueId() != null) {
                owner.put("uniqueId", profile.getUniqueId().toString());
            }
            if (profile.getName() != null) {
                owner.put("name", profile.getName());
            }
            if (profile.getTextures().getSkin() != null) {
                owner.put("skin", profile.getTextures().getSkin().toString());
            }
            map.put("skull-owner", owner);
        }
        return map;
    }

    void readOwner(Map<String, Object> owner) {
        profile = new StandInPlayerProfile(owner.get("uniqueId") == null ? null : UUID.fromString((String) owner.get("uniqueId")),
                (String) owner.get("name"));
        if (owner.get("skin") != null) {
            try {
                profile.getTextures().setSkin(new URL((String) owner.get("skin")));
            } catch (MalformedURLException ignored) {
            }
        }
    }
}
