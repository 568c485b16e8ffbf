/*
 * Keeps the set of world names where mob drops are off, stored as a JSON object whose keys are the
 * world names. Loading merges the keys into the list and never removes any, and saving writes each
 * world back as a key.
 */
package me.DorleTo.UltraEconomy.features.mobDrops;

import java.util.ArrayList;
import java.util.Map;

import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DisabledMobDropsWorldsRegistry extends RegistryStorable {

    private ArrayList<String> disabledWorlds = new ArrayList<>();

    public DisabledMobDropsWorldsRegistry() {
        super("disabledMobDropsWorlds");
    }

    @Override
    public void setState(JsonObject state) {
        // Adds each known world to the incoming state when it is missing there, so the caller's
        // object is changed in place.
        for (String world : disabledWorlds) {
            if (state.get(world) == null) state.addProperty(world, false);
        }

        // Only keys matter, since the values are ignored; loading {"a":false} over ["b"] leaves
        // ["b","a"].
        for (Map.Entry<String, JsonElement> entry : state.entrySet()) {
            if (!disabledWorlds.contains(entry.getKey())) {
                disabledWorlds.add(entry.getKey());
            }
        }
    }

    @Override
    public JsonObject getState() {
        JsonObject object = new JsonObject();

        for (String world : disabledWorlds) {
            object.addProperty(world, false);
        }

        return object;
    }

    /**
     * Returns the live list, so edits made through it skip sync().
     */
    public ArrayList<String> getDisabledWorlds() {
        return disabledWorlds;
    }

    public void setDisabledWorlds(ArrayList<String> newDisabledWorlds) {
        // Keeps the caller's list as given rather than a copy.
        this.disabledWorlds = newDisabledWorlds;
        sync();
    }
}
