/*
 * Describes one currency: its name and description, item appearance, amount format and starting
 * balance. It also holds flags for trading, withdrawing, paying, bank use, decimals, tax and
 * exchange, optional pickup and receive sounds with volume and pitch, and the names of servers it
 * is not synchronised with. getState writes all of this to JSON, and setState reads it back after
 * writing defaults for missing properties into the same object, so states that lack newer
 * properties still load. Every setter except setKey calls sync after writing its field. Currencies
 * order by sortId through compareTo, and the server-name list drives isSyncedWithServer and
 * getSyncedServers.
 */
package me.DorleTo.UltraEconomy.objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import me.DorleTo.UltraEconomy.UltraEconomy;
import me.DorleTo.UltraEconomy.base.TechPlugin;
import me.DorleTo.UltraEconomy.base.gui.Button;
import me.DorleTo.UltraEconomy.base.item.CustomItem;
import me.DorleTo.UltraEconomy.base.item.XMaterial;
import me.DorleTo.UltraEconomy.base.networking.NetworkData;
import me.DorleTo.UltraEconomy.base.networking.ServerList;
import me.DorleTo.UltraEconomy.base.storage.Storable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import me.DorleTo.UltraEconomy.base.visual.Text;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bukkit.Sound;

public class Currency extends Storable implements Comparable<Currency> {
    /**
     * Every instance gets a random six-character key when it is constructed; setKey and createCopy
     * overwrite it.
     */
    private String uid = UUID.randomUUID().toString().substring(0, 6);
    /**
     * Stays 0 unless it is set; setState writes this current value into any state that lacks the
     * property.
     */
    private int orderNumber = 0;
    private String name;
    private String description;
    private int sortId;
    private XMaterial icon;
    private int damage;
    private int modelId;
    private int startBalance;
    private CurrencyFormat format;
    /**
     * An empty Optional means no sound. getState stores it as an empty string, and setState turns
     * an empty or unknown name back into an empty Optional.
     */
    private Optional<Sound> pickingUpSound;
    private Optional<Sound> receivingSound;
    private float pickingUpSoundVolume;
    private float pickingUpSoundPitch;
    private float receivingSoundVolume;
    private float receivingSoundPitch;
    private boolean isTradable, isWithdrawable, isPayable, isBlockedForBank, decimalBlocked;
    private boolean enabled = true;
    private boolean taxFree;
    private boolean exchangeable;
    /**
     * Holds the server names on which this currency is not synchronised; isSyncedWithServer and
     * getSyncedServers read it, and getState writes it out as a JSON array.
     */
    private ArrayList<String> nonSyncedServers;

    /**
     * Starts with tradable, withdrawable, payable, exchangeable and enabled on, and with bank
     * blocking, decimal blocking and tax exemption off. There are no sounds, volume and pitch are
     * 1, and sortId, damage, modelId and start balance are 0. Construction does not call sync.
     */
    public Currency(String name, String description, XMaterial icon) {
        this.name = name;
        this.description = description;
        this.sortId = 0;
        this.icon = icon;
        this.damage = 0;
        this.modelId = 0;
        // Sets two default patterns, differing only in Coin versus Coins, each with an {Amount}
        // placeholder; the format is also handed this currency.
        this.format = new CurrencyFormat(this, "§e§l{Amount} Coin", "§e§l{Amount} Coins");
        this.startBalance = 0;
        this.isTradable = true;
        this.isWithdrawable = true;
        this.isPayable = true;
        this.isBlockedForBank = false;
        this.decimalBlocked = false;
        this.taxFree = false;
        this.pickingUpSoundPitch = 1f;
        this.pickingUpSoundVolume = 1f;
        this.receivingSoundPitch = 1f;
        this.receivingSoundVolume = 1f;
        this.pickingUpSound = Optional.empty();
        this.receivingSound = Optional.empty();
        this.exchangeable = true;
        nonSyncedServers = new ArrayList<>();
    }

    public void setName(String name) {
        this.name = name;

        sync();
    }

    public void setDescription(String description) {
        this.description = description;

        sync();
    }

    public void setIcon(XMaterial icon) {
        this.icon = icon;

        sync();
    }

    public void setDamage(int damage) {
        this.damage = damage;

        sync();
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;

        sync();
    }

    public void setStartBalance(int startBalance) {
        this.startBalance = startBalance;

        sync();
    }

    public void setTradable(boolean isTradable) {
        this.isTradable = isTradable;

        sync();
    }

    public void setWithdrawable(boolean isWithdrawable) {
        this.isWithdrawable = isWithdrawable;

        sync();
    }

    public void setPayable(boolean isPayable) {
        this.isPayable = isPayable;

        sync();
    }

    public void setIsBlockedForBank(boolean isBlockedForBank) {
        this.isBlockedForBank = isBlockedForBank;

        sync();
    }

    public boolean getIsBlockedForBank() {
        return this.isBlockedForBank;
    }

    /**
     * Returns the display form, where underscores become spaces, so a stored name Gold_Coin shows
     * as Gold Coin; getNameCommandUsage returns the stored name unchanged.
     */
    public String getName(){
        return name.replace("_", " ");
    }

    public String getNameCommandUsage(){
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Button addFormattedDescriptionLinesToButton(Button button) {
        // The Java literal "\\\\n" is the regex \\n, which matches a backslash followed by n, so a
        // description stored with that two-character sequence is split there. Each line is run
        // through Text.color, given a §f prefix and appended to the item's lore.
        for (String s : getDescription().replaceAll("\\\\n","\n").split("\n")) {
            button.item().appendLore("§f" + Text.color(s));
        }

        return button;
    }

    /**
     * Splits the description the same way as the Button variant, but replaces the item's lore with
     * the new list instead of appending, and also returns that list.
     */
    public ArrayList<String> addFormattedDescriptionLinesToCustomItem(CustomItem button) {
        ArrayList<String> lore = new ArrayList<>();

        for (String s : getDescription().replaceAll("\\\\n","\n").split("\n")) {
            lore.add("§f" + Text.color(s));
        }

        button.lore(lore);

        return lore;
    }

    public int getSortId() {
        return sortId;
    }

    public XMaterial getIcon() {
        return icon;
    }

    public int getDamage() {
        return damage;
    }

    public int getModelId() {
        return this.modelId;
    }

    public CurrencyFormat getFormat() {
        return format;
    }

    public int getStartBalance() {
        return startBalance;
    }

    public boolean getIsTradable() {
        return isTradable;
    }

    public boolean getIsWithdrawable() {
        return isWithdrawable;
    }

    public boolean getIsPayable() {
        return isPayable;
    }

    @Override
    public String getKey() {
        return uid;
    }

    @Override
    public void setKey(String key) {
        this.uid = key;
    }

    /**
     * Writes sounds by enum name, or as an empty string when absent. The non-synced list is always
     * written, as an empty array if the list is null. The key is kept outside the state.
     */
    @Override
    public JsonObject getState() {
        JsonObject state = new JsonObject();

        state.addProperty("orderNumber", orderNumber);
        state.addProperty("name", name);
        state.addProperty("description", description);
        state.addProperty("sortId", sortId);
        state.addProperty("icon", icon.name());
        state.addProperty("damage", damage);
        state.addProperty("modelId", modelId);
        state.add("format", format.toJsonObject());
        state.addProperty("startBalance", startBalance);
        state.addProperty("isTradable", isTradable);
        state.addProperty("isWithdrawable", isWithdrawable);
        state.addProperty("isPayable", isPayable);
        state.addProperty("isBlockedForBank", isBlockedForBank);
        state.addProperty("decimalBlocked", decimalBlocked);
        state.addProperty("enabled", enabled);
        state.addProperty("taxFree", taxFree);
        state.addProperty("exchangeable", exchangeable);
        state.addProperty("pickingUpSound", pickingUpSound.map(Enum::name).orElse(""));
        state.addProperty("receivingSound", receivingSound.map(Enum::name).orElse(""));
        state.addProperty("pickingUpSoundVolume", pickingUpSoundVolume);
        state.addProperty("pickingUpSoundPitch", pickingUpSoundPitch);
        state.addProperty("receivingSoundVolume", receivingSoundVolume);
        state.addProperty("receivingSoundPitch", receivingSoundPitch);

        boolean nonSyncedServersExists = getNonSyncedServers() != null;

        JsonArray nonSyncedServersJSONArray = new JsonArray();

        if (nonSyncedServersExists) {
            getNonSyncedServers().forEach(nonSyncedServersJSONArray::add);
        }

        state.add("nonSyncedServers", nonSyncedServersJSONArray);

        return state;
    }

    /**
     * Reads a stored state back, first writing a default into the given object for each missing
     * property, so the caller's JSON ends up complete. Some defaults are this object's current
     * field values and others are fixed literals. name, description, sortId, icon and format have
     * no fallback and must be present.
     */
    @Override
    public void setState(JsonObject state, TechPlugin plugin) {
        if (state.get("orderNumber") == null) {
            state.addProperty("orderNumber", orderNumber);
        }
        orderNumber = state.get("orderNumber").getAsInt();
        name = state.get("name").getAsString();
        description = state.get("description").getAsString();
        sortId = state.get("sortId").getAsInt();
        icon = XMaterial.fromNameString(state.get("icon").getAsString());

        // Both properties are rewritten when either is missing. For example, a state with damage 3
        // but no modelId, read into an object whose damage field is 0, ends with damage 0.
        if (state.get("damage") == null || state.get("modelId") == null) {
            state.addProperty("damage", damage);
            state.addProperty("modelId", modelId);
        }

        damage = state.get("damage").getAsInt();
        modelId = state.get("modelId").getAsInt();



        format = new CurrencyFormat(this, state.getAsJsonObject("format"));

        if (state.get("startBalance") == null) {
            state.addProperty("startBalance", startBalance);
        }
        // Applies the same all-or-nothing rule to these three flags: if one property is missing,
        // all three are reset to the current field values.
        if (state.get("isTradable") == null || state.get("isWithdrawable") == null || state.get("isPayable") == null) {
            state.addProperty("isTradable", isTradable);
            state.addProperty("isWithdrawable", isWithdrawable);
            state.addProperty("isPayable", isPayable);
        }

        startBalance = state.get("startBalance").getAsInt();
        isTradable = state.get("isTradable").getAsBoolean();
        isWithdrawable = state.get("isWithdrawable").getAsBoolean();
        isPayable = state.get("isPayable").getAsBoolean();

        if (state.get("isBlockedForBank") == null) {
            state.addProperty("isBlockedForBank", isBlockedForBank);
        }

        isBlockedForBank = state.get("isBlockedForBank").getAsBoolean();

        if (state.get("decimalBlocked") == null) {
            state.addProperty("decimalBlocked", decimalBlocked);
        }

        decimalBlocked = state.get("decimalBlocked").getAsBoolean();

        // If any one of these five is missing, all five are reset to fixed values, even those that
        // were stored: enabled and exchangeable true, taxFree false, and both sounds empty.
        if (state.get("enabled") == null
                || state.get("taxFree") == null
                || state.get("pickingUpSound") == null
                || state.get("receivingSound") == null
                || state.get("exchangeable") == null) {
            state.addProperty("enabled", true);
            state.addProperty("taxFree", false);
            state.addProperty("exchangeable", true);
            state.addProperty("pickingUpSound", "");
            state.addProperty("receivingSound", "");
        }

        taxFree = state.get("taxFree").getAsBoolean();
        exchangeable = state.get("exchangeable").getAsBoolean();

        this.enabled = state.get("enabled").getAsBoolean();

        // Matches the stored name against every Sound constant, ignoring case; an empty string or
        // unknown name yields an empty Optional.
        Optional<Sound> receivingSound = Arrays.stream(Sound.values()).filter(sound -> sound.name().equalsIgnoreCase(state.get("receivingSound").getAsString())).findFirst();
        Optional<Sound> pickingUpSound = Arrays.stream(Sound.values()).filter(sound -> sound.name().equalsIgnoreCase(state.get("pickingUpSound").getAsString())).findFirst();

        this.receivingSound = receivingSound;
        this.pickingUpSound = pickingUpSound;


        // If any of the four volume or pitch values is missing, all four become 1.0.
        if (state.get("receivingSoundVolume") == null
                || state.get("receivingSoundPitch") == null
                || state.get("pickingUpSoundVolume") == null
                || state.get("pickingUpSoundPitch") == null) {

            state.addProperty("receivingSoundVolume", 1.0);
            state.addProperty("receivingSoundPitch", 1.0);
            state.addProperty("pickingUpSoundVolume", 1.0);
            state.addProperty("pickingUpSoundPitch", 1.0);

        }

        receivingSoundVolume = state.get("receivingSoundVolume").getAsFloat();
        receivingSoundPitch = state.get("receivingSoundPitch").getAsFloat();
        pickingUpSoundVolume = state.get("pickingUpSoundVolume").getAsFloat();
        pickingUpSoundPitch = state.get("pickingUpSoundPitch").getAsFloat();

        // Rebuilds the list rather than appending to it, so repeated setState calls do not
        // accumulate names; a missing array is added as empty.
        nonSyncedServers = new ArrayList<>();

        if (state.has("nonSyncedServers")) {
            state.get("nonSyncedServers").getAsJsonArray().forEach((serverName) -> {
                nonSyncedServers.add(serverName.getAsString());
            });
        } else {
            state.add("nonSyncedServers", new JsonArray());
        }

    }

    @Override
    public void onMount(TechPlugin plugin) {

    }

    /**
     * Builds a reference from the key and a supplier of the inherited storage field, which is read
     * only when the supplier runs.
     */
    public Stored<Currency> toStored() {
        return new Stored<>(getKey(), () -> storage);
    }

    /**
     * Lets callers trigger sync without changing any field.
     */
    public void issueSync() {
        sync();
    }

    /**
     * Sorts ascending by sortId through subtraction: sortId 2 against 5 gives -3, so the first
     * sorts earlier. orderNumber plays no part.
     */
    @Override
    public int compareTo(Currency other) {
        return this.sortId - other.sortId;
    }

    public void remove() {
        destroy();
    }

    /**
     * Sets both the hand and bank amounts of this currency to 0 in each account the plugin
     * returns; the currency itself is not synced.
     */
    public void reset() {
        UltraEconomy.getInstance().getAccounts().stream().forEach(account -> {
            account.getBalance(this).setHand(0);
            account.getBalance(this).setBank(0);
        });
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;

        sync();
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    /**
     * The copy gets the same key, and the format object is shared, not duplicated. exchangeable,
     * the four volume and pitch values and the non-synced list are not assigned here, so the copy
     * keeps the constructor defaults for them: true, 1 and an empty list.
     */
    public Currency createCopy() {
        Currency copy = new Currency(name, description, icon);

        copy.uid = uid;
        copy.orderNumber = orderNumber;
        copy.sortId = sortId;
        copy.damage = damage;
        copy.modelId = modelId;
        copy.format = format;
        copy.startBalance = startBalance;
        copy.isTradable = isTradable;
        copy.isWithdrawable = isWithdrawable;
        copy.isPayable = isPayable;
        copy.isBlockedForBank = isBlockedForBank;
        copy.decimalBlocked = decimalBlocked;
        copy.taxFree = taxFree;
        copy.receivingSound = receivingSound;
        copy.pickingUpSound = pickingUpSound;
        copy.enabled = enabled;

        return copy;
    }

    public boolean isDecimalBlocked() {
        return this.decimalBlocked;
    }

    public void setDecimalBlocked(boolean value) {
        decimalBlocked = value;
        sync();
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;

        sync();
    }

    public boolean isTaxFree() {
        return taxFree;
    }

    public void setTaxFree(boolean taxFree) {
        this.taxFree = taxFree;

        sync();
    }

    public Optional<Sound> getPickingUpSound() {
        return pickingUpSound;
    }

    public void setPickingUpSound(Sound sound) {
        pickingUpSound = Optional.ofNullable(sound);
        sync();
    }

    public Optional<Sound> getReceivingSound() {
        return receivingSound;
    }

    public void setReceivingSound(Sound sound) {
        receivingSound = Optional.ofNullable(sound);
        sync();
    }

    public boolean isExchangeable() {
        return exchangeable;
    }

    public void setExchangeable(boolean exchangeable) {
        this.exchangeable = exchangeable;

        sync();
    }

    public void setPickingUpSoundPitch(float pitch) {
        pickingUpSoundPitch = pitch;
        sync();
    }

    public float getPickingUpSoundPitch() {
        return pickingUpSoundPitch;
    }

    public void setPickingUpSoundVolume(float volume) {
        pickingUpSoundVolume = volume;
        sync();
    }

    public float getPickingUpSoundVolume() {
        return pickingUpSoundVolume;
    }

    public void setReceivingSoundPitch(float pitch) {
        receivingSoundPitch = pitch;
        sync();
    }

    public float getReceivingSoundPitch() {
        return receivingSoundPitch;
    }

    public void setReceivingSoundVolume(float volume) {
        receivingSoundVolume = volume;
        sync();
    }

    public float getReceivingSoundVolume() {
        return receivingSoundVolume;
    }

    public ArrayList<String> getNonSyncedServers() {
        return nonSyncedServers;
    }

    /**
     * Adds without checking for an existing entry, so a name added twice is stored twice;
     * syncWithServer's remove deletes only the first occurrence.
     */
    public void unsyncWithServer(String serverName) {

        nonSyncedServers.add(serverName);
        sync();
    }

    public void syncWithServer(String serverName) {
        nonSyncedServers.remove(serverName);
        sync();
    }

    /**
     * Returns true when this server has no name of its own, or when its name is not in the
     * non-synced list.
     */
    public boolean isSyncedWithServer() {
        return UltraEconomy.getInstance().getOwnServerName() == null || !nonSyncedServers.contains(UltraEconomy.getInstance().getOwnServerName());
    }

    /**
     * Only when connected to a network with data present, returns the network's servers minus
     * those named in the non-synced list, gathered into a new ServerList; otherwise returns an
     * empty Optional.
     */
    public Optional<ServerList> getSyncedServers() {
        boolean connectedToNetwork = UltraEconomy.getInstance().isConnectedToNetwork();
        Optional<NetworkData> data = UltraEconomy.getInstance().getNetworkManager().getData();

        if (connectedToNetwork && data.isPresent()) {
            return Optional.of(data.get().getServerList().stream().filter(server -> !nonSyncedServers.contains(server.getName())).collect(Collectors.toCollection(ServerList::new)));
        }

        return Optional.empty();
    }
}
