/*
 * Holds the trade feature's settings with their defaults, turning them into a JSON object and back
 * under the name "tradeSystem". setState overwrites every field from JSON, and getState writes the
 * same six keys so its result can be fed back in. Each setter calls sync after changing a field.
 * TradeSystem reads the command and click flags to decide whether those engagements apply.
 */
package me.DorleTo.UltraEconomy.features.tradeSystem;

import me.DorleTo.UltraEconomy.base.registry.RegistryStorable;
import com.google.gson.JsonObject;

public class TradeSystemRegistry extends RegistryStorable {
    /**
     * These defaults apply until setState runs: trading by command is on, click-to-trade is off,
     * and money and exp trading are on.
     */
    private boolean tradeCommand = true;
    private boolean clickToTrade = false;
    private boolean tradeMoney = true;
    private boolean tradeExp = true;
    private boolean tradeExpLevels = true;
    private long tradeExpireTime = 0L;

    public TradeSystemRegistry() {
        super("tradeSystem");
    }

    @Override
    public void setState(JsonObject json) {
        // Expects all six keys to be present, as getState writes them; fields are assigned
        // directly without calling sync, unlike the setters.
        this.tradeCommand = json.get("tradeCommand").getAsBoolean();
        this.clickToTrade = json.get("clickToTrade").getAsBoolean();
        this.tradeMoney = json.get("tradeMoney").getAsBoolean();
        this.tradeExp = json.get("tradeExp").getAsBoolean();
        this.tradeExpLevels = json.get("tradeExpLevels").getAsBoolean();
        this.tradeExpireTime = json.get("tradeExpireTime").getAsLong();
    }

    @Override
    public JsonObject getState() {
        // Key names match those setState reads, so getState followed by setState restores the same
        // values.
        JsonObject json = new JsonObject();

        json.addProperty("tradeCommand", tradeCommand);
        json.addProperty("clickToTrade", clickToTrade);
        json.addProperty("tradeMoney", tradeMoney);
        json.addProperty("tradeExp", tradeExp);
        json.addProperty("tradeExpLevels", tradeExpLevels);
        json.addProperty("tradeExpireTime", tradeExpireTime);

        return json;
    }

    public boolean isTradeCommandEnabled() {
        return this.tradeCommand;
    }

    public void setTradeCommandEnabled(boolean tradeCommand) {
        this.tradeCommand = tradeCommand;
        // Every setter calls sync right after its assignment, so each single change goes through
        // RegistryStorable's sync.
        sync();
    }

    public boolean isClickToTradeEnabled() {
        return this.clickToTrade;
    }

    public void setClickToTradeEnabled(boolean clickToTrade) {
        this.clickToTrade = clickToTrade;
        sync();
    }

    public boolean isTradeMoneyEnabled() {
        return this.tradeMoney;
    }

    public void setTradeMoneyEnabled(boolean tradeMoney) {
        this.tradeMoney = tradeMoney;
        sync();
    }

    public boolean isTradeExpEnabled() {
        return this.tradeExp;
    }

    public void setTradeExpEnabled(boolean tradeExp) {
        this.tradeExp = tradeExp;
        sync();
    }

    // Whether exp is traded in levels (true) or in total experience points (false).
    public boolean isTradeExpLevels() {
        return this.tradeExpLevels;
    }

    public void setTradeExpLevels(boolean tradeExpLevels) {
        this.tradeExpLevels = tradeExpLevels;
        sync();
    }

    // Milliseconds after which a trade expires, 0 for never.
    public long getTradeExpireTime() {
        return this.tradeExpireTime;
    }

    public void setTradeExpireTime(long tradeExpireTime) {
        this.tradeExpireTime = tradeExpireTime;
        sync();
    }
}
