package me.DorleTo.UltraEconomy.base.legacy;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.entity.Player;

/**
 * A player skin, kept as the base64 "textures" value of a profile (or a bare skin URL). toString()
 * gives back the string it was built from.
 */
public class SkinTexture {

    private static final int TIMEOUT_MILLIS = 5000;

    private final String serialized;

    public SkinTexture(String serialized) {
        this.serialized = serialized;
    }

    /**
     * The skin URL (textures.SKIN.url), or null if there is none.
     */
    public String getUrl() {
        if (serialized == null) return null;
        if (isUrl()) return serialized;
        try {
            String json = new String(Base64.getDecoder().decode(serialized), StandardCharsets.UTF_8);
            JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
            if (textures == null || !textures.has("SKIN")) return null;
            JsonElement url = textures.getAsJsonObject("SKIN").get("url");
            return url == null ? null : url.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private boolean isUrl() {
        return serialized != null && serialized.startsWith("http");
    }

    @Override
    public String toString() {
        return serialized;
    }

    /**
     * The skin the server knows for the player, or null. Uses the Bukkit profile API (1.18.1+),
     * and on older servers the server's own game profile through reflection.
     */
    public static SkinTexture fromPlayer(Player player) {
        try {
            URL skin = player.getPlayerProfile().getTextures().getSkin();
            return skin == null ? null : new SkinTexture(skin.toString());
        } catch (NoSuchMethodError | RuntimeException e) {
            // Older server: try the game profile below.
        }
        try {
            Object profile = invoke(player, "getProfile");
            Object properties = invoke(profile, "getProperties");
            Collection<?> values = (Collection<?>) properties.getClass().getMethod("get", Object.class).invoke(properties, "textures");
            for (Object property : values) {
                Object value;
                try {
                    value = invoke(property, "getValue");
                } catch (NoSuchMethodException e) {
                    value = invoke(property, "value");
                }
                if (value != null) return new SkinTexture(value.toString());
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // No profile available.
        }
        return null;
    }

    private static Object invoke(Object target, String method) throws ReflectiveOperationException {
        Method m = target.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    /**
     * Looks the skin up at Mojang by player name. It blocks, so call it off the main thread. Null if
     * the name is unknown or the service cannot be reached.
     */
    public static SkinTexture fromMojangAPI(String name) {
        try {
            JsonObject user = getJson("https://api.mojang.com/users/profiles/minecraft/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
            if (user == null || !user.has("id")) return null;
            JsonObject profile = getJson("https://sessionserver.mojang.com/session/minecraft/profile/" + user.get("id").getAsString());
            if (profile == null || !profile.has("properties")) return null;
            for (JsonElement property : profile.getAsJsonArray("properties")) {
                JsonObject object = property.getAsJsonObject();
                if ("textures".equals(object.get("name").getAsString())) {
                    return new SkinTexture(object.get("value").getAsString());
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Unreachable service or unexpected answer.
        }
        return null;
    }

    private static JsonObject getJson(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != 200) return null;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonElement element = JsonParser.parseReader(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            }
        } finally {
            connection.disconnect();
        }
    }

}
