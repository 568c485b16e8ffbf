/*
 * Records one exchange between two accounts: each side's items and experience points, plus the
 * time it was created. It is a Storable keyed by a short random id. getState turns the items into
 * base64 strings through ItemSerializer and saves the accounts by key, and setState rebuilds
 * Stored account references that resolve through the StorageController's account storage. The
 * per-player lookups compare the given account with the left side first and then the right side.
 */
package me.DorleTo.UltraEconomy.objects;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.item.ItemSerializer;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.storages.StorageController;

import org.bukkit.inventory.ItemStack;

public class LoggedTrade extends Storable {

    /**
     * The key is the first six characters of a random UUID string, which are hex digits.
     */
    private String uid;
    private Stored<Account> leftPlayer;
    private Stored<Account> rightPlayer;
    private List<ItemStack> leftInventory;
    private List<ItemStack> rightInventory;
    private int leftExpPoints;
    private int rightExpPoints;
    private long time;

    public LoggedTrade(Stored<Account> leftPlayer, Stored<Account> rightPlayer, List<ItemStack> leftInventory, List<ItemStack> rightInventory,  int leftExpPoints, int rightExpPoints) {
        this.uid = UUID.randomUUID().toString().substring(0, 6);
        this.leftPlayer = leftPlayer;
        this.rightPlayer = rightPlayer;
        this.leftInventory = leftInventory;
        this.rightInventory = rightInventory;
        this.leftExpPoints = leftExpPoints;
        this.rightExpPoints = rightExpPoints;
        this.time = System.currentTimeMillis();
    }

    public void remove() {
        this.destroy();
    }

    /**
     * Any account that is not the left player, including one that took no part, gets the left
     * player back.
     */
    public Stored<Account> getOpponentOf(Stored<Account> player) {
        return leftPlayer.equals(player) ? rightPlayer : leftPlayer;
    }

    /**
     * Returns null for an account that is on neither side.
     */
    public List<ItemStack> getInventoryOf(Stored<Account> player) {
        if (leftPlayer.equals(player))
            return leftInventory;
        if (rightPlayer.equals(player))
            return rightInventory;
        return null;
    }

    /**
     * Returns 0 for an account that is on neither side.
     */
    public int getExpPointsOf(Stored<Account> player) {
        if (leftPlayer.equals(player))
            return leftExpPoints;
        if (rightPlayer.equals(player))
            return rightExpPoints;
        return 0;
    }

    public Stored<Account> getLeftPlayer() {
        return leftPlayer;
    }

    public Stored<Account> getRightPlayer() {
        return rightPlayer;
    }

    public List<ItemStack> getLeftInventory() {
        return leftInventory;
    }

    public List<ItemStack> getRightInventory() {
        return rightInventory;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getKey() {
        return uid;
    }

    @Override
    public void setKey(String key) {
        this.uid = key;
    }

    @Override
    public JsonObject getState() {
        JsonArray leftInventory = new JsonArray();
        // Each item is encoded to base64 and the list order is kept, so setState can rebuild the
        // lists in the same order.
        this.leftInventory.stream().map(ItemSerializer::itemTo64).forEach(leftInventory::add);

        JsonArray rightInventory = new JsonArray();
        this.rightInventory.stream().map(ItemSerializer::itemTo64).forEach(rightInventory::add);

        JsonObject object = new JsonObject();
        object.addProperty("leftPlayer", leftPlayer.getKey());
        object.addProperty("rightPlayer", rightPlayer.getKey());
        object.add("leftInventory", leftInventory);
        object.add("rightInventory", rightInventory);
        object.addProperty("leftExpPoints", leftExpPoints);
        object.addProperty("rightExpPoints", rightExpPoints);
        object.addProperty("time", time);
        return object;
    }

    @Override
    public void setState(JsonObject object, TechPlugin plugin) {
        StorageController ctr = (StorageController) plugin;

        // Only the account key is read here; the account itself is resolved later through the
        // supplied storage getter.
        this.leftPlayer = new Stored<>(object.get("leftPlayer"), ctr::getAccountStorage);
        this.rightPlayer = new Stored<>(object.get("rightPlayer"), ctr::getAccountStorage);
        // Items that fail to decode are mapped to null and then filtered out, so a loaded list can
        // be shorter than the one that was saved.
        this.leftInventory = StreamSupport.stream(object.getAsJsonArray("leftInventory").spliterator(), false)
                .map(element -> {
                    try {
                        return ItemSerializer.itemFrom64(element.getAsString());
                    } catch (IOException badserial) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        this.rightInventory = StreamSupport.stream(object.getAsJsonArray("rightInventory").spliterator(), false)
                .map(element -> {
                    try {
                        return ItemSerializer.itemFrom64(element.getAsString());
                    } catch (IOException badserial) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // If either experience field is absent, both are written into the given object as 0 before
        // they are read, so one missing field resets both sides.
        if (object.get("leftExpPoints") == null || object.get("rightExpPoints") == null) {
            object.addProperty("leftExpPoints", 0);
            object.addProperty("rightExpPoints", 0);
        }
        this.leftExpPoints = object.get("leftExpPoints").getAsInt();
        this.leftExpPoints = object.get("leftExpPoints").getAsInt();
        this.rightExpPoints = object.get("rightExpPoints").getAsInt();
        // Unlike the experience fields, "time" has no fallback and must be present.
        this.time = object.get("time").getAsLong();
    }

    @Override
    public void onMount(TechPlugin plugin) {}

    /**
     * The copy keeps this uid and time, so it has the same storage key. Its item lists and Stored
     * references are the same objects as the original's.
     */
    public LoggedTrade createCopy() {
        LoggedTrade loggedTrade = new LoggedTrade(leftPlayer,rightPlayer, leftInventory, rightInventory, leftExpPoints, rightExpPoints);
        loggedTrade.uid = uid;
        loggedTrade.time = time;
        return loggedTrade;
    }
}
