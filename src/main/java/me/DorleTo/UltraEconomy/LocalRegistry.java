/*
 * Holds plugin-wide settings under the registry key "local": the chosen Vault currency and three
 * boolean flags for placeholder formatting, action-bar notices and comma formatting. setState
 * loads them from a JSON object and getState writes them back. Each setter stores the new value
 * and then calls the inherited sync().
 */
package me.DorleTo.UltraEconomy;

import java.util.Optional;

import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import me.DorleTo.UltraEconomy.base.storage.Stored;
import com.google.gson.JsonObject;
import me.DorleTo.UltraEconomy.objects.Currency;

public class LocalRegistry extends RegistryStorable {

    private final UltraEconomy plugin;
    private boolean formattedPlaceholder;
    private boolean sendingActionBarNotices;
    private boolean usingCommaToFormat;

    /**
     * Null until setState or setVaultCurrency runs. While it is null, getState omits the
     * "vaultCurrency" key and getVaultCurrency yields empty.
     */
    private Stored<Currency> vaultCurrency;

    public LocalRegistry(UltraEconomy plugin) {
        super("local");
        this.plugin = plugin;
        this.formattedPlaceholder = false;
        this.sendingActionBarNotices = true;
        this.usingCommaToFormat = true;
    }

    @Override
    public void setState(JsonObject object) {
        // The method reference binds this plugin but calls getCurrencyStorage only when it is
        // invoked, so it reads the plugin's storage field at that moment rather than when this
        // registry is built.
        this.vaultCurrency = new Stored<>(object.get("vaultCurrency"), plugin::getCurrencyStorage);
        // Each missing key is first written into the incoming object with a default and then read,
        // so a state saved without these keys still loads. formattedPlaceholder takes the current
        // field value as its default, which is false unless it was changed; the other two default
        // to true.
        if(object.get("formattedPlaceholder") == null){
            object.addProperty("formattedPlaceholder", formattedPlaceholder);
        }
        this.formattedPlaceholder = object.get("formattedPlaceholder").getAsBoolean();
        // The JSON key has an "is" prefix that the field lacks, and setState and getState must use
        // the same spelling or the saved value is lost on reload.
        if(object.get("isSendingActionBarNotices") == null){
            object.addProperty("isSendingActionBarNotices", true);
        }
        this.sendingActionBarNotices = object.get("isSendingActionBarNotices").getAsBoolean();

        if(object.get("usingCommaToFormat") == null){
            object.addProperty("usingCommaToFormat", true);
        }
        this.usingCommaToFormat = object.get("usingCommaToFormat").getAsBoolean();
    }

    @Override
    public JsonObject getState() {
        JsonObject object = new JsonObject();
        if (vaultCurrency != null)
            object.addProperty("vaultCurrency", vaultCurrency.getKey());
        object.addProperty("formattedPlaceholder", formattedPlaceholder);
        object.addProperty("isSendingActionBarNotices", sendingActionBarNotices);
        object.addProperty("usingCommaToFormat", usingCommaToFormat);
        return object;
    }

    public Optional<Currency> getVaultCurrency() {
        return vaultCurrency != null ? vaultCurrency.get() : Optional.empty();
    }

    public void setVaultCurrency(Stored<Currency> vaultCurrency) {
        this.vaultCurrency = vaultCurrency;
        sync();
    }

    public boolean getformattedPlaceholder() {
        return this.formattedPlaceholder;
    }

    public void setformattedPlaceholder(boolean formattedPlaceholder) {
        this.formattedPlaceholder = formattedPlaceholder;
        sync();
    }

    public boolean isSendingActionBarNotices() {
        return sendingActionBarNotices;
    }

    public void setSendingActionBarNotices(boolean sendingActionBarNotices) {
        this.sendingActionBarNotices = sendingActionBarNotices;
        sync();
    }

    public boolean isUsingCommaToFormat() {
        return usingCommaToFormat;
    }

    public void setUsingCommaToFormat(boolean usingCommaToFormat) {
        this.usingCommaToFormat = usingCommaToFormat;
        sync();
    }
}
