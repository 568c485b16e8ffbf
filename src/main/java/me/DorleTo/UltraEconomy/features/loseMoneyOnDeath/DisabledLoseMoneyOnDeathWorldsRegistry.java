/*
 * Keeps a list of world names, stored as the keys of a JSON object under
 * "disabledLoseMoneyOnDeathWorlds". Every key is written with the value false, and only the keys
 * are read back. The loss rules read this list when an older single-rule configuration is
 * migrated.
 */
package me.DorleTo.UltraEconomy.features.loseMoneyOnDeath;

import java.util.ArrayList;
import java.util.Map;

import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DisabledLoseMoneyOnDeathWorldsRegistry extends RegistryStorable {

    private ArrayList<String> disabledWorlds;

    public DisabledLoseMoneyOnDeathWorldsRegistry() {
        super("disabledLoseMoneyOnDeathWorlds");

        this.disabledWorlds = new ArrayList<>();
    }

    @Override
    public void setState(JsonObject jsonObject) {

        // This first writes every world already in the list, but absent from the incoming object,
        // back into that object as false. Note that this changes the caller's JsonObject.
        for (String s : this.disabledWorlds) {
            if(jsonObject.get(s) == null) {
                jsonObject.addProperty(s, false);
            }
        }

        // Each key is merged into the list, and duplicates are skipped. Example: list [a] and
        // incoming {b:false} give the object {b,a} and the list [a,b]. The values are never read.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            if(!this.disabledWorlds.contains(entry.getKey()))
                this.disabledWorlds.add(entry.getKey());
        }
    }

    @Override
    public JsonObject getState() {
        JsonObject jsonObject = new JsonObject();

        for (String s : this.disabledWorlds) {
            jsonObject.addProperty(s, false);
        }

        return jsonObject;
    }

    /**
     * Returns the live list, so adding to it directly changes the registry without a sync.
     */
    public ArrayList<String> getDisabledWorlds() {
        return disabledWorlds;
    }

    /**
     * Replaces the list reference and then persists it through sync().
     */
    public void setDisabledWorlds(ArrayList<String> disabledWorlds) {
        this.disabledWorlds = disabledWorlds;
        this.sync();
    }
}
